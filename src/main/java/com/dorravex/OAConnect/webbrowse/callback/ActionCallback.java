/*
 * Callback pair reporting a confirmation with a text result, or a cancellation.
 */
package com.dorravex.OAConnect.webbrowse.callback;

public interface ActionCallback {

	void onConfirm(String info);

	void onCancel();
}
