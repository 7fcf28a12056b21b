/*
 * Sends Base64-encoded JSON posts to ApiConfig.znPathUrl with OkHttp and routes every outcome back
 * to the UI thread through onPostExecute, which then calls the subclass's networkCallBack.
 * onPreExecute can show a progress dialog tied to one request code; dismissing that dialog cancels
 * its request through clearTask, and onPostExecute dismisses it when the matching response
 * arrives. Enqueued calls are kept in requestCalls by request code so clearTask and clearAllTask
 * can cancel them, and onDestroy cancels all of them.
 */
package com.dorravex.OAConnect.ui;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.data.config.ApiConfig;
import com.dorravex.OAConnect.manager.bll.CookieStore;
import com.dorravex.OAConnect.network.ApiResponse;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.StringUtil;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class BaseNetWorkMscActivity extends BaseRefreshActivity {

    protected MaterialDialog progressDialog;

    private int openRequestCode = 0;
    /**
     * Request codes for subclasses to tell their calls apart in networkCallBack; openRequestCode
     * is reset to 0 once the owning response closes the dialog.
     */
    protected static final int REQUEST_1 = 1;
    protected static final int REQUEST_2 = 2;
    protected static final int REQUEST_3 = 3;
    protected static final int REQUEST_4 = 4;
    protected static final int REQUEST_5 = 5;
    protected static final int REQUEST_6 = 6;
    protected static final int REQUEST_7 = 7;
    protected static final int REQUEST_8 = 8;
    protected static final int REQUEST_9 = 9;
    protected static final int REQUEST_100 = 100;
    /**
     * Pending calls by request code; a second post with the same code overwrites the entry,
     * leaving only the newer call reachable for cancellation.
     */
    protected HashMap<Integer, Call> requestCalls = new HashMap<>();

    @Override
    public void httpPost(final int requestCode, String progressDesc, final JsonObject jsonObject) {
        MyLogUtil.i("requestCode " + requestCode);

        //构建请求体
        RequestBody params = RequestBody.create(null, StringUtil.EncodeBase64String(jsonObject.toString()));
        //创建一个请求
        Request request = new Request.Builder().url(ApiConfig.znPathUrl).post(params).header("User-Agent", StringUtil.getAppVersion()).build();
        // A new client is built per post so its CookieJar can read the "r" field of this request's
        // JSON: cookies from CookieStore are sent on every request, but cookies in the response
        // are saved only when that field is a reserved code per ApiConfig.isReservedCode.
        OkHttpClient client = new OkHttpClient
                .Builder().cookieJar(new CookieJar() {
                    @Override
                    public List<Cookie> loadForRequest(HttpUrl httpUrl) {
                        return CookieStore.getInstance().getCookies();
                    }

                    @Override
                    public void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {
                        String rcode = jsonObject.get("r").getAsString();
                        if (list != null && ApiConfig.isReservedCode(rcode)) {
                            CookieStore.getInstance().saveCookies(list);
                        }
                    }
                }).build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                MyLogUtil.e("error====" + e.toString() + e.getLocalizedMessage());
                final ResponseEnvelope message = new ResponseEnvelope();
                message.requestCode = requestCode;
                message.response = new ApiResponse();
                // When call.isCanceled() holds, the response is marked canceled, and onPostExecute then
                // skips networkCallBack for it.
                if (call.isCanceled()) {
                    message.response.canceled = true;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BaseNetWorkMscActivity.this.onPostExecute(requestCode, message);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) throws IOException {
                // The body is read on OkHttp's background thread and Base64-decoded before
                // parsing; only the delivery is posted to the UI thread.
                String result = response.body().string();
                final ResponseEnvelope message = new ResponseEnvelope();
                message.requestCode = requestCode;
                result = StringUtil.DeCodeBase64String(result);
                MyLogUtil.i("responseInfo.result = " + result);
                ApiResponse apiResponse;
                // A parse failure still yields an envelope with an empty ApiResponse, so every
                // response produces a callback for its code.
                try {
                    apiResponse = ResponseParser.parseResponse(result);
                } catch (Exception e) {
                    apiResponse = new ApiResponse();
                    e.printStackTrace();
                }
                message.response = apiResponse;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BaseNetWorkMscActivity.this.onPostExecute(requestCode, message);
                    }
                });
            }
        });
        requestCalls.put(requestCode, call);
    }

    @Override
    void onPreExecute(final int requestCode, final String progressDesc) {
        if (!TextUtils.isEmpty(progressDesc) && !isFinishing()) {
            // The old dialog's listener is cleared before dismissing it, so replacing the dialog
            // does not cancel the request that opened it.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.setOnDismissListener((DialogInterface.OnDismissListener) null);
                progressDialog.dismiss();
            }
            // A progressDesc containing "uncancel" gives a dialog the user cannot cancel, with the
            // marker removed from the shown text; for example "Saving...uncancel" shows
            // "Saving...".
            if (progressDesc.contains("uncancel")) {
                progressDialog = DialogHelper.showMessage(mContext, progressDesc.replace("uncancel", ""));
                progressDialog.setCancelable(false);
            } else {
                progressDialog = DialogHelper.showMessage(mContext, progressDesc);
            }

            // Dismissing the dialog, whether by the user or by onPostExecute, cancels and forgets
            // the owning request through clearTask.
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    MyLogUtil.i("onDismiss");
                    //取消该请求
                    clearTask(requestCode);
                }
            });
            // Records which request owns the dialog; it changes only when a dialog is actually
            // shown.
            openRequestCode = requestCode;
        }
    }

    /**
     * Every callback path reaches this through runOnUiThread, and it is synchronized as well.
     */
    @Override
    synchronized void onPostExecute(int requestCode, ResponseEnvelope message) {
        MyLogUtil.e("requestCode " + requestCode);
        MyLogUtil.e("openCode " + openRequestCode);
        // Only the response whose code owns the dialog closes it; that dismiss fires the listener
        // set in onPreExecute, which runs clearTask and drops the finished call from requestCalls.
        if (openRequestCode == requestCode) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                openRequestCode = 0;
            }
        }
        // Results arriving after the activity starts finishing are dropped, and exceptions thrown
        // by networkCallBack are logged and swallowed here.
        if (!isFinishing()) {
            try {
                if (!message.response.canceled) {
                    networkCallBack(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                MyLogUtil.e("============************&&&&&&&&&&&&&&&");
            }

        }
    }

    @Override
    protected abstract void networkCallBack(ResponseEnvelope message);

    @Override
    protected void clearTask(int requestCode) {
        // Cancelling a call that has already finished has no effect; the map entry is removed
        // either way, even when no call was stored.
        Call handler = requestCalls.get(requestCode);
        if (handler != null) {
            handler.cancel();
        }
        requestCalls.remove(requestCode);
    }

    @Override
    protected void clearAllTask() {
        MyLogUtil.e("clearAllTask====1");
        for (Integer key : requestCalls.keySet()) {
            Call handler = requestCalls.get(key);
            if (handler != null) {
                handler.cancel();
            }
        }
        requestCalls.clear();
        MyLogUtil.e("clearAllTask====2");
    }

    @Override
    public void onDestroy() {
        // Pending calls are cancelled before teardown, so their failure callbacks arrive marked
        // canceled.
        clearAllTask();
        super.onDestroy();
    }
}
