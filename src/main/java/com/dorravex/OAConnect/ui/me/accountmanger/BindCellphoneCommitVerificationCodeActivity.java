/*
 * Verification-code screen for two flows chosen by the "from" extra. With 7, code requests go
 * through "002021" and codeSource is "5"; with 8, they go through "002022" with isAuthorized "0"
 * and codeSource is "6". onCreate reads the extras before updateTipsForSource, because the masked
 * number, title, layouts and codeSource all come from them. Code requests, text or voice as set by
 * codeType, go out as request 1 and start the shared countdown on success. The typed code goes out
 * as request 2 through "001006"; its success either ends the bind flow or moves on to
 * ChangeCellphoneCommitVerificationCodeActivity.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.manager.permissions.PermissionRequests;
import com.dorravex.OAConnect.model.eventbus.domain.MsgEvent;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.ShareUtilUser;
import com.dorravex.OAConnect.util.SpannableUtils;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.util.VerificationCodeUtils;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.util.Date;

/**
 * 绑定或更换手机号时提交验证码
 */
public class BindCellphoneCommitVerificationCodeActivity extends BaseSetCellphoneNumberActivity implements View.OnClickListener {

    private TextView tipsText;
    private TextView phoneTipText;
    private TextView voiceVerificationText;
    private EditText codeInput;
    private ImageView deleteIcon;
    private Button submitButton;
    private Button getCodeButton;
    private LinearLayout changePhoneLayout;
    private LinearLayout getCodeLayout;

    /**
     * Holds the "from" extra; only 7 and 8 change behaviour, and any other value leaves the
     * layouts as inflated and makes the code-request paths send nothing.
     */
    private int sourceType;
    private int extraFlag;
    private String mobilePhone;
    /**
     * Set to "0" by the get-code button and "1" by the voice link just before a request, and read
     * again when the reply arrives to decide whether to count it.
     */
    private String codeType = "0";
    /**
     * Filled only by updateTipsForSource, and sent by submitVerificationCode so the two sources
     * are told apart at verification time.
     */
    private String codeSource;

    /**
     * Counts successful voice-code requests per phone number for the life of this activity only; a
     * new screen starts with an empty map.
     */
    private ArrayMap<String, Integer> voiceCountMap = new ArrayMap<>();

