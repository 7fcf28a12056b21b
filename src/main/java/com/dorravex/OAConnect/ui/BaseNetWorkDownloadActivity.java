/*
 * Downloads one file per call into AppKeys.fileDir, sending the app version as User-Agent and the
 * stored cookie string, and forwards byte progress to an optional listener. Each call builds a
 * fresh OkHttpTask, keeps it as the current task, and registers a FileCallback under its request
 * code in downloadCalls. Whatever the outcome, the callback wraps the request code and an
 * ApiResponse in a ResponseEnvelope and hands it to onPostExecute on the UI thread, so subclasses
 * receive downloads through the same path as other network results.
 */
package com.dorravex.OAConnect.ui;

import com.dorravex.OAConnect.data.config.AppKeys;
import com.dorravex.OAConnect.manager.bll.CookieStore;
import com.dorravex.OAConnect.network.ApiResponse;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.task.okhttphelper.OkHttpTask;
import com.dorravex.OAConnect.task.okhttphelper.callback.FileCallback;
import com.dorravex.OAConnect.task.okhttphelper.callback.ResponseCallback;
import com.dorravex.OAConnect.task.okhttphelper.progress.ProgressListener;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.StringUtil;

import java.io.File;
import java.util.HashMap;

public abstract class BaseNetWorkDownloadActivity extends BaseNetWorkActivity {


  /**
   * Callbacks keyed by request code; a repeated code replaces the earlier callback, and
   * cancelDownload empties the whole map.
   */
  protected HashMap<Integer, ResponseCallback> downloadCalls = new HashMap<>();
  /**
   * Holds only the task built by the latest downloadFile call, which is the one cancelDownload
   * cancels.
   */
  private OkHttpTask downloadTask = null;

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
   * 取消下载*<p />
   * 注意:无论是同类多个下载文件,或者是多种类型下载文件,都无法针对其中一项(或者类型)进行取消下载
   */
  public void cancelDownload(){
    if (downloadTask!=null){
      downloadTask.cancel();
      downloadCalls.clear();
    }
  }

  protected void downloadFile(final int requestCode,String file_url, final String file_name, final OnUploadProgressListener onUploadProgress){
    MyLogUtil.i("requestCode " + requestCode);

    // The target path is AppKeys.fileDir joined with file_name, and the FileCallback below is
    // given this file to write into.
    File file = new File(AppKeys.fileDir,file_name);
    downloadTask = new OkHttpTask.OkHttpTaskBuilder()
        .url(file_url)
        .addHeader("User-Agent", StringUtil.getAppVersion())
        .addHeader("cookie", CookieStore.getInstance().loadCookieString())
        .downloadProgress(new ProgressListener() {
          @Override
          public void onProgress(long currentBytesCount, long totalBytesCount) {
            if (onUploadProgress!=null){
              onUploadProgress.onProgress(currentBytesCount,totalBytesCount);
            }
          }
        }).build();
    ResponseCallback<String> call = new FileCallback(file) {
      @Override
      public void onResult(Object object) {
        this.onSuccess((String)object);
      }
      @Override
      public void onSuccess(final String responseText) {
        MyLogUtil.i("responseInfo.result = " + responseText);
        final ResponseEnvelope message = new ResponseEnvelope();
        message.requestCode = requestCode;
        ApiResponse apiResponse;
        try {
          // A Base64 body is decoded and parsed as a server reply; any other body is treated as a
          // completed download and gets an ApiResponse with code 0.
          if (StringUtil.isBase64Data(responseText)) {
            String decodedText = StringUtil.DeCodeBase64String(responseText);
            apiResponse = ResponseParser.parseResponse(decodedText);
          } else {
            apiResponse = new ApiResponse();
            apiResponse.code = 0;
          }
        } catch (Exception e) {
          // If decoding or parsing throws, the envelope still carries a fresh ApiResponse, so
          // onPostExecute runs for this request code either way.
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
        MyLogUtil.e("responseInfo.error====" + e.toString());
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
    downloadTask.enqueue(call);
    downloadCalls.put(requestCode,call);
  }
}
