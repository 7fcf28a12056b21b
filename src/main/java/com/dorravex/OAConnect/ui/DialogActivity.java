/*
 * Shows a web page in a WebView and lets the page drive the activity through a JavaScript object
 * named oatongJSBridge. Each bridge method posts a message code to messageHandler, which runs on
 * the main thread and closes the activity, shows or hides a progress dialog, or shows a
 * Base64-encoded toast. Cookies are synced for the start URL and for each link followed, and page
 * loads show and hide the same progress dialog.
 */
package com.dorravex.OAConnect.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.webbrowse.WebNavigator;

public class DialogActivity extends Activity {

  private String url;
  private WebView webView;
  private MaterialDialog progressDialog;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_webview);
    // The page URL comes from the intent extra "i1" and must be set before initWebView uses it.
    url = getIntent().getStringExtra("i1");
    webView = (WebView) findViewById(R.id.webView);
    initWebView();
  }

  /**
   * Created on the main thread while the activity is built, so messages sent from bridge methods,
   * which the WebView calls on another thread, are handled on the main thread. Codes 0 and 3 both
   * finish the activity, 1 and 2 show and hide progress, and 4 toasts the decoded msg.obj.
   */
  Handler messageHandler = new Handler() {
    @Override
    public void handleMessage(android.os.Message msg) {
      switch (msg.what) {
        case 0:
          finish();
          break;
        case 1:
          showProgress();
          break;
        case 2:
          dismissProgress();
          break;
        case 3:
          finish();
          break;
        case 4:
          ToastUtil.showToastLong(StringUtil.DeCodeBase64String(msg.obj.toString()));
          break;
        default:
          break;

      }
    }
  };

  public void dismissProgress() {
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
  }
  public void showProgress() {
    // Creates a new dialog only when none is showing, so repeated open calls do not stack dialogs.
    if (progressDialog == null || !progressDialog.isShowing()) {
      progressDialog = DialogHelper.showMessage(this, R.string.dialog_progress_loading);
    }

  }

  class JsBridge {

    @JavascriptInterface
    public void jsDialogClose() {//关闭dialog
      MyLogUtil.i("jsDialogClose");
      messageHandler.sendEmptyMessage(0);
    }

    @JavascriptInterface
    public void jsProgressOpen() {//显示等待层
      MyLogUtil.i("jsProgressOpen");
      messageHandler.sendEmptyMessage(1);
    }

    @JavascriptInterface
    public void jsProgressClose() {//关闭等待层
      MyLogUtil.i("jsProgressClose");
      messageHandler.sendEmptyMessage(2);
    }

    @JavascriptInterface
    public void jsAllCloseDialog() {//关闭所有对话
      MyLogUtil.i("jsAllCloseDialog");
      messageHandler.sendEmptyMessage(3);
    }

    @JavascriptInterface
    public void jsToastShow(String content) {//toast显示内容

      MyLogUtil.i("jsToastShow");

      // The toast text travels as msg.obj and is Base64-decoded only when handled.
      Message m = new Message();
      m.obj = content;
      m.what = 4;

      messageHandler.sendMessage(m);
    }
  }

  @Override
  protected void onDestroy() {
    dismissProgress();
    super.onDestroy();
  }

  private void initWebView() {
    WebNavigator.syncCookies(url);
    webView.getSettings().setJavaScriptEnabled(true);//支持运行js
    webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);//设置默认缓存
    webView.setBackgroundColor(0); // 背景透明
    webView.getSettings().setAppCacheEnabled(true);//支持应用缓存
    /**
     * 如果用户关闭了网络 再点页面上的按钮 不会加载H5页面
     */
    if (NetworkManager.getInstance().isNetworkAvailable()) {
      // Loads only when a network is available; otherwise a short toast is shown and the page
      // stays blank, while the client and bridge below are still installed.
      webView.loadUrl(url);
    } else {
      Toast.makeText(this, "您的网络出错了", Toast.LENGTH_SHORT).show();
    }

    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        showProgress();
        super.onPageStarted(view, url, favicon);
        MyLogUtil.i("DialogActivity---onPageStarted--url:"+url);
      }
      // Every navigation is loaded in this same WebView after syncing cookies for the new URL;
      // returning true stops the default handling.
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        MyLogUtil.d("DialogActivity---shouldOverrideUrlLoading--"+url);
        WebNavigator.syncCookies(url);
        view.loadUrl(url);
        return true;
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        if (progressDialog != null && progressDialog.isShowing()) {
          progressDialog.dismiss();
        }
        MyLogUtil.i("DialogActivity---onPageFinished--url:"+url);
      }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (progressDialog != null && progressDialog.isShowing()) {
          progressDialog.dismiss();
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
      }

      @Override
      public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Any SSL error cancels the load rather than proceeding.
        handler.cancel();
      }
    });

    // Pages call the bridge methods under this name; the three removals drop any interface
    // registered under those other names.
    webView.addJavascriptInterface(new JsBridge(), "oatongJSBridge");
    webView.removeJavascriptInterface("searchBoxJavaBridge_");
    webView.removeJavascriptInterface("accessibility");
    webView.removeJavascriptInterface("accessibilityTraversal");


  }


}
