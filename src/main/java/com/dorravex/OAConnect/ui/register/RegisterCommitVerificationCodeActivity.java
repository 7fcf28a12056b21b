/*
 * Lets the user request a code by SMS or voice call for the number passed in the intent, then
 * submits it with the password, device details and any location fix to finish sign-up. onCreate
 * reads the intent, wires the views, asks for location and SMS permissions and creates the
 * countdown timer. Location arrives asynchronously into string fields that start empty, so a
 * submit made before a fix sends empty strings. Code requests use request code 2 and submission
 * uses 4, both answered in networkCallBack. Send and submit only act when type is 1.
 */
package com.dorravex.OAConnect.ui.register;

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
import com.dorravex.OAConnect.data.LoginType;
import com.dorravex.OAConnect.manager.bll.LoginManager;
import com.dorravex.OAConnect.manager.bll.SessionManager;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.manager.permissions.PermissionRequests;
import com.dorravex.OAConnect.model.map.LocationInfo;
import com.dorravex.OAConnect.thirdparty.location.LocationHelper;
import com.dorravex.OAConnect.ui.main.MainActivity;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.IndustryUtil;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.VerificationCodeUtils;
import com.google.gson.JsonObject;

/**
 * Shares the base class's mContext, initTitleBar, httpPost, showCancelDialog, hideSoftKeyboard and
 * networkCallBack hook in the same way as RegisterActivity.
 */
public class RegisterCommitVerificationCodeActivity extends BaseRigisterActvity implements View.OnClickListener {

    /**
     * 验证码发送手机号提示
     */
    private TextView txtVCPhone;

    /**
     * 验证码输入框
     */
    private EditText edtVC;

    /**
     * 清空验证码选项
     */
    private ImageView imvDelIcon;
    /**
     * 获取短信验证码按钮
     */
    private Button btnGetVC;
    /**
     * tv_voice_verification 获取语音验证码
     */
    private TextView tv_voice_verification;
    /**
     * 提交按钮
     */
    private Button btnSubmit;

    //1 注册
    private int type = 0;

    /**
     * Read once from the intent and reused in every request; phoneNo is also the key for the voice
     * request counts.
     */
    private String phoneNo;
    private String phonePwd;

    /**
     * 定位信息
     **/
    private String longitude = "";
    /**
     * Like longitude, these stay empty strings until onLocation fills them, and commitVC sends
     * whatever they hold at that moment.
     */
    private String latitude = "";
    private String desc = "";
    private String province = "";
    private String city = "";
    private String district = "";
    // 验证倒计时控件
    private CountDownTimer mCountTimer;
    //0 文本验证码  1 语音验证码
    private String voiceType = "0";
    //记录同一手机号获取语音验证次数
    private ArrayMap<String, Integer> recordNunMap = new ArrayMap<>();

