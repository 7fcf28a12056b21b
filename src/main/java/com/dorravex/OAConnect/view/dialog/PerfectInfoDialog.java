/*
 * Asks the user to complete their profile in a BaseDialog whose content view is inflated in the
 * constructor. The confirm and cancel buttons each dismiss first and then call the listener stored
 * through the chained setters. A click with no listener set only closes the dialog.
 */
package com.dorravex.OAConnect.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.dorravex.OAConnect.R;

/**
 * 提示完善个人资料。Both buttons close the dialog after running their listener.
 */
public class PerfectInfoDialog extends BaseDialog {
    private Button confirmButton;
    private Button cancelButton;
    private View.OnClickListener confirmListener;
    private View.OnClickListener cancelListener;

    public PerfectInfoDialog(Context context) {
        super(context);
        // contentView is assigned in the constructor, ahead of any onCreate of the base class.
        contentView = inflater.inflate(R.layout.dialog_perfect_info, null);
        confirmButton = (Button) contentView.findViewById(R.id.bt_perfect_info_confirm);
        cancelButton = (Button) contentView.findViewById(R.id.bt_perfect_info_cancel);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the caller's listener runs, so that listener can
                // open another screen or dialog without closing it.
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            }
        });
    }

    /**
     * Returns this so construction and both setters can be chained in one expression.
     */
    public PerfectInfoDialog setConfirmClickListener(View.OnClickListener listener) {
        this.confirmListener = listener;
        return this;
    }

    public PerfectInfoDialog setCancelClickListener(View.OnClickListener listener) {
        this.cancelListener = listener;
        return this;
    }
}
