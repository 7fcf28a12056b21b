/*
 * Builds the logged-in user's profile tab: it inflates the layout once, binds views, and sends
 * every tap through one shared click listener that mostly opens activities or web pages,
 * redirecting to login when no user is logged in. Whenever the tab resumes or is shown again it
 * posts a user-info request (code 1) and, when logged in, a counts request (code 2);
 * networkCallBack handles each reply by its code. Code 1 saves the parsed profile to
 * LoginConfigStore before refreshUserView and checkPerfectInfo reload it from there. Code 6
 * answers collectLink and stores the pending collectionModel locally. Event-bus handlers apply
 * login changes, profile edits and new cover images without a network round trip.
 */
package com.dorravex.OAConnect.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.base.common.NoDoubleClickListener;
import com.dorravex.OAConnect.data.config.ApiConfig;
import com.dorravex.OAConnect.data.config.AppKeys;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.manager.bll.LabelBusinessManager;
import com.dorravex.OAConnect.manager.bll.UserInfoParser;
import com.dorravex.OAConnect.manager.bll.VideoUploader;
import com.dorravex.OAConnect.manager.bll.label.UserLabelCache;
import com.dorravex.OAConnect.manager.dao.CollectionDao;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.model.SharePublicAccountModel;
import com.dorravex.OAConnect.model.System_Config_Model;
import com.dorravex.OAConnect.model.UserInfo;
import com.dorravex.OAConnect.model.collection.CollectionModel;
import com.dorravex.OAConnect.model.eventbus.domain.LoginMsgEvent;
import com.dorravex.OAConnect.model.eventbus.domain.MsgEvent;
import com.dorravex.OAConnect.model.eventbus.domain.UserPerfectInfoMsgEvent;
import com.dorravex.OAConnect.ui.ShakeActivity;
import com.dorravex.OAConnect.ui.WebViewActivity;
import com.dorravex.OAConnect.ui.circle.MyPostListActivity;
import com.dorravex.OAConnect.ui.circle.SelectCircleActivity;
import com.dorravex.OAConnect.ui.collect.CollectActivity;
import com.dorravex.OAConnect.ui.control.CircleImageView;
import com.dorravex.OAConnect.ui.fragment.circle.BaseFragmentMain;
import com.dorravex.OAConnect.ui.fragment.image.CoverImageFragment;
import com.dorravex.OAConnect.ui.im.ShiftSendListActivity_V2;
import com.dorravex.OAConnect.ui.me.Me_All_Setting;
import com.dorravex.OAConnect.ui.me.Me_UserInfo_V2;
import com.dorravex.OAConnect.ui.me.MyPraiseListActivity;
import com.dorravex.OAConnect.ui.organize.MyOrganizationActivity;
import com.dorravex.OAConnect.ui.server.ServiceDetailsActivity;
import com.dorravex.OAConnect.util.ChatUtil;
import com.dorravex.OAConnect.util.CircleUtil;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.RegexURLUtil;
import com.dorravex.OAConnect.util.RegexUtil;
import com.dorravex.OAConnect.util.ShareUtilMain;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.util.image.GlideUtils;
import com.dorravex.OAConnect.util.image.ImageUtil;
import com.dorravex.OAConnect.view.dialog.BaseDialog;
import com.dorravex.OAConnect.view.dialog.QrCodeDialog;
import com.dorravex.OAConnect.view.dialog.ButtonDialog;
import com.dorravex.OAConnect.view.dialog.PerfectInfoDialog;
import com.dorravex.OAConnect.webbrowse.WebNavigator;
import com.dorravex.System.System_ConfigManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.io.File;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMe extends BaseFragmentMain {

    /**
     * Snapshot of the stored login config; it is reloaded from LoginConfigStore before most uses,
     * so it is only as fresh as the last reload.
     */
    private LoginConfig loginConfig;
    private FrameLayout userLayout;
    private ImageView coverImage;

    private RelativeLayout qrcodeButton;
    private LinearLayout shakeLayout, qrcodeLayout;
    private CircleImageView userPhoto;
    private TextView userName;
    private RelativeLayout perfectInfoLayout;
    private RelativeLayout infoLayout;
    private LinearLayout scoreLayout, praiseLayout, signLayout, postLayout, shopLayout, serviceLayout, organizationLayout, collectLayout, recommendLayout, failedLayout, integralMallLayout;
    private ImageView nxinDegreeIcon, qbIcon, nfbIcon, nxdIcon, bxIcon, userLevelIcon, bankCardIcon;
    private TextView praiseNumber, scoreNumber;
    private LinearLayout signShakeLayout;
    private TextView userInfoText;
    private LinearLayout financeLayout;

    /**
     * In-memory cover image; refreshUserView reuses it before trying the local cover file or the
     * remote background, and the Glide callback and cover event both replace it.
     */
    private Bitmap coverBitmap;

    /**
     * Created on first need and reused, so checkPerfectInfo can see whether the dialog is already
     * on screen.
     */
    private PerfectInfoDialog perfectInfoDialog;
    /**
     * Kept as a field so the code-1 reply can refill the dialog's content while it is still
     * showing.
     */
    private QrCodeDialog qrCodeDialog;
    /**
     * Collection waiting for the code-6 reply; it is inserted locally only on success and then
     * cleared.
     */
    private CollectionModel collectionModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated and wired only on the first call; later calls return the same view,
        // so setup done here runs once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_me, container, false);
            loginConfig = getLoginConfig();

            // Views must be bound before updateLoginState and bindClickListeners, which use the
            // fields bindViews fills.
            bindViews();
            updateLoginState();
            bindClickListeners();

            // When logged out the view keeps its placeholder state; refreshUserView would
            // otherwise read the nickname and images of a missing user.
            if (isLogin()) {
                refreshUserView();
            }

        }
        // Runs on every call, including when the cached view is reused.
        breakParent();

        return view;
    }

    @Override
    public boolean isOpenEventBus() {
        // Returns true, marking this fragment as one that uses the event bus; the
        // onEventMainThread handlers below are its event callbacks.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The finance row depends on the stored archive id, which can change between visits, so
        // visibility is decided again on every resume.
        refreshFinanceVisibility();


        // The profile reply (code 1) refreshes the header and may raise the complete-profile
        // prompt.
        requestUserInfo();

        if (isLogin()) {
            // Counts request; its reply (code 2) updates the praise and score numbers and caches
            // them for the next refreshUserView.
            httpPost(2, "", ResponseParser.buildRequest("020010", 2, null, null));
        }


    }

    private void refreshFinanceVisibility() {
        // Reloads the config so the check uses the current archive id, not the snapshot taken when
        // the view was created.
        loginConfig = getLoginConfig();
        // The row is hidden only for the three listed archive ids; any other id, including null
        // (literal.equals(null) is false), leaves it visible.
        if (!"1166854".equals(loginConfig.getArchiveId()) && !"635133906782039312".equals(loginConfig.getArchiveId())&& !"635134516632032843".equals(loginConfig.getArchiveId())) {
            financeLayout.setVisibility(View.VISIBLE);
        } else {
            financeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing a hidden fragment does not go through onResume, so the profile is fetched here
        // as well.
        if (!hidden) {
            requestUserInfo();
        }
    }

    /**
     * 绑定界面控件
     */
    private void bindViews() {
        userLayout = (FrameLayout) view.findViewById(R.id.me_user_layout);
        coverImage = (ImageView) view.findViewById(R.id.iv_me_cover_image);

        qrcodeButton = (RelativeLayout) view.findViewById(R.id.btn_qrcode);
        shakeLayout = (LinearLayout) view.findViewById(R.id.me_shake_icon);
        qrcodeLayout = (LinearLayout) view.findViewById(R.id.me_ewm_icon);

        userPhoto = (CircleImageView) view.findViewById(R.id.me_user_photo);
        userName = (TextView) view.findViewById(R.id.me_user_name);
        scoreLayout = (LinearLayout) view.findViewById(R.id.me_jifeng_layout);
        praiseLayout = (LinearLayout) view.findViewById(R.id.me_zan_layout);
        signLayout = (LinearLayout) view.findViewById(R.id.qian_dao_layout);
        perfectInfoLayout = (RelativeLayout) view.findViewById(R.id.rl_me_perfect_info);
        postLayout = (LinearLayout) view.findViewById(R.id.me_tz_layout);
        shopLayout = (LinearLayout) view.findViewById(R.id.me_shop_layout);
        serviceLayout = (LinearLayout) view.findViewById(R.id.me_fw_layout);
        organizationLayout = (LinearLayout) view.findViewById(R.id.me_organization_layout);
        collectLayout = (LinearLayout) view.findViewById(R.id.me_sc_layout);
        failedLayout = (LinearLayout) view.findViewById(R.id.me_wtg_layout);
        recommendLayout = (LinearLayout) view.findViewById(R.id.me_tjyl_layout);
        integralMallLayout = (LinearLayout) view.findViewById(R.id.me_jfsc_layout);

        nxinDegreeIcon = (ImageView) view.findViewById(R.id.me_nxin_degree);
        bankCardIcon = (ImageView) view.findViewById(R.id.me_bank_card);
        qbIcon = (ImageView) view.findViewById(R.id.me_qb);
        nfbIcon = (ImageView) view.findViewById(R.id.me_nfb);
        nxdIcon = (ImageView) view.findViewById(R.id.me_nxd);
        userLevelIcon = (ImageView) view.findViewById(R.id.iv_user_level);


        praiseNumber = (TextView) view.findViewById(R.id.zan_number);
        scoreNumber = (TextView) view.findViewById(R.id.jf_number);

        bxIcon = (ImageView) view.findViewById(R.id.me_bx);

        signShakeLayout = (LinearLayout) view.findViewById(R.id.me_ll_sign_shake);
        userInfoText = (TextView) view.findViewById(R.id.me_user_info);

        infoLayout = (RelativeLayout) view.findViewById(R.id.me_info_rl);

        financeLayout = (LinearLayout) view.findViewById(R.id.me_finance_ll);

        // Must run after the views exist because it resizes two rows inside the inflated layout.
        adjustImageHeights();
    }


    /**
     * Sizes two image rows to one image tile: width is the screen minus 30dp, divided by 3.1, and
     * height keeps the bundled icon's aspect ratio.
     */
    private void adjustImageHeights() {
        LinearLayout me_img_top_ll = (LinearLayout) view.findViewById(R.id.me_img_top_ll);
        LinearLayout me_img_bottom_ll = (LinearLayout) view.findViewById(R.id.me_img_bottom_ll);
        // The bitmap is decoded only to read its width and height for the aspect ratio.
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.me_new_nof_icon);
        // Example: a 1080px screen at density 3 gives (1080 - 90) / 3.1 = 319.35, truncated to
        // 319.
        int imgWidth = (int) ((DeviceUtil.getScreenWidth() - DeviceUtil.dp2px(30)) / 3.1);
        // Multiplying before dividing keeps integer precision: a 200x150 icon gives 150 * 319 /
        // 200 = 239.
        int imgHeight = bitmap.getHeight() * imgWidth / bitmap.getWidth();
        ViewGroup.LayoutParams topParams = me_img_top_ll.getLayoutParams();
        topParams.height = imgHeight;
        topParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        me_img_top_ll.setLayoutParams(topParams);
        ViewGroup.LayoutParams bottomParams = me_img_bottom_ll.getLayoutParams();
        bottomParams.height = imgHeight;
        bottomParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        me_img_bottom_ll.setLayoutParams(bottomParams);
    }

    /**
     * 登录状态发生变化时，更新界面
     */
    private void updateLoginState() {
        // Logged in, only the sign and info rows are shown; the name text is left for
        // refreshUserView to fill.
        if (isLogin()) {
            setUserInfoVisibility(View.VISIBLE);
        } else {
            setUserInfoVisibility(View.GONE);
            // A logged-out user has no nickname, so the name field shows a login prompt; tapping
            // it is routed to login by the click handler.
            userName.setText("点击登录");
        }
    }

    /**
     * 未登陆隐藏签到，摇一摇View
     *
     * @param visibility
     */
    private void setUserInfoVisibility(int visibility) {
        signShakeLayout.setVisibility(visibility);
        userInfoText.setVisibility(visibility);
    }

    /**
     * 绑定点击事件
     */
    private void bindClickListeners() {
        // Every clickable view shares one listener, and its switch tells them apart by view id, so
        // a new clickable view needs both a line here and a case there.
        userLayout.setOnClickListener(clickListener);
        qrcodeButton.setOnClickListener(clickListener);

        shakeLayout.setOnClickListener(clickListener);
        qrcodeLayout.setOnClickListener(clickListener);

        userPhoto.setOnClickListener(clickListener);
        userName.setOnClickListener(clickListener);
        scoreLayout.setOnClickListener(clickListener);
        praiseLayout.setOnClickListener(clickListener);
        signLayout.setOnClickListener(clickListener);
        perfectInfoLayout.setOnClickListener(clickListener);
        postLayout.setOnClickListener(clickListener);
        serviceLayout.setOnClickListener(clickListener);
        organizationLayout.setOnClickListener(clickListener);
        shopLayout.setOnClickListener(clickListener);
        collectLayout.setOnClickListener(clickListener);
        recommendLayout.setOnClickListener(clickListener);
        failedLayout.setOnClickListener(clickListener);
        integralMallLayout.setOnClickListener(clickListener);
        userLevelIcon.setOnClickListener(clickListener);

        qbIcon.setOnClickListener(clickListener);
        nfbIcon.setOnClickListener(clickListener);
        nxdIcon.setOnClickListener(clickListener);
        bxIcon.setOnClickListener(clickListener);
        nxinDegreeIcon.setOnClickListener(clickListener);
        bankCardIcon.setOnClickListener(clickListener);

        infoLayout.setOnClickListener(clickListener);
    }

    /**
     * Dispatches taps by view id; most cases go to login when logged out, but settings, sign-in,
     * me_bx and the complete-profile banner open without a check, and the shake and QR entries do
     * nothing at all when logged out.
     */
    NoDoubleClickListener clickListener = new NoDoubleClickListener() {

        @Override
        protected void onNoDoubleClick(View v) {

            MyLogUtil.i(initTag() + "---onNoDoubleClick--" + v.getId());

            switch (v.getId()) {
                // Settings needs no login, so it only logs the analytics event and navigates.
                case R.id.btn_qrcode:
                    Utils.onEventClick(mContext, "w_gnsz");
                    navigateTo(Me_All_Setting.class);
                    break;
                case R.id.me_user_layout:
                    if (isLogin()) {
                        openFragment(new CoverImageFragment());
                    } else {
                        toLoginActivity();
                    }
                    break;
                case R.id.me_shake_icon:
                    Utils.onEventClick(mContext, "w_yyy");
                    // Unlike most entries, a logged-out tap is silently ignored here instead of
                    // going to login.
                    if (isLogin()) {
                        // Shake is blocked until the profile is complete; the dialog explains why.
                        if (CircleUtil.needCompleteInfo()) {
                            CircleUtil.showCompleteInfoDialog(mContext, R.string.user_perfect_info_warning);
                        } else {
                            navigateTo(ShakeActivity.class);
                        }
                    }
                    break;
                case R.id.me_ewm_icon:
                    if (isLogin()) {
                        // The analytics event is logged only for logged-in taps because it sits
                        // inside the login check.
                        Utils.onEventClick(mContext, "w_ewm");
                        qrCodeDialog = new QrCodeDialog(mContext, false, "");
                        qrCodeDialog.setShareListener(new BaseDialog.OnShareClickListener() {
                            @Override
                            public void onclicked(String share) {
                                // Only a callback of type 2 acts; the button id then picks share
                                // (0), forward (1) or collect (2).
                                ButtonDialog buttonDialog = new ButtonDialog(mContext, 9, "", false, false, new ButtonDialog.ShareDialogListener() {
                                    @Override
                                    public void onButtonClick(int type, int id) {
                                        if (type == 2) {
                                            View v = qrCodeDialog.getContentView();
                                            ImageView iv_share = (ImageView) v.findViewById(R.id.iv_dialog_share);
                                            // The share icon is hidden just for the snapshot so it
                                            // does not appear in the saved image, then restored
                                            // right after.
                                            iv_share.setVisibility(View.GONE);
                                            Bitmap bitmap = ImageUtil.getBitmapFromViewNotVisibal(v);
                                            iv_share.setVisibility(View.VISIBLE);
                                            // The millisecond timestamp gives each saved snapshot
                                            // its own file name in the temp directory.
                                            String fileName = AppKeys.tempDir + "znt_qrcode" + System.currentTimeMillis() + ".jpg";
                                            try {
                                                ImageUtil.saveBitmapFile(bitmap, fileName);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                ToastUtil.showToastShort(getString(R.string.image_save_fail_warning));
                                                // Returning on a failed save keeps share, forward
                                                // and collect from running against a file that was
                                                // not written.
                                                return;
                                            }
                                            switch (id) {
                                                case 0:
                                                    //分享给好友
                                                    shareQrCode(fileName);
                                                    break;
                                                case 1:
                                                    //转发给好友
                                                    uploadQrCode(fileName, "2", bitmap);
                                                    break;
                                                case 2:
                                                    //收藏
                                                    uploadQrCode(fileName, "1", bitmap);
                                                    break;
                                            }
                                        }
                                    }
                                });
                                buttonDialog.show();
                            }
                        });
                        qrCodeDialog.show();

                        // Fetches fresh profile data; the code-1 reply refills the dialog if it is
                        // still showing.
                        requestUserInfo();
                    }
                    break;

                case R.id.me_user_photo:
                    if (isLogin()) {
                        navigateTo(Me_UserInfo_V2.class);
                    } else {
                        toLoginActivity();
                    }
                    break;
                case R.id.me_user_name:
                    if (isLogin()) {
                        navigateTo(Me_UserInfo_V2.class);
                    } else {
                        toLoginActivity();
                    }
                    break;
                case R.id.me_jifeng_layout://我的积分
                    if (isLogin()) {
                        Utils.onEventClick(mContext, "w_wdjf");
                        Intent pointsIntent = new Intent(mContext, WebViewActivity.class);
                        // The title and from extras are read by WebViewActivity; from differs
                        // between entries (1 here, 2 for the points mall and referral pages).
                        pointsIntent.putExtra("url", ApiConfig.myPointsUrl);
                        pointsIntent.putExtra("title", "我的积分");
                        pointsIntent.putExtra("from", 1);
                        startActivity(pointsIntent);
                    } else {
                        toLoginActivity();
                    }
                    break;
                case R.id.me_zan_layout: //我的赞
                    if (isLogin()) {
                        Utils.onEventClick(mContext, "w_wdz");
                        navigateTo(MyPraiseListActivity.class);
                    } else {
                        toLoginActivity();
                    }
                    break;
                case R.id.me_tz_layout: //我的帖子
                    Utils.onEventClick(mContext, "w_wdtz");
                    if (isLogin()) {
                        Bundle ext = new Bundle();
                        ext.putString("UserInfo_ArchiveId", loginConfig.getArchiveId());
                        // The archive id comes from the field snapshot, which onResume and the
                        // code-1 reply keep current.
                        navigateTo(MyPostListActivity.class, ext);
                    } else {
                        toLoginActivity();
                    }
                    break;
                case R.id.me_fw_layout: //我的服务
                    Utils.onEventClick(mContext, "w_wdfw");
                    if (isLogin()) {
                        // The service id is read from the "sp_ad" preferences and defaults to an
                        // empty string when it was never stored.
                        SharedPreferences sp = mContext.getSharedPreferences("sp_ad",
                                Context.MODE_PRIVATE);
                        // This local config shadows the field and is loaded fresh from the store
                        // for this tap.
                        LoginConfig loginConfig = LoginConfigStore.load();
                        Intent intent = new Intent(mContext, ServiceDetailsActivity.class);
                        intent.putExtra("serviceId", sp.getString("serviceId", ""));
                        intent.putExtra("archiveId", loginConfig.getArchiveId());
                        startActivity(intent);
                    } else {
                        toLoginActivity();
                    }
                    break;
                case R.id.me_organization_layout: //我的组织
                    Utils.onEventClick(mContext, "w_wdzz");
                    if (isLogin()) {
                        navigateTo(MyOrganizationActivity.class);
                    } else {
                        toLoginActivity();
                    }
                    break;
                case R.id.me_shop_layout:
                    if (isLogin()) {
                        Bundle shopExtras = new Bundle();
                        // The archive id is appended as a query parameter to the shop page
                        // address.
                        shopExtras.putString("url", ApiConfig.addShopUrl + "?archiveId=" + loginConfig.getArchiveId());
                        shopExtras.putInt("from", 1);
                        navigateTo(WebViewActivity.class, shopExtras);
                    } else {
                        toLoginActivity();
                    }

                    break;
                case R.id.me_sc_layout: //我的收藏
                    Utils.onEventClick(mContext, "w_wdsc");
                    if (isLogin()) {
                        navigateTo(CollectActivity.class);
                    } else {
                        toLoginActivity();
                    }
                    break;
                case R.id.me_wtg_layout:  //我的推广
                    Utils.onEventClick(mContext, "w_wdtg");
                    if (isLogin()) {
                        Bundle promotionExtras = new Bundle();
                        promotionExtras.putString("url", ApiConfig.promotionUrl);
                        promotionExtras.putInt("from", 1);
                        navigateTo(WebViewActivity.class, promotionExtras);
                    } else {
                        toLoginActivity();
                    }
                    break;
                case R.id.me_jfsc_layout: //我的积分商城
                    Utils.onEventClick(mContext, "w_jfsc");
                    if (isLogin()) {
                        Bundle pointsMallExtras = new Bundle();
                        pointsMallExtras.putString("url", ApiConfig.pointsMallUrl);
                        pointsMallExtras.putInt("from", 2);
                        // This is the only web entry that passes isCollect, and it also uses from
                        // 2.
                        pointsMallExtras.putBoolean("isCollect", true);
                        navigateTo(WebViewActivity.class, pointsMallExtras);
                    } else {
                        toLoginActivity();
                    }
                    break;
                case R.id.qian_dao_layout: //网页签到
                    Utils.onEventClick(mContext, "w_qd");
                    // Sign-in opens without a login check, so logged-out users reach the page too.
                    Bundle checkinExtras = new Bundle();
                    checkinExtras.putString("url", ApiConfig.checkinUrl);
                    checkinExtras.putInt("from", 1);
                    navigateTo(WebViewActivity.class, checkinExtras);
                    break;

                case R.id.me_tjyl_layout:  //推荐有礼
                    Utils.onEventClick(mContext, "w_tjyl");
                    if (isLogin()) {
                        Bundle referralExtras = new Bundle();
                        // The first-level user label from UserLabelCache is appended directly to
                        // the referral address.
                        referralExtras.putString("url", ApiConfig.referralUrl + UserLabelCache.getUserLabel().getLevel1());
                        referralExtras.putInt("from", 2);
                        // The origin extras pass the sharer's archive id, nickname and avatar to
                        // the referral page.
                        referralExtras.putString("originId", loginConfig.getArchiveId());
                        referralExtras.putString("originName", loginConfig.getNickname());
                        referralExtras.putString("originImg", loginConfig.getUserLogoPath());
                        navigateTo(WebViewActivity.class, referralExtras);
                    } else {
                        toLoginActivity();
                    }
                    break;
                case R.id.me_qb:  //钱包
                    Utils.onEventClick(mContext, "w_qb");
                    if (isLogin()) {
                        Bundle extrasW = new Bundle();
                        extrasW.putString("url", ApiConfig.walletUrl);
                        extrasW.putInt("from", 1);
                        navigateTo(WebViewActivity.class, extrasW);
                    } else {
                        toLoginActivity();
                    }
                    break;
                case R.id.me_nfb:
                    Utils.onEventClick(mContext, "w_nfb");
                    if (isLogin()) {
                        Bundle publicAccountExtras = new Bundle();
                        publicAccountExtras.putString("url", ApiConfig.publicAccountUrl);
                        publicAccountExtras.putInt("from", 1);
                        navigateTo(WebViewActivity.class, publicAccountExtras);
                    } else {
                        toLoginActivity();
                    }
                    break;
                case R.id.me_nxd:
                    Utils.onEventClick(mContext, "w_nxd");
                    if (isLogin()) {
                        Bundle nxdExtras = new Bundle();
                        nxdExtras.putString("url", ApiConfig.nxdHomeUrl);
                        nxdExtras.putInt("from", 1);
                        navigateTo(WebViewActivity.class, nxdExtras);
                    } else {
                        toLoginActivity();
                    }
                    break;
                case R.id.me_bx:
                    Utils.onEventClick(mContext, "w_bx");
                    // Opens the app index page with no login check.
                    Bundle appIndexExtras = new Bundle();
                    appIndexExtras.putString("url", ApiConfig.appIndexUrl);
                    appIndexExtras.putInt("from", 1);
                    navigateTo(WebViewActivity.class, appIndexExtras);
                    break;
                case R.id.rl_me_perfect_info:
                    // The banner is shown only by checkPerfectInfo, so it opens the profile editor
                    // without a login check.
                    navigateTo(Me_UserInfo_V2.class);
                    break;
                case R.id.me_nxin_degree:
                    if (isLogin()) {
                        WebNavigator.openWebPage(ApiConfig.creditUrl, mContext);
                    } else {
                        toLoginActivity();
                    }
                    break;
                case R.id.me_info_rl:
                    if (isLogin()) {
                        navigateTo(Me_UserInfo_V2.class);
                    } else {
                        toLoginActivity();
                    }
                    break;
                case R.id.me_bank_card:
                    if (isLogin()) {
                        WebNavigator.openWebPage(ApiConfig.myBankUrl, mContext);
                    } else {
                        toLoginActivity();
                    }
                    break;
                case R.id.iv_user_level://努力升级
                    // The level page address comes from the parsed user info, so the tap does
                    // nothing until a code-1 reply has stored one.
                    if (loginConfig.getLoginUserInfo() == null) {
                        break;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("url", loginConfig.getLoginUserInfo().getLevelUrl());
                    bundle.putInt("from", 1);
                    navigateTo(WebViewActivity.class, bundle);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Sends request code 1 only when logged in; the reply is handled in networkCallBack.
     */
    private void requestUserInfo() {
        if (isLogin()) {
            httpPost(1, "", ResponseParser.buildRequest("002009", 4, null, null));
        }
    }

    /**
     * 收藏
     */
    private void collectLink(String netUrl) {
        // With no network a toast is shown and collectionModel is left as it was.
        if (NetworkManager.getInstance().isNetworkAvailable()) {
            collectionModel = new CollectionModel();
            // Collection type 4 goes both into the request and into the local model, so the stored
            // row matches what was sent.
            int collectType = 4;
            JsonObject domain = new JsonObject();
            JsonArray array = new JsonArray();
            JsonObject object = new JsonObject();
            // A random UUID with its hyphens removed gives a 32-character hex id shared by the
            // request and the local row.
            String collectID = UUID.randomUUID().toString().replace("-", "");
            object.addProperty("collectID", collectID);
            collectionModel.collectID = collectID;
            object.addProperty("collectType", collectType);
            collectionModel.collectType = collectType;
            // Each origin field is read from the store and written twice, once to the JSON and
            // once to the model, so the two stay in step.
            object.addProperty("originId", LoginConfigStore.load().getJID());
            collectionModel.originId = LoginConfigStore.load().getJID();
            object.addProperty("originName", LoginConfigStore.load().getNickname());
            collectionModel.originName = LoginConfigStore.load().getNickname();
            object.addProperty("originImg", LoginConfigStore.load().getUserLogoPath());
            collectionModel.originImg = LoginConfigStore.load().getUserLogoPath();
            object.addProperty("datetime", System.currentTimeMillis() + "");
            collectionModel.datetime = System.currentTimeMillis() + "";

            JsonObject data = new JsonObject();
            JsonObject msgData = new JsonObject();
            // The payload nests the link: data holds msgType 3 and an inner data object carrying
            // the url.
            data.addProperty("msgType", 3);
            msgData.addProperty("url", netUrl);
            data.add("data", msgData);

            object.add("data", data);
            // The model keeps the serialized data object, the same JSON that is sent.
            collectionModel.data = data.toString();
            array.add(object);

            // The request body takes the form {"collect": [item]}, one item per call.
            domain.add("collect", array);

            // Request code 6 routes the reply to the branch that inserts collectionModel locally.
            httpPost(6, null, ResponseParser.buildRequest("026001", 2, null, domain));
            MyLogUtil.i(ResponseParser.buildRequest("026001", 2, null, domain) + "");
        } else {
            ToastUtil.showToastShort(getResources().getString(R.string.net_error));
        }
    }


    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        // Replies are told apart by the request code given to httpPost; a nonzero response code in
        // cases 1 and 2 is ignored without any message.
        switch (message.requestCode) {
            case 1:
                if (message.response.code == 0) {
                    JsonObject domains = message.response.domains;
                    // The userInfo object is required in a successful reply; it is parsed into
                    // UserInfo and copied into the login config.
                    JsonObject oblect = domains.getAsJsonObject("userInfo").getAsJsonObject();
                    UserInfo loginmodel = UserInfoParser.create(mContext).parseUserInfo(oblect);
                    loginConfig = getLoginConfig();
                    loginConfig.setLoginUserInfo(loginmodel);
                    loginConfig.setUserName(loginmodel.getLoginName());
                    loginConfig.setNickname(loginmodel.getNickname());
                    loginConfig.setUserLogoPath(loginmodel.getheadIcon());
                    String label = null;
                    // labelBusiness is optional; when absent the label manager keeps its previous
                    // label.
                    if (domains.has("labelBusiness")) {
                        label = domains.get("labelBusiness").getAsString();
                        LabelBusinessManager.getInstance().setLabel(label);
                    }
                    // Saving must come before refreshUserView and checkPerfectInfo, because both
                    // reload the config from the store and would otherwise show the old values.
                    LoginConfigStore.save(loginConfig);
                    refreshUserView();
                    checkPerfectInfo();

                    // Refreshes the QR dialog opened from the click handler so it shows the data
                    // just saved.
                    if (qrCodeDialog != null && qrCodeDialog.isShowing()) {
                        qrCodeDialog.fillContent(false, "");
                    }
                }
                break;
            case 2:
                if (message.response.code == 0) {
                    // Praise and score come from the reply's attrs object and are read as
                    // integers.
                    JsonObject result = message.response.attrs;
                    /*设置赞*/
                    System_Config_Model praiseConfig = new System_Config_Model();
                    // The counts are cached under "praiseNumber" and "scoreNumber" so
                    // refreshUserView can show them before the next reply arrives.
                    praiseConfig.setSystem_Name("praiseNumber");
                    praiseConfig.setSystem_Value(result.get("praise").getAsInt() + "");
                    System_ConfigManager.getInstance().save_System_Config(praiseConfig);
                    /*设置积分*/
                    System_Config_Model scoreConfig = new System_Config_Model();
                    scoreConfig.setSystem_Name("scoreNumber");
                    scoreConfig.setSystem_Value(result.get("score").getAsInt() + "");
                    System_ConfigManager.getInstance().save_System_Config(scoreConfig);

                    // The labels are also set directly so the numbers appear without waiting for
                    // another refresh.
                    praiseNumber.setText(result.get("praise").getAsInt() + "");
                    scoreNumber.setText(result.get("score").getAsInt() + "");
                }
                break;
            case 6:
                if (message.response.code == 0) {
                    if (collectionModel != null) {
                        // Marked synced because the server has accepted it; clearing the field
                        // afterwards means a repeated reply cannot insert it twice.
                        collectionModel.isSync = 1;
                        CollectionDao.getInstance().insert(collectionModel);
                        ToastUtil.showToastShort("收藏成功");
                        collectionModel = null;
                    }

                } else {
                    // On failure the server's message is shown and collectionModel is kept.
                    ToastUtil.showToastShort(message.response.msg);
                }
                break;

        }

    }

    /**
     * 刷新用户界面
     */
    public void refreshUserView() {
        loginConfig = getLoginConfig();

        // The cover is picked in order: bitmap in memory, then a non-empty local cover file, then
        // the remote background image; the first one found wins.
        if (coverBitmap != null) {
            BitmapDrawable bitmapDrawable = new BitmapDrawable(coverBitmap);
            // Alpha 76 of 255 is about 30% opacity; mutate() keeps the change on this drawable's
            // own state.
            bitmapDrawable.mutate().setAlpha(76);
            coverImage.setImageDrawable(bitmapDrawable);
        } else {
            String coverImagePath = ImageUtil.getCoverImagePath();
            File file = new File(coverImagePath);
            if (file.exists() && file.length() > 0) {
                // Decoding into coverBitmap means later refreshes take the in-memory path and skip
                // the file.
                coverBitmap = BitmapFactory.decodeFile(coverImagePath);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(coverBitmap);
                bitmapDrawable.mutate().setAlpha(76);
                coverImage.setImageDrawable(bitmapDrawable);
            } else {
                UserInfo userInfo = loginConfig.getLoginUserInfo();
                // The remote cover is used only when user info exists and has a non-empty
                // background address.
                if (userInfo != null && !TextUtils.isEmpty(userInfo.getBackgroundImage())) {
                    GlideUtils.loadImageWithTarget(mContext, userInfo.getBackgroundImage(), new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            onCoverLoaded(resource, glideAnimation);
                        }

                        public void onCoverLoaded(Bitmap loadedImage, GlideAnimation<? super Bitmap> glideAnimation) {
                            // The loaded image becomes the in-memory cover, so later refreshes do
                            // not load it again.
                            coverBitmap = loadedImage;
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(coverBitmap);
                            bitmapDrawable.mutate().setAlpha(76);
                            coverImage.setImageDrawable(bitmapDrawable);
                        }
                    });
                }
            }
        }

        userName.setText(loginConfig.getNickname());

        // Without cached counts, for example before the first code-2 reply, both numbers show 0.
        if (System_ConfigManager.getInstance().getModel("scoreNumber") != null) {
            praiseNumber.setText(System_ConfigManager.getInstance().getModel("praiseNumber").getSystem_Value());
            scoreNumber.setText(System_ConfigManager.getInstance().getModel("scoreNumber").getSystem_Value());
        } else {
            praiseNumber.setText("0");
            scoreNumber.setText("0");
        }
        String logoPath = getLoginConfig().getUserLogoPath();
        // A null, empty or whitespace-only avatar path shows the bundled default icon.
        if (logoPath == null || logoPath.trim().equals("")) {
            userPhoto.setImageResource(R.drawable.me_default_icon);
        } else {
            // Loads the avatar as a 55dp circle, with the default icon as placeholder.
            GlideUtils.loadCircleImage(logoPath
                    , R.drawable.me_default_icon
                    , Utils.dip2px(mContext, 55)
                    , Utils.dip2px(mContext, 55)
                    , userPhoto);
        }

        // The level icon is loaded only once user info has been parsed from a code-1 reply.
        if (loginConfig.getLoginUserInfo() != null) {
            GlideUtils.loadImageNoPlaceholder(loginConfig.getLoginUserInfo().getLevelImage(), userLevelIcon);
        }

    }

    /**
     * 分享二维码
     *
     * @param fileName
     */
    private void shareQrCode(String fileName) {
        // Sharing is blocked until the profile is complete.
        if (CircleUtil.needCompleteInfo()) {
            CircleUtil.showCompleteInfoDialog(mContext, R.string.user_perfect_info_share_warning);
        } else {
            SharePublicAccountModel shareModel = new SharePublicAccountModel();
            shareModel.setShareType(2);
            // The image is the local snapshot path, passed with share type 2 to the circle picker.
            shareModel.setimgurl(fileName);
            Intent sharIntent = new Intent(mContext, SelectCircleActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("shareModel", shareModel);
            bundle.putInt("from", 2);
            sharIntent.putExtras(bundle);
            mContext.startActivity(sharIntent);
        }
    }

    /**
     * 上传二维码
     *
     * @param imagepath
     */
    private void uploadQrCode(final String imagepath, final String collect, final Bitmap bitmap) {
        // The progress text gets an "uncancel" suffix before it is passed with the token request.
        String loadDesc = getString(R.string.progress_image_upload) + "uncancel";
        VideoUploader.create(mContext).requestUploadToken(new VideoUploader.TokenCallback() {
            @Override
            public void getTokenStr(String str) {
                // An empty token stops the flow with no message.
                if (!TextUtils.isEmpty(str)) {
                    VideoUploader.create(mContext).uploadFileWithHandler(imagepath, str, null, new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            // Failed uploads, replies without a key and empty keys all end
                            // silently; only a JSONException is printed.
                            if (info.isOK()) {
                                if (response.has("key")) {
                                    String netUrl;
                                    try {
                                        netUrl = (String) response.get("key");
                                        if (!TextUtils.isEmpty(netUrl)) {
                                            if ("1".equals(collect)) {
                                                // The key is appended to a fixed image host to form
                                                // the address that is collected.
                                                collectLink("https://images.example/" + netUrl);
                                            } else {
                                                // The bitmap is also saved as a chat picture, so the
                                                // chat forward gets both the remote address and a
                                                // local file.
                                                String filePath = ChatUtil.saveChatPic(bitmap);
                                                Intent intent = new Intent(mContext, ShiftSendListActivity_V2.class);
                                                intent.putExtra("keyShifType", NxinChatMessageTypeEnum.img.toString());
                                                intent.putExtra("keyShiftContent", "https://images.example/" + netUrl);
                                                intent.putExtra("keyShiftFilePath", filePath);
                                                startActivity(intent);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }, loadDesc);
    }

    /**
     * Loads the config from the store on each call; callers store the result in the field to
     * refresh their snapshot.
     */
    public LoginConfig getLoginConfig() {
        return LoginConfigStore.load();
    }

    /**
     * Starts the target activity from the context without extras.
     */
    public void navigateTo(Class<?> To_Cl) {
        Intent intent = new Intent(mContext, To_Cl);
        mContext.startActivity(intent);
    }

    public void navigateTo(Class<?> To_Cl, Bundle extras) {
        Intent intent = new Intent(mContext, To_Cl);
        // All extras in the bundle are copied onto the intent before it is started.
        intent.putExtras(extras);
        mContext.startActivity(intent);
    }

    public void onEventMainThread(LoginMsgEvent event) {
        // Only type 0 with a logged-in user is handled; it shows the sign and info rows, and
        // logout is not handled here.
        switch (event.type) {
            case 0:
                if (isLogin()) {
                    updateLoginState();
                }
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(UserPerfectInfoMsgEvent event) {
        // Type 2 updates only the name, and only when the stored nickname is non-empty; type 10
        // rebuilds the whole header. Both then re-check completeness, and other types are ignored.
        if (event.type == 2) {
            String nickname = LoginConfigStore.load().getNickname();
            if (!TextUtils.isEmpty(nickname)) {
                userName.setText(nickname);
            }

            checkPerfectInfo();

        } else if (event.type == 10) {
            refreshUserView();
            checkPerfectInfo();
        }
    }


    public void onEventMainThread(MsgEvent event) {
        // Type 1 carries the new cover file path in mid; other types are ignored.
        switch (event.type) {
            case 1:
                String coverImagePath = event.mid;
                // An empty path, a missing file or a zero-length file leaves the current cover as
                // it is.
                if (!TextUtils.isEmpty(coverImagePath)) {
                    File file = new File(coverImagePath);
                    if (file.exists() && file.length() > 0) {
                        // Replacing coverBitmap makes later refreshUserView calls show this cover
                        // from memory.
                        coverBitmap = BitmapFactory.decodeFile(coverImagePath);
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(coverBitmap);
                        bitmapDrawable.mutate().setAlpha(76);
                        coverImage.setImageDrawable(bitmapDrawable);
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * 检查是否完善信息
     */
    private synchronized void checkPerfectInfo() {
        loginConfig = getLoginConfig();

        String userImagePath = loginConfig.getUserLogoPath();
        String userNickname = loginConfig.getNickname();
        String userCellphoneNum = loginConfig.getLoginUserInfo().getmobilePhone();
        String userAreaId = loginConfig.getLoginUserInfo().getAreaId();
        String userAreaName = loginConfig.getLoginUserInfo().getAreaName();
        // Any one of these fails the check: empty avatar, avatar not an http address (for example
        // a local path), empty or default nickname for the phone number, area id "0", or empty
        // area name.
        if (TextUtils.isEmpty(userImagePath) || (!TextUtils.isEmpty(userImagePath) && !RegexURLUtil.IsHttp(userImagePath))
                || TextUtils.isEmpty(userNickname) || RegexUtil.isDefaultNickName(userNickname, userCellphoneNum)
                || "0".equals(userAreaId) || TextUtils.isEmpty(userAreaName)) {
            perfectInfoLayout.setVisibility(View.VISIBLE);
            // The "perfect_info" flag stays false until a dialog button is tapped, so the dialog
            // can return on later checks until then.
            boolean isPerfectInfo = ShareUtilMain.getBoolean("perfect_info", false);
            if (!isPerfectInfo) {
                if (perfectInfoDialog == null) {
                    perfectInfoDialog = new PerfectInfoDialog(mContext);
                }
                // Not showing it again while visible prevents a second copy when several checks
                // run close together.
                if (!perfectInfoDialog.isShowing()) {
                    perfectInfoDialog.setConfirmClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirm and cancel both set the flag, so after either one only the
                            // banner is shown.
                            ShareUtilMain.setBoolean("perfect_info", true);
                            navigateTo(Me_UserInfo_V2.class);
                        }
                    }).setCancelClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShareUtilMain.setBoolean("perfect_info", true);
                        }
                    }).show();
                }

            }
        } else {
            // A complete profile hides the banner, and the dialog is not touched.
            perfectInfoLayout.setVisibility(View.GONE);
        }
    }


}
