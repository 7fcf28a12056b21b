/*
 * Collects a mobile number and password for sign-up, checks them on the device, and posts them in
 * one request whose reply decides which screen opens next. onCreate inflates the layout, then init
 * looks up the views and initListener wires them; the listeners dereference the fields init fills,
 * so that order must hold. Focus and text watchers keep each clear icon tied to whether its field
 * has text. onClick routes taps to clearing, password toggling, the agreement page or validation.
 * A passing btnNext tap calls register, which disables the button until networkCallBack re-enables
 * it and opens the next screen with the number and password as extras.
 */
package com.dorravex.OAConnect.ui.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.data.config.ApiConfig;
import com.dorravex.OAConnect.ui.WebViewActivity;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.RegexUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.UIUtil;
import com.google.gson.JsonObject;

/**
 * Uses the base class's mContext, bar_left, initTitleBar, httpPost and showCancelDialog, and
 * overrides its networkCallBack hook to receive replies.
 */
public class RegisterActivity extends BaseRigisterActvity implements View.OnClickListener {

    /**
     * " 注册并同意《软件许可及服务协议》"
     */
    private TextView txtWebTip;

    /**
     * login_user_logo_circleImage
     */
    private ImageView login_user_logo_circleImage;

    /**
     * editPhoneNo
     */
    private EditText edtPhoneNo;

    /**
     * btnNext
     */
    private Button btnNext;

    /**
     * 手机号后面的删除按钮
     */
    private ImageView imvDelIcon;

    /**
     * 密码
     */
    private EditText edtpwd;

    /**
     * 密码后面的删除按钮
     */
    private ImageView imvDelIcon1;

    /**
     * 密码可见，不可见按钮
     **/
    private ImageView imlook;

    /**
     * 密码显示按钮是否选中
     **/
    private boolean bCheck = false;

    /**
     * setContentView must come before init, because every findViewById there reads the inflated
     * reg_register layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reg_register);

        init();
        initListener();
    }

    private void init() {
        initTitleBar("注册", null);

        login_user_logo_circleImage = (ImageView) findViewById(R.id.login_user_logo_circleImage);
        // The logo comes from UIUtil.getIconRes for the current context, so it replaces whatever
        // the layout declares.
        login_user_logo_circleImage.setImageResource(UIUtil.getIconRes(mContext));

        txtWebTip = (TextView) findViewById(R.id.txtWebTip);
        // Html.fromHtml renders the agreement title underlined and coloured; the whole TextView is
        // the click target that opens the agreement page in onClick.
        txtWebTip.setText(Html.fromHtml("注册并同意《<u><font color='#001a63'>软件许可及服务协议</font></u>》"));

        edtPhoneNo = (EditText) findViewById(R.id.edtPhoneNo);

        btnNext = (Button) findViewById(R.id.btnNext);
        imvDelIcon = (ImageView) findViewById(R.id.imvDelIcon);
        edtpwd = (EditText) findViewById(R.id.edtpwd);
        imvDelIcon1 = (ImageView) findViewById(R.id.imvDelIcon1);
        imlook = (ImageView) findViewById(R.id.imlook);
        // bar_left is an inherited field, assigned here so that initListener can attach this
        // activity as its click handler.
        bar_left = (RelativeLayout) findViewById(R.id.bar_left);
    }

    private void initListener() {
        bar_left.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        imvDelIcon.setOnClickListener(this);
        imvDelIcon1.setOnClickListener(this);
        imlook.setOnClickListener(this);
        txtWebTip.setOnClickListener(this);

        // On gaining focus the clear icon appears only if the field already has text, and it hides
        // whenever focus leaves, so a field that loses focus stops showing its icon.
        edtPhoneNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    String editStr = edtPhoneNo.getText().toString();
                    if (TextUtils.isEmpty(editStr) || editStr.length() <= 0) {
                        imvDelIcon.setVisibility(View.GONE);
                    } else {
                        imvDelIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    imvDelIcon.setVisibility(View.GONE);
                }
            }
        });

        // Same focus rule as the phone field, applied to the password field and its own clear
        // icon.
        edtpwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    String editStr = edtpwd.getText().toString();
                    if (TextUtils.isEmpty(editStr) || editStr.length() <= 0) {
                        imvDelIcon1.setVisibility(View.GONE);
                    } else {
                        imvDelIcon1.setVisibility(View.VISIBLE);
                    }
                } else {
                    imvDelIcon1.setVisibility(View.GONE);
                }
            }
        });

        // Updates the icon on every edit while typing; the empty text set by the imvDelIcon click
        // also passes through here, which hides the icon again.
        edtPhoneNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    imvDelIcon.setVisibility(View.VISIBLE);
                } else {
                    imvDelIcon.setVisibility(View.GONE);
                }
            }
        });

        // Same text rule for the password field, so clearing it through imvDelIcon1 also hides
        // that icon.
        edtpwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    imvDelIcon1.setVisibility(View.VISIBLE);
                } else {
                    imvDelIcon1.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * bCheck records whether the password is currently shown. Each call flips it, swaps the eye
     * drawable and switches between two fixed input types, then places the cursor after the last
     * character so the caret stays at the end.
     */
    private void PasswordDisplay() {
        if (!bCheck) {
            imlook.setBackgroundResource(R.drawable.register_password_show_ic);
            // Example: on the first tap bCheck is false, so this branch applies the show icon and
            // this input type and sets bCheck to true; the next tap takes the else branch and
            // restores the hide icon.
            edtpwd.setInputType(144);
            edtpwd.setSelection(edtpwd.getText().toString().length());
            bCheck = true;
        } else {
            imlook.setBackgroundResource(R.drawable.register_password_hide_ic);
            edtpwd.setInputType(129);
            edtpwd.setSelection(edtpwd.getText().toString().length());
            bCheck = false;
        }
    }

