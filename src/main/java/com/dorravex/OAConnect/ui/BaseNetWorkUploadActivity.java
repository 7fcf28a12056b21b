/*
 * Uploads one file per call as a multipart field named "file" to ApiConfig.uploadUrl, identifying
 * the session by a tokenId query parameter and sending the app version and stored cookies as
 * headers. uploadFile and uploadFileWithSource fill in defaults and funnel into
 * uploadFileWithProgress, which forwards byte progress to an optional listener. Each response or
 * error is wrapped in a ResponseEnvelope with its request code and handed to onPostExecute on the
 * UI thread.
 */
package com.dorravex.OAConnect.ui;

import android.text.TextUtils;

import com.dorravex.OAConnect.data.config.ApiConfig;
import com.dorravex.OAConnect.manager.bll.CookieStore;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.network.ApiResponse;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.task.okhttphelper.OkHttpTask;
import com.dorravex.OAConnect.task.okhttphelper.body.MultipartRequestBody;
import com.dorravex.OAConnect.task.okhttphelper.callback.ResponseCallback;
import com.dorravex.OAConnect.task.okhttphelper.callback.StringCallback;
import com.dorravex.OAConnect.task.okhttphelper.progress.ProgressListener;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.StringUtil;

import java.io.File;
import java.util.HashMap;

public abstract class BaseNetWorkUploadActivity extends BaseNetWorkActivity {

  /**
   * Only the task from the most recent upload; cancelUpload acts on it alone.
   */
  private OkHttpTask uploadTask;
  /**
   * Callbacks keyed by request code; reusing a code replaces the earlier entry.
   */
  protected HashMap<Integer, ResponseCallback> uploadCalls = new HashMap<>();

  public interface OnUploadProgressListener{

    /**
     * 上传文件进度监听
     *
     * @param current 当前传输字节数
     * @param total 总字节数
     */
    void onProgress(long current,long total);
  }

  /**
   * Delegates with no upload source and, through the next overload, no progress listener.
   */
  protected void uploadFile(final int requestCode, String progressDesc, String sizeType, File file){

    uploadFileWithSource(requestCode,sizeType,file,null);

  }

  protected void uploadFileWithSource(final int requestCode,String sizeType, File file,String uploadSource){
    uploadFileWithProgress(requestCode,sizeType,file,uploadSource,null);
  }

  protected void uploadFileWithProgress(final int requestCode,String sizeType, File file,
                                        String uploadSource,final OnUploadProgressListener onUploadProgress){
    LoginConfig lc = LoginConfigStore.load();
    String strUploadSource = "";
    if (!TextUtils.isEmpty(uploadSource)){
      strUploadSource = "uploadSource="+uploadSource;
    }
    // Optional parts are appended only when present: with session "abc", sizeType "s" and no
    // source the path is uploadUrl?tokenId=abc&sizeType=s, and adding source "chat" appends
    // &uploadSource=chat.
    String path = ApiConfig.uploadUrl+"?tokenId="+lc.getSessionId()
        +(sizeType == null?"":"&sizeType="+sizeType)
                        +(StringUtil.notEmpty(strUploadSource)?("&"+strUploadSource):"");
    MyLogUtil.i(initTag() + "--requestCode " + requestCode);
    MultipartRequestBody params = new MultipartRequestBody();
    params.addFile("file",file);
    uploadTask = new OkHttpTask.OkHttpTaskBuilder()
        .url(path)
        .params(params)
        .addHeader("User-Agent", StringUtil.getAppVersion())
        .addHeader("cookie", CookieStore.getInstance().loadCookieString())
        .uploadProgress(new ProgressListener() {
          @Override
          public void onProgress(long currentBytesCount, long totalBytesCount) {
            if (onUploadProgress!=null) {
              onUploadProgress.onProgress(currentBytesCount, totalBytesCount);
            }
          }
        }).build();
    ResponseCallback<String> call = new StringCallback() {
      @Override
      public void onResult(Object object) {
        this.onSuccess((String)object);
      }

      @Override
      public void onSuccess(String responseText) {
        final ResponseEnvelope message = new ResponseEnvelope();
        message.requestCode = requestCode;
        MyLogUtil.i(initTag() + "--responseInfo.result = " + responseText);
        ApiResponse apiResponse;
        try {
          // Unlike downloads, a body that is not Base64 is still parsed as it stands.
          if (StringUtil.isBase64Data(responseText)) {
            responseText = StringUtil.DeCodeBase64String(responseText);
          }
          MyLogUtil.i(initTag() + "---responseInfo.resultdata = " + responseText);
          apiResponse = ResponseParser.parseResponse(responseText);
        } catch (Exception e) {
          // A decode or parse failure still delivers an empty ApiResponse, so onPostExecute runs
          // for this code.
          apiResponse = new ApiResponse();
          e.printStackTrace();
        }

        message.response = apiResponse;
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            onPostExecute(requestCode, message);
          }
        });

      }

      @Override
      public void onError(Exception e) {
        // Errors go through the same onPostExecute path as successes, carrying an empty
        // ApiResponse.
        MyLogUtil.e("error====" + e.toString());
        final ResponseEnvelope message = new ResponseEnvelope();
        message.requestCode = requestCode;
        message.response = new ApiResponse();

        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            onPostExecute(requestCode, message);
          }
        });

      }
    };
    uploadTask.enqueue(call);
    uploadCalls.put(requestCode,call);
  }

  protected void cancelUpload(){
    if (uploadTask!=null){
      uploadTask.cancel();
    }
  }

}
