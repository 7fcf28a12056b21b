/*
 * Binds a phone number to an account that signed in through a third-party platform, then completes
 * the login. initData parses the platform parameters and request domains from intent extras,
 * starts SMS autofill once permission is granted, and builds the countdown timer. Requesting an
 * SMS or voice code posts request 1; its reply starts the countdown, sets codeSent and counts
 * voice sends per number. The bind button posts request 2 with the parsed parameters plus the
 * phone and code, and that reply either logs in and opens MainActivity or shows an error. Once a
 * code is sent, back asks for confirmation.
 */
package com.dorravex.OAConnect.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.data.LoginType;
import com.dorravex.OAConnect.manager.bll.LoginManager;
import com.dorravex.OAConnect.manager.bll.SessionManager;
import com.dorravex.OAConnect.manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.manager.permissions.PermissionRequests;
import com.dorravex.OAConnect.model.eventbus.domain.MsgEvent;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.ui.main.MainActivity;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.RegexUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.VerificationCodeUtils;
import com.dorravex.OAConnect.util.VerificationCodeUtils.ObtainVerificationCodeCallback;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.greenrobot.event.EventBus;

import java.util.Date;

/**
 * 快捷登录绑定手机号界面
 */
public class QuickBindCellphoneActivity extends BaseNetWorkActivity implements View.OnClickListener {
    /** 手机号输入框 */
    private EditText phoneEdit;
    /** 删除手机号图标 */
    private ImageView clearPhoneIcon;

    /** 验证码输入框 */
    private EditText codeEdit;
    /** 删除验证码图标 */
    private ImageView clearCodeIcon;
    /** 获取验证码按钮 */
    private Button sendCodeButton;
    /** 语音验证 */
    private TextView voiceVerificationText;

    /** 倒计时控件 */
    private CountDownTimer countDownTimer;

    /** 绑定按钮 */
    private Button bindButton;

    /** 第三方登录平台参数 */
    private JsonObject attrsObj;
    /** 请求domains参数 */
    private JsonObject domainsObj;

    /** 语音验证码请求接口手机号 */
    private String voicePhoneNumber = "";
    /** 验证码类型：0-短信，1-语音 */
    private String verificationType = "0";

    /** 记录语音请求次数 */
    private ArrayMap<String, Integer> voiceRequestCounts = new ArrayMap<>();

