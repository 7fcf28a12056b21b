/*
 * Three argument-less callbacks for a page starting, finishing or failing.
 */
package com.dorravex.OAConnect.webbrowse.callback;

public interface PageLifecycle {

	void onPageStart();
	void onPageFinish();
	void onPageError();
}
