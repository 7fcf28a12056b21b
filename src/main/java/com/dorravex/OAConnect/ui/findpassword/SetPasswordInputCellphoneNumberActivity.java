/*
 * Collects a mobile number as the first step of a password flow, checks it locally, then posts one
 * of two requests chosen by the SOURCE extra. From AccountManagementActivity it sends "002022"
 * under request code 2; from anywhere else it sends "001012" under request code 1. networkCallBack
 * branches on that request code. On success it opens SetPasswordCommitVerificationCodeActivity
 * with the phone number, login name and source, then finishes. The next button is disabled while a
 * request is pending and re-enabled when its response arrives.
 */
package com.dorravex.OAConnect.ui.findpassword;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.model.UserInfo;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.ui.LoginActivity;
import com.dorravex.OAConnect.ui.me.accountmanger.AccountManagementActivity;
import com.dorravex.OAConnect.ui.register.RegisterActivity;
import com.dorravex.OAConnect.util.RegexUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.Utils;
import com.google.gson.JsonObject;

public class SetPasswordInputCellphoneNumberActivity extends BaseSetPasswordActivity implements View.OnClickListener {
    
    private EditText phoneEditText;
    private ImageView clearImageView;
    private Button nextButton;
    private TextView progressTextView;
    private TextView progressArrowView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password_input_cellphone_number);
        // readSourceExtra has to run before initViews, because initViews chooses the title,
        // progress text and hint from source.
        readSourceExtra();
        initViews();
        bindListeners();

    }

    private void readSourceExtra() {
        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra returns null when SOURCE is missing, so source matches no class name
            // and the find-password title and request are used.
            source = intent.getStringExtra("SOURCE");
        }
    }

    private void initViews() {
        phoneEditText = (EditText) findViewById(R.id.edtPhoneNumber);
        clearImageView = (ImageView) findViewById(R.id.imvPwdUn);
        nextButton = (Button) findViewById(R.id.btnNext);
        progressTextView = (TextView) findViewById(R.id.findpwd_progress_text1);
        progressArrowView = (TextView) findViewById(R.id.findpwd_progress_arrow1);

        // The first progress label and arrow are coloured orange whichever source opened the
        // screen.
        progressTextView.setTextColor(getResources().getColor(R.color.btn_orange1));
        progressArrowView.setTextColor(getResources().getColor(R.color.btn_orange1));
        // source is compared with the simple class name, so the caller must pass exactly
        // "AccountManagementActivity" as SOURCE. Any other value, including null, takes the
        // find-password branch.
        if (AccountManagementActivity.class.getSimpleName().equals(source)) {
            initTitleBar(getString(R.string.me_modify_password), null);
            progressTextView.setText(getString(R.string.modify_password_input_cellphone_number));
            phoneEditText.setHint(getString(R.string.reg_hint));
        } else {
            initTitleBar(getString(R.string.reg_FindPwdActivity_title), null);
        }
    }

    private void bindListeners() {
        bar_left.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        clearImageView.setOnClickListener(this);
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon tracks the field's length. Tapping it calls setText(""), which
                // fires this watcher again and hides the icon.
                if (s.length() > 0) {
                    clearImageView.setVisibility(View.VISIBLE);
                } else {
                    clearImageView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left:
                // The title bar's back button does not finish directly; it hands source to
                // showExitDialog.
                showExitDialog(source);
                break;
            case R.id.btnNext:
                String inputPhone = phoneEditText.getText().toString();
                // Input is checked in order: first for emptiness (long toast), then for
                // mobile-number format (short toast). Only a number that passes both checks
                // reaches the network.
                if (TextUtils.isEmpty(inputPhone)) {
                    ToastUtil.showToastLong(getString(R.string.reg_findpwd_phone_not_null_toast));
                } else if (!RegexUtil.isMobileNumber(inputPhone)) {
                    ToastUtil.showToastShort(R.string.service_cellphone_format_warning);
                } else {
                    // This is the same source test as in initViews, so the title shown and the
                    // request sent always agree.
                    if (AccountManagementActivity.class.getSimpleName().equals(source)) {
                        verifyPhoneNumber(inputPhone);
                    } else {
                        confirmPhoneNumber(inputPhone);
                    }
                }
                break;
            case R.id.imvPwdUn:
                phoneEditText.setText("");
                break;
        }
    }

    private void confirmPhoneNumber(String inputPhone) {
        Utils.hideSoftInput(this);
        // The button stays disabled until networkCallBack re-enables it, so repeated taps cannot
        // send duplicate requests.
        nextButton.setEnabled(false);

        JsonObject jsonAttre = new JsonObject();
        jsonAttre.addProperty("mobilePhone", inputPhone);
        // Request code 1 selects the first branch of networkCallBack. The "uncancel" prefix is
        // kept in the progress text; in BaseNetworkFragment the same prefix makes the progress
        // dialog non-cancelable and is removed before display.
        httpPost(1, "uncancel"+ getString(R.string.reg_querengshoujiing), ResponseParser.buildRequest("001012", 1, jsonAttre, null));
    }

    private void verifyPhoneNumber(String cellphoneNumber) {
        Utils.hideSoftInput(this);
        nextButton.setEnabled(false);

        JsonObject object = new JsonObject();
        object.addProperty("isAuthorized", "0");
        object.addProperty("mobilePhone", cellphoneNumber);
        // Request code 2 routes the reply to the second branch of networkCallBack, which accepts
        // response codes 0 and 4.
        httpPost(2, "uncancel正在验证手机号码...", ResponseParser.buildRequest("002022", 1, object, null));
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        switch (message.requestCode) {
            case 1:
                // Response code 0 means the number was accepted, and the login name is taken from
                // the server's attrs object. The phone number is read again from the field at
                // response time, not from the value checked when the button was tapped.
                if (message.response.code == 0) {
                    JsonObject jsonAttre = message.response.attrs;
                    Intent intent = new Intent(this, SetPasswordCommitVerificationCodeActivity.class);
                    intent.putExtra("from", SetPasswordInputCellphoneNumberActivity.class.getSimpleName());
                    intent.putExtra("SOURCE", source);
                    intent.putExtra("phoneNo", phoneEditText.getText().toString());
                    intent.putExtra("loginName", jsonAttre.get("loginName").getAsString());
                    startActivity(intent);
                    finish();
                } else if(message.response.code == 1) {
                    ToastUtil.showToastShort(message.response.msg);
                } else if(message.response.code == 2) {
                    DialogHelper.showChoice(mContext, message.response.msg + getString(R.string.reg_FindPwdActivity_REG_Title),
                            R.string.reg_FindPwdActivity_REG_BUTTON_TEXT, R.string.cancel, new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Registration is started on top of this screen without
                                    // finishing it, so going back returns here.
                                    Intent intent = new Intent(mContext, RegisterActivity.class);
                                    startActivity(intent);
                                }
                            });
                } else {
                    DialogHelper.showChoice(mContext, R.string.me_verification_cellphone_warning, R.string.confirm,
                            R.string.cancel, new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    Intent intent = new Intent(SetPasswordInputCellphoneNumberActivity.this, LoginActivity.class);
                                    // ITEM_POSTION 1 and the entered number are passed to
                                    // LoginActivity, and this screen is then finished.
                                    intent.putExtra("ITEM_POSTION", 1);
                                    intent.putExtra("CELLPHONE_NUMBER", phoneEditText.getText().toString());
                                    startActivity(intent);
                                    finish();
                                }
                            });
                }
                // The button is re-enabled for every code in this branch, including after finish()
                // on success.
                nextButton.setEnabled(true);
                break;
            case 2:
                // Codes 0 and 4 both count as success here. The login name comes from the locally
                // stored LoginConfig rather than from the response.
                if (message.response.code == 0 || message.response.code == 4) {
                    UserInfo userInfo = LoginConfigStore.load().getLoginUserInfo();
                    Intent intent = new Intent(SetPasswordInputCellphoneNumberActivity.this, SetPasswordCommitVerificationCodeActivity.class);
                    intent.putExtra("from", SetPasswordInputCellphoneNumberActivity.class.getSimpleName());
                    intent.putExtra("SOURCE", source);
                    intent.putExtra("phoneNo", phoneEditText.getText().toString());
                    intent.putExtra("loginName", userInfo.getLoginName());
                    startActivity(intent);
                    finish();
                } else {
                    ToastUtil.showToastShort(message.response.msg);
                }
                nextButton.setEnabled(true);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result delivered with result code 1 also closes this screen.
        if (resultCode == 1) {
            finish();
        }
    }
}
