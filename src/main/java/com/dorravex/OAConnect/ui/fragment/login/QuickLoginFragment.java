/*
 * Lets a user sign in with a mobile number and a one-time code sent by SMS or voice call. Clicks
 * are checked locally first, then one of two request kinds goes out through httpPost.
 * networkCallBack sorts the replies by request code: it starts the resend countdown and counts
 * voice calls per number, or passes a successful login to LoginManager and starts syncing.
 * Location fields, the SMS permission request and the countdown timer are set up once, the first
 * time the fragment has both a view and visibility. onDestroy cancels the timer and stops SMS
 * listening.
 */
package com.dorravex.OAConnect.ui.fragment.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.data.LoginType;
import com.dorravex.OAConnect.manager.bll.LoginManager;
import com.dorravex.OAConnect.manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.manager.permissions.PermissionRequests;
import com.dorravex.OAConnect.model.eventbus.domain.MsgEvent;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.ui.LoginActivity;
import com.dorravex.OAConnect.ui.SynchronizedActivity;
import com.dorravex.OAConnect.ui.fragment.BaseNetworkFragment;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.IndustryUtil;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.RegexUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.VerificationCodeUtils;
import com.dorravex.System.jniEncryptInterface;
import com.google.gson.JsonObject;

/**
 * 类描述：登录页面——快捷登录
 */
@SuppressLint("ValidFragment")
public class QuickLoginFragment extends BaseNetworkFragment implements View.OnClickListener{

    /**
     * Both values are passed to httpPost as the request code and come back as
     * envelope.requestCode, which is how networkCallBack tells the verification-code reply from
     * the login reply.
     */
    private final int OBTAIN_VERIFICATION_CODE = 1;
    private final int QUICK_LOGIN = 2;

    private EditText cellphoneInput;
    private ImageView clearCellphoneIcon;
    private EditText smsCodeInput;
    private ImageView clearSmsCodeIcon;
    private Button smsCodeButton;
    private TextView voiceVerificationView;
    private Button quickLoginButton;