    /**
     * Dispatches on the view id; only the agreement case uses intent.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.bar_left:
                // Hides the soft keyboard through the phone field's window token before the
                // inherited cancel dialog appears.
                edtPhoneNo.setFocusable(true);
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edtPhoneNo.getWindowToken(), 0);

                showCancelDialog();
                break;
            case R.id.btnNext:
                // Checks run in a fixed order: network, empty number, number format, empty
                // password. The first failure shows a toast and returns without sending anything.
                // Example: a blank number shows the empty-number toast and never reaches the
                // format check.
                if (!NetworkManager.getInstance().isNetworkAvailable()) {
                    ToastUtil.showToastShort("网络连接失败，请检查你的网络设置");
                    return;
                }

                if (edtPhoneNo.getText().toString().trim().equals("")) {
                    ToastUtil.showToastShort("手机号码不能为空");
                    return;
                }

                if (!isValidPhoneNumber(edtPhoneNo.getText().toString())) {
                    ToastUtil.showToastShort("手机号格式不正确");
                    return;
                }

                // The password only has to be non-blank after trimming; no length or character
                // rule is applied here.
                if (edtpwd.getText().toString().trim().equals("")) {
                    ToastUtil.showToastShort("密码不能为空");
                    return;
                }

                register();
                break;
            case R.id.imvDelIcon:
                edtPhoneNo.setText("");
                break;
            case R.id.imvDelIcon1:
                edtpwd.setText("");
                break;
            case R.id.imlook:
                PasswordDisplay();
                break;
            case R.id.txtWebTip:
                // Opens WebViewActivity with the agreement URL from ApiConfig, a title string
                // resource and a from value of 1 as extras.
                intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("url", ApiConfig.agreementUrl);
                intent.putExtra("title",
                        getString(R.string.login_regist_protocol));
                intent.putExtra("from", 1);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 校验手机号码
     *
     * @return 校验通过返回true，否则返回false
     */
    public boolean isValidPhoneNumber(String PhoneNo) {

        // The result decides whether onClick shows the format toast.
        return RegexUtil.isMobileNumber(PhoneNo);

    }

    /**
     * Closes this screen whenever a started activity returns result code 1, whatever the request
     * code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            finish();
        }
    }

    /**
     * 注册方法
     */
    private void register() {
        // Disabled so repeated taps cannot queue duplicate requests while one is pending; every
        // branch of case 1 in networkCallBack enables it again.
        btnNext.setEnabled(false);

        JsonObject jsonAttre = new JsonObject();

        // The body carries the number and password as typed, untrimmed, under mobilePhone and
        // loginPwd.
        jsonAttre.addProperty("mobilePhone", edtPhoneNo.getText().toString());
        jsonAttre.addProperty("loginPwd", edtpwd.getText().toString());

        String message = "uncancel请稍等，正在验证你的\n手机号：" + edtPhoneNo.getText();
        // Request code 1 is the value that networkCallBack matches in its case 1.
        httpPost(1, message,
                ResponseParser.buildRequest("001014", 1, jsonAttre,null));
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        // Only request code 1 is handled; replies with any other code are ignored.
        switch (message.requestCode) {
            case 1:
                // Codes 0 and 4 both open the verification code screen with type 1, which that
                // screen needs before it sends or submits codes, plus the number and password;
                // code 2 opens PhoneHasUseActivity instead. Each of these three branches finishes
                // this activity.
                if (message.response.code == 0) {
                    btnNext.setEnabled(true);

                    Intent intent = new Intent(mContext, RegisterCommitVerificationCodeActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("phoneNo", edtPhoneNo.getText().toString());
                    intent.putExtra("phonePwd", edtpwd.getText().toString());
                    startActivity(intent);
                    finish();
                } else if (message.response.code == 2) { //手机号码已经被注册
                    btnNext.setEnabled(true);

                    Intent intent = new Intent(mContext, PhoneHasUseActivity.class);
                    intent.putExtra("phoneNo", edtPhoneNo.getText().toString());
                    startActivity(intent);
                    finish();
                } else if (message.response.code == 4) {
                    btnNext.setEnabled(true);
                    Intent intent = new Intent(mContext, RegisterCommitVerificationCodeActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("phoneNo", edtPhoneNo.getText().toString());
                    intent.putExtra("phonePwd", edtpwd.getText().toString());
                    startActivity(intent);
                    finish();
                } else if (message.response.msg.equals("")) {
                    btnNext.setEnabled(true);
                    ToastUtil.showToastShort("链接网络失败");
                } else {
                    btnNext.setEnabled(true);
                    ToastUtil.showToastShort(message.response.msg);
                }

                break;
            default:
                break;
        }
    }
}
