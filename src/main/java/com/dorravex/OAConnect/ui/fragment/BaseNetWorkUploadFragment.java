/*
 * Adds multipart file upload to the network fragment base. Every uploadFile overload ends in the
 * five-argument version. That version builds the upload URL with the session token and optional
 * query parameters, sends the file as form field "file" with the stored cookies, and forwards byte
 * progress to an optional listener. The reply, Base64-decoded when it looks encoded, is parsed
 * into an ApiResponse. It is then passed on the UI thread to onPostExecute under the same request
 * code, so subclasses handle uploads in networkCallBack like ordinary posts.
 */
package com.dorravex.OAConnect.ui.fragment;

import android.text.TextUtils;

import com.dorravex.OAConnect.data.config.ApiConfig;
import com.dorravex.OAConnect.manager.bll.CookieStore;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.network.ApiResponse;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.task.okhttphelper.OkHttpTask;
import com.dorravex.OAConnect.task.okhttphelper.callback.ResponseCallback;
import com.dorravex.OAConnect.task.okhttphelper.callback.StringCallback;
import com.dorravex.OAConnect.task.okhttphelper.body.MultipartRequestBody;
import com.dorravex.OAConnect.task.okhttphelper.progress.ProgressListener;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.StringUtil;

import java.io.File;
import java.util.HashMap;

public abstract class BaseNetWorkUploadFragment extends BaseNetworkFragment {
    /**
     * Holds one callback per request code; a second upload under the same code replaces the
     * earlier entry. Nothing in this class removes entries.
     */
    protected HashMap<Integer, ResponseCallback> uploadCallMap = new HashMap<>();

    protected void uploadFile(final int requestCode, final String progressDesc, final String sizeType, File file) {
        uploadFile(requestCode, sizeType, file, null);
    }

    protected void uploadFile(final int requestCode, final String sizeType, File file, String uploadSource) {
        uploadFile(requestCode, sizeType, file, uploadSource, null);
    }

    /**
     * No path here calls onPreExecute, so uploads never open a progress dialog, and openCode is
     * left unchanged.
     */
    protected void uploadFile(final int requestCode, final String sizeType, File file, String uploadSource, final UploadProgressListener onUploadProgress) {
        LoginConfig lc = LoginConfigStore.load();
        String strUploadSource = "";
        // A null or empty uploadSource adds nothing. sizeType is omitted only when null, so an
        // empty string still yields "&sizeType=". Example: sizeType "s" and uploadSource "chat"
        // give uploadUrl?tokenId=<session>&sizeType=s&uploadSource=chat.
        if(!TextUtils.isEmpty(uploadSource)){
            strUploadSource = "uploadSource="+uploadSource;
        }
        String path = ApiConfig.uploadUrl
                + "?tokenId=" + lc.getSessionId()
                +(sizeType==null?"":"&sizeType=" + sizeType)
                +(StringUtil.notEmpty(strUploadSource)?"&"+strUploadSource:"");
        MyLogUtil.i("requestCode " + requestCode);
        MultipartRequestBody params = new MultipartRequestBody();
        params.addFile("file", file);

        OkHttpTask client = new OkHttpTask.OkHttpTaskBuilder()
                .url(path)
                .body(params)
                .header("User-Agent", StringUtil.getAppVersion())
                .header("cookie", CookieStore.getInstance().loadCookieString())
                .progressListener(new ProgressListener() {
                    @Override
                    public void onProgress(long currentBytesCount, long totalBytesCount) {
                        // The progress listener is optional; when it is null, progress events are
                        // dropped.
                        if (onUploadProgress != null) {
                            onUploadProgress.onProgress(currentBytesCount, totalBytesCount);
                        }
                    }
                }).build();
        ResponseCallback<String> call = new StringCallback() {

            @Override
            public void onSuccess(Object o) {
                handleResult((String) o);
            }

            public void handleResult(String result) {
                final ResponseEnvelope message = new ResponseEnvelope();
                message.requestCode = requestCode;
                MyLogUtil.i("responseInfo.result = " + result);
                ApiResponse ir;
                try {
                    // Only data that looks like Base64 is decoded; anything else is parsed as-is.
                    // Any exception while decoding or parsing leaves a default ApiResponse.
                    if (StringUtil.isBase64Data(result)) {//判断字符串是否为base64加密数据
                        result = StringUtil.DeCodeBase64String(result);
                    }
                    MyLogUtil.i("responseInfo.resultdata = " + result);
                    ir = ResponseParser.parseResponse(result);
                } catch (Exception e) {
                    ir = new ApiResponse();
                    e.printStackTrace();
                }
                message.response = ir;
                // onPostExecute touches the dialog and views, so it is posted to the UI thread. It
                // then checks that the activity is still alive before acting.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(requestCode, message);
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                MyLogUtil.e("error====" + e.toString());

                final ResponseEnvelope message = new ResponseEnvelope();
                message.requestCode = requestCode;
                // A transport failure yields a default ApiResponse without the canceled flag, so
                // networkCallBack still receives it.
                message.response = new ApiResponse();

                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(requestCode, message);
                    }
                });
            }
        };
        client.execute(call);
        // The callback is recorded only after execute has been called.
        uploadCallMap.put(requestCode, call);
    }

    /**
     * 上传进度回调接口
     */
    public interface UploadProgressListener {
        /**
         * @param currentBytesCount 当前的字节数
         * @param totalBytesCount   总共的字节数
         */
        void onProgress(long currentBytesCount, long totalBytesCount);
    }
}
