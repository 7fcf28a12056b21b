/*
 * Shows a tip text in a dialog with the caller's theme. The OK button dismisses it, and a touch
 * outside the dialog cancels it.
 */
package com.dorravex.OAConnect.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorravex.OAConnect.R;

/**
 * 竞价提示框：显示每日竞价时间，点"知道了"关闭
 */
public class JingjiaTipDialog extends Dialog {

    private TextView tipsText;

    public JingjiaTipDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_jingjia_tip);
        tipsText = (TextView) findViewById(R.id.tv_jingjia_tips);
        Button okButton = (Button) findViewById(R.id.bt_jingjia_tips_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setCanceledOnTouchOutside(true);
    }

    /**
     * The text view is found in the constructor, so the tip can be set before or after show.
     */
    public void setTips(String tips) {
        tipsText.setText(tips);
    }
}
