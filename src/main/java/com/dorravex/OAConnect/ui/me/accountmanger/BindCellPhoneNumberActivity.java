/*
 * Collects the phone number to bind, prefilled from the stored login info, and posts it as request
 * 1 with isAuthorized "0". A reply with code 0 or 4 opens the verification-code screen for result
 * 100, with 8 under "from", the number under "i1" and 200 under "i2". When that screen returns
 * RESULT_OK, this one passes RESULT_OK up and closes. The back key and the title-bar back button
 * both go through showCancelDialog, overridden here with its own text.
 */
package com.dorravex.OAConnect.ui.me.accountmanger;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.Utils;
import com.google.gson.JsonObject;

/**
 * 绑定手机号码
 */
public class BindCellPhoneNumberActivity extends BaseSetCellphoneNumberActivity implements View.OnClickListener {

    private EditText phoneInput;
    private ImageView deleteIcon;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bind_cellphone_number);
        initTitleBar(R.string.me_yanzheng_text, null);

        initViews();
        setListeners();
    }

    @Override
    protected void onPause() {
        // Hides the keyboard for the phone field before the screen is paused.
        Utils.hideSoftInputEditText(mContext, phoneInput);
        super.onPause();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        phoneInput = (EditText) findViewById(R.id.edp);
        deleteIcon = (ImageView) findViewById(R.id.imvDelIcon1);
        submitButton = (Button) findViewById(R.id.btnSubmit);

        // Prefills the field with the logged-in user's stored number and puts the cursor after its
        // last digit; an empty stored number leaves the field blank.
        String phone = LoginConfigStore.load().getLoginUserInfo().getmobilePhone();
        if (!TextUtils.isEmpty(phone)) {
            phoneInput.setText(phone);
            phoneInput.setSelection(phone.length());
        }
    }

    /**
     * 设置监听事件
     */
    private void setListeners() {
        bar_left.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is visible only while the field has text, so it hides again right
                // after its own click empties the field.
                if (s.length() > 0) {
                    deleteIcon.setVisibility(View.VISIBLE);
                } else {
                    deleteIcon.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left:
                showCancelDialog();
                break;
            case R.id.imvDelIcon1:
                phoneInput.setText("");
                break;
            case R.id.btnSubmit:
                // Whitespace-only input counts as empty and shows a toast instead of sending a
                // request; the number's format is not checked here.
                if (!TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
                    submitPhoneNumber();
                } else {
                    ToastUtil.showToastShort("手机号不能为空");
                }
                break;
        }
    }

    /**
     * 提交手机号
     */
    private void submitPhoneNumber() {
        JsonObject object = new JsonObject();
        object.addProperty("isAuthorized", "0");
        object.addProperty("mobilePhone", phoneInput.getText().toString().trim());
        httpPost(1, "uncancel" + "正在验证手机号码...", ResponseParser.buildRequest("002022", 1, object, null));
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        if (message.requestCode == 1) {
            // Codes 0 and 4 both continue to the code screen; any other code shows the server
            // message and keeps the user here.
            if (message.response.code == 0 || message.response.code == 4) {
                Intent in = new Intent(BindCellPhoneNumberActivity.this, BindCellphoneCommitVerificationCodeActivity.class);
                in.putExtra("from", 8);
                // The field is read again when the reply arrives, so the number forwarded is
                // whatever the field holds at that moment.
                in.putExtra("i1", phoneInput.getText().toString().trim());
                in.putExtra("i2", 200);
                startActivityForResult(in, 100);
            } else {
                ToastUtil.showToastShort(message.response.msg);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK for request 100 closes this screen; a cancelled code screen leaves the
        // user here to edit the number.
        if (requestCode == 100 && resultCode==RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showCancelDialog();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void showCancelDialog() {
        // Uses reg_alert_dialog_content instead of the base text; confirming finishes without
        // setResult, so the caller receives RESULT_CANCELED.
        DialogHelper.showChoice(mContext, R.string.reg_alert_dialog_content, R.string.confirm, R.string.cancel, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                finish();
            }
        });
    }


}
