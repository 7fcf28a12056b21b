/*
 * Lets the user enter a new mobile number, have a verification code sent to it by SMS or voice
 * call, and submit the number with that code to bind it. onClick checks the input and calls
 * requestVerificationCode (request code 1) or submitPhoneBinding (request code 2). Both post
 * through httpPost, and networkCallBack branches on the same request codes. verificationType is
 * set before each code request and read again when its response arrives. pendingPhone and
 * voiceCallCounts count successful voice calls per number, and countDownTimer is built in
 * onCreate, started after each successful code request and cancelled in onDestroy.
 */
package com.dorravex.OAConnect.ui.me.accountmanger;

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
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.RegexUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.util.VerificationCodeUtils;
import com.google.gson.JsonObject;

public class ChangeCellphoneCommitVerificationCodeActivity extends BaseSetCellphoneNumberActivity implements View.OnClickListener {
    private EditText phoneInput, codeInput;
    private ImageView clearCodeIcon, clearPhoneIcon;
    private Button submitButton, getCodeButton;
    private TextView voiceVerificationText;
    /**
     * Created once by initCountDown and reused for every countdown, so each successful code
     * request restarts the same instance rather than making a new one.
     */
    private CountDownTimer countDownTimer;
    // 语音验证使用
    private String pendingPhone = "";
    // 上报后台验证时区分验证是短信验证还是语音验证：0-短信验证(默认)，1-语音验证
    private String verificationType = "0";
    // 记录每个手机号打了几次语音验证电话，当连续语音验证三次以后会提示语音拨打次数被限制
    private ArrayMap<String, Integer> voiceCallCounts = new ArrayMap<String, Integer>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initCountDown runs last because it needs getCodeButton and voiceVerificationText, which
        // initViews looks up first.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_cellphone_commit_verification_code);
        initTitleBar(R.string.me_xin_t, null);
        initViews();
        initListeners();
        initCountDown();
    }

    @Override
    protected void onPause() {
        // Hides the keyboard opened for the phone field before the screen pauses.
        Utils.hideSoftInputEditText(mContext, phoneInput);
        super.onPause();
    }

    private void initViews() {
        phoneInput = (EditText) findViewById(R.id.edp);
        codeInput = (EditText) findViewById(R.id.edtVC);
        clearCodeIcon = (ImageView) findViewById(R.id.imvDelIcon);
        clearPhoneIcon = (ImageView) findViewById(R.id.imvDelIcon1);
        submitButton = (Button) findViewById(R.id.btnSubmit);
        getCodeButton = (Button) findViewById(R.id.btnGetVC);
        voiceVerificationText = (TextView) findViewById(R.id.tv_voice_verification);
    }

    private void initListeners() {
        // bar_left is not declared here and is used as set up by the base activity's title bar, so
        // initTitleBar must run before this method.
        bar_left.setOnClickListener(this);
        clearCodeIcon.setOnClickListener(this);
        clearPhoneIcon.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        voiceVerificationText.setOnClickListener(this);
        codeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText("") from the clear icons also fires this watcher, so the icon hides
                // itself once its field is emptied.
                if (s.length() > 0) {
                    clearCodeIcon.setVisibility(View.VISIBLE);
                } else {
                    clearCodeIcon.setVisibility(View.GONE);
                }

            }
        });
        phoneInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearPhoneIcon.setVisibility(View.VISIBLE);
                } else {
                    clearPhoneIcon.setVisibility(View.GONE);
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
            case R.id.btnGetVC:
                // 获取验证码
                String phoneNumber = phoneInput.getText().toString();
                // The checks run in order (empty, format, network) and only the first failure is
                // shown. The number is used as typed, without trim.
                if (TextUtils.isEmpty(phoneNumber)) {
                    ToastUtil.showToastShort(getString(R.string.service_cellphone_empty_warning));
                } else if (!RegexUtil.isMobileNumber(phoneNumber)) {
                    ToastUtil.showToastShort(getString(R.string.service_cellphone_format_warning));
                } else if (!NetworkManager.getInstance().isNetworkAvailable()) {
                    ToastUtil.showToastShort(getString(R.string.chat_net_fail));
                } else {
                    // Set to "0" just before the request, because both requestVerificationCode and
                    // the response handler read this field to tell SMS from voice.
                    verificationType = "0";
                    requestVerificationCode(phoneNumber);
                }
                break;
            case R.id.btnSubmit:
                // 提交信息
                String phoneInputNumber = phoneInput.getText().toString().trim();
                String codeInputNumber = codeInput.getText().toString().trim();
                // Both values are trimmed first. No network check is made here, unlike the two
                // code-request paths.
                if (TextUtils.isEmpty(phoneInputNumber) || TextUtils.isEmpty(codeInputNumber)) {
                    ToastUtil.showToastShort(R.string.phone_code_not_null);
                } else if (!RegexUtil.isMobileNumber(phoneInputNumber)) {
                    ToastUtil.showToastShort(R.string.service_cellphone_format_warning);
                } else {
                    submitPhoneBinding(phoneInputNumber, codeInputNumber);
                }
                break;
            case R.id.imvDelIcon:
                // 清空验证码编辑框
                codeInput.setText("");
                break;
            case R.id.imvDelIcon1:
                // 清空手机号码输入框
                phoneInput.setText("");
                break;
            case R.id.tv_voice_verification:
                // 点击语音验证码获取语音验证码
                pendingPhone = phoneInput.getText().toString();
                if (TextUtils.isEmpty(pendingPhone)) {
                    ToastUtil.showToastShort(getString(R.string.service_cellphone_empty_warning));
                } else if (!RegexUtil.isMobileNumber(pendingPhone)) {
                    ToastUtil.showToastShort(getString(R.string.service_cellphone_format_warning));
                } else if (!NetworkManager.getInstance().isNetworkAvailable()) {
                    ToastUtil.showToastShort(getString(R.string.chat_net_fail));
                } else {
                    verificationType = "1";
                    // Counts rise only when a voice request succeeds, in networkCallBack. Example:
                    // three successful calls for one number leave its count at 3. The fourth tap
                    // shows the limit dialog, sends nothing and resets the count to 0, so the tap
                    // after that offers a voice call again.
                    if (voiceCallCounts.containsKey(pendingPhone)) {
                        int voiceCount = voiceCallCounts.get(pendingPhone);
                        if (voiceCount == 3) {
                            // 当一个手机号语音连续验证达到3次的时候就不可以进行语音验证
                            VerificationCodeUtils.showVoiceVerificationCallLimitedDialog(mContext);
                            voiceCallCounts.put(pendingPhone, 0);
                        } else {
                            // The request is sent only if the dialog calls startVoiceVerification.
                            // endObtainVerificationCode does nothing here.
                            VerificationCodeUtils.showVoiceVerificationDialog(mContext, new VerificationCodeUtils.ObtainVerificationCodeCallback() {
                                @Override
                                public void startVoiceVerification() {
                                    requestVerificationCode(pendingPhone);
                                }

                                @Override
                                public void endObtainVerificationCode() {

                                }
                            });
                        }
                    } else {
                        // A number that has never had a successful voice call has no entry, so it
                        // always reaches the confirmation dialog.
                        VerificationCodeUtils.showVoiceVerificationDialog(mContext, new VerificationCodeUtils.ObtainVerificationCodeCallback() {
                            @Override
                            public void startVoiceVerification() {
                                requestVerificationCode(pendingPhone);
                            }

                            @Override
                            public void endObtainVerificationCode() {

                            }
                        });
                    }
                }
                break;
        }
    }

    /***
     * 初始化倒计时
     */
    private void initCountDown() {
        // The timer is built around the two views it updates, the SMS button and the voice link,
        // so both change together during a countdown.
        countDownTimer = VerificationCodeUtils.initCountdownTimer(mContext, getCodeButton, voiceVerificationText);
    }

    /**
     * 请求获取验证码
     *
     * @param inputPhone
     */
    private void requestVerificationCode(String inputPhone) {
        JsonObject json = new JsonObject();
        // The request body is built from the field values at send time, so verificationType must
        // already hold "0" or "1".
        json.addProperty("mobilePhone", inputPhone);
        json.addProperty("isAuthorized", "1");
        json.addProperty("type", verificationType);
        // Request code 1 routes the reply to the first case of networkCallBack.
        httpPost(1, "uncancel" + "正在获取...", ResponseParser.buildRequest("002022", 1, json, null));
    }

    /**
     * 提交手机号码绑定的请求
     *
     * @param phoneInputNumber
     * @param codeInputNumber
     */
    private void submitPhoneBinding(String phoneInputNumber, String codeInputNumber) {
        JsonObject json = new JsonObject();
        json.addProperty("mobilePhone", phoneInputNumber);
        json.addProperty("verificationCode", codeInputNumber);
        json.addProperty("codeSource", "6");
        // Request code 2 routes the reply to the second case of networkCallBack.
        httpPost(2, "uncancel" + getString(R.string.reg_verify_smscode) + "", ResponseParser.buildRequest("001006", 1, json, null));
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        switch (message.requestCode) {
            case 1:
                // 请求获取验证码
                if (message.response.code == 0 || message.response.code == 4) {
                    VerificationCodeUtils.runCountDownTimer(mContext, getCodeButton, voiceVerificationText, countDownTimer);
                    // Only voice requests are counted. An SMS request sets verificationType to "0"
                    // first, so it never adds to the count even when pendingPhone still holds an
                    // earlier number.
                    if ("1".equals(verificationType) && !TextUtils.isEmpty(pendingPhone)) {
                        if (voiceCallCounts.containsKey(pendingPhone)) {
                            // Example: a count of 2 becomes 3 here, so the next voice tap for that
                            // number hits the limit branch in onClick.
                            int voiceVerificationTimes = voiceCallCounts.get(pendingPhone);
                            voiceVerificationTimes++;
                            voiceCallCounts.put(pendingPhone, voiceVerificationTimes);
                        } else {
                            voiceCallCounts.put(pendingPhone, 1);
                        }
                    }
                } else {
                    ToastUtil.showToastShort(message.response.msg);
                }
                break;
            case 2:
                // 提交手机号码绑定
                if (message.response.code == 0) {
                    ToastUtil.showToastShort("手机号绑定成功");
                    Intent intent = new Intent(this, AccountManagementActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    ToastUtil.showToastShort(message.response.msg);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Cancelled before the activity is destroyed so no ticks reach views that are already
        // gone. The null check covers a destroy that happens before initCountDown ran.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
