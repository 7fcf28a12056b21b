package com.dorravex.OAConnect.webbrowse.callback;

import android.content.Intent;

import com.dorravex.OAConnect.model.SharePublicAccountModel;
import com.google.gson.JsonObject;

/**
 * Contract for the web browse screen. Implementers receive reloads, progress, results, messages,
 * dialogs and loading state.
 */
public interface BrowseView {

	void reload();

	void setProgress(int newProgress);

	void onActivityResult(int requestCode, Intent data);

	void notifyChanged(int type, Object obj);

	void showMessage(int code, String message);

	void showDialog(int code, String title, String content);

	void openIntent(Intent it);

	void showShareAccount(SharePublicAccountModel mShareModel);

	void handleJsonResult(JsonObject result);

	void loadUrl(String url);

	void showLoading();

	void hideLoading();

	/**
	 * Closes the page. The screens close themselves in hideLoading.
	 */
	default void closeWindow() {
		hideLoading();
	}

	/**
	 * A command of the page (20003 record a video, 19237 WeChat app info); the screens receive
	 * commands in setProgress.
	 */
	default void handleCommand(int type) {
		setProgress(type);
	}
}
