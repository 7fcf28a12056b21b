/*
 * Middle step of the recovery and change-password flows. It sends a text or voice code to the
 * phone number from the intent, checks the code the user enters and, on success, opens
 * ResetPasswordActivity with the same four extras. onCreate reads the intent, builds the step bar
 * and masked phone text, wires listeners, asks for SMS permission so an SMS listener can fill
 * codeEdit, and creates the countdown timer. Two requests share networkCallBack: code 1 verifies
 * the entered code, and code 2 asks for a new one. voiceCountMap counts successful voice sends per
 * number, and onDestroy cancels the timer and stops the SMS listener.
 */
package com.dorravex.OAConnect.ui.findpassword;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.util.ArrayMap;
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
import com.dorravex.OAConnect.manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.manager.permissions.PermissionRequests;
import com.dorravex.OAConnect.ui.me.accountmanger.AccountManagementActivity;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.SpannableUtils;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.util.VerificationCodeUtils;
import com.google.gson.JsonObject;

/**
 * 找回密码验证码验证
 */

public class SetPasswordCommitVerificationCodeActivity extends BaseSetPasswordActivity
        implements View.OnClickListener {

    private TextView step1Text, step1Arrow;
    private TextView step2Text;
    private TextView step2Arrow;
    private TextView step3Text;
    private TextView phoneText;
    private TextView changePhoneText;
    private EditText codeEdit;
    private Button nextButton;
    private Button getCodeButton;
    private ImageView codeClear;
    /**
     * Forwarded unchanged to ResetPasswordActivity after verification; loginName is used by
     * neither request here.
     */
    private String phoneNo = ""; // 手机号
    private String loginName = ""; // 登陆用户名
    /**
     * Built in requestSmsPermission whatever the permission answer, started by runCountDownTimer
     * after each successful send, and cancelled in onDestroy.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set just before requestVerificationCode: "0" for a text message, "1" for a voice call.
     * networkCallBack reads it to decide whether to count a voice send.
     */
    private String codeType = "0";
    private TextView voiceVerifyText;
    /**
     * The key is the phone number and the value is the count of successful voice sends since the
     * last reset; the map lives only as long as this activity.
     */
    private ArrayMap<String, Integer> voiceCountMap = new ArrayMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password_commit_verification_code);

        readIntent();

        initViews();
        initListeners();

        // Runs after initViews, so codeEdit and getCodeButton exist when the SMS listener and
        // timer are created.
        requestSmsPermission();
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            from = intent.getStringExtra("from");
            source = intent.getStringExtra("SOURCE");
            phoneNo = intent.getStringExtra("phoneNo");
            loginName = intent.getStringExtra("loginName");
        }
    }

    private void initViews() {
        step1Text = (TextView) findViewById(R.id.findpwd_progress_text1);
        step1Arrow = (TextView) findViewById(R.id.findpwd_progress_arrow1);
        step1Text.setTextColor(getResources().getColor(R.color.black));
        step1Arrow.setTextColor(getResources().getColor(R.color.black));
        step2Text = (TextView) findViewById(R.id.findpwd_progress_text2);
        step2Arrow = (TextView) findViewById(R.id.findpwd_progress_arrow2);
        step2Text.setTextColor(getResources().getColor(R.color.btn_orange1));
        step2Arrow.setTextColor(getResources().getColor(R.color.btn_orange1));
        step3Text = (TextView) findViewById(R.id.findpwd_progress_text3);
        codeEdit = (EditText) findViewById(R.id.edtVC);
        getCodeButton = (Button) findViewById(R.id.btnGetVC);
        voiceVerifyText = (TextView) findViewById(R.id.tv_voice_verification);
        codeClear = (ImageView) findViewById(R.id.imvDelIcon);
        phoneText = (TextView) findViewById(R.id.txtPhone);
        nextButton = (Button) findViewById(R.id.btnNext);
        changePhoneText = (TextView) findViewById(R.id.tv_change_cellphone_number);

        // Masked phone: the first three characters, four asterisks, then everything from index 7
        // on, so an 11-digit number keeps 3 leading and 4 trailing digits. A non-empty phoneNo
        // must hold at least 7 characters; an empty one gives just "****".
        String start = "";
        String end = "";
        if (!TextUtils.isEmpty(phoneNo)) {
            start = phoneNo.substring(0, 3);
            end = phoneNo.substring(7);
        }

        // 判断来源于注册页面 或用户修改密码页面的步骤条
        if ((SetPasswordInputCellphoneNumberActivity.class.getSimpleName()).equals(from)) {
            // 用户修改密码页面发起的修改密码页面流程
            if ((AccountManagementActivity.class.getSimpleName()).equals(source)) {
                initTitleBar(getString(R.string.me_modify_password), null);

                step1Text.setText(getString(R.string.modify_password_input_cellphone_number));
                // 显示部分隐藏的手机号
                phoneText.setText(String.format(getString(R.string.re_pwd_phone_tip), start + "****" + end));

            } else {
                // 页面显示修改
                initTitleBar(getString(R.string.reg_FindPwdActivity_title), null);
                // 显示部分隐藏的手机号
                phoneText.setText(String.format(getString(R.string.re_pwd_sms_phone), start + "****" + end));
            }

        } else {
            // 用户修改密码步骤条与流程
            if ((AccountManagementActivity.class.getSimpleName()).equals(from)) {
                initTitleBar(getString(R.string.me_modify_password), null);
                step1Text.setVisibility(View.GONE);
                step1Arrow.setVisibility(View.GONE);
                step2Text.setText(getString(R.string.modify_password_safe_verification));
                step3Text.setText(getString(R.string.modify_password_reset));
                // 显示部分隐藏的手机号
                phoneText.setText(String.format(getString(R.string.re_pwd_phone_tip), start + "****" + end));
            }
        }
        // 此页面依据来源区分，只有用户修改密码流程显示更改手机提示
        if ((AccountManagementActivity.class.getSimpleName()).equals(from)
                || (AccountManagementActivity.class.getSimpleName()).equals(source)) {
            // Only this sub text inside the full tip gets the clickable span from SpannableUtils;
            // if neither flag matches, changePhoneText is left as inflated.
            String coloredSpan = getString(R.string.me_losephone_tips_sub);
            String text = String.format(getString(R.string.me_losephone_tips), coloredSpan);
            SpannableUtils.setTextSpan(coloredSpan, text, changePhoneText,
                    SpannableUtils.getChangeCellphoneClickableSpan(this));
            changePhoneText.setVisibility(View.VISIBLE);
        }

    }

    private void initListeners() {
        bar_left.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        codeClear.setOnClickListener(this);
        voiceVerifyText.setOnClickListener(this);

        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    codeClear.setVisibility(View.VISIBLE);
                } else {
                    codeClear.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left:
                // 区分二次弹窗的来源
                String pageTag = "";

                // Same source-over-from rule as the back key handling in the base class.
                if (TextUtils.isEmpty(source)) {
                    pageTag = from;
                } else {
                    pageTag = source;
                }
                showExitDialog(pageTag);
                break;
            case R.id.btnNext:
                // Only a blank check is made locally; the untrimmed text is sent and the server
                // decides whether it is valid.
                if (TextUtils.isEmpty(codeEdit.getText().toString().trim())) {
                    ToastUtil.showToastLong(getString(R.string.reg_smscode_notNull));
                } else {
                    verifyCode();
                }
                break;
            case R.id.btnGetVC:
                // Both send paths stop when offline, before codeType is touched.
                if (!NetworkManager.getInstance().isNetworkAvailable()) {
                    ToastUtil.showToastShort(getString(R.string.chat_net_fail));
                    return;
                }
                codeType = "0";
                requestVerificationCode();
                break;
            case R.id.tv_voice_verification:
                if (!NetworkManager.getInstance().isNetworkAvailable()) {
                    ToastUtil.showToastShort(getString(R.string.chat_net_fail));
                    return;
                }
                codeType = "1";
                // Voice limit: after three successful voice sends for this number, the limit
                // dialog is shown and the counter resets to 0 without sending. So the fourth tap
                // is refused and the fifth prompts again.
                if (voiceCountMap.containsKey(phoneNo)) {
                    if (voiceCountMap.get(phoneNo) == 3) {
                        //已经到三次限制
                        VerificationCodeUtils.showVoiceVerificationCallLimitedDialog(mContext);
                        voiceCountMap.put(phoneNo, 0);
                        break;
                    }
                }
                // The request is sent only when the user confirms in the voice dialog;
                // endObtainVerificationCode does nothing here.
                VerificationCodeUtils.showVoiceVerificationDialog(mContext, new VerificationCodeUtils.ObtainVerificationCodeCallback() {
                    @Override
                    public void startVoiceVerification() {
                        requestVerificationCode();
                    }

                    @Override
                    public void endObtainVerificationCode() {

                    }
                });
                break;
            case R.id.imvDelIcon:
                codeEdit.setText("");
                break;
            default:
                break;
        }
    }

    //动态获取相关的短信权限
    private void requestSmsPermission() {
        // Granting starts the SMS listener on codeEdit; denial only logs, and the user can still
        // type the code by hand.
        PermissionRequests.requestSms(this, new PermissionCallback() {
            @Override
            public void onGranted() {
                VerificationCodeUtils.initializeSmsRadarService(mContext, codeEdit);
                MyLogUtil.d("《======找回密码获取监听短信权限=====》");
            }

            @Override
            public void onDenied(String permission) {
                MyLogUtil.e("《======找回密码无法获取监听短信权限=====》");
            }
        });
        countDownTimer = VerificationCodeUtils.initCountdownTimer(mContext, getCodeButton, voiceVerifyText);
    }

    //验证验证码
    private void verifyCode() {
        JsonObject jsonAttrs = new JsonObject();
        jsonAttrs.addProperty("mobilePhone", phoneNo);
        // Request 1 goes to service 001006, and requestVerificationCode uses the same codeSource
        // "4".
        jsonAttrs.addProperty("verificationCode", codeEdit.getText().toString());
        jsonAttrs.addProperty("codeSource", "4");
        httpPost(1, "uncancel" + getString(R.string.reg_verify_smscode),
                ResponseParser.buildRequest("001006", 1,
                        jsonAttrs, null));
    }

    //接口请求验证码
    private void requestVerificationCode() {
        // Request 2 goes to service 001013. Its type field copies codeType, so callers set
        // codeType first.
        JsonObject jsonAttre = new JsonObject();
        jsonAttre.addProperty("mobilePhone", phoneNo);
        jsonAttre.addProperty("codeSource", "4");// 4 找回密码
        jsonAttre.addProperty("type", codeType); // 短信验证码类型 ： 文本=0；语音=1
        httpPost(2, "uncancel发送中...",
                ResponseParser.buildRequest("001013", 1, jsonAttre, null));
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        switch (message.requestCode) {
            case 1:
                // Verified: the four extras are forwarded so the next screen can show the same
                // step bar and submit the same phone and login name. This screen finishes, so
                // going back from the reset screen does not return here.
                if (message.response.code == 0) {
                    Utils.hideSoftInput(this);
                    Intent intent = new Intent(this, ResetPasswordActivity.class);
                    intent.putExtra("from", from);
                    intent.putExtra("SOURCE", source);
                    intent.putExtra("phoneNo", phoneNo);
                    intent.putExtra("loginName", loginName);
                    startActivity(intent);
                    finish();
                } else {
                    ToastUtil.showToastShort(message.response.msg);
                }
                break;
            case 2:
                // Codes 0 and 4 both count as sent and start the countdown. For a voice send with
                // a known phone, the per-number counter goes up by one, e.g. 2 becomes 3, which
                // triggers the limit on the next voice tap.
                if (message.response.code == 0 || message.response.code == 4) {
                    ToastUtil.showToastShort("发送成功");
                    VerificationCodeUtils.runCountDownTimer(mContext, getCodeButton, voiceVerifyText, countDownTimer);
                    if ("1".equals(codeType) && !TextUtils.isEmpty(phoneNo)) {
                        if (voiceCountMap.containsKey(phoneNo)) {
                            int count = voiceCountMap.get(phoneNo) + 1;
                            voiceCountMap.put(phoneNo, count);
                        } else {
                            voiceCountMap.put(phoneNo, 1);
                        }
                    }
                } else {
                    ToastUtil.showToastShort(message.response.msg);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1 from a launched screen is passed up to this screen's caller before finishing;
        // result 2 finishes without setting a result.
        if (resultCode == 1) {
            setResult(1);
            finish();
        }
        if (resultCode == 2) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling keeps a running countdown from updating the buttons after the activity is
        // gone, and the SMS listener is stopped before super.onDestroy.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        VerificationCodeUtils.stopSmsRadarService(this);
        super.onDestroy();
    }

}
