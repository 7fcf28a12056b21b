/*
 * Drives the account-and-password login page and the QQ and WeChat login buttons. The location
 * fields come from the fragment arguments, and the last logged-out account name comes from
 * LogOutConfigStore. A password login encrypts the credentials and posts request code 1. A
 * third-party login goes from authorize to fetchPlatformInfo to loginWithThirdParty, which posts
 * request code 3. networkCallBack picks the result handling by that request code, and the case for
 * code 3 reads thirdPartyAttrs and thirdPartyDomains, which loginWithThirdParty must have filled
 * first. A MsgEvent of type 5 on the event bus refills the account box.
 */
package com.dorravex.OAConnect.ui.fragment.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.data.LoginType;
import com.dorravex.OAConnect.manager.bll.LoginManager;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.manager.dao.LogOutConfigStore;
import com.dorravex.OAConnect.model.LogOutConfigModel;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.model.eventbus.domain.MsgEvent;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.ui.LoginActivity;
import com.dorravex.OAConnect.ui.SynchronizedActivity;
import com.dorravex.OAConnect.ui.findpassword.SetPasswordInputCellphoneNumberActivity;
import com.dorravex.OAConnect.ui.fragment.BaseNetworkFragment;
import com.dorravex.OAConnect.ui.register.QuickBindCellphoneActivity;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.IndustryUtil;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.util.image.GlideUtils;
import com.dorravex.System.jniEncryptInterface;
import com.google.gson.JsonObject;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * Fragment 普通登录
 */
@SuppressLint("ValidFragment")
public class NormalLoginFragment extends BaseNetworkFragment implements View.OnClickListener {

    private static final String LOG_TAG = NormalLoginFragment.class.getSimpleName();

    /**
     * The view fields are looked up once in initViews, and every listener and callback below reads
     * them.
     */
    private ImageView userLogoImage;
    private EditText accountEdit, passwordEdit;
    private ImageView clearAccountButton, clearPasswordButton;
    private TextView switchUserText, forgotPasswordText;
    private Button loginButton;
    private ImageView qqButton, weixinButton;
    private MaterialDialog progressDialog;

    // 定位相关
    private String longitude = "";
    /**
     * The location fields start as empty strings, and readArguments replaces them with whatever
     * the arguments hold, null for a missing key; both login requests send them.
     */
    private String latitude = "";
    private String description = "";
    private String province = "";
    private String city = "";
    private String district = "";
    //友盟 实例
    private UMShareAPI shareApi;

    /**
     * Loaded fresh by attemptLogin on each accepted password login, before the request is sent.
     */
    private LoginConfig loginConfig;
    /**
     * Reloaded by fillLoginName; the account text watcher and loadLogOutIcon read its saved name
     * and icon.
     */
    private LogOutConfigModel logOutConfig;

    // 上一次第三方登录按钮点击的时间
    private long lastThirdPartyClickTime;

    // 第三方登录使用的参数
    private JsonObject thirdPartyAttrs;
    /**
     * thirdPartyAttrs and thirdPartyDomains are kept after the code-3 request because
     * networkCallBack reads the platform number from them and forwards both to the phone-binding
     * page.
     */
    private JsonObject thirdPartyDomains;

    // 上一次点击登录按钮的时间
    private long lastSubmitClickTime = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The share API needs a Context, so it is fetched here, before onCreateView and the click
        // handlers use it.
        shareApi = UMShareAPI.get(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Setup runs only while view is null, so a later call returns the same layout without
        // reading the arguments or adding the listeners a second time.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_login_normal, container, false);
            initViews();
            bindListeners();
            readArguments();
        }

        breakParent();