    /** 是否已经发送验证码 */
    private boolean codeSent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_bind_cellphone);
        initTitleBar(getString(R.string.login_bind_cellphone_title), null);

        // initViews must run before initListeners and initData, which use the views; initData also
        // builds the timer that the send-code replies use.
        initViews();
        initListeners();
        initData();

    }

    /**
     * 初始化布局
     */
    private void initViews() {
        phoneEdit = (EditText) findViewById(R.id.et_cellphone_number);
        clearPhoneIcon = (ImageView) findViewById(R.id.iv_delete_cellphone_number);
        codeEdit = (EditText) findViewById(R.id.et_sms_verification_code);
        clearCodeIcon = (ImageView) findViewById(R.id.iv_delete_sms_verification_code);
        sendCodeButton = (Button) findViewById(R.id.bt_sms_verification_code);
        voiceVerificationText = (TextView) findViewById(R.id.tv_voice_verification);
        bindButton = (Button) findViewById(R.id.bt_bind_cellphone);
    }

    /**
     * 初始化监听器
     */
    private void initListeners() {
        clearPhoneIcon.setOnClickListener(this);
        clearCodeIcon.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        voiceVerificationText.setOnClickListener(this);
        bindButton.setOnClickListener(this);

        // While focused, the phone clear icon appears only if the field has text, and losing focus
        // hides it. The text watcher below shows it again on any change that leaves text.
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    String phoneNumber = phoneEdit.getText().toString();
                    if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() > 0) {
                        clearPhoneIcon.setVisibility(View.VISIBLE);
                    } else {
                        clearPhoneIcon.setVisibility(View.GONE);
                    }
                } else {
                    clearPhoneIcon.setVisibility(View.GONE);
                }
            }
        });

        // The code field and its clear icon follow the same focus rule.
        codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    String verificationCode = codeEdit.getText().toString();
                    if (!TextUtils.isEmpty(verificationCode) && verificationCode.length() > 0) {
                        clearCodeIcon.setVisibility(View.VISIBLE);
                    } else {
                        clearCodeIcon.setVisibility(View.GONE);
                    }
                } else {
                    clearCodeIcon.setVisibility(View.GONE);
                }
            }
        });

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text changes show the icon for any non-empty content, whether or not the field
                // has focus.
                if (s.length() > 0) {
                    clearPhoneIcon.setVisibility(View.VISIBLE);
                } else {
                    clearPhoneIcon.setVisibility(View.GONE);
                }

            }
        });

        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearCodeIcon.setVisibility(View.VISIBLE);
                } else {
                    clearCodeIcon.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_delete_cellphone_number:
                phoneEdit.setText("");
                break;
            case R.id.iv_delete_sms_verification_code:
                codeEdit.setText("");
                break;
            case R.id.bt_sms_verification_code:
                // SMS path: the empty, format and connectivity checks come first. Only then is
                // verificationType set to '0', which requestVerificationCode reads when it builds
                // the request.
                String phoneNumber = phoneEdit.getText().toString();
                if (TextUtils.isEmpty(phoneNumber)) {
                    ToastUtil.showToastShort(getString(R.string.reg_hint));
                } else if (!RegexUtil.isMobileNumber(phoneNumber)) {
                    ToastUtil.showToastShort(getString(R.string.quick_login_cellphone_number_format_warning));
                } else {
                    if (!NetworkManager.getInstance().isNetworkAvailable()) {
                        ToastUtil.showToastShort(getString(R.string.chat_net_fail));
                        return;
                    } else {
                        verificationType = "0";
                        // 获取验证码
                        requestVerificationCode(phoneNumber);
                    }
                }
                break;
            case R.id.tv_voice_verification:// 语音验证
                // The number is kept in a field because the voice dialog calls back later, and the
                // reply handler needs it to count sends for this number.
                voicePhoneNumber = phoneEdit.getText().toString();
                if (TextUtils.isEmpty(voicePhoneNumber)) {
                    ToastUtil.showToastShort(getString(R.string.reg_hint));
                } else if (!RegexUtil.isMobileNumber(voicePhoneNumber)) {
                    ToastUtil.showToastShort(getString(R.string.quick_login_cellphone_number_format_warning));
                } else if (!NetworkManager.getInstance().isNetworkAvailable()) {
                    ToastUtil.showToastShort(getString(R.string.chat_net_fail));
                } else {
                    verificationType = "1";
                    // Per-number limit: after three successful voice sends, the next tap shows the
                    // limit dialog, resets the count to 0 and sends nothing. For example, after
                    // three sends the count is 3; the fourth tap resets it to 0, and the fifth tap
                    // opens the normal dialog again.
                    if (voiceRequestCounts.containsKey(voicePhoneNumber)) {
                        if (voiceRequestCounts.get(voicePhoneNumber) == 3) {
                            VerificationCodeUtils.showVoiceVerificationCallLimitedDialog(mContext);
                            voiceRequestCounts.put(voicePhoneNumber, 0);
                        } else {
                            // The dialog's startVoiceVerification callback sends the request, so
                            // nothing is sent unless the user confirms in it.
                            VerificationCodeUtils.showVoiceVerificationDialog(mContext, new ObtainVerificationCodeCallback() {

                                @Override
                                public void startVoiceVerification() {
                                    requestVerificationCode(voicePhoneNumber);
                                }

                                @Override
                                public void endObtainVerificationCode() {
                                }
                            });
                        }
                    } else {
                        // No count exists yet for this number, so the confirmation dialog is shown
                        // directly; the count is created only when a reply succeeds.
                        VerificationCodeUtils.showVoiceVerificationDialog(mContext, new ObtainVerificationCodeCallback() {

                            @Override
                            public void startVoiceVerification() {
                                requestVerificationCode(voicePhoneNumber);
                            }

                            @Override
                            public void endObtainVerificationCode() {
                            }
                        });
                    }
                }

                break;
            case R.id.bt_bind_cellphone:
                String phoneNo = phoneEdit.getText().toString();
                if (TextUtils.isEmpty(phoneNo)) {
                    ToastUtil.showToastShort(getString(R.string.login_bind_cellphone_input_number_warning));
                    return;
                }
                String verificationCode = codeEdit.getText().toString();
                if (TextUtils.isEmpty(verificationCode)) {
                    ToastUtil.showToastShort(getString(R.string.login_bind_cellphone_input_verification_code_warning));
                    return;
                }
                if (!NetworkManager.getInstance().isNetworkAvailable()) {
                    ToastUtil.showToastShort(getString(R.string.chat_net_fail));
                    return;
                }
                // The button stays disabled until the request-2 reply enables it again, which
                // blocks duplicate bind requests.
                bindButton.setEnabled(false);
                // 绑定手机号
                bindCellphone(phoneNo, verificationCode);
                break;
            default:
                break;
        }
    }

    /**
     * <p>初始化数据</p>
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            String attrsJson = intent.getStringExtra("attrsObj");
            String domainsJson = intent.getStringExtra("domainsObj");
            // Both extras are JSON strings. When either is missing or empty, attrsObj and
            // domainsObj stay null, and bindCellphone, which writes into attrsObj, depends on them
            // being set.
            if (TextUtils.isEmpty(attrsJson) || TextUtils.isEmpty(domainsJson)) {
                MyLogUtil.e("绑定手机号jsonObject参数传递失败");
            } else {
                JsonParser parser = new JsonParser();
                // The casts expect each string to parse to a JSON object; any other JSON shape
                // fails the cast.
                attrsObj = (JsonObject) parser.parse(attrsJson);
                domainsObj = (JsonObject) parser.parse(domainsJson);
            }
        }
        // SMS autofill starts only when the SMS permission is granted; the result arrives through
        // onRequestPermissionsResult below.
        PermissionRequests.requestSms(this, new PermissionCallback() {
            @Override
            public void onGranted() {
                // 启动短信雷达
                VerificationCodeUtils.initializeSmsRadarService(mContext, codeEdit);
                MyLogUtil.d("《======快捷绑定手机号成功获取监听短信权限=====》");
            }

            @Override
            public void onDenied(String permission) {
                MyLogUtil.e("《======快捷绑定手机号无法获取监听短信权限=====》");
            }
        });

        // The same timer object is passed to runCountDownTimer on each successful send.
        countDownTimer = VerificationCodeUtils.initCountdownTimer(mContext, sendCodeButton, voiceVerificationText);
    }

    /**
     * 请求获取验证码
     */
    private void requestVerificationCode(String phoneNumber) {
        // This local object shadows the attrsObj field, so code requests never add mobilePhone or
        // type to the bind parameters.
        JsonObject attrsObj = new JsonObject();
        attrsObj.addProperty("mobilePhone", phoneNumber);
        attrsObj.addProperty("codeSource", "7");
        attrsObj.addProperty("type", verificationType);
        // Request code 1 routes the reply to the code-sending branch of networkCallBack.
        httpPost(1, "uncancel发送中...", ResponseParser.buildRequest("001013", 1, attrsObj, null));
    }

    /**
     * 绑定手机号
     *
     * @param cellphoneNumber  手机号
     * @param verificationCode 验证码
     */
    private void bindCellphone(String cellphoneNumber, String verificationCode) {
        // Adds phone, code and source to the parsed platform parameters in place. A repeated bind
        // overwrites the same keys, since addProperty replaces an existing member.
        attrsObj.addProperty("mobilePhone", cellphoneNumber);
        attrsObj.addProperty("verificationCode", verificationCode);
        attrsObj.addProperty("codeSource", "7");
        // domainsObj goes into the request as the domains argument, and request code 2 selects the
        // bind branch of networkCallBack.
        httpPost(2, "绑定中...uncancel", ResponseParser.buildRequest("001018", 1, attrsObj, domainsObj));
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        switch (message.requestCode) {
            case 1:
                // Response codes 0 and 4 are both treated as a sent code; any other code shows the
                // server's msg without starting the countdown.
                if (message.response.code == 0
                        || message.response.code == 4) {
                    ToastUtil.showToastShort("发送成功");

                    // 执行倒计时
                    VerificationCodeUtils.runCountDownTimer(mContext, sendCodeButton, voiceVerificationText, countDownTimer);
                    codeSent = true;
                    // Only voice sends are counted, keyed by voicePhoneNumber, the number captured
                    // at the voice tap. The first success stores 1 and each later success adds 1.
                    if ("1".equals(verificationType) && !TextUtils.isEmpty(voicePhoneNumber)) {
                        if (voiceRequestCounts.containsKey(voicePhoneNumber)) {
                            int voiceVerificationCount = voiceRequestCounts.get(voicePhoneNumber);
                            voiceVerificationCount++;
                            voiceRequestCounts.put(voicePhoneNumber, voiceVerificationCount);
                        } else {
                            voiceRequestCounts.put(voicePhoneNumber, 1);
                        }
                    }

                } else {
                    ToastUtil.showToastShort(message.response.msg);
                }
                break;
            case 2:
                int resultCode = message.response.code;
                if (resultCode == 0) {// 绑定成功
                    // The platform member from the intent parameters picks the login type: 1 logs
                    // in as WX and 2 as QQ. Any other value, or no such member, skips
                    // LoginManager, but the login event, the MainActivity start and the type-6
                    // MsgEvent still happen.
                    if (attrsObj != null && attrsObj.has("platform")) {
                        int platform = attrsObj.get("platform").getAsInt();
                        if (platform == 1) {// 微信
                            LoginManager.create(this).login(message, LoginType.WX);
                        } else if (platform == 2) {// QQ
                            LoginManager.create(this).login(message, LoginType.QQ);
                        }
                    }
                    SessionManager.EventPoster.postLoginEvent();
                    // 跳转到下一个页面
                    startActivity(new Intent(mContext, MainActivity.class));// 跳转到主界面
                    EventBus.getDefault().post(new MsgEvent("", "", new Date(), 6));
                    finish();
                } else if (resultCode == -1) {
                    Intent intent = new Intent(this, LoginBindCellphoneAbnormalActivity.class);
                    startActivity(intent);
                } else if (resultCode == -2) {// 手机号已绑定
                    ToastUtil.showToastLong(getString(R.string.login_bind_cellphone_already_bind_warning));
                } else if (resultCode == -3) {// 账号已绑定
                    ToastUtil.showToastLong(getString(R.string.login_bind_cellphone_account_already_bind_warning));
                } else {
                    ToastUtil.showToastLong(message.response.msg);
                }
                // This runs for every request-2 reply, including success, and undoes the disable
                // set on the bind click.
                if (bindButton != null) {
                    bindButton.setEnabled(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the grant results to PermissionRequests, the class through which initData made
        // its requestSms call.
        PermissionRequests.handleRequestResult(permissions,grantResults);
    }

    @Override
    public void onBackPressed() {
        // Once a code has been sent, leaving needs confirmation: the dialog's
        // endObtainVerificationCode hides the keyboard and finishes. Before any send, back behaves
        // normally.
        if (codeSent) {
            VerificationCodeUtils.showHasSendVerificationCodeDialog(this,
                    new ObtainVerificationCodeCallback() {

                        @Override
                        public void startVoiceVerification() {
                        }

                        @Override
                        public void endObtainVerificationCode() {
                            hideSoftKeyboard();
                            finish();
                        }
                    });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event (repeat count 0) after a code was sent opens the dialog, and
        // returning true consumes it. Held-key repeats and all other keys go to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0 && codeSent) {
            // 验证码已经发送
            VerificationCodeUtils.showHasSendVerificationCodeDialog(this,
                    new ObtainVerificationCodeCallback() {

                        @Override
                        public void startVoiceVerification() {
                        }

                        @Override
                        public void endObtainVerificationCode() {
                            hideSoftKeyboard();
                            finish();
                        }
                    });
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onDestroy() {
        // 取消倒计时
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        VerificationCodeUtils.stopSmsRadarService(this);
        super.onDestroy();
    }
}
