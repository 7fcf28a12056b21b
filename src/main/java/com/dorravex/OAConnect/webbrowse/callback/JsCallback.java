/*
 * Callbacks that pass message or URL strings on for script calls; one variant also takes an
 * Android Handler.
 */
package com.dorravex.OAConnect.webbrowse.callback;

import android.os.Handler;

public interface JsCallback {

	void callJs(String msg);

	void callJsOnHandler(String url, Handler handler);

	void evaluateJs(String url);
}
