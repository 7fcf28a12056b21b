/*
 * Sends JSON requests as Base64-encoded POST bodies through OkHttp, building a client for each
 * call with 30-second timeouts and a cookie jar backed by CookieStore. httpPost can open a
 * progress dialog and records each Call in taskMap under its request code, so dismissing the
 * dialog or destroying the activity cancels it. OkHttp's background callbacks build a
 * ResponseEnvelope and pass it to onPostExecute on the UI thread. There the dialog owned by that
 * request is closed, response code 3 triggers a logout, and any other result that was not
 * cancelled goes to networkCallBack.
 */
package com.dorravex.OAConnect.ui;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.data.config.ApiConfig;
import com.dorravex.OAConnect.manager.bll.CookieStore;
import com.dorravex.OAConnect.manager.bll.LogoutManager;
import com.dorravex.OAConnect.network.ApiResponse;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.UMengUtil;
import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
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
 * 包含网络连接处理的基类
 */
public abstract class BaseNetWorkActivity extends BaseActivity {

    /**
     * These request codes key both taskMap and openCode; a second request with the same code
     * replaces the map entry, so clearTask can no longer reach the first call.
     */
    protected static final int REQUEST_CODE_1 = 1;
    protected static final int REQUEST_CODE_2 = 2;
    protected static final int REQUEST_CODE_3 = 3;
    protected static final int REQUEST_CODE_4 = 4;
    protected static final int REQUEST_CODE_5 = 5;
    protected static final int REQUEST_CODE_6 = 6;
    protected static final int REQUEST_CODE_7 = 7;
    protected static final int REQUEST_CODE_8 = 8;
    protected static final int REQUEST_CODE_9 = 9;
    protected static final int REQUEST_CODE_10 = 10;
    protected static final int REQUEST_CODE_100 = 100;
    protected static final int REQUEST_CAR_LOCATION = 101;
    protected static final int REQUEST_SYNCHRONIZED_DATA = 102;

    /**
     * Kept separate from BaseActivity's loadingDialog; it belongs to the request whose code is in
     * openCode.
     */
    protected MaterialDialog mProgressDialog;
    /**
     * 0 means no request owns the progress dialog.
     */
    protected int openCode = 0;
    protected HashMap<Integer, Call> taskMap = new HashMap<>();

    public void httpPost(int requestCode, String progressDesc, JsonObject jsonObject) {
        // Uses the default service URL from ApiConfig.
        httpPost(ApiConfig.servicesUrl, requestCode
                , progressDesc, jsonObject);
    }