    /**
     * Created once in initPermissionsAndTimer, reused by every successful code request, and
     * cancelled in onDestroy.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_cellphone_commit_verification_code);

        initTitleBar("", null);
        readIntentExtras();
        initViews();
        setListeners();
        updateTipsForSource();
        // Runs after initViews because the SMS listener and the timer are bound to codeInput,
        // getCodeButton and voiceVerificationText.
        initPermissionsAndTimer();
    }

    @Override
    protected void onPause() {
        Utils.hideSoftInputEditText(mContext, codeInput);
        super.onPause();
    }

    /**
     * 读取Intent参数
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        // Without an intent, all three keep their defaults: source 0, flag 0, phone null.
        if (intent != null) {
            sourceType = intent.getIntExtra("from", 0);
            // 为200时表示从绑定手机号页面进入
            extraFlag = intent.getIntExtra("i2", 0);
            mobilePhone = intent.getStringExtra("i1");
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        changePhoneLayout = (LinearLayout) findViewById(R.id.lin1);
        getCodeLayout = (LinearLayout) findViewById(R.id.lin2);
        // bar_title is looked up here so updateTipsForSource can set a title for each source;
        // initTitleBar was given an empty one.
        bar_title = (TextView) findViewById(R.id.bar_title);
        submitButton = (Button) findViewById(R.id.btnSubmit);
        phoneTipText = (TextView) findViewById(R.id.txtVCPhone);
        codeInput = (EditText) findViewById(R.id.edtVC);
        getCodeButton = (Button) findViewById(R.id.btnGetVC);
        deleteIcon = (ImageView) findViewById(R.id.imvDelIcon);
        tipsText = (TextView) findViewById(R.id.tips);
        voiceVerificationText = (TextView) findViewById(R.id.tv_voice_verification);

        // Initialize text spannable
        String replaceText = getString(R.string.me_losephone_tips_sub);
        String text = String.format(getString(R.string.me_losephone_tips), replaceText);
        // The sub-string is inserted into the tip template, and then that same sub-string is
        // marked with the span from getChangeCellphoneClickableSpan.
        SpannableUtils.setTextSpan(replaceText, text, tipsText, SpannableUtils.getChangeCellphoneClickableSpan(this));
    }

    /**
     * 设置监听事件
     */
    private void setListeners() {
        bar_left.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);
        voiceVerificationText.setOnClickListener(this);

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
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
            case R.id.imvDelIcon:
                codeInput.setText("");
                break;
            case R.id.btnGetVC:
                if (NetworkManager.getInstance().isNetworkAvailable()) {
                    codeType = "0";
                    // Sources other than 7 and 8 send nothing, though codeType is still reset.
                    if (sourceType == 7) {
                        requestVerificationCode();
                    } else if (sourceType == 8) {
                        requestVerificationCodeForAuth();
                    }
                } else {
                    ToastUtil.showToastShort(getString(R.string.chat_net_fail));
                }
                break;
            case R.id.tv_voice_verification://获取语音验证
                if (NetworkManager.getInstance().isNetworkAvailable()) {
                    codeType = "1";
                    // Example: after three successful voice requests the map holds 3, so the
                    // fourth tap shows the limit dialog and resets the count to 0 instead of
                    // requesting; the next tap requests again, and counting restarts from 0.
                    if (voiceCountMap.containsKey(mobilePhone)) {
                        if (voiceCountMap.get(mobilePhone) == 3) {
                            VerificationCodeUtils.showVoiceVerificationCallLimitedDialog(mContext);
                            voiceCountMap.put(mobilePhone, 0);
                        } else {
                            // The request goes out only from startVoiceVerification; the other
                            // callback does nothing.
                            VerificationCodeUtils.showVoiceVerificationDialog(mContext, new VerificationCodeUtils.ObtainVerificationCodeCallback() {

                                @Override
                                public void startVoiceVerification() {
                                    if (sourceType == 7) {
                                        requestVerificationCode();
                                    } else if (sourceType == 8) {
                                        requestVerificationCodeForAuth();
                                    }
                                }

                                @Override
                                public void endObtainVerificationCode() {
                                }
                            });
                        }
                    } else {
                        // A number that has never been counted gets the same dialog with no limit
                        // check.
                        VerificationCodeUtils.showVoiceVerificationDialog(mContext, new VerificationCodeUtils.ObtainVerificationCodeCallback() {

                            @Override
                            public void startVoiceVerification() {
                                if (sourceType == 7) {
                                    requestVerificationCode();
                                } else if (sourceType == 8) {
                                    requestVerificationCodeForAuth();
                                }
                            }

                            @Override
                            public void endObtainVerificationCode() {

                            }
                        });
                    }
                } else {
                    ToastUtil.showToastShort(getString(R.string.chat_net_fail));
                }
                break;
            case R.id.btnSubmit:
                // Whitespace-only input is treated as empty, and nothing is sent.
                if (!TextUtils.isEmpty(codeInput.getText().toString().trim())) {
                    submitVerificationCode();
                } else {
                    ToastUtil.showToastShort("验证码不能为空");
                }
                break;
        }
    }

    /**
     * 根据进入的来源更新提示的文字
     */
    private void updateTipsForSource() {
        String before = "";
        String after = "";
        // Masking keeps the first three characters and everything from index 7: for 13812345678
        // that gives 138 + **** + 5678. An empty number leaves both parts empty, so only "****" is
        // shown.
        if (!TextUtils.isEmpty(mobilePhone)) {
            before = mobilePhone.substring(0, 3);
            after = mobilePhone.substring(7);
        }
        switch (sourceType) {
            case 7:
                bar_title.setText(getString(R.string.me_yuanshouji_text));
                changePhoneLayout.setVisibility(View.VISIBLE);
                getCodeLayout.setVisibility(View.GONE);
                tipsText.setVisibility(View.VISIBLE);
                codeSource = "5";
                phoneTipText.setText(String.format(getString(R.string.re_pwd_phone_tip), before + "****" + after));
                break;
            case 8:
                bar_title.setText(getString(R.string.me_yanzheng_text));
                changePhoneLayout.setVisibility(View.GONE);
                getCodeLayout.setVisibility(View.VISIBLE);
                tipsText.setVisibility(View.GONE);
                codeSource = "6";
                phoneTipText.setText(String.format(getString(R.string.re_pwd_sms_phone), before + "****" + after));
                break;
        }
    }

    /**
     * 初始化权限和计时器
     */
    private void initPermissionsAndTimer() {
        /**
         * 申请短信权限
         */
        PermissionRequests.requestSms(BindCellphoneCommitVerificationCodeActivity.this, new PermissionCallback() {
            @Override
            public void onGranted() {
                // The SMS radar service bound to codeInput starts only after the SMS permission is
                // granted; on denial only a log line is written.
                VerificationCodeUtils.initializeSmsRadarService(mContext, codeInput);
                MyLogUtil.i("《======绑定手机账号获取监听短信权限=====》");
            }

            @Override
            public void onDenied(String permission) {
                MyLogUtil.e("《======绑定手机账号无法获取监听短信权限=====》");
            }
        });

        /**
         * 设置倒计时器
         */
        countDownTimer = VerificationCodeUtils.initCountdownTimer(mContext, getCodeButton, voiceVerificationText);
    }

    /**
     * 请求验证码
     */
    private void requestVerificationCode() {
        JsonObject object = new JsonObject();
        object.addProperty("mobilePhone", mobilePhone);
        object.addProperty("type", codeType);
        // Both code requests use request code 1, so networkCallBack handles them in one case
        // whichever endpoint was called.
        httpPost(1, "uncancel" + "正在获取...", ResponseParser.buildRequest("002021", 1, object, null));
    }

    /**
     * 请求验证码（登录用户验证）
     */
    private void requestVerificationCodeForAuth() {
        JsonObject object = new JsonObject();
        object.addProperty("mobilePhone", mobilePhone);
        object.addProperty("isAuthorized", "0");
        object.addProperty("type", codeType);
        // Unlike requestVerificationCode, this also sends isAuthorized "0", the same body that
        // BindCellPhoneNumberActivity posts.
        httpPost(1, "uncancel" + "正在获取...", ResponseParser.buildRequest("002022", 1, object, null));
    }

    /**
     * 提交验证码
     */
    private void submitVerificationCode() {
        JsonObject object = new JsonObject();
        object.addProperty("mobilePhone", mobilePhone);
        object.addProperty("verificationCode", codeInput.getText().toString().trim());
        object.addProperty("codeSource", codeSource);
        // Request code 2 keeps the code check apart from code requests in networkCallBack.
        httpPost(2, "正在验证中...", ResponseParser.buildRequest("001006", 1, object, null));
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        switch (message.requestCode) {
            case 1://获取验证码
                // Code 4 is handled like 0: the countdown starts, and a voice request is counted.
                if (message.response.code == 0 || message.response.code == 4) {
                    VerificationCodeUtils.runCountDownTimer(mContext, getCodeButton, voiceVerificationText, countDownTimer);
                    // Only voice requests with a non-empty number are counted; requests from the
                    // get-code button leave the map unchanged.
                    if ("1".equals(codeType) && !TextUtils.isEmpty(mobilePhone)) {
                        if (voiceCountMap.containsKey(mobilePhone)) {
                            int voiceVerificationCount = voiceCountMap.get(mobilePhone) + 1;
                            voiceCountMap.put(mobilePhone, voiceVerificationCount);
                        } else {
                            voiceCountMap.put(mobilePhone, 1);
                        }
                    }
                } else {
                    ToastUtil.showToastShort(message.response.msg);
                }
                break;
            case 2:
                if (message.response.code == 0) {
                    if (sourceType == 8) {
                        ToastUtil.showToastShort("手机号绑定成功");
                        // The result is set before finish, so BindCellPhoneNumberActivity, waiting
                        // on request 100, closes as well.
                        setResult(RESULT_OK);
                        // With 200 under "i2", the new state is written to ShareUtilUser and a
                        // MsgEvent with 2 as its last argument is posted. Any other value opens
                        // AccountManagementActivity instead, which reloads its fields through
                        // request 1.
                        if (extraFlag == 200) {
                            ShareUtilUser.setInt("isAuthorized", 1);
                            ShareUtilUser.setString("mobilePhone", mobilePhone);
                            EventBus.getDefault().post(new MsgEvent("", "", new Date(), 2));
                        } else {
                            Intent intent = new Intent(BindCellphoneCommitVerificationCodeActivity.this, AccountManagementActivity.class);
                            startActivity(intent);
                        }
                        finish();
                    } else if (sourceType == 7) {
                        setResult(RESULT_OK);
                        // Source 7 continues to ChangeCellphoneCommitVerificationCodeActivity with
                        // no extras and closes this screen.
                        Intent intent = new Intent(BindCellphoneCommitVerificationCodeActivity.this, ChangeCellphoneCommitVerificationCodeActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    ToastUtil.showToastShort(message.response.msg);
                }
                break;
            case 3:
                // Request code 3 only reports failures; a success is silent.
                if (message.response.code != 0) {
                    ToastUtil.showToastShort(message.response.msg);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are forwarded to PermissionRequests so that the callback given in
        // initPermissionsAndTimer can fire.
        PermissionRequests.handleRequestResult(permissions, grantResults);
    }

    @Override
    public void onDestroy() {
        // Cancelling stops a running countdown from updating the buttons of a destroyed screen;
        // the SMS service is stopped whether or not permission was granted.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        VerificationCodeUtils.stopSmsRadarService(this);
        super.onDestroy();
    }
}
