/*
 * Sends one JSON command per call to the backend and delivers the parsed reply on the main thread.
 * sendRequest shows an optional progress dialog, Base64-encodes the JSON as the POST body and
 * enqueues it on a new OkHttp client, whose cookie jar reads and writes the shared CookieStore.
 * Both OkHttp callbacks turn their outcome into an ApiResponse and pass it to post. post runs on
 * the main looper, closes the dialog, then logs out on code 3, or otherwise calls the callback
 * unless the call was cancelled. One helper tracks a single dialog, so requests that overlap on it
 * share that dialog.
 */
package com.dorravex.OAConnect.network;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.data.config.ApiConfig;
import com.dorravex.OAConnect.manager.bll.CookieStore;
import com.dorravex.OAConnect.manager.bll.LogoutManager;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.StringUtil;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a request to ApiConfig.servicesUrl for classes that are no BaseNetWork* screen, the same
 * way httpPost does (Base64 body, shared cookies), and hands the reply to its NetworkCallBack on
 * the UI thread. A progress text shows a dialog when the context is an Activity ("uncancel" in it
 * makes the dialog non-cancelable). Code 3 logs out instead of calling back.
 */
public class RequestHelper {

    public Context context;
    private NetworkCallBack callBack;
    private MaterialDialog progressDialog;
    /**
     * Bound to the main looper, so post runs dialog work and callbacks on the UI thread whichever
     * thread OkHttp replies on.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public RequestHelper(Context context, NetworkCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
    }

    /**
     * jsonObject must be non-null and must hold a string member r, because the cookie jar reads r
     * when the reply's cookies are saved.
     */
    public void sendRequest(final int requestCode, String progressDesc, final JsonObject jsonObject) {
        MyLogUtil.write("RequestHelper--requestCode:" + requestCode + "---" + jsonObject.toString());
        showProgress(progressDesc);
        // With a null media type, OkHttp encodes the Base64 text as UTF-8 and sends no
        // Content-Type header.
        RequestBody body = RequestBody.create(null, StringUtil.EncodeBase64String(jsonObject.toString()));
        Request request = new Request.Builder()
                .url(ApiConfig.servicesUrl)
                .post(body)
                .header("User-Agent", StringUtil.getAppVersion())
                .build();
        // A new client is built for each request, so calls share no connection pool; the 30-second
        // limits apply separately to connect, read and write.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                        // Cookies are kept only for commands whose r code ApiConfig.isReservedCode
                        // accepts, and cookies from other replies are dropped.
                        if (cookies != null && ApiConfig.isReservedCode(jsonObject.get("r").getAsString())) {
                            CookieStore.getInstance().saveCookies(cookies);
                        }
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        // Each request sends whatever cookies the shared store holds at that
                        // moment, whatever the URL.
                        return CookieStore.getInstance().getCookies();
                    }
                })
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MyLogUtil.e("RequestHelper--error====" + e.toString());
                ApiResponse response = new ApiResponse();
                // Marks a cancelled call so that post drops it; any other failure is delivered
                // with code -1.
                response.canceled = call.isCanceled();
                post(requestCode, response);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ApiResponse result;
                try {
                    // The body is read before the status is checked, so it is consumed and closed
                    // in both branches.
                    String bodyStr = response.body().string();
                    if (response.isSuccessful()) {
                        // The reply body is Base64 of the JSON text, mirroring how the request is
                        // encoded.
                        String text = StringUtil.DeCodeBase64String(bodyStr);
                        MyLogUtil.write("RequestHelper----IResponse--" + text);
                        result = ResponseParser.parseResponse(text);
                    } else {
                        // A non-2xx status gives a default reply with code -1, the same as a
                        // network failure.
                        result = new ApiResponse();
                    }
                } catch (Exception ext) {
                    ext.printStackTrace();
                    // Decoding or parsing errors, a null body included, also become a code -1
                    // reply, so a result is still posted.
                    result = new ApiResponse();
                }
                post(requestCode, result);
            }
        });
    }

    private void showProgress(String progressDesc) {
        // A dialog needs non-empty text and an Activity that is not finishing; otherwise none is
        // shown, and the request is still sent.
        if (!TextUtils.isEmpty(progressDesc) && context instanceof Activity && !((Activity) context).isFinishing()) {
            // Closes a dialog left open by an earlier request on this helper before the field is
            // replaced.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The uncancel marker is removed from the shown text; "加载中uncancel" shows "加载中" and
            // makes the dialog non-cancelable.
            progressDialog = DialogHelper.showMessage(context, progressDesc.replace("uncancel", ""));
            progressDialog.setCancelable(!progressDesc.contains("uncancel"));
        }
    }

    private void post(final int requestCode, final ApiResponse response) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Runs before the outcome checks, so the dialog also closes for cancelled and code
                // 3 replies.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ResponseEnvelope message = new ResponseEnvelope();
                message.requestCode = requestCode;
                message.response = response;
                try {
                    // Code 3 goes to LogoutManager, and the callback is not called.
                    if (response.code == 3) {
                        LogoutManager.getInstance().logout(3);
                    } else if (!response.canceled && callBack != null) {
                        callBack.networkCallBack(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