    /**
     * getIntentParam must run before initView, which formats phoneNo into the tip text.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_commit_verification_code);

        initTitleBar("填写验证码", null);

        getIntentParam();
        initView();
        initListener();

        // Location is only fetched when the permission callback reports a grant; on denial the
        // location fields stay empty.
        PermissionRequests.requestLocationPhoneStorage(this, new PermissionCallback() {
            @Override
            public void onGranted() {
                fetchClientLocation();
            }

            @Override
            public void onDenied(String deniedPermission) {
            }
        });

        PermissionRequests.requestSms(this, new PermissionCallback() {
            @Override
            public void onGranted() {
                // When the SMS permission is granted, VerificationCodeUtils starts a service
                // linked to edtVC; onDestroy stops it.
                VerificationCodeUtils.initializeSmsRadarService(RegisterCommitVerificationCodeActivity.this,edtVC);
                MyLogUtil.d("《======找回密码获取监听短信权限=====》");
            }

            @Override
            public void onDenied(String deniedPermission) {
                MyLogUtil.e("《======找回密码无法获取监听短信权限=====》");
            }
        });

        // The timer is created once for btnGetVC and the voice link, and is only started in
        // networkCallBack after a code is reported sent; onDestroy cancels it.
        mCountTimer = VerificationCodeUtils.initCountdownTimer(mContext, btnGetVC, tv_voice_verification);
    }

    private void getIntentParam() {
        Intent intent = getIntent();
        if (intent != null) {
            phoneNo = intent.getStringExtra("phoneNo");
            phonePwd = intent.getStringExtra("phonePwd");
            // The type defaults to -1 when the extra is missing, and stays 0 when there is no
            // intent; in either case the send and submit branches in onClick do nothing.
            type = intent.getIntExtra("type", -1);
        }
    }

    private void initView() {
        btnSubmit = (Button) findViewById(R.id.btnSubmit);

        txtVCPhone = (TextView) findViewById(R.id.txtVCPhone);
        //验证码文本
        edtVC = (EditText) findViewById(R.id.edtVC);
        //获取短信验证码
        btnGetVC = (Button) findViewById(R.id.btnGetVC);
        //获取语音验证码
        tv_voice_verification = (TextView) findViewById(R.id.tv_voice_verification);
        imvDelIcon = (ImageView) findViewById(R.id.imvDelIcon);

        // Fills the vc_tip format string with phoneNo.
        txtVCPhone.setText(String.format(getString(R.string.vc_tip), phoneNo));

    }

    private void initListener() {
        imvDelIcon.setOnClickListener(this);
        btnGetVC.setOnClickListener(this);
        tv_voice_verification.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

        edtVC.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the clear icon only while the code field has text.
                if (s.length() > 0) {
                    imvDelIcon.setVisibility(View.VISIBLE);
                } else {
                    imvDelIcon.setVisibility(View.GONE);
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnGetVC:
                if (!NetworkManager.getInstance().isNetworkAvailable()) {
                    ToastUtil.showToastShort(getString(R.string.chat_net_fail));
                    return;
                }

                if (type == 1) { //注册
                    // Resetting voiceType here keeps an earlier voice request from turning this
                    // SMS request into a voice one.
                    voiceType = "0";
                    gainPhoneMessageCode();
                }
                break;
            case R.id.btnSubmit:

                // Submission only needs a non-blank code; its length is not checked here.
                if (edtVC.getText().toString().trim().equals("")) {
                    ToastUtil.showToastShort("请输入验证码");
                    return;
                }

                if (type == 1) { //注册
                    commitVC();
                }
                break;
            case R.id.imvDelIcon:
                edtVC.setText("");
                break;
            case R.id.tv_voice_verification: // 语音验证码
                if (!NetworkManager.getInstance().isNetworkAvailable()) {
                    ToastUtil.showToastShort(getString(R.string.chat_net_fail));
                    return;
                }
                //注册
                if (type == 1) {
                    // Set before any dialog so that both the request body and the counting in
                    // networkCallBack treat this as a voice code.
                    voiceType = "1";
                    // 说明有调用记录
                    if (recordNunMap.containsKey(phoneNo)) {
                        // 达到3次时提示次数受限并重置计数
                        if (recordNunMap.get(phoneNo) == 3) {
                            VerificationCodeUtils.showVoiceVerificationCallLimitedDialog(mContext);
                            recordNunMap.put(phoneNo, 0);
                            return;
                        }
                        // Whether or not a record exists, the same confirmation dialog appears,
                        // and only its startVoiceVerification callback sends the request.
                        VerificationCodeUtils.showVoiceVerificationDialog(mContext, new VerificationCodeUtils.ObtainVerificationCodeCallback() {
                            @Override
                            public void startVoiceVerification() {
                                gainPhoneMessageCode();
                            }

                            @Override
                            public void endObtainVerificationCode() {
                            }
                        });
                    } else { // 没有调用的直接弹窗提示
                        VerificationCodeUtils.showVoiceVerificationDialog(mContext, new VerificationCodeUtils.ObtainVerificationCodeCallback() {
                            @Override
                            public void startVoiceVerification() {
                                gainPhoneMessageCode();
                            }

                            @Override
                            public void endObtainVerificationCode() {
                            }
                        });
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 普通注册，获取短信或语音验证码
     */
    private void gainPhoneMessageCode() {
        JsonObject jsonAttre = new JsonObject();

        // Sends the number with the current voiceType, so the control that was tapped last decides
        // the channel; request code 2 routes the reply to case 2.
        jsonAttre.addProperty("mobilePhone", phoneNo);
        jsonAttre.addProperty("type", voiceType);

        String message = "uncancel发送中...";
        httpPost(2, message,
                ResponseParser.buildRequest("001005", 1, jsonAttre,null));
    }

