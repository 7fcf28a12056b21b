/*
 * Uploads a video to Qiniu and polls until the compressed video and thumbnail keys are ready. With
 * no persistent id it asks the app server (request "025008") for an upload token. It then uploads
 * the file, stores the persistentId from the response and posts itself on the handler to start
 * polling. With an id it polls at once. Results reach resultCallback through the handler: 200
 * passes both URLs, and 400 passes the message and the current persistentId, which can be given
 * back to uploadVideo to poll again.
 */
package com.dorravex.OAConnect.im.video;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dorravex.OAConnect.manager.bll.QiniuManager;
import com.dorravex.OAConnect.network.NetworkCallBack;
import com.dorravex.OAConnect.network.RequestHelper;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.ui.GlobalApplication;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.google.gson.JsonObject;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.util.ArrayList;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * run() polls the current persistentId, which lets postDelayed start polling one interval after
 * the upload.
 */
public class VideoUploader implements Runnable {

    private String keyUrl; // 视频key
    private String imgUrl; // 缩略图url
    /**
     * Set by uploadVideo or by the upload response, and cleared on success.
     */
    public String persistentId; // 异步处理持久化ID
    // 轮询时间间隔，单位：毫秒
    public long pollIntervalMillis;
    // 已轮询次数
    private int pollCount;
    /**
     * Must be set before any result arrives; the handler calls it without a null check.
     */
    public UploadResultCallback resultCallback;

    public interface UploadResultCallback {
        void onUploadFailure(String errorMessage, String persistentId);
        void onUploadSuccess(String keyUrl, String imgUrl);
    }

    public VideoUploader() {
        pollCount = 0;
        pollIntervalMillis = 1500;
    }

    private String getTag() {
        return VideoUploader.class.getSimpleName();
    }

    /**
     * 视频上传逻辑主流程，包括：请求打码指令、视频上传、轮询压缩打码结果
     */
    public void uploadVideo(Context mContext, String videoFilePath, String persistentId) {
        // An empty id runs the whole flow; a given id only resumes polling.
        if (TextUtils.isEmpty(persistentId)) {
            requestUploadToken(mContext, videoFilePath);
        } else {
            this.persistentId = persistentId;
            pollPersistentId(persistentId);
        }
    }

    /**
     * 从服务端获取用于获取视频凭证的token
     */
    public void requestUploadToken(Context mContext, final String videoFilePath) {
        RequestHelper requestHelper = new RequestHelper(mContext, new NetworkCallBack() {
            @Override
            public void networkCallBack(ResponseEnvelope message) {
                // Code 0 means success, and the upload token is read from the response attrs.
                if (0 == message.response.code) {
                    String token = message.response.attrs.get("token").getAsString();
                    uploadToQiniu(videoFilePath, token);
                } else {
                    notifyError(message.response.msg);
                }
            }
        });
        JsonObject attrsObj = new JsonObject();
        attrsObj.addProperty("type", "video"); // 打码类型、视频
        attrsObj.addProperty("bucket", "znt-small-video"); // 打码空间
        requestHelper.sendRequest(1, "",
                ResponseParser.buildRequest("025008", 1, attrsObj, null));

    }

    /**
     * 使用上传token进行视频上传
     */
    private void uploadToQiniu(String videoFilePath, String token) {
        QiniuManager.create(GlobalApplication.globalContext).uploadFileWithHandler(videoFilePath, token, null, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // A null response body counts as failure and reports info.error.
                if (response == null) {
                    MyLogUtil.i(getTag() + "--JSONObject==null");
                    notifyError(info.error);
                } else {
                    MyLogUtil.i(getTag() + "--JSONObject:" + response.toString());
                    if (info.isOK()) {
                        try {
                            if (response != null) {
                                persistentId = response.getString("persistentId");
                                // The first poll runs after pollIntervalMillis, through run().
                                handler.postDelayed(VideoUploader.this, pollIntervalMillis);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        notifyError(info.error);
                    }
                }
            }
        });
    }

    /**
     * The no-argument Handler uses the looper of the thread that creates the uploader, so the
     * callbacks run on that thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 200: {
                    persistentId = "";
                    resultCallback.onUploadSuccess(keyUrl, imgUrl);
                    break;
                }
                case 400: {
                    String errMsg = (String) msg.obj;
                    // Passing persistentId on failure lets the caller resume polling later.
                    resultCallback.onUploadFailure(errMsg, persistentId);
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void run() {
        pollPersistentId(persistentId);
    }

    /**
     * 轮询查询压缩结果
     */
    public void pollPersistentId(String persistentId) {
        // An empty id is reported as a failure with an empty message.
        if (TextUtils.isEmpty(persistentId)) {
            notifyError("");
        } else {
            MyLogUtil.i(getTag() + "-----persistentId:" + persistentId + "----thread:" + Thread.currentThread().getName());
            // Each call makes its own single-thread executor, shut down on success or at the
            // limit. Ticks start at once and repeat at the pollIntervalMillis read at scheduling
            // time.
            ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);

            executor.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    MyLogUtil.i(getTag() + "---times:" + pollCount);
                    pollCount++;
                    // Ticks 1 and 2 query Qiniu and tick 3 fails. At 1500 ms that gives queries at
                    // 0 and 1500 ms and failure at 3000 ms. The counter and interval are reset so
                    // the instance can be reused.
                    if (pollCount > 2) {
                        executor.shutdown();
                        pollCount = 0;
                        pollIntervalMillis = 1500;
                        notifyError("");
                    } else {
                        ArrayList<String> videoInfo = QiniuManager.create(GlobalApplication.globalContext).getCompressedVideoKeys(persistentId);
                        // Only an exact pair counts: index 0 becomes the video URL and index 1 the
                        // thumbnail URL.
                        if (videoInfo != null && videoInfo.size() == 2) {
                            executor.shutdown();
                            keyUrl = "https://media.example/" + videoInfo.get(0);
                            imgUrl = "https://media.example/" + videoInfo.get(1);
                            MyLogUtil.i(getTag() + "--videoInfo--key:" + keyUrl);
                            MyLogUtil.i(getTag() + "--videoInfo--imgUrl:" + imgUrl);
                            // Sent through the handler so the callback runs on the handler's
                            // thread, not the executor's.
                            handler.sendEmptyMessage(200);
                            pollCount = 0;
                            pollIntervalMillis = 1500;
                        }
                    }
                }
            }, 0, pollIntervalMillis, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Failures always take this path: what 400 with the message as obj.
     */
    public void notifyError(String msg) {
        Message message = Message.obtain();
        message.what = 400;
        message.obj = msg;
        handler.sendMessage(message);
    }

    /**
     * Affects only polls scheduled after the call.
     */
    public void setPollInterval(long loopTime) {
        this.pollIntervalMillis = loopTime;
    }

    public void setResultCallback(UploadResultCallback callback) {
        this.resultCallback = callback;
    }
}