        return view;
    }

    @Override
    public boolean isOpenEventBus() {
        // Returning true makes this fragment an event-bus subscriber, which is how
        // onEventMainThread receives the phone-number refill.
        return true;
    }

    private void initViews() {
        // yu包第三方登录不显示
        LinearLayout thirdParty = (LinearLayout) findViewById(R.id.thirdParty);
        if ("com.nxin.gjw".equals("com.nxin.yu")) {
            thirdParty.setVisibility(View.GONE);
        }
        userLogoImage = (ImageView) findViewById(R.id.login_user_logo_circleImage);
        loginButton = (Button) findViewById(R.id.login_sumit_btn);
        accountEdit = (EditText) findViewById(R.id.login_accounts_edittext);
        passwordEdit = (EditText) findViewById(R.id.login_password_edittext);
        clearAccountButton = (ImageView) findViewById(R.id.imvDelAccount);
        clearPasswordButton = (ImageView) findViewById(R.id.imvDelPassword);
        switchUserText = (TextView) findViewById(R.id.login_other_user_textview);
        forgotPasswordText = (TextView) findViewById(R.id.login_user_findpwd_textview);
        qqButton = (ImageView) findViewById(R.id.iv_login_qq);
        weixinButton = (ImageView) findViewById(R.id.iv_login_weixin);
        // Both boxes lose focus and the soft keyboard is hidden for each window token, so the page
        // opens with no keyboard showing.
        accountEdit.clearFocus();
        passwordEdit.clearFocus();
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(accountEdit.getWindowToken(), 0);
        InputMethodManager imm2 = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm2.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
        userLogoImage.setImageResource(R.drawable.contacts_user_default);
    }

    private void bindListeners() {
        switchUserText.setOnClickListener(this);
        forgotPasswordText.setOnClickListener(this);
        clearAccountButton.setOnClickListener(this);
        clearPasswordButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        weixinButton.setOnClickListener(this);
        // While the account box has focus, its clear button shows only if the box holds text;
        // losing focus always hides it.
        accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    String loginName = accountEdit.getText().toString();
                    if (!TextUtils.isEmpty(loginName) && loginName.length() > 0) {
                        clearAccountButton.setVisibility(View.VISIBLE);
                    } else {
                        clearAccountButton.setVisibility(View.GONE);
                    }
                } else {
                    clearAccountButton.setVisibility(View.GONE);
                }
            }
        });
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    String loginPassword = passwordEdit.getText().toString();
                    if (!TextUtils.isEmpty(loginPassword) && loginPassword.length() > 0) {
                        clearPasswordButton.setVisibility(View.VISIBLE);
                    } else {
                        clearPasswordButton.setVisibility(View.GONE);
                    }
                } else {
                    clearPasswordButton.setVisibility(View.GONE);
                }
            }
        });
        accountEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Unlike the focus listener, this shows the clear button for any non-empty text,
                // whether or not the box has focus.
                if (s.length() > 0) {
                    clearAccountButton.setVisibility(View.VISIBLE);
                } else {
                    clearAccountButton.setVisibility(View.GONE);
                }

                // The avatar follows the typed name only when a saved logged-out name exists: an
                // exact match loads that account's icon, any other text resets to the default
                // picture.
                if (logOutConfig != null && !TextUtils.isEmpty(logOutConfig
                        .getLogOutName())) {
                    if (logOutConfig.getLogOutName().equals(s.toString())) {
                        loadLogOutIcon();
                    } else {
                        userLogoImage.setImageResource(R.drawable.contacts_user_default);
                    }
                }
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The password clear button follows the same rule as the account one: visible for
                // non-empty text, hidden when empty.
                if (s.length() > 0) {
                    clearPasswordButton.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordButton.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 清空账号
            case R.id.imvDelAccount:
                accountEdit.setText("");
                break;

            // 清空密码
            case R.id.imvDelPassword:
                passwordEdit.setText("");
                break;

            // QQ登录
            case R.id.iv_login_qq:
                // QQ and WeChat share one click timestamp, so a tap on either within 1000 ms of
                // the last accepted one is dropped. For example, QQ at 5000 ms then WeChat at 5600
                // ms skips WeChat, since 600 is not above 1000.
                if (System.currentTimeMillis() - lastThirdPartyClickTime > 1000) {
                    lastThirdPartyClickTime = System.currentTimeMillis();
                    // Authorization starts only when the client app is installed; otherwise a long
                    // toast warns and nothing is sent.
                    if (shareApi.isInstall(mContext, SHARE_MEDIA.QQ)) {
                        authorize(SHARE_MEDIA.QQ);
                    } else {
                        ToastUtil.showToastLong(getString(R.string.login_no_qq_client_warning));
                    }
                }
                break;

            // 微信登录
            case R.id.iv_login_weixin:
                if (System.currentTimeMillis() - lastThirdPartyClickTime > 1000) {
                    lastThirdPartyClickTime = System.currentTimeMillis();
                    if (shareApi.isInstall(mContext, SHARE_MEDIA.WEIXIN)) {
                        authorize(SHARE_MEDIA.WEIXIN);
                    } else {
                        ToastUtil.showToastLong(getString(R.string.login_no_wx_client_warning));
                    }
                }
                break;

            // 切换用户
            case R.id.login_other_user_textview:
                Utils.onEventClick(mContext, "dl_qhyh");
                resetAccountInput();
                break;

            // 登录
            case R.id.login_sumit_btn:
                long ctime = System.currentTimeMillis();
                // The timestamp starts at 0, so the first tap always passes; after that, taps must
                // be more than 300 ms apart to reach attemptLogin.
                if ((ctime - lastSubmitClickTime) > 300) {
                    lastSubmitClickTime = ctime;
                    attemptLogin();
                } else {
                    // A tap within 300 ms of the last accepted one is ignored, and the stored time
                    // is kept.
                }
                break;

            // 找回密码
            case R.id.login_user_findpwd_textview:
                Utils.onEventClick(mContext, "dl_zhmm");
                // 1、清空登录信息
                clearInputs();
                // 2、页面跳转
                Intent it = new Intent(mContext, SetPasswordInputCellphoneNumberActivity.class);
                startActivity(it);
                break;
        }
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        // The keys are read straight from the arguments bundle, so the creator of this fragment
        // must supply it; a missing key leaves that field null.
        longitude = bundle.getString("LONGITUDE");
        latitude = bundle.getString("LATITUDE");
        description = bundle.getString("DESC");
        province = bundle.getString("PROVINCE");
        city = bundle.getString("CITY");
        district = bundle.getString("DISTRICT");
        // An empty phone number means the box is filled only from a saved logged-out name, if one
        // exists.
        fillLoginName("");
    }

    private void fillLoginName(String phoneNumber) {
        // The saved config is reloaded on every call, so the event-bus refill sees the latest
        // logged-out account.
        logOutConfig = LogOutConfigStore.getInstance().load();

        // The saved name is used only for a normal-login account. With phoneNumber "" the box gets
        // the saved name and its icon. A different non-empty number goes into the box with the
        // default avatar instead. In both cases the switch-user link is re-enabled.
        if (logOutConfig != null && !TextUtils.isEmpty(logOutConfig.getLogOutName()) && logOutConfig
                .getLoginType().equals(LoginType.NORMAL)) {
            if (!TextUtils.isEmpty(phoneNumber)) {
                if (phoneNumber.equals(logOutConfig.getLogOutName())) {
                    accountEdit.setText(logOutConfig.getLogOutName());
                    accountEdit.setSelection(logOutConfig.getLogOutName().length());
                    loadLogOutIcon();
                } else {
                    accountEdit.setText(phoneNumber);
                    accountEdit.setSelection(phoneNumber.length());
                    userLogoImage.setImageResource(R.drawable.contacts_user_default);
                }
            } else {
                accountEdit.setText(logOutConfig.getLogOutName());
                accountEdit.setSelection(logOutConfig.getLogOutName().length());
                loadLogOutIcon();
            }
            switchUserText.setTextColor(getResources().getColor(R.color.login_light_blue));
            switchUserText.setEnabled(true);
        } else {
            // With no usable saved name, the box changes only for a non-empty number, and the
            // switch-user link keeps its current state.
            if (!TextUtils.isEmpty(phoneNumber)) {
                accountEdit.setText(phoneNumber);
                accountEdit.setSelection(phoneNumber.length());
                userLogoImage.setImageResource(R.drawable.contacts_user_default);
            }
        }
    }

    /**
     * 请求服务器进行登录
     *
     * @param rawName 账号
     * @param rawPwd  密码
     */
    private void requestLogin(String rawName, String rawPwd) {
        // Line breaks are removed from both values before encryption, so a pasted newline does not
        // become part of the name or password.
        String username = rawName.replaceAll("\n", "");
        String userpwd = rawPwd.replaceAll("\n", "");
        JsonObject attrsObj = new JsonObject();
        // 加密
        String timestamp = String.valueOf(System.currentTimeMillis());
        // The same timestamp string is both signed and sent, so the signature and the timestamp
        // field belong to the same moment.
        attrsObj.addProperty("sign", jniEncryptInterface.getInstance().jnisign(mContext, timestamp));
        attrsObj.addProperty("timestamp", timestamp);
        attrsObj.addProperty("loginName", jniEncryptInterface.getInstance().jniencrypt(username, mContext));
        attrsObj.addProperty("loginPwd", jniEncryptInterface.getInstance().jniencrypt(userpwd, mContext));
        attrsObj.addProperty("imei", DeviceUtil.getImei());
        // IndustryUtil.addProperty returns the object that is used from here on, so it must be
        // reassigned before the location and device fields are added.
        attrsObj = IndustryUtil.addProperty(attrsObj);
        // 定位信息
        attrsObj.addProperty("longitude", longitude);
        attrsObj.addProperty("latitude", latitude);
        attrsObj.addProperty("desc", description);
        attrsObj.addProperty("province", province);
        attrsObj.addProperty("city", city);
        attrsObj.addProperty("district", district);
        // 设备信息
        attrsObj.addProperty("os", DeviceUtil.getSystemSDKVersion());
        attrsObj.addProperty("osRelease", DeviceUtil.getSystemRelease());
        attrsObj.addProperty("deviceModel", DeviceUtil.getMODEL());
        // Request code 1 ties this post to the normal-login branch of networkCallBack.
        httpPost(1, "登录中...uncancel", ResponseParser.buildRequest("001002", 3, attrsObj, null));
    }

    private void authorize(final SHARE_MEDIA platform) {
        shareApi.doOauthVerify(mContext, platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> info) {
                // A non-empty authorization map leads to the second step, fetching the profile; a
                // null or empty map ends the flow with a failure toast.
                if (info != null && info.size() > 0) {
                    // 只记录字段名，避免令牌写入日志
                    MyLogUtil.i("authorize info:" + info.keySet());
                    fetchPlatformInfo(platform);
                } else {
                    ToastUtil.showToastShort(getString(R.string.login_fail_warning));
                }
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable throwable) {
                //Activity 生命周期已经销毁时，返回不做处理
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                if (throwable != null) {
                    MyLogUtil.e(LOG_TAG + throwable.getMessage());
                }
                ToastUtil.showToastShort(getString(R.string.login_fail_warning));
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {

            }
        });
    }

    private void fetchPlatformInfo(final SHARE_MEDIA platform) {
        shareApi.getPlatformInfo(mContext, platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> info) {
                // The profile is used only when the map is non-empty; a null or empty map ends the
                // flow with no message.
                if (info != null && info.size() > 0) {
                    // 只记录字段名，避免令牌写入日志
                    MyLogUtil.i("user info:" + info.keySet());
                    loginWithThirdParty(platform, info);
                }
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable throwable) {
                //Activity 生命周期已经销毁时，返回不做处理
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                if (throwable != null) {
                    MyLogUtil.e(LOG_TAG + throwable.getMessage());
                }
                ToastUtil.showToastShort(getString(R.string.login_fail_warning));
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {

            }
        });
    }

    private void loginWithThirdParty(SHARE_MEDIA platform, Map<String, String> info) {
        thirdPartyAttrs = new JsonObject();
        // Platform 1 for WeChat and 2 for QQ are the values networkCallBack reads back to choose
        // LoginType.WX or LoginType.QQ.
        if (platform == SHARE_MEDIA.WEIXIN) {
            thirdPartyAttrs.addProperty("platform", 1);
        } else if (platform == SHARE_MEDIA.QQ) {
            thirdPartyAttrs.addProperty("platform", 2);
        }

        // As in requestLogin, the returned object replaces thirdPartyAttrs before the device and
        // location fields are added.
        thirdPartyAttrs = IndustryUtil.addProperty(thirdPartyAttrs);
        thirdPartyAttrs.addProperty("imei", DeviceUtil.getImei());
        thirdPartyAttrs.addProperty("longitude", longitude);
        thirdPartyAttrs.addProperty("latitude", latitude);
        thirdPartyAttrs.addProperty("desc", description);
        thirdPartyAttrs.addProperty("province", province);
        thirdPartyAttrs.addProperty("city", city);
        thirdPartyAttrs.addProperty("district", district);
        thirdPartyAttrs.addProperty("os", DeviceUtil.getSystemSDKVersion());
        thirdPartyAttrs.addProperty("osRelease", DeviceUtil.getSystemRelease());
        thirdPartyAttrs.addProperty("deviceModel", DeviceUtil.getMODEL());
        thirdPartyDomains = new JsonObject();
        JsonObject userInfoObj = new JsonObject();
        // openid and nickname are sent for both platforms, and the fields after them depend on the
        // platform.
        userInfoObj.addProperty("openid", info.get("openid"));
        userInfoObj.addProperty("nickname", info.get("name"));
        if (platform == SHARE_MEDIA.WEIXIN) {
            userInfoObj.addProperty("unionid", info.get("unionid"));
            String gender = info.get("gender");
            // sex is 0 only when gender is exactly 女; any other value, null included, gives 1.
            userInfoObj.addProperty("sex", "女".equals(gender) ? 0 : 1);
            userInfoObj.addProperty("headimgurl", info.get("iconurl"));
        } else if (platform == SHARE_MEDIA.QQ) {
            userInfoObj.addProperty("gender", info.get("gender"));
            userInfoObj.addProperty("figureurl_qq_1", info.get("iconurl"));
            userInfoObj.addProperty("figureurl_qq_2", info.get("iconurl"));
        }
        thirdPartyDomains.add("info", userInfoObj);
        // Request code 3 routes the reply to the third-party branch of networkCallBack.
        httpPost(3, "登录中...uncancel",
                ResponseParser.buildRequest("001017", 1, thirdPartyAttrs, thirdPartyDomains));
        MyLogUtil.i(ResponseParser.buildRequest("001017", 1, thirdPartyAttrs, thirdPartyDomains).toString());
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        switch (message.requestCode) {
            // 普通登录
            case 1: {
                // On code 0, the trimmed account text read at reply time is stored as a normal
                // login, and the host activity, cast to SynchronizedActivity, starts syncing; any
                // other code shows the server message in a confirm dialog.
                if (message.response.code == 0) {
                    LoginManager.create(mContext).loginWithName(message,
                            accountEdit.getText().toString().trim(), LoginType.NORMAL);
                    ((SynchronizedActivity) getActivity()).startSync();
                } else {
                    DialogHelper.showConfirm(mContext, message.response.msg, R.string.confirm);
                }
                break;
            }

            // 第三方登录
            case 3:
                if (message.response.code == 0) {
                    JsonObject attrsObj = message.response.attrs;
                    // A reply without a status field, or with a status other than 1 or 2, does
                    // nothing.
                    if (attrsObj.has("status")) {
                        int status = attrsObj.get("status").getAsInt();
                        if (status == 1) {
                            // 跳转到绑定手机号页面
                            Intent intent = new Intent(mContext, QuickBindCellphoneActivity.class);
                            // Status 1 passes the attrs and domains built for this request to the
                            // binding page as JSON strings.
                            intent.putExtra("attrsObj", thirdPartyAttrs.toString());
                            intent.putExtra("domainsObj", thirdPartyDomains.toString());
                            startActivity(intent);
                        } else if (status == 2) {
                            // For status 2, sync starts even when no platform number is found,
                            // although no login is recorded in that case.
                            if (thirdPartyAttrs.has("platform")) {
                                int platform = thirdPartyAttrs.get("platform").getAsInt();
                                if (platform == 1) { // 微信
                                    LoginManager.create(mContext).login(message, LoginType.WX);
                                } else if (platform == 2) { // QQ
                                    LoginManager.create(mContext).login(message, LoginType.QQ);
                                }
                            }
                            ((SynchronizedActivity) getActivity()).startSync();
                        }
                    }
                } else {
                    // A failed third-party login shows the server message as a long toast rather
                    // than a dialog.
                    ToastUtil.showToastLong(message.response.msg);
                }
                break;
        }
    }

    private void attemptLogin() {
        // 验证账号
        String username = accountEdit.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            ToastUtil.showToastShort("用户名不能为空");
        } else {
            // 验证密码
            String password = passwordEdit.getText().toString().trim();
            if (TextUtils.isEmpty(password)) {
                ToastUtil.showToastShort("密码不能为空");
            } else {
                // The name and password are set on the loaded config object before the request
                // goes out.
                loginConfig = LoginConfigStore.load();
                loginConfig.setWebLoginPassword(password);
                loginConfig.setWebLoginName(username);
                requestLogin(username, password);
            }
        }
    }

    private void loadLogOutIcon() {
        // The saved icon is loaded at 96 dp square, with the default contact picture as the
        // placeholder.
        GlideUtils.loadImage(logOutConfig.getLogOutICO(), R.drawable.contacts_user_default, DeviceUtil.dp2px(96.0F),
                DeviceUtil.dp2px(96.0F), userLogoImage);
    }

    /**
     * 重置用户名输入框，用于切换用户时使用
     */
    private void resetAccountInput() {
        // The switch-user link stays greyed and disabled until fillLoginName finds a saved
        // normal-login name again.
        switchUserText.setTextColor(getResources().getColor(R.color.cl_gray1));
        switchUserText.setEnabled(false);
        userLogoImage.setImageResource(R.drawable.contacts_user_default);
        accountEdit.requestFocus();
        // Clearing the account box also fires the account text watcher, which hides its clear
        // button.
        accountEdit.setText("");
        passwordEdit.setText("");
    }

    /**
     * 清空账号密码输入框
     */
    private void clearInputs() {
        accountEdit.setText("");
        passwordEdit.setText("");
    }

    public void onEventMainThread(MsgEvent event) {
        // Only type 5 events are handled, and only while the pager in the host LoginActivity shows
        // item 0; event.mid is used as the phone number to fill in.
        if (event.type == 5) {
            ViewPager viewPager = ((LoginActivity) mContext).getViewPager();
            if (viewPager != null && viewPager.getCurrentItem() == 0) {
                String phoneNumber = event.mid;
                fillLoginName(phoneNumber);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Any dialog stored in progressDialog is dismissed and dropped before the view is
        // destroyed, so it does not outlive the view.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroyView();
    }
}
