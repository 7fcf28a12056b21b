/*
 * Final step of the recovery and change-password flows: collects a new password twice and submits
 * it with the phone number and login name handed over by the previous step. initViews adapts the
 * step bar and title to the from and source flags, and initListeners wires the clear icons and
 * buttons. onClick validates the input before submitNewPassword posts request 1. On success,
 * networkCallBack shows a toast, waits 1.5 seconds on the handler, sets a result code that depends
 * on from, broadcasts a MsgEvent and finishes.
 */
package com.dorravex.OAConnect.ui.findpassword;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.model.eventbus.domain.MsgEvent;
import com.dorravex.OAConnect.ui.me.accountmanger.AccountManagementActivity;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.Utils;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.util.Date;

/**
 * 密码安全验证找回时，重新设置新密码
 */
public class ResetPasswordActivity extends BaseSetPasswordActivity
        implements View.OnClickListener {

    /**
     * Step bar labels: steps one and two are coloured black as done, and step three is highlighted
     * as the current step.
     */
    private TextView step1Text, step1Arrow, step2Text, step2Arrow;
    private TextView step3Text;
    private EditText newPwdEdit, reNewPwdEdit;
    private ImageView newPwdClear, reNewPwdClear;
    private Button submitButton;

    /**
     * Both come from the intent and are sent unchanged in the submit request; a missing extra
     * leaves them null.
     */
    private String phoneNo = ""; // 手机号
    private String loginName = ""; // 登陆账号

    /**
     * Created in onCreate and used only to delay the close after a successful update.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        // All four extras are read before initViews, which branches on from and source.
        Intent intent = getIntent();
        if (intent != null) {
            from = intent.getStringExtra("from");
            source = intent.getStringExtra("SOURCE");
            phoneNo = intent.getStringExtra("phoneNo");
            loginName = intent.getStringExtra("loginName");
        }

        initViews();
        initListeners();

        handler = new Handler();
    }

    private void initViews() {
        step1Text = (TextView) findViewById(R.id.findpwd_progress_text1);
        step1Arrow = (TextView) findViewById(R.id.findpwd_progress_arrow1);
        step1Text.setTextColor(getResources().getColor(R.color.black));
        step1Arrow.setTextColor(getResources().getColor(R.color.black));
        step2Text = (TextView) findViewById(R.id.findpwd_progress_text2);
        step2Arrow = (TextView) findViewById(R.id.findpwd_progress_arrow2);
        step2Text.setTextColor(getResources().getColor(R.color.black));
        step2Arrow.setTextColor(getResources().getColor(R.color.black));
        step3Text = (TextView) findViewById(R.id.findpwd_progress_text3);
        step3Text.setTextColor(getResources().getColor(R.color.btn_orange1));

        // 当前：注册页面发起的弹窗来源
        if ((SetPasswordInputCellphoneNumberActivity.class.getSimpleName()).equals(from)) {
            if ((AccountManagementActivity.class.getSimpleName()).equals(source)) {
                initTitleBar(getString(R.string.me_modify_password), null);
                step1Text.setText(getString(R.string.modify_password_input_cellphone_number));
            } else {
                // 页面显示修改
                initTitleBar(getString(R.string.reg_FindPwdActivity_title), null);
            }
        } else {
            // 用户修改密码页面发起的来源步骤条
            if ((AccountManagementActivity.class.getSimpleName()).equals(from)) {
                initTitleBar(getString(R.string.me_modify_password), null);
                step1Text.setVisibility(View.GONE);
                step1Arrow.setVisibility(View.GONE);
                step2Text.setText(getString(R.string.modify_password_safe_verification));
                step3Text.setText(getString(R.string.modify_password_reset));
            }
        }

        newPwdEdit = (EditText) findViewById(R.id.edtNewPwd);
        reNewPwdEdit = (EditText) findViewById(R.id.edtReNewPwd);
        newPwdClear = (ImageView) findViewById(R.id.imvNNDelIcon);
        reNewPwdClear = (ImageView) findViewById(R.id.imvRPDelIcon);
        submitButton = (Button) findViewById(R.id.btnSubmit);
    }

    private void initListeners() {
        bar_left.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        newPwdClear.setOnClickListener(this);
        reNewPwdClear.setOnClickListener(this);

        // 在新密码清除按钮监听密码输入框变化
        newPwdEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            // This field updates its clear icon after each edit, while the repeat field below does
            // it in onTextChanged; either way the icon shows only while the field has text.
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    newPwdClear.setVisibility(View.VISIBLE);
                } else {
                    newPwdClear.setVisibility(View.GONE);
                }
            }
        });

        // 在重复密码清除按钮监听密码确认输入框
        reNewPwdEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.length() > 0) {
                    reNewPwdClear.setVisibility(View.VISIBLE);
                } else {
                    reNewPwdClear.setVisibility(View.GONE);
                }
            }

            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // The title bar back button uses the same source-over-from rule as the hardware back
            // key in the base class.
            case R.id.bar_left:
                // 区分二次弹窗的来源
                String pageTag = "";

                if (TextUtils.isEmpty(source)) {
                    pageTag = from;
                } else {
                    pageTag = source;
                }

                showExitDialog(pageTag);
                break;
            case R.id.imvNNDelIcon:
                newPwdEdit.setText("");
                break;
            case R.id.imvRPDelIcon:
                reNewPwdEdit.setText("");
                break;
            case R.id.btnSubmit:
                // The offline check comes first and returns before any input validation.
                if (!NetworkManager.getInstance().isNetworkAvailable()) {
                    ToastUtil.showToastShort(getString(R.string.re_pwd_newpwd__net_fail));
                    return;
                }

                // The empty check uses the raw text, so whitespace-only input passes it. The match
                // check trims both fields, and submitNewPassword sends the trimmed first field, as the
                // login sends a trimmed password.
                if ("".equals(newPwdEdit.getText().toString())
                        || "".equals(reNewPwdEdit.getText().toString())) {
                    ToastUtil.showToastShort("密码不能为空");
                    break;
                }
                // 新密码与重复密码输入必须保持一致
                if (!newPwdEdit.getText().toString().trim()
                        .equals(reNewPwdEdit.getText().toString().trim())) {
                    ToastUtil.showToastShort("密码必须一致");
                    break;
                }
                submitNewPassword();
                break;
            default:
                break;
        }
    }

    //提交新密码
    private void submitNewPassword() {
        Utils.hideSoftInput(this);
        // Request 1 to service 002017 carries mobilePhone, loginName and the new password, with a
        // progress text shown while it runs; the answer arrives in networkCallBack with
        // requestCode 1.
        JsonObject jsonAtts = new JsonObject();
        jsonAtts.addProperty("mobilePhone", phoneNo);
        jsonAtts.addProperty("loginName", loginName);
        jsonAtts.addProperty("loginPwd", newPwdEdit.getText().toString().trim());
        httpPost(1, getString(R.string.re_pwd_update_progress),
                ResponseParser.buildRequest("002017", 1,
                        jsonAtts, null));
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        // Only request 1 is issued by this screen. A nonzero response code shows the server
        // message and leaves the form open for another try.
        if (message.requestCode == 1) {
            if (message.response.code == 0) {
                // 密码更改完毕之后，回传密码是否进行了修改
                ToastUtil.showToastLong(R.string.re_pwd_update_success);
                // The close is delayed by 1500 ms after the long success toast is shown.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Result 1 answers the phone-number screen and result 2 the account
                        // management screen; any other from sets no result code here.
                        if ((SetPasswordInputCellphoneNumberActivity.class.getSimpleName()).equals(from)) {
                            setResult(1);
                        } else if ((AccountManagementActivity.class.getSimpleName()).equals(from)) {
                            setResult(2);
                        }

                        // 密码修改成功之后 发送一条密码修改成功的通知
                        EventBus.getDefault().post(new MsgEvent("", "", new Date(), 0));
                        finish();
                    }
                }, 1500);
            } else {
                ToastUtil.showToastShort(message.response.msg);
            }
        }
    }
}
