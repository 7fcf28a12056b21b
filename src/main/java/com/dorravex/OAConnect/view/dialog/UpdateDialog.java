/*
 * Shows update notes with a confirm button, a cancel button and a close icon. All three are wired
 * in the constructor. Confirm runs the confirm listener after dismissing, and cancel and the close
 * icon share one listener that does the same with the cancel listener. The listeners and the
 * forced mode are set afterwards through chained setters.
 */
package com.dorravex.OAConnect.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;

/**
 * 版本更新对话框。The confirm button runs the confirm listener, the cancel button (and the close
 * icon) the cancel listener; both close the dialog. A forced update hides cancel and close.
 */
public class UpdateDialog extends BaseDialog {
    private TextView descText;
    private Button confirmButton;
    private Button cancelButton;
    private ImageView closeImage;
    private View.OnClickListener confirmListener;
    private View.OnClickListener cancelListener;

    public UpdateDialog(Context context, String desc, String cancelText) {
        super(context);
        contentView = inflater.inflate(R.layout.dialog_version_upgrade, null);
        descText = (TextView) contentView.findViewById(R.id.dialog_version_upgrade_content);
        confirmButton = (Button) contentView.findViewById(R.id.dialog_version_upgrade_confirm);
        cancelButton = (Button) contentView.findViewById(R.id.dialog_version_upgrade_cancel);
        closeImage = (ImageView) contentView.findViewById(R.id.dialog_version_upgrade_close_image);
        // 服务端的描述用 "\n" 字面量分行
        descText.setText(desc == null ? "" : desc.replace("\\n", "\n"));
        // A null or empty cancelText keeps the label from the layout.
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
            }
        });
        // One instance is shared by the cancel button and the close icon, so both behave the same.
        View.OnClickListener cancelClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            }
        };
        cancelButton.setOnClickListener(cancelClick);
        closeImage.setOnClickListener(cancelClick);
    }

    public UpdateDialog setConfirmListener(View.OnClickListener listener) {
        this.confirmListener = listener;
        return this;
    }

    /**
     * Sets the same field as setConfirmListener, so whichever of the two is called last wins.
     */
    public UpdateDialog setOnConfirmClickListener(View.OnClickListener listener) {
        return setConfirmListener(listener);
    }

    public UpdateDialog setCancelListener(View.OnClickListener listener) {
        this.cancelListener = listener;
        return this;
    }

    /**
     * 强制更新：只能确认更新
     */
    public UpdateDialog setForceUpdate(boolean force) {
        cancelButton.setVisibility(force ? View.GONE : View.VISIBLE);
        closeImage.setVisibility(force ? View.GONE : View.VISIBLE);
        setCanceledOnTouchOutside(!force);
        return this;
    }
}