    /**
     * Only created in initArgumentsAndPermissions, so it stays null until the fragment has first
     * become visible with a view; onDestroy checks for null for that reason.
     */
    private CountDownTimer countDownTimer;
    /**
     * Only set by the voice-verification click and used as the key into voiceCallCounts; the SMS
     * click never updates it.
     */
    private String mobileNumber = "";
    /**
     * "0" means SMS and "1" means voice. onClick sets it before sendSmsCode, where it goes into
     * the request. networkCallBack reads it again, so a reply is handled according to the most
     * recent click.
     */
    private String verificationType = "0";
    /**
     * These start empty but are replaced by bundle values in initArgumentsAndPermissions, which
     * can be null if a key is absent; quickLogin sends them as they are.
     */
    private String longitude = "";
    private String latitude = "";
    private String desc = "";
    private String province = "";
    private String city = "";
    /* 区 */
    private String district = "";
    /**
     * Counts successful voice sends per number. After the third success the count is 3, and the
     * next voice click shows the limit dialog and resets the count to 0 without sending, so the
     * click after that offers a voice call again.
     */
    private ArrayMap<String, Integer> voiceCallCounts = new ArrayMap<>();
    /* 是否已经加载过数据 */
    private boolean hasLoadedData = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // view is kept across calls, so inflating, finding views and adding listeners happen only
        // on the first call; breakParent runs every time, including when the cached view is
        // returned.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_login_quick, container, false);
            initViews();
            setListeners();
            // First-time loading can start here or in setUserVisibleHint, whichever first sees
            // both a view and visibility; hasLoadedData keeps it from running twice.
            if (getUserVisibleHint() && !hasLoadedData) {
                initArgumentsAndPermissions();
                hasLoadedData = true;
            }
        }
        breakParent();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a non-empty CELLPHONE_NUMBER extra overwrites whatever the user
        // had typed into the phone field.
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            String cellphoneNumberValue = intent.getStringExtra("CELLPHONE_NUMBER");
            if (!TextUtils.isEmpty(cellphoneNumberValue)) {
                cellphoneInput.setText(cellphoneNumberValue);
            }
        }
    }

    @Override
    public boolean isOpenEventBus() {
        return true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The view check matters because the visibility hint can arrive before onCreateView, and
        // initArgumentsAndPermissions needs smsCodeInput and smsCodeButton to exist.
        if (isVisibleToUser && !hasLoadedData && view != null) {
            initArgumentsAndPermissions();
            hasLoadedData = true;
        }
    }

    private void initViews() {
        cellphoneInput = (EditText) findViewById(R.id.et_cellphone_number);
        clearCellphoneIcon = (ImageView) findViewById(R.id.iv_delete_cellphone_number);
        smsCodeInput = (EditText) findViewById(R.id.et_sms_verification_code);
        clearSmsCodeIcon = (ImageView) findViewById(R.id.iv_delete_sms_verification_code);
        smsCodeButton = (Button) findViewById(R.id.bt_sms_verification_code);
        voiceVerificationView = (TextView) findViewById(R.id.tv_voice_verification);
        quickLoginButton = (Button) findViewById(R.id.bt_quick_login);
    }

    private void setListeners() {
        clearCellphoneIcon.setOnClickListener(this);
        clearSmsCodeIcon.setOnClickListener(this);
        smsCodeButton.setOnClickListener(this);
        voiceVerificationView.setOnClickListener(this);
        quickLoginButton.setOnClickListener(this);
        // While a field has focus, its clear icon shows only when the field has text, and the icon
        // hides when focus leaves. The text watchers below show the icon whenever there is text,
        // regardless of focus, so a programmatic setText can also make it appear.
        cellphoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    String phoneNumber = cellphoneInput.getText().toString();
                    if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() > 0)
                        clearCellphoneIcon.setVisibility(View.VISIBLE);
                    else
                        clearCellphoneIcon.setVisibility(View.GONE);
                } else {
                    clearCellphoneIcon.setVisibility(View.GONE);
                }
            }
        });
        smsCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    String verificationCode = smsCodeInput.getText().toString();
                    if (!TextUtils.isEmpty(verificationCode) && verificationCode.length() > 0)
                        clearSmsCodeIcon.setVisibility(View.VISIBLE);
                    else
                        clearSmsCodeIcon.setVisibility(View.GONE);
                } else {
                    clearSmsCodeIcon.setVisibility(View.GONE);
                }
            }
        });
        cellphoneInput.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
                if (s.length() > 0)
                    clearCellphoneIcon.setVisibility(View.VISIBLE);
                else
                    clearCellphoneIcon.setVisibility(View.GONE);
            }
        });
        smsCodeInput.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
                if (s.length() > 0)
                    clearSmsCodeIcon.setVisibility(View.VISIBLE);
                else
                    clearSmsCodeIcon.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // All three request buttons check the number in the same order: empty, then format, then
        // network. Each failure shows a toast and returns before any request or state change.
        switch (v.getId()) {
            case R.id.iv_delete_cellphone_number:
                cellphoneInput.setText("");
                break;
            case R.id.iv_delete_sms_verification_code:
                smsCodeInput.setText("");
                break;
            case R.id.bt_sms_verification_code:
                String phoneNumber = cellphoneInput.getText().toString();
                if (TextUtils.isEmpty(phoneNumber)) {
                    ToastUtil.showToastShort(getString(R.string.reg_hint));
                    return;
                }
                if (!RegexUtil.isMobileNumber(phoneNumber)) {
                    ToastUtil.showToastShort(getString(R.string.quick_login_cellphone_number_format_warning));
                    return;
                }
                if (!NetworkManager.getInstance().isNetworkAvailable()) {
                    ToastUtil.showToastShort(getString(R.string.chat_net_fail));
                    return;
                }
                // The SMS path passes phoneNumber directly, leaves mobileNumber unchanged, and
                // sets type "0", so its reply never changes voiceCallCounts.
                verificationType = "0";
                sendSmsCode(phoneNumber);
                break;
            case R.id.tv_voice_verification:
                mobileNumber = cellphoneInput.getText().toString();
                if (TextUtils.isEmpty(mobileNumber)) {
                    ToastUtil.showToastShort(getString(R.string.reg_hint));
                    return;
                }
                if (!RegexUtil.isMobileNumber(mobileNumber)) {
                    ToastUtil.showToastShort(getString(R.string.quick_login_cellphone_number_format_warning));
                    return;
                }
                if (!NetworkManager.getInstance().isNetworkAvailable()) {
                    ToastUtil.showToastShort(getString(R.string.chat_net_fail));
                    return;
                }
                verificationType = "1";
                if (voiceCallCounts.containsKey(mobileNumber)) {
                    // A count of exactly 3 blocks the call. Counts below 3, or a number not yet in
                    // the map, open the confirmation dialog, and the request is only sent if the
                    // user confirms.
                    if (voiceCallCounts.get(mobileNumber) == 3) {
                        VerificationCodeUtils.showVoiceVerificationCallLimitedDialog(mContext);
                        voiceCallCounts.put(mobileNumber, 0);
                    } else {
                        VerificationCodeUtils.showVoiceVerificationDialog(mContext, new VerificationCodeUtils.ObtainVerificationCodeCallback() {
                            @Override
                            public void startVoiceVerification() {
                                // mobileNumber is read when the user confirms, not when the dialog
                                // opened.
                                sendSmsCode(mobileNumber);
                            }

                            @Override
                            public void endObtainVerificationCode() {}
                        });
                    }
                } else {
                    VerificationCodeUtils.showVoiceVerificationDialog(mContext, new VerificationCodeUtils.ObtainVerificationCodeCallback() {
                        @Override
                        public void startVoiceVerification() {
                            sendSmsCode(mobileNumber);
                        }

                        @Override
                        public void endObtainVerificationCode() {}
                    });
                }
                break;
            case R.id.bt_quick_login:
                String phoneNo = cellphoneInput.getText().toString();
                if (TextUtils.isEmpty(phoneNo)) {
                    ToastUtil.showToastShort(getString(R.string.reg_hint));
                    return;
                }
                if (!RegexUtil.isMobileNumber(phoneNo)) {
                    ToastUtil.showToastShort(getString(R.string.quick_login_cellphone_number_format_warning));
                    return;
                }
                String verificationCode = smsCodeInput.getText().toString().trim();
                if (TextUtils.isEmpty(verificationCode)) {
                    ToastUtil.showToastShort(getString(R.string.quick_login_input_verification_code_warning));
                    return;
                }
                if (!NetworkManager.getInstance().isNetworkAvailable()) {
                    ToastUtil.showToastShort(getString(R.string.chat_net_fail));
                    return;
                }
                // Disabled so that repeated taps cannot send duplicate login requests;
                // networkCallBack re-enables it whether the login succeeds or fails.
                quickLoginButton.setEnabled(false);
                quickLogin(phoneNo, verificationCode);
                break;
            default:
                break;
        }
    }

    private void initArgumentsAndPermissions() {
        // getArguments is dereferenced without a check, so this fragment expects arguments to have
        // been set before it becomes visible.
        Bundle bundle = getArguments();
        longitude = bundle.getString("LONGITUDE");
        latitude = bundle.getString("LATITUDE");
        desc = bundle.getString("DESC");
        province = bundle.getString("PROVINCE");
        city = bundle.getString("CITY");
        district = bundle.getString("DISTRICT");

        // On grant, VerificationCodeUtils is given smsCodeInput so it can fill in the received
        // code; a denial is only logged, and the field still accepts typed input.
        PermissionRequests.requestSms(mContext, new PermissionCallback() {
            @Override
            public void onGranted() {
                VerificationCodeUtils.initializeSmsRadarService(mContext, smsCodeInput);
                MyLogUtil.d("《======快捷登录成功获取监听短信权限=====》");
            }

            @Override
            public void onDenied(String permission) {
                MyLogUtil.e("《======快捷登录无法获取监听短信权限=====》");
            }
        });
        // 初始化获取验证码倒计时
        countDownTimer = VerificationCodeUtils.initCountdownTimer(mContext, smsCodeButton, voiceVerificationView);
    }

    /**
     * 发送短信验证码（语音验证码）
     * @param phoneNumber 手机号
     */
    private void sendSmsCode(String phoneNumber) {
        JsonObject attrsObj = new JsonObject();
        attrsObj.addProperty("mobilePhone", phoneNumber);
        attrsObj.addProperty("codeSource", "8");
        attrsObj.addProperty("type", verificationType);
        // SMS and voice codes both go through this one request; only the "type" attribute, taken
        // from verificationType, differs between them.
        httpPost(OBTAIN_VERIFICATION_CODE, "uncancel发送中...", ResponseParser.buildRequest("001013", 1, attrsObj, null));
    }

    /**
     * 快捷登录
     * @param phoneNumber 手机号
     * @param verificationCode 验证码
     */
    private void quickLogin(String phoneNumber, String verificationCode) {
        JsonObject attrsObj = new JsonObject();
        // 认证数据签名
        String timestamp = String.valueOf(System.currentTimeMillis());
        attrsObj.addProperty("sign", jniEncryptInterface.getInstance().jnisign(mContext, timestamp));
        attrsObj.addProperty("timestamp", timestamp);
        // 手机号
        attrsObj.addProperty("mobilePhone", phoneNumber);
        // 验证码
        attrsObj.addProperty("verifyCode", verificationCode);
        // imei号
        attrsObj.addProperty("imei", DeviceUtil.getImei());
        // The result is reassigned because IndustryUtil.addProperty returns the object that the
        // remaining fields are then added to.
        attrsObj = IndustryUtil.addProperty(attrsObj);
        // 经度
        attrsObj.addProperty("longitude", longitude);
        // 纬度
        attrsObj.addProperty("latitude", latitude);
        // 描述
        attrsObj.addProperty("desc", desc);
        // 省
        attrsObj.addProperty("province", province);
        // 市
        attrsObj.addProperty("city", city);
        // 区
        attrsObj.addProperty("district", district);
        // 系统版本
        attrsObj.addProperty("os", DeviceUtil.getSystemSDKVersion());
        // 系统Release
        attrsObj.addProperty("osRelease", DeviceUtil.getSystemRelease());
        // 手机型号
        attrsObj.addProperty("deviceModel", DeviceUtil.getMODEL());
        httpPost(QUICK_LOGIN, "登录中...uncancel", ResponseParser.buildRequest("001020", 1, attrsObj, null));
    }

    @Override
    protected void networkCallBack(final ResponseEnvelope envelope) {
        switch (envelope.requestCode) {
            case OBTAIN_VERIFICATION_CODE:
                // Codes 0 and 4 both count as sent and start the countdown; any other code only
                // shows the server's message, leaves the button state alone and does not count the
                // voice call.
                if (envelope.response.code == 0 || envelope.response.code == 4) {
                    ToastUtil.showToastShort("发送成功");
                    VerificationCodeUtils.runCountDownTimer(mContext, smsCodeButton, voiceVerificationView, countDownTimer);
                    ((LoginActivity)mContext).setVerificationCodeObtaining(true);
                    // Voice sends are counted only after the server accepts them. For example, a
                    // number absent from the map gets 1, and a number at 2 goes to 3, which blocks
                    // the next voice click.
                    if ("1".equals(verificationType) && !TextUtils.isEmpty(mobileNumber)) {
                        if (voiceCallCounts.containsKey(mobileNumber)) {
                            int voiceVerificationCount = voiceCallCounts.get(mobileNumber);
                            voiceVerificationCount++;
                            voiceCallCounts.put(mobileNumber, voiceVerificationCount);
                        } else {
                            voiceCallCounts.put(mobileNumber, 1);
                        }
                    }
                } else {
                    ToastUtil.showToastShort(envelope.response.msg);
                }
                break;
            case QUICK_LOGIN:
                final int resultCode = envelope.response.code;
                if (resultCode == 0) {
                    // The number saved at login is read from the field when the reply arrives, not
                    // the value that was submitted, so an edit made while waiting would be the one
                    // stored.
                    LoginManager.create(mContext).loginWithName(envelope, cellphoneInput.getText().toString(), LoginType.QUICK);
                    ((SynchronizedActivity) getActivity()).startSync();
                } else {
                    ToastUtil.showToastLong(envelope.response.msg);
                }
                // Re-enabled on both outcomes; the null check covers a reply that arrives when the
                // button field is null.
                if (quickLoginButton != null) {
                    quickLoginButton.setEnabled(true);
                }
                break;
        }
    }

    /**
     * For event type 5, event.mid is put into the phone field, but only while the activity's pager
     * is on index 1; on any other page the event is ignored.
     */
    public void onEventMainThread(MsgEvent event) {
        switch (event.type) {
            case 5:
                ViewPager viewPager = ((LoginActivity) mContext).getViewPager();
                if (viewPager != null && viewPager.getCurrentItem() == 1) {
                    String phoneNumber = event.mid;
                    if (cellphoneInput != null) {
                        cellphoneInput.setText(phoneNumber);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets PermissionRequests call the callback registered in
        // initArgumentsAndPermissions.
        PermissionRequests.handleRequestResult(permissions, grantResults);
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled and SMS listening is stopped before super.onDestroy, so neither
        // keeps acting on this fragment's views after it is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        VerificationCodeUtils.stopSmsRadarService(mContext);
        super.onDestroy();
    }
}
