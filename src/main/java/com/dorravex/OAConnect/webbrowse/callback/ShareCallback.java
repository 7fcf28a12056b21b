/*
 * Share callbacks: one hands on a JSON object for an HTTP post, and two overloads report share
 * results, the longer adding a thumbnail URL.
 */
package com.dorravex.OAConnect.webbrowse.callback;

import com.google.gson.JsonObject;

public interface ShareCallback {

	void callShareHttpPost(JsonObject jsonObject);

	void sendShareHandler(int type, String shareUrl, String shareID, String shareInfo, int errorCode);
	void sendShareHandler(int type, String shareUrl, String shareID, String shareInfo, int errorCode, String thumbUrl);
}
