/*
 * Screen that collects an inviter's phone number and posts it to the server under request code 1.
 * A successful reply sets the web-inviter flag in the stored login config, opens MainActivity and
 * finishes this screen; a failure shows a toast and leaves the user here to retry. Back presses do
 * nothing and the title bar's left control is hidden. The shown code finishes the screen only
 * after a successful submit.
 */
package com.dorravex.OAConnect.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.ui.main.MainActivity;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.ToastUtil;
import com.google.gson.JsonObject;

/**
 * 描述:补充推荐人手机号界面
 */
public class RegisterGuidePepoleActivity extends BaseNetWorkActivity implements View.OnClickListener {

    private Button btnSubmit;
    private Button btnCancel;
    private EditText edtInvitePhone;
    private ImageView imvDelInvitePhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reg_guid_people);
        initView();
        bindListeners();
    }

    private void initView() {
        initTitleBar("填写推荐人手机号", null);
        // Hiding the left title-bar control goes with the empty onBackPressed, so the shown UI
        // offers no back navigation.
        bar_left.setVisibility(View.GONE);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        edtInvitePhone = (EditText) findViewById(R.id.edtInvitePhone);
        imvDelInvitePhone = (ImageView) findViewById(R.id.imvDelInvitePhone);
        bar_left.setVisibility(View.GONE);
    }

    private void bindListeners() {
        imvDelInvitePhone.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        edtInvitePhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the clear icon only while the field has text. This also runs when the
                // clear icon sets the text to "", which hides the icon again.
                if (s.length() > 0) {
                    imvDelInvitePhone.setVisibility(View.VISIBLE);
                } else {
                    imvDelInvitePhone.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Sends the raw, untrimmed field text as invMbl; an empty field is sent as an empty string.
     * Submit stays disabled until case 1 of networkCallBack re-enables it, which blocks a second
     * post while one is pending.
     */
    private void submitInvite() {
        // 提交至服务器

        btnSubmit.setEnabled(false);
        String invMbl = edtInvitePhone.getText().toString();
        JsonObject attreJson = new JsonObject();
        attreJson.addProperty("invMbl", invMbl);
        // Request code 1 ties the reply to case 1 in networkCallBack.
        httpPost(1, "uncancel" + getString(R.string.progress_commit),
                ResponseParser.buildRequest("001015", 1, attreJson, null));
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        switch (message.requestCode) {
            case 1:
                btnSubmit.setEnabled(true);
                // Code 0 means success. The config is loaded, changed and saved before
                // MainActivity starts, so the flag is stored before this screen finishes.
                if (message.response.code == 0) {
                    LoginConfig loginConfig = LoginConfigStore.load();
                    loginConfig.setWebInvMbl(true);
                    LoginConfigStore.save(loginConfig);
                    startActivity(new Intent(mContext, MainActivity.class));
                    finish();
                } else {
                    // Submit was re-enabled above, so the user can simply tap it again.
                    ToastUtil.showToastShort("提交失败，请重新提交");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imvDelInvitePhone:
                edtInvitePhone.setText("");
                break;
            case R.id.btnSubmit:
                // Offline: only a toast is shown and nothing is sent.
                if(!NetworkManager.getInstance().isNetworkAvailable()) {
                    ToastUtil.showToastShort("网络连接失败，请检查你的网络设置");
                }else if (edtInvitePhone.getText().toString().trim().equals("")) {
                    DialogHelper.showChoice(mContext, "您没有填写推荐人手机号，确定提交吗?", R.string.confirm, R.string.cancel, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            submitInvite();
                        }
                    });
                } else {
                    submitInvite();
                }
                break;
            case R.id.btnCancel:
                // Cancel goes through the same submit with whatever is in the field, without the
                // network check or the confirmation dialog.
                submitInvite();
                break;
            default:
                break;
        }
    }

    /**
     * Empty body, so the back key is swallowed.
     */
    @Override
    public void onBackPressed() {
    }

}
