/*
 * Shared base for the password recovery and change screens. It holds the from and source flags
 * that subclasses fill from their intents, and uses them to choose the wording of a
 * confirm-to-leave dialog. The back key here, and the title bar back button in subclasses, both
 * resolve a page tag that prefers source over from. They pass it to showExitDialog, whose confirm
 * button finishes the activity.
 */
package com.dorravex.OAConnect.ui.findpassword;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.ui.me.accountmanger.AccountManagementActivity;

/**
 * 自定义系统底部返回按钮、找回密码交互行为
 */

public class BaseSetPasswordActivity extends BaseNetWorkActivity {

    // 找回密码入口来源标记
    protected String from = "";
    // 找回密码流程来源标记
    protected String source = "";

    /**
     * 带有简单回调的弹出退出弹窗
     */
    public void showExitDialog(String pageSource) {
        // This default text is kept unless the tag equals AccountManagementActivity's simple name,
        // because the registration check below assigns the same resource.
        int resID = R.string.reg_cancel_find_pwd_dialog_content;

        // 判断注册页面发起的找回密码
        if ((SetPasswordInputCellphoneNumberActivity.class.getSimpleName()).equals(pageSource)) {
            resID = R.string.reg_cancel_find_pwd_dialog_content;
        }

        // 判断用户管理页面 发起的修改密码
        if ((AccountManagementActivity.class.getSimpleName()).equals(pageSource)) {
            resID = R.string.modify_password_is_quit;
        }

        DialogHelper.showChoice(mContext, resID, R.string.confirm,
                R.string.cancel, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                                        @NonNull DialogAction which) {
                        finish();
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 监听底部返回按钮 操作行为
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 判断二次弹窗的来源标记
            String pageTag = "";

            // A set source wins, so a change-password flow routed through the phone-number screen
            // still gets the modify-password wording.
            if (TextUtils.isEmpty(source)) {
                pageTag = from;
            } else {
                pageTag = source;
            }

            showExitDialog(pageTag);
            // super is not called for the back key, so the dialog's confirm button, not default
            // back handling, decides whether to finish.
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {

    }
}
