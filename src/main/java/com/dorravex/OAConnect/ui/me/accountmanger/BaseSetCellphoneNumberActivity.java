/*
 * Base for the phone-number screens: it intercepts the back key so that leaving goes through a
 * confirmation dialog instead of closing at once. showCancelDialog finishes the activity from the
 * dialog's callback, and subclasses override networkCallBack and may replace the dialog text.
 */
package com.dorravex.OAConnect.ui.me.accountmanger;

import android.support.annotation.NonNull;
import android.view.KeyEvent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;

public class BaseSetCellphoneNumberActivity extends BaseNetWorkActivity {

    @Override
    protected void networkCallBack(ResponseEnvelope message) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showCancelDialog();
            // Returning false after showing the dialog keeps the default back handling from
            // closing the screen.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 显示退出注册对话框
     */
    public void showCancelDialog() {
        DialogHelper.showChoice(mContext, R.string.reg_cancel_account_dialog_content, R.string.confirm, R.string.cancel,
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        finish();
                    }
                });
    }
}
