/*
 * Prepares a WebView in two separate steps through one lazily created shared instance. The first
 * step applies the base settings and removes three JavaScript interface names. The second step
 * syncs cookies for a url and registers a WebJsInvoker under JS_BRIDGE_NAME. initWebView and
 * setupWebView only forward to these two configure overloads, and either step can be run without
 * the other.
 */
package com.dorravex.OAConnect.webbrowse.callbacks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dorravex.OAConnect.webbrowse.WebJsInvoker;
import com.dorravex.OAConnect.webbrowse.WebNavigator;

/**
 * WebView配置：基础设置，以及注册JS桥
 * Pages reach the bridge as window.oatongJSBridge (invoke, jsLogin, jsLogout) and get their
 * answers through javascript:znt.fn.&lt;name&gt;(...).
 */
public class WebViewConfigurator {

    /**
     * JS对象名
     */
    public static final String JS_BRIDGE_NAME = "oatongJSBridge";

    private static WebViewConfigurator instance;

    /**
     * Synchronized, so two threads calling at once still share one instance.
     */
    public static synchronized WebViewConfigurator getInstance() {
        if (instance == null) {
            instance = new WebViewConfigurator();
        }
        return instance;
    }

    /**
     * 基础设置
     * Network images stay blocked until the screen's onPageFinished allows them again.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public WebView configure(WebView webView, Context context) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);//支持运行js
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // LOAD_DEFAULT uses a cached copy while it is valid and the network otherwise.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);//设置默认缓存
        settings.setAllowFileAccess(true);
        // Together with overview mode below, a wide page is scaled to fit the screen width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setBlockNetworkImage(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Drops any object already registered under these names before pages run script.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        return webView;
    }

    /**
     * 同步cookie并注册JS桥。Registering again under the same name replaces the earlier bridge.
     */
    public WebView configure(WebView webView, String url, WebJsInvoker jsInvoker) {
        WebNavigator.syncCookies(url);
        webView.addJavascriptInterface(jsInvoker, JS_BRIDGE_NAME);
        return webView;
    }

    /**
     * The context is passed on, but configure never reads it.
     */
    public WebView initWebView(WebView webView, Context context) {
        return configure(webView, context);
    }

    public WebView setupWebView(WebView webView, String url, WebJsInvoker jsInvoker) {
        return configure(webView, url, jsInvoker);
    }
}
