/*
 * Base for fragments that post JSON requests and receive results keyed by an integer request code.
 * httpPost Base64-encodes the JSON, opens an optional progress dialog through onPreExecute, sends
 * the request with OkHttp and keeps the Call in taskMap. Replies are decoded, parsed into
 * ApiResponse and handed on the UI thread to onPostExecute. That method closes the dialog owned by
 * the request, logs out on response code 3, and otherwise passes the result to the subclass's
 * networkCallBack unless it was canceled. Dismissing a dialog cancels its request, and
 * onDestroyView cancels every request still tracked.
 */
package com.dorravex.OAConnect.ui.fragment;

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

public abstract class BaseNetworkFragment extends BaseFragment {
    protected MaterialDialog mProgressDialog;
    /**
     * Request code that currently owns mProgressDialog; 0 means no request owns it.
     */
    private int openCode = 0;
    protected static final int REQUEST_CODE_1 = 1;
    protected static final int REQUEST_CODE_2 = 2;
    protected static final int REQUEST_CODE_3 = 3;
    protected static final int REQUEST_CODE_4 = 4;
    protected static final int REQUEST_CODE_5 = 5;
    protected static final int REQUEST_CODE_6 = 6;
    protected static final int REQUEST_CODE_100 = 100;
    /**
     * One Call per request code. Reusing a code while a call is in flight overwrites the entry, so
     * clearTask can no longer cancel the earlier call.
     */
    protected HashMap<Integer, Call> taskMap = new HashMap<>();

    protected void httpPost(final int requestCode, String progressDesc, JsonObject jsonObject) {
        httpPost(ApiConfig.servicesUrl, requestCode, progressDesc, jsonObject);
    }