    public void httpPost(String URL_HOST, final int requestCode
            , String progressDesc, final JsonObject jsonObject) {
        // jsonObject must be non-null, since its text is logged here and its "r" field is read by
        // the cookie jar.
        MyLogUtil.write(initTag() + "--requestCode:" + requestCode + "---" + jsonObject.toString());
        // The dialog is shown before the call is queued, so it is up before any callback can close
        // it.
        onPreExecute(requestCode, progressDesc);

        MyLogUtil.e(initTag() + "--URL_HOST:" + ApiConfig.servicesUrl);

        // The body is the Base64 form of the JSON text with no media type; the response is
        // Base64-decoded the same way below.
        RequestBody formBody = RequestBody.create(null, StringUtil.EncodeBase64String(jsonObject.toString()));
        Request request = new Request.Builder()
                .url(URL_HOST)
                .post(formBody)
                .header("User-Agent", StringUtil.getAppVersion())
                .build();

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addNetworkInterceptor(new StethoInterceptor())
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl arg0, List<Cookie> cookies) {
                        // The "r" value of the request decides whether cookies are kept: they are
                        // stored only for codes ApiConfig.isReservedCode accepts, while every
                        // request sends whatever CookieStore holds.
                        String rcode = jsonObject.get("r").getAsString();
                        if (cookies != null) {
                            if (ApiConfig.isReservedCode(rcode)) {
                                CookieStore.getInstance().saveCookies(cookies);
                            }
                        } else {
                            MyLogUtil.e(initTag() + "--httpPost-cookie-is null");
                        }
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl arg0) {
                        return CookieStore.getInstance().getCookies();
                    }
                })
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException exception) {
                //回调在子线程
                MyLogUtil.e(initTag() + "--error====" + exception.toString());
                // The empty ApiResponse carries default values, and the exception text takes the
                // place of the body for error reports.
                final ResponseEnvelope message = new ResponseEnvelope();
                message.requestCode = requestCode;
                message.response = new ApiResponse();
                // A call cancelled through clearTask or clearAllTask ends here; the canceled flag
                // makes onPostExecute skip networkCallBack.
                if (call.isCanceled()) {
                    message.response.canceled = true;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(requestCode, message, jsonObject, exception.toString());
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //回调在子线程
                final ResponseEnvelope message = new ResponseEnvelope();
                message.requestCode = requestCode;

                ApiResponse result;
                final String bodyStr;
                try {
                    // The whole body is read as a string on this background thread.
                    bodyStr = response.body().string();
                } catch (IOException e) {
                    // A connection that breaks while the body is read ends like a failed request.
                    onFailure(call, e);
                    return;
                }

                if (response.isSuccessful()) {
                    try {
                        // isSuccessful covers any 2xx code, so a code such as 204 is reported as
                        // error 1000 but still decoded and parsed.
                        if (response.code() != 200) {
                            UMengUtil.reportInterfaceError(mContext, "1000", jsonObject, "response_code=" + response.code() + ";bodyStr=" + bodyStr);
                        }
                        String resultResponse = StringUtil.DeCodeBase64String(bodyStr);
                        MyLogUtil.write(initTag() + "----IResponse--" + resultResponse);
                        result = ResponseParser.parseResponse(resultResponse);
                    } catch (Exception e) {
                        // If decoding or parsing fails, error 1001 is reported and an empty
                        // ApiResponse is passed on, so the subclass still gets a callback.
                        UMengUtil.reportInterfaceError(mContext, "1001", jsonObject, bodyStr);
                        result = new ApiResponse();
                        e.printStackTrace();
                    }
                } else {
                    // A non-2xx status is reported as error 1000 without parsing the body.
                    UMengUtil.reportInterfaceError(mContext, "1000", jsonObject, "response_code=" + response.code() + ";bodyStr=" + bodyStr);
                    result = new ApiResponse();
                }

                message.response = result;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(requestCode, message, jsonObject, bodyStr);
                    }
                });

            }
        });

        // The call is recorded after it is queued; onPreExecute's dismiss listener and
        // clearAllTask cancel it through this entry.
        taskMap.put(requestCode, call);
    }

    void onPreExecute(final int requestCode, String progressDesc) {
        // Without a description, or while finishing, no dialog appears and openCode is left
        // unchanged.
        if (!TextUtils.isEmpty(progressDesc) && !isFinishing()) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                // The old dialog's listener is removed before it is dismissed, so closing it does
                // not cancel the request that opened it.
                mProgressDialog.setOnDismissListener(null);
                mProgressDialog.dismiss();
            }
            // The "uncancel" marker is removed from the text and makes the dialog non-cancelable;
            // for example "uncancelSaving" shows "Saving" and the back key cannot close it.
            if (progressDesc.contains("uncancel")) {
                mProgressDialog = DialogHelper.showMessage(mContext, progressDesc.replace("uncancel", ""));
                mProgressDialog.setCancelable(false);
            } else {
                mProgressDialog = DialogHelper.showMessage(mContext, progressDesc);
            }
            mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // A user who cancels the dialog cancels the request. The dismiss in
                    // onPostExecute also runs this, which removes the finished call from taskMap.
                    clearTask(requestCode);
                }
            });
            openCode = requestCode;
        }
    }

    synchronized void onPostExecute(int requestCode, ResponseEnvelope message) {
        // No result is delivered once the activity is finishing.
        if (!isFinishing()) {
            // The dialog is closed only by the request that opened it, so a faster unrelated
            // request cannot hide another request's progress.
            if (openCode == requestCode
                    && mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                openCode = 0;
            }

            // 网络请求结果回调
            try {
                // Code 3 goes to LogoutManager instead of the subclass.
                if (message.response.code == 3) {
                    LogoutManager.getInstance().logout(3);
                } else if (!message.response.canceled) {
                    networkCallBack(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as the two-argument version, but an exception thrown by the subclass is also
     * reported as error 1002 together with the request and body.
     */
    synchronized void onPostExecute(int requestCode, ResponseEnvelope message, JsonObject requestObj, String bodyStr) {
        if (!isFinishing()) {
            if (openCode == requestCode
                    && mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                openCode = 0;
            }

            // 网络请求结果回调
            try {
                if (message.response.code == 3) {
                    LogoutManager.getInstance().logout(3);
                } else if (!message.response.canceled) {
                    networkCallBack(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                UMengUtil.reportInterfaceError(mContext, "1002", requestObj, bodyStr + "_Exception:" + e.toString());
            }
        }
    }

    protected abstract void networkCallBack(ResponseEnvelope message);


    protected void clearTask(int requestCode) {
        // Cancelling triggers onFailure with the canceled flag set; a code with no entry is simply
        // removed.
        Call handler = taskMap.get(requestCode);
        if (handler != null) {
            handler.cancel();
        }
        taskMap.remove(requestCode);
    }

    protected void clearAllTask() {
        // Every recorded call is cancelled before the map is cleared.
        for (Integer key : taskMap.keySet()) {
            Call handler = taskMap.get(key);
            if (handler != null) {
                handler.cancel();
            }
        }
        taskMap.clear();
    }

    @Override
    public void onDestroy() {
        // Calls are cancelled before super.onDestroy, and any late result is also dropped by the
        // isFinishing check in onPostExecute.
        clearAllTask();
        super.onDestroy();
    }
}
