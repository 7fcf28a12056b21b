/*
 * Checks a local video against size and duration limits, then sends it to Qiniu cloud storage and
 * reports progress, completion or cancellation through one UploadCallback. uploadVideo and
 * uploadVideoChecked validate and then call uploadMedia, the latter first asking for confirmation
 * when not on Wi-Fi. The callback and the cancelled flag are read from the instance when Qiniu
 * calls back, not captured at call time. requestUploadToken obtains an upload token through
 * RequestHelper, and getCompressedVideoKeys queries Qiniu for the result of server-side
 * processing.
 */
package com.dorravex.OAConnect.manager.bll;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.MediaInfo;
import com.dorravex.OAConnect.model.webview.VideoModel;
import com.dorravex.OAConnect.network.NetworkCallBack;
import com.dorravex.OAConnect.network.RequestHelper;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.util.JsonUtils;
import com.dorravex.OAConnect.util.MediaUtil;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.NetUtil;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.UUIDPK;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 视频上传
 */
public class VideoUploader {

    /**
     * Receives Qiniu's result and progress from uploadMedia, and onCancel only when the user
     * declines the mobile-data prompt in uploadVideoChecked.
     */
    public interface UploadCallback {
        void onComplete(ResponseInfo info, JSONObject response);

        void onProgress(double percent);

        void onCancel();
    }

    /**
     * Receives the token on success, or an empty string when the server reports an error code.
     */
    public interface TokenCallback {
        void getTokenStr(String token);
    }

    public static VideoUploader create(Context context) {
        return new VideoUploader(context);
    }

    public VideoUploader(Context context) {
        this.mContext = context;
    }

    String context = "";
    /**
     * Polled by Qiniu through the cancellation signal in uploadMedia, so setting it true during an
     * upload asks Qiniu to stop.
     */
    boolean cancelled = false;
    UploadCallback uploadCallback;
    private Context mContext;

    /**
     * 上传视频
     * @param mVideoModel
     * @throws Exception
     */
    public void uploadVideo(final VideoModel mVideoModel ) throws Exception {

        final String path = mVideoModel.path;

        // Duration comes back in milliseconds and is turned into seconds below, e.g. 45500 ms
        // gives 45.5, which is compared against maxTimer.
        MediaInfo info = MediaUtil.getMediaInfo(path);
        //判断上传视频大小
        double mediaTimer = info.getDuration() / 1000.000;
        MyLogUtil.i("mediaTimer=====" + mediaTimer);
        // A fresh UUID names the upload on every call, before the limit checks, so a rejected
        // video still leaves a new name in the model.
        mVideoModel.fileName = UUIDPK.getUUID();


        // A limit of 0 or below disables the check. Size is compared in the unit MediaUtil
        // reports, with no conversion, against maxSize.
        if (mVideoModel.maxSize > 0 && info.getSize() > mVideoModel.maxSize) {

            String error_msg ="上传视频最大不超过" + mVideoModel.maxSize + "M,本视频为" + info.getSize() + "M";
            DialogHelper.showConfirm(mContext, error_msg, R.string.confirm);
            // After the dialog the method throws, so uploadMedia is never reached for an
            // over-limit file.
            throw new Exception(error_msg);
        }

        //判断上传视频时长
        if (mVideoModel.maxTimer > 0 && mediaTimer > mVideoModel.maxTimer) {

            String error_msg ="上传视频时长限制在" + mVideoModel.maxTimer+"秒以内";
            DialogHelper.showConfirm(mContext, error_msg, R.string.confirm);
            throw new Exception(error_msg);
        }

        //开始上传
        uploadMedia(path,
                mVideoModel.token,
                mVideoModel.fileName
        );

    }

