/*
 * Passes location requests from page JavaScript to LocationHelper and returns the result by
 * loading a javascript: URL in the WebView. callJs and evaluateJs store the JS function name and
 * the reply shape. The handler then builds the call from the Bundle on message 10002, posts it to
 * the WebView, and releases the helper. Only one pending name and type are kept, so a later
 * request overwrites an earlier one.
 */
package com.dorravex.OAConnect.webbrowse.callbacks;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.webbrowse.LocationHelper;
import com.dorravex.OAConnect.webbrowse.callback.JsCallback;

import java.util.regex.Pattern;

public class LocationJsHandler implements JsCallback {
	/**
	 * Accepts dotted identifiers such as "app.onLoc" or "$cb"; quotes, parentheses or spaces fail,
	 * so the name cannot add script to the URL.
	 */
	private static final Pattern CALLBACK_NAME = Pattern.compile("^[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*$");

	private static boolean isCallbackName(String name) {
		return name != null && CALLBACK_NAME.matcher(name).matches();
	}

	String lastUrl = "";
	String lastName = "";
	String jsCallbackName = "";
	WebView webView = null;
	String locationType = "";

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 10002) {
				Bundle bundleLo = msg.getData();
				String weburl = "";
				// With no WebView or a name that fails the pattern, nothing is loaded, but the
				// helper is still released.
				if (webView != null && isCallbackName(jsCallbackName)) {
					if (locationType.equals("LocationAddre")) {
						// escape the address so it stays inside the JS string literal
						weburl = "javascript:" + jsCallbackName + "('" + bundleLo.get("desc").toString().trim().replace("\\", "\\\\").replace("'", "\\'") + "')";
					} else if (locationType.equals("LocationLat_Lng")) {
						// Sends two string arguments, e.g. cb('30.5','114.3').
						weburl = "javascript:"
								+ jsCallbackName
								+ "('"
								+ bundleLo.get("latitude").toString().trim()
								+ "','"
								+ bundleLo.get("longitude").toString().trim()
								+ "')";
					}
					final String sweburl = weburl;
					// Posting runs loadUrl on the WebView's UI thread.
					webView.post(new Runnable() {
						@Override
						public void run() {
							webView.loadUrl(sweburl);
						}
					});

				}
				LocationHelper.getInstance().release();
			}
		}
	};

	Context context;

	public LocationJsHandler(Context mctx, WebView wevView) {
		context = mctx;
		webView = wevView;
	}

	public static LocationJsHandler create(Context mctx, WebView wevView) {
		return new LocationJsHandler(mctx,wevView);
	}

	@Override
	public void callJs(String Listener) {
		// jsCallbackName and locationType are read only when the reply message is handled, not
		// when the request starts.
		LocationHelper.getInstance().requestLocation(handler);
		jsCallbackName = Listener;
		locationType = "LocationLat_Lng";
	}

	@Override
	public void evaluateJs(String Listener) {
		LocationHelper.getInstance().requestLocation(handler);
		jsCallbackName = Listener;
		locationType = "LocationAddre";
	}

	@Override
	public void callJsOnHandler(String Listener, Handler jsHandler) {
		MyLogUtil.d("location--getLocation:[2]");
		// This path gives the name and the caller's handler to LocationHelper; the fields and
		// handler above are not used.
		LocationHelper.getInstance().requestLocation(jsHandler,Listener);
	}
}
