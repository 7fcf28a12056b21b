/*
 * Shows a fixed loading layout with one message line, using the common dialog style.
 */
package com.dorravex.OAConnect.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.dorravex.OAConnect.R;

/**
 * 加载中对话框：转圈和一行提示
 */
public class LoadingDialog extends Dialog {

    private TextView messageText;

    public LoadingDialog(Context context) {
        super(context, R.style.dialog_common);
        setContentView(R.layout.dialog_loading);
        messageText = (TextView) findViewById(R.id.tv_loading_message);
        // Only outside touches are turned off here; setCancelable is not called.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Can be called while the dialog is showing to change the message.
     */
    public void setMessage(String message) {
        messageText.setText(message);
    }
}