    /**
     * Same checks as uploadVideo, with a confirmation step when the device is not on Wi-Fi.
     */
    public void uploadVideoChecked(final VideoModel mVideoModel ) throws Exception {

        final String path = mVideoModel.path;

        MediaInfo info = MediaUtil.getMediaInfo(path);
        //判断上传视频大小
        double mediaTimer = info.getDuration() / 1000.000;
        MyLogUtil.i("mediaTimer=====" + mediaTimer);
        mVideoModel.fileName = UUIDPK.getUUID();


        if (mVideoModel.maxSize > 0 && info.getSize() > mVideoModel.maxSize) {

            String error_msg ="上传视频最大不超过" + mVideoModel.maxSize + "M,本视频为" + info.getSize() + "M";
            DialogHelper.showConfirm(mContext, error_msg, R.string.confirm);
            throw new Exception(error_msg);
        }

        //判断上传视频时长
        if (mVideoModel.maxTimer > 0 && mediaTimer > mVideoModel.maxTimer) {

            String error_msg ="上传视频时长限制在" + mVideoModel.maxTimer+"秒以内";
            DialogHelper.showConfirm(mContext, error_msg, R.string.confirm);
            throw new Exception(error_msg);
        }

        //开始上传
        boolean isWIFI = NetworkManager.getInstance().isWIFI();
        // Off Wi-Fi the upload starts only from the confirm button; the cancel button fires
        // onCancel and closes the dialog.
        if (!isWIFI) {
            DialogHelper.showChoice(mContext,
                    "当前为非wifi网络，上传该视频会消耗"+info.getSize() + "MB流量，确定要上传吗？",
                    R.string.confirm,
                    R.string.cancel,
                    new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            //继续上传
                            uploadMedia(path,
                                    mVideoModel.token,
                                    mVideoModel.fileName
                            );

                        }
                    },new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            //不上传
                            if (uploadCallback != null) {
                                uploadCallback.onCancel();
                            }
                            dialog.dismiss();
                        }
                    });
        }else{
            //继续上传
            uploadMedia(path,
                    mVideoModel.token,
                    mVideoModel.fileName
            );
        }



    }
    /**
     * 上传文件到七牛云
     * @param path 本地文件路径
     * @param token 上传凭证
     * @param key 文件名（仅校验非空）
     */
    public void uploadMedia( String path, String token, String key) {
        UploadManager uploadManager = new UploadManager();
        // Any empty argument returns silently with no callback, so callers get neither onComplete
        // nor onCancel. The key is only checked here; put is given a null key.
        if (StringUtil.empty(path) || StringUtil.empty(token) || StringUtil.empty(key))
            return;

        MyLogUtil.i("upLoadQiNiuMedia-token received");
        File file = new File(path);
        // Null is passed for params and mime type and false for CRC checking; the progress lambda
        // forwards percent and the last lambda lets Qiniu poll cancelled.
        uploadManager.put(file, null, token,
                (key1, info, response) -> {
                    if (uploadCallback != null) {
                        uploadCallback.onComplete(info, response);
                    }
                }, new UploadOptions(null, null, false, (key1, percent) -> {
                    if (uploadCallback != null) {
                        uploadCallback.onProgress(percent);
                    }
                }, () -> cancelled)
        );
    }

    /**
     * Passes the key and the caller's handler straight to Qiniu with no options, so there is no
     * progress reporting or cancellation and uploadCallback is not used.
     */
    public void uploadFileWithHandler(String filePath,
                                      String token,
                                      String key ,
                                      UpCompletionHandler upCompletionHandler){
        UploadManager uploadManager = new UploadManager();
        uploadManager.put(filePath, key, token, upCompletionHandler, null);
    }
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void setUploadCallback(UploadCallback uploadCallback) {
        this.uploadCallback = uploadCallback;
    }


    /**
     * The request always asks for an image token for the mobile-image bucket, whatever the caller
     * uploads.
     */
    public void requestUploadToken(final TokenCallback iGetToken,String desc) {
        RequestHelper requestHelper = new RequestHelper(mContext, new NetworkCallBack() {
            @Override
            public void networkCallBack(ResponseEnvelope message) {
                if (message.response.code == 0){
                    String token = message.response.attrs.get("token").getAsString();
                    // A success response with an empty token calls nothing, so the caller gets no
                    // answer in that case.
                    if (!TextUtils.isEmpty(token))
                        iGetToken.getTokenStr(token);
                }else{
                    iGetToken.getTokenStr("");
                }

            }
        });
        JsonObject attrsObj = new JsonObject();
        attrsObj.addProperty("type", "image");
        attrsObj.addProperty("bucket", "mobile-image");
        requestHelper.sendRequest(1,
                desc,
                ResponseParser.buildRequest("025008",
                        1,
                        attrsObj,
                        null));
    }


    /**
     * 查询七牛云的处理结果，返回压缩后视频的key与封面的key
     */

    public ArrayList<String> getCompressedVideoKeys(String vid){
        ArrayList<String> keyList = new ArrayList<>();
        try{
            // Queries Qiniu's status endpoint for the processing job with this id.
            String vidUrl = "http://api.qiniu.com/status/get/prefop?id=" + vid;
            byte[] resPrefop = NetUtil.get(vidUrl);
            if (resPrefop != null) {
                JsonParser jsonParser = new JsonParser();
                JsonObject objPrefop = (JsonObject) jsonParser.parse(new String(resPrefop));
                MyLogUtil.i("getCompressionVideoInfo-----objPrefop:" + JsonUtils.object2Json(objPrefop));
                //状态是否正常
                if (!objPrefop.has("code") || objPrefop.get("code").getAsInt() != 0)
                {
                    // A missing or non-zero code returns the empty list, as do a null response and
                    // any exception.
                    return keyList;
                }

                //添加返回的压缩视频地址与视频封面
                JsonArray items = objPrefop.get("items").getAsJsonArray();
                // The first item is taken as the compressed video and the second as the cover, so
                // a full result is a two-element list.
                String key = items.get(0).getAsJsonObject().get("key").getAsString();
                keyList.add(key);

                // With only one item this throws, and the catch returns the list already holding
                // the video key.
                String imgKey = items.get(1).getAsJsonObject().get("key").getAsString();
                // The cover key is URL-decoded; the video key is used as returned.
                imgKey = URLDecoder.decode(imgKey);
                keyList.add(imgKey);
            } else {
                MyLogUtil.i("-----getCompressionVideoInfo---resPrefop=null");
            }
        }catch (Exception e) {
            e.printStackTrace();
            return keyList;
        }

        return keyList;

    }

}
