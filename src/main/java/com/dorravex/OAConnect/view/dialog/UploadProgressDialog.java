/*
 * Shows upload progress as a bar and a percentage label. The dialog cannot be cancelled by the
 * user, so the caller must dismiss it when the upload ends.
 */
package com.dorravex.OAConnect.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorravex.OAConnect.R;

/**
 * 上传进度对话框：进度条和百分比（0-100）
 */
public class UploadProgressDialog extends Dialog {

    private ProgressBar progressBar;
    private TextView percentText;

    public UploadProgressDialog(Context context) {
        super(context, R.style.dialog_common);
        setContentView(R.layout.dialog_upload_progress);
        progressBar = (ProgressBar) findViewById(R.id.pb_upload_progress);
        percentText = (TextView) findViewById(R.id.tv_upload_percent);
        // With a maximum of 100, the value passed to setProgress is used directly as the
        // percentage.
        progressBar.setMax(100);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Starts the bar at 0 and the label at "0%".
        setProgress(0);
    }

    /**
     * For example, 42 puts the bar at 42 of 100 and the label at "42%". The label is not clamped,
     * so 120 would show "120%".
     */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        percentText.setText(progress + "%");
    }
}
