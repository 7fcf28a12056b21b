/*
 * Shows the account management screen: on creation, and again on a new intent, it registers two
 * row click handlers and posts request 1. The reply to that request fills authorizedState and
 * mobilePhone and caches both in ShareUtilUser. Clicks read those two fields, so before the reply
 * arrives the phone row does nothing and the password row always falls into the confirmation
 * dialog. The password row goes straight to code verification when authorizedState is "1";
 * otherwise, after the dialog, it asks for a number first when none is known.
 */
package com.dorravex.OAConnect.ui.me.accountmanger;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.model.UserInfo;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.ui.findpassword.SetPasswordCommitVerificationCodeActivity;
import com.dorravex.OAConnect.ui.findpassword.SetPasswordInputCellphoneNumberActivity;
import com.dorravex.OAConnect.util.ShareUtilUser;
import com.dorravex.OAConnect.util.ToastUtil;
import com.google.gson.JsonObject;

/**
 * 帐号管理
 */
public class AccountManagementActivity extends BaseNetWorkActivity implements View.OnClickListener {

    private RelativeLayout modifyPasswordLayout;
    private RelativeLayout accountLayout;

    /**
     * Starts empty, so the dialog callback in onClick treats "no reply yet" the same as "no number
     * on the account".
     */
    private String mobilePhone = "";
    /**
     * Stays null until request 1 succeeds; it holds the server's isAuthorized value as text and is
     * parsed as an int when passed on or cached.
     */
    private String authorizedState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_management);
        initTitleBar(R.string.me_account_management, null);

        initViews();
    }

    /**
     * Re-running initViews when an existing instance receives a new intent re-registers the click
     * handlers and fetches both fields from the server again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        initViews();
        super.onNewIntent(intent);
    }

    private void initViews() {
        accountLayout = (RelativeLayout) findViewById(R.id.layout);
        modifyPasswordLayout = (RelativeLayout) findViewById(R.id.rl_modify_password);
        accountLayout.setOnClickListener(this);
        modifyPasswordLayout.setOnClickListener(this);

        // Request code 1 is the only one this screen sends, and networkCallBack matches replies on
        // it.
        httpPost(1, null, ResponseParser.buildRequest("002020", 1, null, null));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout:
                if (!TextUtils.isEmpty(authorizedState)) {
                    Intent intent = new Intent(this, ChangeCellphoneNumberActivity.class);
                    // The target screen receives the authorization state as an int under "from"
                    // and the current number under "i1".
                    intent.putExtra("from", Integer.parseInt(authorizedState));
                    intent.putExtra("i1", mobilePhone);
                    startActivity(intent);
                }
                break;
            case R.id.rl_modify_password:
                // Only the exact value "1" skips the confirmation dialog; null, empty or any other
                // value shows it.
                if (!TextUtils.isEmpty(authorizedState) && "1".equals(authorizedState)) {
                    startSetPasswordVerification();
                }else {
                    DialogHelper.showChoice(mContext, R.string.me_bind_cellphone_warning, R.string.confirm, R.string.cancel, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // With no number known, the user is sent to enter one, tagged with
                            // this class's simple name under "SOURCE"; otherwise verification
                            // starts with the stored login info.
                            if (TextUtils.isEmpty(mobilePhone)) {
                                Intent in = new Intent(AccountManagementActivity.this, SetPasswordInputCellphoneNumberActivity.class);
                                in.putExtra("SOURCE", AccountManagementActivity.class.getSimpleName());
                                startActivity(in);
                            } else {
                                startSetPasswordVerification();
                            }
                        }
                    });
                }
                break;
        }
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        if (message.requestCode == 1) {
            if (message.response.code == 0) {
                JsonObject domainObject = message.response.domains;
                authorizedState = domainObject.get("isAuthorized").getAsString();
                mobilePhone = domainObject.get("mobilePhone").getAsString();
                if (!TextUtils.isEmpty(mobilePhone)) {
                    // Empty values are not written, so any value cached earlier stays in place.
                    ShareUtilUser.setString("mobilePhone", mobilePhone);
                }
                if (!TextUtils.isEmpty(authorizedState)) {
                    ShareUtilUser.setInt("isAuthorized", Integer.parseInt(authorizedState));
                }
            } else {
                ToastUtil.showToastShort(message.response.msg);
            }
        }
    }

    /**
     * 开始修改密码验证
     */
    private void startSetPasswordVerification() {
        // Phone and login name are taken from the stored login config, not from the mobilePhone
        // field set by request 1.
        UserInfo info = LoginConfigStore.load().getLoginUserInfo();
        Intent intent = new Intent(AccountManagementActivity.this, SetPasswordCommitVerificationCodeActivity.class);
        intent.putExtra("from", AccountManagementActivity.class.getSimpleName());
        intent.putExtra("phoneNo", info.getmobilePhone());
        intent.putExtra("loginName", info.getLoginName());
        startActivity(intent);
    }

}