    public void httpPost(String host, final int requestCode, String progressDesc, final JsonObject jsonObject) {
        MyLogUtil.write(initTag()+"-requestCode["+requestCode+"]httpPost:"+jsonObject.toString());
        onPreExecute(requestCode, progressDesc);
        String requestdata = jsonObject.toString();
        // The body is the Base64 text of the JSON, sent with no media type.
        requestdata = StringUtil.EncodeBase64String(requestdata);
        RequestBody body = RequestBody.create(null, requestdata);

        Request request = new Request.Builder()
                .url(host)
                .post(body)
                .header("User-Agent", StringUtil.getAppVersion())
                .build();

        // A new client is built for each request, with 30-second connect, read and write timeouts
        // and the Stetho network interceptor.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .addNetworkInterceptor(new StethoInterceptor())
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                        // The request JSON must carry an "r" member. Response cookies are stored
                        // only when ApiConfig.isReservedCode accepts that value.
                        String rcode = jsonObject.get("r").getAsString();
                        if (cookies != null && ApiConfig.isReservedCode(rcode)) {
                            CookieStore.getInstance().saveCookies(cookies);
                        }
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        // Every request sends the cookies currently held by the shared
                        // CookieStore.
                        return CookieStore.getInstance().getCookies();
                    }
                })
                .build();
        Call call = client.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MyLogUtil.e(initTag()+"--error====" + e.toString());

                final ResponseEnvelope message = new ResponseEnvelope();
                message.requestCode = requestCode;
                message.response = new ApiResponse();
                // A call stopped through clearTask ends up here. The canceled flag lets
                // onPostExecute still close the dialog but skip networkCallBack.
                if (call.isCanceled()) {
                    message.response.canceled = true;
                }


                try {
                    // If the activity is gone or finishing, the result is dropped and nothing
                    // closes the dialog from this path.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onPostExecute(requestCode, message);
                            }
                        });
                    }
                }catch (Exception ext) {
                    ext.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final ResponseEnvelope message = new ResponseEnvelope();
                message.requestCode = requestCode;

                String bodyStr;
                try {
                    // The body is read before success is checked so its text can be included in
                    // error reports.
                    bodyStr = response.body().string();
                } catch (IOException e) {
                    // A connection that breaks while the body is read ends like a failed request.
                    onFailure(call, e);
                    return;
                }
                ApiResponse ir;
                if (response.isSuccessful()) {
                    try {
                        // isSuccessful covers 200–299. A code such as 204 is reported with "1000"
                        // but still decoded and parsed.
                        if(response.code() != 200){
                            UMengUtil.reportInterfaceError(mContext, "1000", jsonObject, "response_code="+response.code()+";bodyStr="+bodyStr);
                        }

                        // Unlike the upload path, the body is always Base64-decoded. A decode or
                        // parse failure is reported as "1001" and yields a default ApiResponse.
                        String ret = StringUtil.DeCodeBase64String(bodyStr);
                        MyLogUtil.write(initTag()+"----IResponse--"+ret);
                        ir = ResponseParser.parseResponse(ret);
                    }catch (Exception e){
                        UMengUtil.reportInterfaceError(mContext, "1001", jsonObject, bodyStr);
                        ir = new ApiResponse();
                        e.printStackTrace();
                    }
                } else {
                    // A non-2xx status is reported with its code and body, and the subclass
                    // receives a default ApiResponse.
                    UMengUtil.reportInterfaceError(mContext, "1000", jsonObject, "response_code="+response.code()+";bodyStr="+bodyStr);
                    ir = new ApiResponse();
                }

                message.response = ir;

                try {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onPostExecute(requestCode, message, jsonObject, bodyStr);
                            }
                        });
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // The call is registered after enqueue so clearTask and clearAllTask can cancel it.
        taskMap.put(requestCode, call);
    }

    void onPreExecute(final int requestCode, String progressDesc) {
        // With an empty progressDesc no dialog is shown and openCode is left as it was. "uncancel"
        // may appear anywhere in the text, and every occurrence is removed. Example:
        // "uncancelLoading" shows "Loading" in a dialog that cannot be cancelled.
        if (!TextUtils.isEmpty(progressDesc) && getActivity() != null && !getActivity().isFinishing()) {
            if (progressDesc.contains("uncancel")) {
                mProgressDialog = DialogHelper.showMessage(mContext, progressDesc.replace("uncancel", ""));
                mProgressDialog.setCancelable(false);
            } else {
                mProgressDialog = DialogHelper.showMessage(mContext, progressDesc);
            }
            // Every dismissal runs clearTask, including the one onPostExecute performs after a
            // reply. If the user dismisses a cancelable dialog early, the call is canceled and its
            // result is suppressed.
            mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    MyLogUtil.i("onDismiss");
                    clearTask(requestCode);
                }
            });
            // A later request with its own dialog replaces both mProgressDialog and openCode, so
            // the earlier dialog can no longer be dismissed through them.
            openCode = requestCode;
        }
    }

    /**
     * 网络请求返回
     */
    synchronized void onPostExecute(final int requestCode, ResponseEnvelope message) {
        // Both overloads lock on the fragment, so results are handled one at a time.
        if (getActivity() != null && !getActivity().isFinishing()) {
            // The dialog is closed only by the request that opened it, and openCode is reset only
            // if the dialog was still showing.
            if (openCode == requestCode) {
                if(mProgressDialog!=null&&mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    openCode = 0;
                }
            }
            try {
                // Response code 3 triggers logout(3) and never reaches networkCallBack. In this
                // overload an exception from networkCallBack is only printed.
                if(message.response.code == 3){
                    LogoutManager.getInstance().logout(3);
                }else {
                    if (!message.response.canceled) {
                        networkCallBack(message);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 网络请求返回
     */
    synchronized void onPostExecute(final int requestCode, ResponseEnvelope message, JsonObject requestObj, String bodyStr) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            // This overload matches the one above but also reports exceptions from networkCallBack
            // as "1002", along with the request and raw body.
            if (openCode == requestCode && mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                openCode = 0;
            }
            try {
                if (message.response.code == 3) {
                    LogoutManager.getInstance().logout(3);
                } else {
                    if (!message.response.canceled) {
                        networkCallBack(message);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                UMengUtil.reportInterfaceError(mContext, "1002", requestObj, bodyStr + "_Exception:" + e.toString());
            }
        }
    }

    protected void clearTask(int requestCode) {
        Call call = taskMap.get(requestCode);
        if (call != null) {
            // Cancelling makes OkHttp call onFailure with isCanceled true, so the subclass is not
            // notified of the aborted request.
            call.cancel();
        }
        taskMap.remove(requestCode);
    }

    protected void clearAllTask() {
        // Entries are cancelled inside the loop but removed only afterwards with clear(), so the
        // map is not modified while being iterated.
        for (Integer key : taskMap.keySet()) {
            Call call = taskMap.get(key);
            if (call != null) {
                call.cancel();
            }
        }
        taskMap.clear();
    }

    @Override
    public void onDestroyView() {
        // Pending calls are cancelled before the view is torn down, so late replies meet the
        // canceled flag or a finishing activity.
        clearAllTask();
        super.onDestroyView();
    }

    protected abstract void networkCallBack(ResponseEnvelope message);
}