    /**
     * 提交验证码
     */
    private void commitVC() {
        // Stays disabled until case 4 of networkCallBack enables it again.
        btnSubmit.setEnabled(false);
        JsonObject jsonAttre = new JsonObject();

        jsonAttre.addProperty("mobilePhone", phoneNo);
        jsonAttre.addProperty("verificationCode",
                edtVC.getText().toString());
        jsonAttre.addProperty("loginPwd", phonePwd);
        jsonAttre.addProperty("imei", DeviceUtil.getImei());

        // The object returned by IndustryUtil.addProperty is used from here on, so the later
        // fields are added to that object.
        jsonAttre = IndustryUtil.addProperty(jsonAttre);

        jsonAttre.addProperty("longitude", longitude);
        jsonAttre.addProperty("latitude", latitude);
        jsonAttre.addProperty("desc", desc);
        jsonAttre.addProperty("province", province);
        jsonAttre.addProperty("city", city);
        jsonAttre.addProperty("district", district);
        // Device fields come from DeviceUtil at submit time, not from the intent.
        jsonAttre.addProperty("os", DeviceUtil.getSystemSDKVersion());
        jsonAttre.addProperty("osRelease", DeviceUtil.getSystemRelease());
        jsonAttre.addProperty("deviceModel", DeviceUtil.getMODEL());

        // Request code 4 routes the reply to case 4 of networkCallBack.
        JsonObject body = ResponseParser.buildRequest("001008", 3, jsonAttre,null);

        String message = "验证中...uncancel";
        httpPost(4, message, body);
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        switch (message.requestCode) {
            case 2:
                // Codes 0 and 4 both count as sent: the countdown starts, and for a voice request
                // with a non-empty number the per-number count starts at 1 or goes up by one.
                if (message.response.code == 0 || message.response.code == 4) {
                    ToastUtil.showToastShort("发送成功");
                    //开启验证码倒计时
                    VerificationCodeUtils.runCountDownTimer(mContext, btnGetVC, tv_voice_verification, mCountTimer);
                    //记录语音验证，每个号码获取次数
                    if ("1".equals(voiceType) && !TextUtils.isEmpty(phoneNo)) {
                        if (recordNunMap.containsKey(phoneNo)) {
                            int countNum = recordNunMap.get(phoneNo);
                            countNum += 1;
                            recordNunMap.put(phoneNo, countNum);
                        } else {
                            recordNunMap.put(phoneNo, 1);
                        }
                    }
                } else {
                    ToastUtil.showToastShort(message.response.msg);
                }
                break;
            case 4:
                if (message.response.code == 0) {
                    // On success the reply goes to LoginManager with the number and the normal
                    // login type, and a login event is posted. The stored login config then picks
                    // the next screen: RegisterGuidePepoleActivity when getWebInvMbl is false,
                    // MainActivity otherwise.
                    LoginManager.create(mContext).loginWithName(message, phoneNo, LoginType.NORMAL);
                    SessionManager.EventPoster.postLoginEvent();
                    if (!LoginConfigStore.load().getWebInvMbl()) {
                        Intent intent = new Intent(mContext,
                                RegisterGuidePepoleActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, MainActivity.class);
                        startActivity(intent);
                    }
                    finish();
                } else {
                    ToastUtil.showToastShort(message.response.msg);
                }
                // Runs on every outcome of case 4, so a failed submit can be retried.
                btnSubmit.setEnabled(true);
                break;

            default:
                break;
        }
    }

    /**
     * 获取用户定位信息
     **/
    private void fetchClientLocation() {
        // Location is requested only when the network is available; otherwise the fields stay
        // empty, and nothing in this class tries again.
        if (NetworkManager.getInstance().isNetworkAvailable()) {
            LocationHelper.newInstance().setListener(new LocationHelper.LocationListener() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    // Errors are only logged, so the location fields keep their previous values.
                    MyLogUtil.e("getClientLocation===RegisterCommitVerificationCodeActivity===============errorCode[" + errorCode + "]====errorMsg:" + errorMsg);
                }

                @Override
                public void onLocation(LocationInfo locationInfo) {
                    longitude = locationInfo.getLongitude();
                    latitude = locationInfo.getLatitude();
                    desc = locationInfo.getDesc();
                    province = locationInfo.getProvince();
                    city = locationInfo.getCity();
                    district = locationInfo.getDistrict();
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permission, grantResult);

        // Forwards the permission arrays to PermissionRequests after the base handling, which is
        // how the callbacks registered in onCreate get their result.
        PermissionRequests.handleRequestResult(permission, grantResult);
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly; it hides the keyboard and shows the inherited
        // cancel dialog.
        hideSoftKeyboard();

        showCancelDialog();
    }

    @Override
    public void onDestroy() {
        // Cancels the countdown and stops the SMS service before the base teardown, so the timer
        // stops updating this activity's views.
        if (mCountTimer != null) {
            mCountTimer.cancel();
        }
        VerificationCodeUtils.stopSmsRadarService(this);
        super.onDestroy();
    }

}
