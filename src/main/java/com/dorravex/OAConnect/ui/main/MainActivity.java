/*
 * Runs the app's main screen: a bottom bar of five tabs, each backed by a fragment that is created
 * on first selection and then only hidden or shown. At start-up and on new intents it sends a
 * batch of server requests (location, user info, ads, version, navigation, app status). All
 * replies arrive in onOtherMessage, which switches on the request code that was passed to
 * httpPost. EventBus handlers and a main-thread Handler rebuild fragments, refresh the unread
 * badges and start syncs. The activity also checks the clipboard on each resume for shared links,
 * and it installs a downloaded APK only when its signature matches the running app.
 */
package com.dorravex.OAConnect.ui.main;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.data.AppDataInit;
import com.dorravex.OAConnect.data.config.ApiConfig;
import com.dorravex.OAConnect.data.config.AppKeys;
import com.dorravex.OAConnect.data.config.IntentKeys;
import com.dorravex.OAConnect.data.config.UiConstants;
import com.dorravex.OAConnect.im.cache.EventIMManager;
import com.dorravex.OAConnect.manager.bll.AddFriendsManager;
import com.dorravex.OAConnect.manager.bll.AdvertisementManager;
import com.dorravex.OAConnect.manager.bll.LabelBusinessManager;
import com.dorravex.OAConnect.manager.bll.LoginManager;
import com.dorravex.OAConnect.manager.bll.MenuManager;
import com.dorravex.OAConnect.manager.bll.UserInfoParser;
import com.dorravex.OAConnect.manager.bll.circle.CircleTrendsCounter;
import com.dorravex.OAConnect.manager.bll.label.NetLabelCache;
import com.dorravex.OAConnect.manager.bll.label.UserLabelCache;
import com.dorravex.OAConnect.manager.bll.navigation.IntentRouter;
import com.dorravex.OAConnect.manager.bll.event.EventPoster;
import com.dorravex.OAConnect.manager.bll.theme.ThemeManager;
import com.dorravex.OAConnect.manager.cache.MessageQueue;
import com.dorravex.OAConnect.manager.dao.AddFriendsDao;
import com.dorravex.OAConnect.manager.dao.ChatMessageListDao;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.manager.cachedb.ContactsDao;
import com.dorravex.OAConnect.manager.c.notice.GroupNoticeDao;
import com.dorravex.OAConnect.manager.json.ContactParser;
import com.dorravex.OAConnect.manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.manager.permissions.PermissionRequests;
import com.dorravex.OAConnect.manager.threadpool.ThreadPools;
import com.dorravex.OAConnect.manager.threadpool.manager.PoolTask;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.model.System_Config_Model;
import com.dorravex.OAConnect.model.UserInfo;
import com.dorravex.OAConnect.model.Version_Model;
import com.dorravex.OAConnect.model.eventbus.domain.CircleFragmentCircleListMsgEvent;
import com.dorravex.OAConnect.model.eventbus.domain.LoginMsgEvent;
import com.dorravex.OAConnect.model.eventbus.domain.MainActivityEvent;
import com.dorravex.OAConnect.model.eventbus.domain.MsgEvent;
import com.dorravex.OAConnect.model.eventbus.domain.im.ChatMsgChangeEvent;
import com.dorravex.OAConnect.model.industry.UserLabelModel;
import com.dorravex.OAConnect.model.map.LocationInfo;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.thirdparty.location.LocationHelper;
import com.dorravex.OAConnect.ui.GlobalApplication;
import com.dorravex.OAConnect.ui.LoginActivity;
import com.dorravex.OAConnect.ui.SynchronizedActivity;
import com.dorravex.OAConnect.ui.fragment.BaseFragment;
import com.dorravex.OAConnect.ui.fragment.FragmentContact;
import com.dorravex.OAConnect.ui.fragment.FragmentHome;
import com.dorravex.OAConnect.ui.fragment.FragmentMe;
import com.dorravex.OAConnect.ui.fragment.FragmentMsg;
import com.dorravex.OAConnect.ui.fragment.FragmentQlw;
import com.dorravex.OAConnect.ui.fragment.FragmentServer;
import com.dorravex.OAConnect.ui.fragment.circle.CircleMainFragment;
import com.dorravex.OAConnect.ui.notify.NotificationHelper;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.DrawableUtil;
import com.dorravex.OAConnect.util.IndustryUtil;
import com.dorravex.OAConnect.util.JsonUtils;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.RegexURLUtil;
import com.dorravex.OAConnect.util.ShareUtilAd;
import com.dorravex.OAConnect.util.ShareUtilMain;
import com.dorravex.OAConnect.util.ShareUtilServiceAd;
import com.dorravex.OAConnect.util.ShareUtilUser;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.image.GlideUtils;
import com.dorravex.OAConnect.util.image.ImageUtil;
import com.dorravex.OAConnect.view.dialog.ServiceAdDialog;
import com.dorravex.OAConnect.view.dialog.UpdateDialog;
import com.dorravex.OAConnect.webbrowse.WebNavigator;
import com.dorravex.System.System_ConfigManager;
import com.dorravex.System.clipboard.ClipboardUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.umeng.socialize.UMShareAPI;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Implements FragmentMsg.ChatListCallback so the message fragment can ask for the unread badge to
 * be recounted through onChatListChanged. The selected tab id is kept in MenuManager rather than
 * here, so it outlives a rebuild of the fragments.
 */
public class MainActivity extends SynchronizedActivity implements FragmentMsg.ChatListCallback
{
    /**
     * Set to true in onCreate and in the empty-source branch of onNewIntent. onResume refreshes
     * the unread badges and cancels notifications only while it is true.
     */
    private boolean needsRefresh = false;
    private LinearLayout bottomBar;
    /**
     * Both lists are filled in bottom-bar order (message, circle, home, me, service), so index i
     * here is the position that highlightTab(i) highlights; selectTab maps rl1, rl2, rl3, rl4, rl5
     * to 0, 1, 2, 3, 4.
     */
    ArrayList<ImageView> tabIcons = new ArrayList<>();
    ArrayList<TextView> tabTitles = new ArrayList<>();
    private ImageView msgIcon, circleIcon, homeIcon, serviceIcon, meIcon;
    private TextView msgUnreadBadge, circleUnreadBadge, msgTitle;
    private TextView circleTitle, homeTitle, serviceTitle, meTitle;
    private RelativeLayout msgTab, circleTab, homeTab, serviceTab, meTab;
    private FragmentMsg msgFragment;
    private CircleMainFragment circleFragment;
    private BaseFragment homeFragment;
    private BaseFragment serviceFragment;
    private FragmentMe meFragment;
    /**
     * Time of the last click on the message or circle tab that counted as a first tap. A second
     * click within 800 ms of it is treated as a double tap.
     */
    private long msgTabClickTime = 0;
    private long circleTabClickTime = 0;
    /**
     * Label levels read from UserLabelCache. They are joined as strings ("" + level1 + level2) to
     * build the keys for the ad timestamp, the ad size and the service-ad records, and they keep
     * their previous values (0 at first) when no label is cached.
     */
    private int userLevel1, userLevel2;
    /**
     * Clipboard text read in the latest onResume. The chain dialog reads its sixth character and
     * then clears the field.
     */
    private String lastClipboardText;

    /**
     * The Handler is created while the activity's fields initialise, so it is bound to the main
     * thread's looper; messages sent from pool threads therefore run their badge and dialog work
     * on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            MyLogUtil.e("syncData-----------SyncDataThread---handler:" + msg.what);
            switch (msg.what)
            {
            case 2002:
                EventIMManager.onSyncData();
                break;
            // Sent by the verify-list pool task (onOtherMessage case 5) and by the Verifyuser
            // event. Only the fragment's address badge is refreshed, and nothing happens while the
            // message fragment has not been created yet.
            case 3801:
                if (msgFragment != null)
                {
                    msgFragment.updateAddressBadge();
                }
                break;
            case 11207:
                dismissProgressDialog();
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // The menu id is forced to the home tab before anything reads it, so on a start without a
        // "source" extra selectTab(getMenuId()) opens the home tab.
        MenuManager.getInstance().setMenuId(R.id.rl3);
        // Both double-tap timers start at launch time. For example, a tap on the message tab 500
        // ms after onCreate falls inside the 800 ms window and already counts as a double tap.
        msgTabClickTime = System.currentTimeMillis();
        circleTabClickTime = System.currentTimeMillis();
        Intent intent = getIntent();
        handleLogoutIntent(intent);

        ShareUtilUser.setBoolean("g2", false);
        ShareUtilMain.setInt("circleCurrentFragment", 0); // 重置fragment
        // Order matters here: initViews must run first, because refreshHomeTab writes to homeTitle
        // and homeIcon and selectTab relies on the tabIcons and tabTitles lists filled there.
        initViews();
        refreshHomeTab();
        registerDownloadReceiver();
        requestStartupData();
        needsRefresh = true;
        // Without a "source" extra the last menu id is selected. With one, the home tab is
        // selected and the intent is handed to IntentRouter twice, once as a source intent and
        // once as a chat intent.
        String source = intent.getStringExtra("source");
        if (TextUtils.isEmpty(source))
        {
            selectTab(MenuManager.getInstance().getMenuId());
        } else
        {
            handleSourceIntent(intent);
            IntentRouter.routeChatIntent(intent,
                                         mContext);
        }

        // 首次启动时执行一次
        Boolean isUpdate = ShareUtilUser.getBoolean(IntentKeys.defaultValue, false);
        // The flag is stored after moveColumnValue, so the move runs only on the first launch that
        // reaches this point.
        if (!isUpdate)
        {
            GroupNoticeDao.getInstance().moveColumnValue();
            ShareUtilUser.setBoolean(IntentKeys.defaultValue, true);
        }
    }

    @Override
    public boolean isOpenEventBus()
    {
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        MyLogUtil.i(initTag() + "---onNewIntent--intent:" + intent);
        if (intent != null)
        {
            handleLogoutIntent(intent);
            String source = intent.getStringExtra("source");
            MyLogUtil.i(initTag() + "---onNewIntent--source:" + source);
            // An empty source means a plain relaunch: the saved tab is reselected and the whole
            // start-up request batch is sent again.
            if (TextUtils.isEmpty(source))
            {
                selectTab(MenuManager.getInstance().getMenuId());
                needsRefresh = true;
                requestStartupData();
            } else if (StringUtil.notEmpty(source) && source.equals("launcher"))
            {
                // For a "launcher" source the home fragment is removed and its field nulled, so
                // selectTab(R.id.rl3) builds a new FragmentQlw or FragmentHome that matches the
                // current label.
                requestAppStatus();
                if (homeFragment != null)
                {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.remove(homeFragment);
                    transaction.commitAllowingStateLoss();
                    homeFragment = null;
                }
                selectTab(R.id.rl3);
            } else
            {
                MyLogUtil.i(initTag() + "---onNewIntent--intentTo--groupChatActivity");
                handleSourceIntent(intent);
                IntentRouter.routeChatIntent(intent, mContext);
            }
        }
        // super.onNewIntent is called only after the intent has been handled, and getIntent() is
        // not replaced here, so later reads of getIntent() still return the launch intent.
        super.onNewIntent(intent);
    }

    private void handleSourceIntent(Intent intent)
    {
        // Does nothing for an empty source. Otherwise it always switches to the home tab before
        // routing, and for "launcher" it first asks for the app status (request code 8).
        String source = intent.getStringExtra("source");
        if (!TextUtils.isEmpty(source))
        {
            if (source.equals("launcher"))
            {
                requestAppStatus();
            }
            selectTab(R.id.rl3);
            IntentRouter.routeSourceIntent(intent, mContext);
        }
    }

    private void handleLogoutIntent(Intent intent)
    {
        MyLogUtil.i(initTag() + "---logout");
        if (intent != null)
        {
            // The default of -1 marks an intent without a logout type. Type 2 opens LoginActivity
            // and passes on the info text, type 3 only shows that text as a long toast, and any
            // other value is ignored.
            int type = intent.getIntExtra("logout_type", -1);
            if (type != -1)
            {
                String info = intent.getStringExtra("logout_type_info");
                switch (type)
                {
                case 2: // 登录界面
                    Intent loginIntent = new Intent(mContext, LoginActivity.class);
                    loginIntent.putExtra("logout_type_info", info);
                    startActivity(loginIntent);
                    break;
                case 3: // 提示
                    ToastUtil.showToastLong(info);
                    break;
                default:
                    break;
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to UMShareAPI so that share flows started from the fragments get
        // their callbacks. Result code 100 then switches to the fifth (service or contacts) tab.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        if (resultCode == 100)
        {
            selectTab(R.id.rl5);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MyLogUtil.i(initTag() + "---onResume--" + needsRefresh + "---loginState:" + isLogin());
        // The badges are recounted from the DAO on every resume, so counts changed while the
        // activity was in the background show up without any event.
        if (needsRefresh)
        {
            refreshUnreadBadge();
            NotificationHelper.cancelAllNotifications(this);
            refreshCircleBadge();
        }

        // The clipboard is read on every resume. If the user cancels or opens the chain dialog,
        // the clipboard is cleared, which stops the same dialog from reappearing on the next
        // resume.
        lastClipboardText = ClipboardUtils.getTextFromClipboard(mContext);
        handleClipboardText(lastClipboardText);
    }

    private void initViews()
    {
        /* 底部导航 */
        msgTab = (RelativeLayout) findViewById(R.id.rl1);
        circleTab = (RelativeLayout) findViewById(R.id.rl2);
        homeTab = (RelativeLayout) findViewById(R.id.rl3);
        meTab = (RelativeLayout) findViewById(R.id.rl4);
        serviceTab = (RelativeLayout) findViewById(R.id.rl5);
        msgTab.setOnClickListener(tabClickListener);
        msgTab.setOnLongClickListener(tabLongClickListener);
        circleTab.setOnClickListener(tabClickListener);
        homeTab.setOnClickListener(tabClickListener);
        meTab.setOnClickListener(tabClickListener);
        serviceTab.setOnClickListener(tabClickListener);

        bottomBar = (LinearLayout) findViewById(R.id.ll_bottom_bar);

        msgIcon = (ImageView) findViewById(R.id.imageview1);
        circleIcon = (ImageView) findViewById(R.id.imageview2);
        homeIcon = (ImageView) findViewById(R.id.imageview3);
        meIcon = (ImageView) findViewById(R.id.imageview4);
        serviceIcon = (ImageView) findViewById(R.id.imageview5);

        // The lists are cleared before they are filled, so calling initViews again would not leave
        // duplicates that throw the indexes off.
        tabIcons.clear();
        tabIcons.add(msgIcon);
        tabIcons.add(circleIcon);
        tabIcons.add(homeIcon);
        tabIcons.add(meIcon);
        tabIcons.add(serviceIcon);

        // Each icon gets a selector of two recoloured bitmaps, one in the theme's normal colour
        // and one in its selected colour, and highlightTab picks between them through setSelected.
        // The home icon is not set here, because updateHomeTab loads it from the label's URLs.
        DrawableUtil.setSelectorBitmap(msgIcon, ImageUtil.changeBitmapColor(ThemeManager.getInstance().getNormalColor(), R.drawable.tab_msg1),
                ImageUtil.changeBitmapColor(ThemeManager.getInstance().getSelectedColor(), R.drawable.tab_msg2));
        DrawableUtil.setSelectorBitmap(circleIcon, ImageUtil.changeBitmapColor(ThemeManager.getInstance().getNormalColor(), R.drawable.tab_circle1),
                ImageUtil.changeBitmapColor(ThemeManager.getInstance().getSelectedColor(), R.drawable.tab_circle2));
        DrawableUtil.setSelectorBitmap(meIcon, ImageUtil.changeBitmapColor(ThemeManager.getInstance().getNormalColor(), R.drawable.tab_me1),
                ImageUtil.changeBitmapColor(ThemeManager.getInstance().getSelectedColor(), R.drawable.tab_me2));

        msgUnreadBadge = (TextView) findViewById(R.id.txtMsgUnreadCount);
        circleUnreadBadge = (TextView) findViewById(R.id.txtCircleTrendsUnreadCount);
        msgTitle = (TextView) findViewById(R.id.rl1_title);
        circleTitle = (TextView) findViewById(R.id.rl2_title);
        homeTitle = (TextView) findViewById(R.id.rl3_title);
        meTitle = (TextView) findViewById(R.id.rl4_title);
        serviceTitle = (TextView) findViewById(R.id.rl5_title);
        int tab4Drawable = R.drawable.tab_service1;
        int tab4DrawableSelect = R.drawable.tab_service2;
        // In the Qlw variant the circle and fifth tabs are renamed and the fifth tab gets the
        // contact icons; selectTab then puts a FragmentContact behind that tab instead of
        // FragmentServer.
        if (IndustryUtil.isQlwApp())
        {
            circleTitle.setText("企友圈");
            serviceTitle.setText("联系人");
            tab4Drawable = R.drawable.tab_contact1;
            tab4DrawableSelect = R.drawable.tab_contact2;
        }
        DrawableUtil.setSelectorBitmap(serviceIcon,
                ImageUtil.changeBitmapColor(ThemeManager.getInstance().getNormalColor(), tab4Drawable),
                ImageUtil.changeBitmapColor(ThemeManager.getInstance().getSelectedColor(), tab4DrawableSelect));
        // Titles are added in the same order as the icons, so highlightTab colours the title and
        // the icon at the same index.
        tabTitles.clear();
        tabTitles.add(msgTitle);
        tabTitles.add(circleTitle);
        tabTitles.add(homeTitle);
        tabTitles.add(meTitle);
        tabTitles.add(serviceTitle);
    }

    private void refreshHomeTab()
    {
        // The home tab's look depends on whether it is the tab currently selected, so the saved
        // menu id is passed in.
        int id = MenuManager.getInstance().getMenuId();
        updateHomeTab(id);
    }

    private void updateHomeTab(int resid)
    {
        // With a cached label, the title comes from the label's product name (or a fixed text in
        // the Qlw app), and the icon is downloaded from the selected or unselected URL and tinted.
        // Without one, only a fixed title and its colour are set, and the icon stays as it was.
        UserLabelModel labelModel = UserLabelCache.getUserLabel();
        if (labelModel != null)
        {
            if (IndustryUtil.isQlwApp())
            {
                homeTitle.setText("办公");
            } else
            {
                homeTitle.setText(labelModel.getProduct());
            }
            if (resid == R.id.rl3)
            {
                homeTitle.setTextColor(ContextCompat.getColor(mContext, R.color.theme));
                loadTabIcon(labelModel.getIconSelect(), homeIcon, ThemeManager.getInstance().getSelectedColor());
            } else
            {
                homeTitle.setTextColor(ContextCompat.getColor(mContext, R.color.font_tab));
                loadTabIcon(labelModel.getIconUnselect(), homeIcon, ThemeManager.getInstance().getNormalColor());
            }
        } else
        {
            homeTitle.setText("主页");
            if (resid == R.id.rl3)
            {
                homeTitle.setTextColor(ContextCompat.getColor(mContext, R.color.theme));
            } else
            {
                homeTitle.setTextColor(ContextCompat.getColor(mContext, R.color.font_tab));
            }
        }
    }

    private void loadTabIcon(String url, final ImageView imageView, final float[] matrix)
    {
        // The load is asynchronous: the tint is applied inside onResourceReady, and the icon is
        // set as the view's background rather than its image. A slower earlier load can therefore
        // still replace a newer one if the tab changes quickly.
        GlideUtils.loadImageWithTarget(mContext, url, new SimpleTarget<Bitmap>()
        {

            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation)
            {
                Bitmap bitmap = ImageUtil.changeBitmapColor(matrix, resource);
                imageView.setBackground(new BitmapDrawable(bitmap));
            }
        });
    }

    private void registerDownloadReceiver()
    {
        // The receiver is kept in a field so that onDestroy can unregister it. It listens for
        // DownloadManager completion broadcasts, which fire for every download and not just the
        // APK.
        downloadReceiver = new DownloadReceiver();
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(downloadReceiver, intentFilter);
    }

    /**
     * 初始化系统参数
     */
    private void initSystemConfig()
    {
        // AppDataInit and the default system config are set up before startSync. Any exception is
        // only printed, so a failure here does not stop requestStartupData from sending its
        // requests.
        try
        {
            AppDataInit.getInstance().initAll();

            System_ConfigManager.getInstance().setDefalutSystem();

            // 启动数据同步
            startSync();
        } catch (Exception ext)
        {
            ext.printStackTrace();
        }
    }

    private void reportLocation(String longitude, String latitude, String desc, String province, String city, String district)
    {
        // Only runs when logged in. The location fields, which may be empty strings when
        // permission or location fails, are sent together with device details under request code
        // 1. The case 1 reply logs the user in again and then requests the user info.
        if (isLogin())
        {
            JsonObject attrs = new JsonObject();
            attrs.addProperty("longitude", longitude);
            attrs.addProperty("latitude", latitude);
            attrs.addProperty("desc", desc);
            attrs.addProperty("province", province);
            attrs.addProperty("city", city);
            attrs.addProperty("district", district);
            attrs.addProperty("imei", DeviceUtil.getImei());
            attrs.addProperty("os", DeviceUtil.getSystemSDKVersion());
            attrs.addProperty("osRelease", DeviceUtil.getSystemRelease());
            attrs.addProperty("deviceModel", DeviceUtil.getMODEL());
            httpPost(1, null, ResponseParser.buildRequest("001001", 1, attrs, null));
        }
    }

    public void requestUserInfo()
    {
        // The reply is handled by case 3 of onOtherMessage, which updates and saves the stored
        // LoginConfig.
        httpPost(3, null, ResponseParser.buildRequest("002009", 4, null, null));
    }

    /**
     * 同步验证通知
     */
    private void requestVerifyList()
    {
        // Sends an empty attribute object. The reply is handled by case 5 of onOtherMessage.
        JsonObject attrsObj = new JsonObject();
        httpPost(5, "", ResponseParser.buildRequest("006005", 1, attrsObj, null));
    }

    private void requestServerInfo()
    {
        // Fetches the navigation configuration. Case 10 stores the returned domains in
        // NetLabelCache.
        httpPost(10, "", ResponseParser.buildRequest("003009", 1, null, null));
    }

    private void requestStartupData()
    {
        // initSystemConfig runs first, so System_ConfigManager has its defaults before the ad
        // timestamp is looked up below.
        initSystemConfig();
        if (UserLabelCache.getUserLabel() != null)
        {
            userLevel1 = UserLabelCache.getUserLabel().getLevel1();
            userLevel2 = UserLabelCache.getUserLabel().getLevel2();
        }
        JsonObject adObject = new JsonObject();
        // The ad request sends the timestamp stored under the level key, falling back to "0" when
        // none is stored. For example, with level1 5 and level2 2 the key is "52"; case 6 saves
        // the server's new "datetime" under that same key.
        System_Config_Model timer_model = System_ConfigManager.getInstance().getModel(userLevel1 + "" + userLevel2);
        String strTimer = "0";
        if (timer_model != null)
        {
            strTimer = timer_model.getSystem_Value();
        }
        adObject.addProperty("datetime", strTimer);
        adObject = IndustryUtil.addProperty(adObject);
        httpPost(6, null, ResponseParser.buildRequest("010002", 3, adObject, null));

        // The version check is sent only while UiConstants.flagEnabled is set. Cancelling an
        // optional update in showVersionDialog clears that flag, so later calls here skip the
        // check.
        if (UiConstants.flagEnabled)
        {
            JsonObject attrsObj = new JsonObject();
            attrsObj.addProperty("versionId", AppKeys.appVersionNumber);
            attrsObj.addProperty("phoneType", "1");
            httpPost(4, null, ResponseParser.buildRequest("007006", 1, attrsObj, null));
        }
        // 获取导航栏配置
        requestServerInfo();

        // Both outcomes end in a location report: when permission is granted, a real location fix
        // is sent, and when it is denied, empty fields are sent so the device details still reach
        // the server.
        PermissionRequests.requestLocationPhoneStorage(this, new PermissionCallback()
        {
            @Override
            public void onGranted()
            {
                requestLocationAndReport();
            }

            @Override
            public void onDenied(String permission)
            {
                reportLocation("", "", "", "", "", "");
            }
        });
    }

    private void requestAppStatus()
    {
        // IndustryUtil.addProperty returns the object that is then sent, so its result is assigned
        // back rather than the original being reused.
        JsonObject attrsObj = new JsonObject();
        attrsObj = IndustryUtil.addProperty(attrsObj);
        httpPost(8, "", ResponseParser.buildRequest("003010", 1, attrsObj, null));
    }

    private void requestAuthentication()
    {
        // Runs at most once per stored config: the "authentication" entry is saved before the
        // request is sent, so later calls skip the request even if this one got no reply.
        if (!System_ConfigManager.getInstance().examine("authentication"))
        {
            System_Config_Model systemConfigModel = new System_Config_Model();
            systemConfigModel.setSystem_Name("authentication");
            systemConfigModel.setSystem_Value("authentication");
            System_ConfigManager.getInstance().save_System_Config(systemConfigModel);

            JsonObject attrsObj = new JsonObject();
            attrsObj.addProperty("field", "authentication");
            httpPost(9, "", ResponseParser.buildRequest("001004", 1, attrsObj, null));
        }
    }

    @Override
    protected void onOtherMessage(ResponseEnvelope message)
    {
        // The request code is the first argument given to httpPost by the request method that
        // started the call. Every case checks response.code == 0 first, and any other code falls
        // through with no action.
        int code = message.requestCode;
        switch (code)
        {
        // Reply to reportLocation. LoginManager performs the login with the stored login type, and
        // then the user info is requested (code 3).
        case 1:
            if (message.response.code == 0)
            {
                LoginConfig logincofig = LoginConfigStore.load();
                LoginManager.create(mContext).login(message, logincofig.getLoginType());
                httpPost(3, null, ResponseParser.buildRequest("002009", 4, null, null));
            }
            break;
        case 3:
            if (message.response.code == 0)
            {
                // domains must contain "userInfo", and getAsJsonObject throws when it is missing.
                // The parsed user is written into the stored LoginConfig together with the
                // optional business label, the config is saved, and the "userInfo" flag is set
                // last.
                JsonObject domains = message.response.domains;
                JsonObject userInfoJson = domains.getAsJsonObject("userInfo").getAsJsonObject();
                UserInfo loginmodel = UserInfoParser.create(mContext).parseUserInfo(userInfoJson);

                LoginConfig logincofig = LoginConfigStore.load();
                logincofig.setLoginUserInfo(loginmodel);
                logincofig.setUserName(loginmodel.getLoginName());
                logincofig.setNickname(loginmodel.getNickname());
                logincofig.setUserLogoPath(loginmodel.getheadIcon());
                if (domains.has("labelBusiness"))
                {
                    LabelBusinessManager.getInstance().setLabel(domains.get("labelBusiness").getAsString());
                }

                LoginConfigStore.save(logincofig);
                ShareUtilUser.setBoolean("userInfo", true);
            }
            break;
        case 4:
            MyLogUtil.i(initTag() + "---007006---" + JsonUtils.object2Json(message.response));
            if (message.response.code == 0)
            {
                // The raw attributes are cached under "a4" until an update is started. appUrl,
                // newVersion, desc and force must all be present; force must parse as an int, or
                // parseInt throws.
                JsonObject attars = message.response.attrs;
                ShareUtilMain.setString("a4", attars.toString());
                String appurl = attars.get("appUrl").getAsString();
                String newVersion = attars.get("newVersion").getAsString();
                String desc = attars.get("desc").getAsString();
                String force = attars.get("force").getAsString();

                Version_Model model = new Version_Model();
                model.setversion_desc(desc);
                model.setApkUrl(appurl);
                model.setNewVersion(newVersion);
                model.setversion_force(Integer.parseInt(force));
                // The version id is set to the response code, which is 0 on this path, and
                // showVersionDialog only acts when the id is 0.
                model.setversion_id(message.response.code);

                // A version the user has already declined is stored under NEW_APK_VERSION. For
                // example, if "3.1" is stored and the server again offers "3.1", no dialog is
                // shown.
                String oldVersion = ShareUtilMain.getString("NEW_APK_VERSION", "");
                if (!oldVersion.equals(newVersion))
                {
                    showVersionDialog(model);
                }
            }
            break;
        case 5:// 好友授权申请列表
            if (message.response.code == 0)
            {
                boolean isNetDate = false;
                JsonObject domainObject = message.response.domains;
                JsonArray domainArray = domainObject.getAsJsonArray("verifyList");
                if (domainArray != null && domainArray.size() > 0)
                {
                    isNetDate = AddFriendsManager.getInstance().saveVerifiedFriends(domainArray, 1);
                }
                // saveVerifiedFriends runs only for a non-empty list. When it reports new data,
                // the unread count is read from the database on a pool thread and message 3801
                // takes the work back to uiHandler for the badge update.
                if (isNetDate)
                {
                    PoolTask taskObject = new PoolTask();
                    taskObject.setTaskName("MainActivity_addFriedsLocalCode");
                    taskObject.setOnRunListener(new PoolTask.OnRunListener()
                    {

                        @Override
                        public void onRun()
                        {
                            int number = AddFriendsDao.getInstance().countUnread();
                            uiHandler.obtainMessage(3801, number).sendToTarget();
                        }
                    });

                    ThreadPools.getTaskPool().submit(taskObject);
                }
            }
            break;
        case 6:// 广告位
            MyLogUtil.i(initTag() + "---010002---" + JsonUtils.object2Json(message.response));
            if (message.response.code == 0)
            {
                JsonObject attrs = message.response.attrs;
                if (attrs != null)
                {
                    // The keys are built from the level fields that requestStartupData had when it
                    // sent the request. For example, with levels 5 and 2 the width is stored as
                    // "52adwidth".
                    if (attrs.has("datetime"))
                    {
                        System_Config_Model model = new System_Config_Model();
                        model.setSystem_Name(userLevel1 + "" + userLevel2);
                        model.setSystem_Value(attrs.get("datetime").getAsString());
                        System_ConfigManager.getInstance().save_System_Config(model);
                    }
                    if (attrs.has("height"))
                    {
                        ShareUtilAd.setInt("" + userLevel1 + userLevel2 + "adheight", attrs.get("height").getAsInt());
                    }
                    if (attrs.has("width"))
                    {
                        ShareUtilAd.setInt("" + userLevel1 + userLevel2 + "adwidth", attrs.get("width").getAsInt());

                    }
                }
                JsonObject domain = message.response.domains;
                if (domain != null)
                {
                    AdvertisementManager.getInstance().syncAdvertisements(domain);
                }
            }
            break;
        case 9:
            if (message.response.code == 0)
            {
                JsonObject domains = message.response.domains;
                // The parsed authentication entries, one map per contact, are written into
                // ContactsDao.
                ContactParser jsonManager = new ContactParser();
                List<HashMap<String, String>> userAuthenticationList = jsonManager.parseAuthentications(domains);
                ContactsDao.getInstance().updateAuthentication(userAuthenticationList);
            }
            break;
        case 10:// 获取导航
            if (message.response.code == 0)
            {
                JsonObject domains = message.response.domains;
                NetLabelCache.saveNetLabelJson(domains);
            }
            break;
        // Reply to requestChainData. The chain dialog is built from its attributes only when attrs
        // is present.
        case 100:
            if (message.response.code == 0)
            {
                if (message.response.attrs != null)
                {
                    JsonObject attrs = message.response.attrs;
                    showChainDialog(attrs);
                }
            }
            break;
        }
    }

    private void showChainDialog(JsonObject attrs)
    {
        final String openUrl;
        // Each text defaults to an empty string when its key is missing, so the dialog can be
        // built from a partial response.
        String imgUrl = "", chain_text1 = "", chain_text2 = "", chain_text3 = "";

        if (attrs.has("imgUrl"))
        {
            imgUrl = attrs.get("imgUrl").getAsString();
        }
        if (attrs.has("text1"))
        {
            chain_text1 = attrs.get("text1").getAsString();
        }
        if (attrs.has("text2"))
        {
            chain_text2 = attrs.get("text2").getAsString();
        }
        if (attrs.has("text3"))
        {
            chain_text3 = attrs.get("text3").getAsString();
        }
        if (attrs.has("openUrl"))
        {
            openUrl = attrs.get("openUrl").getAsString();
        } else
        {
            openUrl = "";
        }

        final ChainInfoDialog chainDialog = new ChainInfoDialog(mContext, R.style.PhotoSelectDialog, imgUrl, chain_text1, chain_text2, chain_text3);
        chainDialog.setCancelable(false);
        chainDialog.setCanceledOnTouchOutside(false);
        // Cancel clears both the field and the system clipboard, so the next onResume does not
        // request the same link again.
        chainDialog.setLeftButtonText(mContext.getString(R.string.reg_quxiao), new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                lastClipboardText = "";
                ClipboardUtils.setTextToClipboard(mContext, initTag(), "");

                chainDialog.dismiss();
            }
        });
        chainDialog.setRightButtonText(mContext.getString(R.string.view_immediately), new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // 判断是否需要登录
                if (lastClipboardText == null || lastClipboardText.length() < 6)
                {
                    chainDialog.dismiss();
                    return;
                }
                // Reads the character right after the five-character prefix that
                // handleClipboardText checks. The field is cleared before branching, so if the
                // user is not logged in and is sent to the login screen, the dialog stays open,
                // and a second tap finds empty text and only closes it.
                String substring = lastClipboardText.substring(5, 6);
                lastClipboardText = "";
                if (substring.equals("Y"))
                {
                    if (isLogin())
                    {
                        chainDialog.dismiss();
                        WebNavigator.openWebPage(openUrl, mContext);
                        ClipboardUtils.setTextToClipboard(mContext, initTag(), "");
                    } else
                    {
                        toLoginActivity();
                    }
                } else
                {
                    chainDialog.dismiss();
                    WebNavigator.openWebPage(openUrl, mContext);
                    ClipboardUtils.setTextToClipboard(mContext, initTag(), "");
                }
            }
        });
        chainDialog.show();
    }

    /**
     * 版本更新显示
     */
    private void showVersionDialog(final Version_Model model)
    {
        // Requires a model with id 0 and a non-empty APK URL. force == 1 shows a dialog that
        // cannot be cancelled and closes the activity after starting the download; any other value
        // allows cancelling.
        if (model != null && model.getversion_id() == 0)
        {
            if (!TextUtils.isEmpty(model.getApkUrl()))
            {
                if (model.getversion_force() == 1)
                {
                    UpdateDialog dialog = new UpdateDialog(mContext, model.getversion_desc(), getString(R.string.text_upgrade_cancel));
                    dialog.setConfirmListener(new View.OnClickListener()
                    {//更新

                        @Override
                        public void onClick(View v)
                        {
                            Intent serviceIntent = new Intent(mContext, VersionUpdateService.class);
                            serviceIntent.putExtra("APK_URL", model.getApkUrl());
                            serviceIntent.putExtra("APK_VERSION", model.getNewVersion());
                            startService(serviceIntent);
                            // The cached version attributes are dropped once the download service
                            // has started, then the fragments are cleared and the activity
                            // finishes, leaving the user nothing to do but wait for the update.
                            ShareUtilMain.remove("a4");
                            // 清空Fragment
                            clearFragments();
                            finish();
                        }
                    }).show();
                    dialog.setForceUpdate(true).setCancelable(false);
                } else
                {
                    UpdateDialog dialog = new UpdateDialog(mContext, model.getversion_desc(), getString(R.string.text_upgrade_cancel));
                    dialog.setConfirmListener(new View.OnClickListener()
                    {//更新

                        @Override
                        public void onClick(View v)
                        {
                            Intent serviceIntent = new Intent(mContext, VersionUpdateService.class);
                            serviceIntent.putExtra("APK_URL", model.getApkUrl());
                            serviceIntent.putExtra("APK_VERSION", model.getNewVersion());
                            startService(serviceIntent);
                            ShareUtilMain.remove("a4");
                        }
                    }).setCancelListener(new View.OnClickListener()
                    {//取消更新

                        @Override
                        public void onClick(View v)
                        {
                            // Declining stores the offered version, so case 4 will not show it
                            // again, and clears flagEnabled, so requestStartupData skips the
                            // version request from now on.
                            UiConstants.flagEnabled = false;
                            ShareUtilMain.setString("NEW_APK_VERSION", model.getNewVersion());
                            DialogHelper.showConfirm(mContext, R.string.version_update_warm_prompt, R.string.version_update_button_name, new MaterialDialog.SingleButtonCallback()
                            {

                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                                {
                                    dialog.dismiss();
                                }
                            });
                        }
                    }).show();
                    dialog.setCancelable(false);
                }
            }

        }
    }

    /**
     * 选择tab
     */
    private void selectTab(int tabId)
    {
        // Steps run in this order: save the menu id, hide every existing fragment, restyle the
        // home tab, then add or show the chosen fragment in one transaction. Each fragment is
        // created and added once, and later only shown. commitAllowingStateLoss lets this run from
        // callbacks that come after the state is saved.
        MenuManager.getInstance().setMenuId(tabId);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        hideAllFragments(transaction);
        updateHomeTab(tabId);

        switch (tabId)
        {
        case R.id.rl1:
            highlightTab(0);
            if (msgFragment == null)
            {
                msgFragment = new FragmentMsg();
                transaction.add(R.id.content, msgFragment);
            } else
            {
                transaction.show(msgFragment);
            }
            break;
        case R.id.rl2:
            highlightTab(1);
            if (circleFragment == null)
            {
                circleFragment = new CircleMainFragment();
                transaction.add(R.id.content, circleFragment);
            } else
            {
                transaction.show(circleFragment);
            }
            break;
        case R.id.rl3:
            highlightTab(2);
            if (homeFragment == null)
            {
                try
                {
                    // Label level1 5 selects FragmentQlw. If no label is cached, getUserLabel()
                    // returns null and the call throws; the catch then falls back to FragmentHome,
                    // as it does for any other error.
                    if (UserLabelCache.getUserLabel().getLevel1() == 5)
                    {
                        homeFragment = new FragmentQlw();
                    } else
                    {
                        homeFragment = new FragmentHome();
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                    homeFragment = new FragmentHome();
                }

                transaction.add(R.id.content, homeFragment);
            } else
            {
                transaction.show(homeFragment);
            }
            break;
        case R.id.rl5:
            highlightTab(4);
            if (serviceFragment == null)
            {
                // The fifth tab holds contacts in the Qlw app and the service fragment otherwise,
                // matching the title and icon chosen in initViews.
                if (IndustryUtil.isQlwApp())
                {
                    serviceFragment = new FragmentContact();
                } else
                {
                    serviceFragment = new FragmentServer();
                }

                transaction.add(R.id.content, serviceFragment);
            } else
            {
                transaction.show(serviceFragment);
            }
            break;
        case R.id.rl4:
            highlightTab(3);
            if (meFragment == null)
            {
                meFragment = new FragmentMe();
                transaction.add(R.id.content, meFragment);
            } else
            {
                transaction.show(meFragment);
            }
            break;
        }

        // 提交事务
        transaction.commitAllowingStateLoss();
    }

    /**
     * 高亮显示切换项
     */
    public void highlightTab(int position)
    {
        // 底部图标
        for (int i = 0; i < tabIcons.size(); i++)
        {
            // Setting selected on every icon lets the selector drawables from initViews switch
            // between their two bitmaps. Text colours are set directly: the theme's selected
            // colour for the chosen index and black for the rest.
            tabIcons.get(i).setSelected((position == i));
        }
        // 底部文字
        int textColor;
        for (int i = 0; i < tabTitles.size(); i++)
        {
            if (position == i)
            {
                textColor = ThemeManager.getInstance().getSelectedTextColor();
            } else
            {
                textColor = ContextCompat.getColor(mContext, R.color.black);
            }

            tabTitles.get(i).setTextColor(textColor);
        }
    }

    public LinearLayout getBottomBar()
    {
        // Exposed so fragments can reach the bottom bar; this class itself only stores it.
        return bottomBar;
    }

    private final View.OnClickListener tabClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // Clicks are ignored while the tab's view reports itself as selected. Every exception
            // from switching tabs is caught and printed.
            if (!v.isSelected())
            {
                try
                {
                    selectTab(v.getId());
                    long secondTime = System.currentTimeMillis();

                    // Double-tap rule: a click more than 800 ms after the recorded time only
                    // records it; a closer one posts the event and leaves the time unchanged. For
                    // example, clicks at 5000, 5500 and 5900 ms record 5000, post the event, and
                    // then record 5900.
                    if (v.getId() == msgTab.getId())
                    {
                        if (secondTime - msgTabClickTime > 800)
                        {
                            msgTabClickTime = secondTime;
                        } else
                        {
                            EventPoster.postUnreadChatMessageEvent();
                            MyLogUtil.i(initTag() + "  double click msg tab");
                        }
                    } else if (v.getId() == circleTab.getId())
                    {
                        if (secondTime - circleTabClickTime > 800)
                        {
                            circleTabClickTime = secondTime;
                        } else
                        {
                            MyLogUtil.i(initTag() + "  double click circle tab");
                            EventBus.getDefault().post(new CircleFragmentCircleListMsgEvent("", "", new Date(), 7));
                        }
                    }
                } catch (Exception ext)
                {
                    ext.printStackTrace();
                }
            }
        }
    };

    private final View.OnLongClickListener tabLongClickListener = new View.OnLongClickListener()
    {

        @Override
        public boolean onLongClick(View v)
        {
            // Returns false, so the long press is not consumed and the framework still delivers a
            // normal click to the message tab when the finger lifts.
            if (v.getId() == msgTab.getId())
            {
                EventPoster.postChatMessageTopEvent();
            }
            return false;
        }
    };

    private void hideAllFragments(FragmentTransaction transaction)
    {
        // Only fragments that already exist are hidden, because the fields stay null until a tab
        // is first chosen or after they are reset.
        if (msgFragment != null)
        {
            transaction.hide(msgFragment);
        }
        if (circleFragment != null)
        {
            transaction.hide(circleFragment);
        }
        if (homeFragment != null)
        {
            transaction.hide(homeFragment);
        }
        if (serviceFragment != null)
        {
            transaction.hide(serviceFragment);
        }
        if (meFragment != null)
        {
            transaction.hide(meFragment);
        }
    }

    private void dismissProgressDialog()
    {
        // Called from onDestroy and for handler message 11207, so it must cope with a dialog that
        // is null or already closed.
        if (mProgressDialog != null && mProgressDialog.isShowing())
        {
            mProgressDialog.dismiss();
        }
    }

    private void installDownloadedApk(long downloadApkId)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(GlobalApplication.globalContext);
        // Only the download whose id was saved under "yu_download_apk" is handled; completion
        // broadcasts for other downloads do nothing. The stored default of -1 is the same value
        // the receiver uses for a broadcast without an id.
        long downloadId = sp.getLong("yu_download_apk", -1);
        String apkVersion = sp.getString("yu_new_version", "");
        if (String.valueOf(downloadApkId).equals(String.valueOf(downloadId)))
        {
            // The file name is built from the stored version. For example, version "2.4.0" gives
            // "yu-2.4.0.apk" in AppKeys.downloadDir.
            File file = new File(AppKeys.downloadDir, "yu" + "-" + apkVersion + ".apk");

            // Installs only a non-empty file that passes the signature check. A missing, empty or
            // mismatched file produces the download-failed toast.
            if (file.exists() && file.length() > 0 && isSignedLikeThisApp(file))
            {
                DeviceUtil.installApk(file);
            } else
            {
                ToastUtil.showToastLong(GlobalApplication.globalContext.getString(R.string.download_fail_warning));
            }
        }
    }

    private boolean isSignedLikeThisApp(File apkFile)
    {
        try
        {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // An archive that cannot be parsed, or that carries no signatures, is rejected before
            // comparing; so is the case where the installed package reports none.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0 || installed.signatures == null)
            {
                return false;
            }
            // Both conditions must hold: the archive's package name equals this app's, and its
            // signature array equals the installed one element by element, in the same order.
            return getPackageName().equals(archive.packageName) && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    public void handleClipboardText(String clipData)
    {
        if (!TextUtils.isEmpty(clipData))
        {
            // Only text that starts with the fixed prefix and has at least six characters triggers
            // a request; any other clipboard content is ignored.
            if (clipData.startsWith("#智农链#") && clipData.length() >= 6)
            {
                requestChainData(clipData);
            }
        }
    }

    /**
     * 请求剪贴板链接相关数据
     */
    private void requestChainData(String clipData)
    {

        // The URL runs from just after the first "【" up to, but not including, the last character.
        // For example, with "【" at index 10 in a 40-character text, characters 11 to 38 are taken.
        // Without "【", indexOf returns -1 and the slice starts at index 0.
        final int startIndex = clipData.indexOf("【");
        String url = clipData.substring(startIndex + 1, clipData.length() - 1);
        MyLogUtil.i(initTag() + "---requestClipboardData:" + url);

        // Only URLs accepted by RegexURLUtil.isCompanyURl are requested. The reply comes back as
        // request code 100, which opens the chain dialog.
        if (RegexURLUtil.isCompanyURl(url))
        {
            JsonObject attrs = new JsonObject();

            httpPost(url, 100, null, ResponseParser.buildRequest("", 1, attrs, null));
        }

    }

    public void refreshUnreadBadge()
    {
        // The badge is hidden when logged out. Otherwise it shows the DAO's unread total, padded
        // with spaces: 1 to 99 appear as the number and 100 or more as " 99+ ". For example, 7
        // shows " 7 " and 150 shows " 99+ ".
        if (!isLogin())
        {
            msgUnreadBadge.setVisibility(View.GONE);
        } else
        {
            int msgUnreadCount = ChatMessageListDao.getInstance().getUnreadTotal();
            MyLogUtil.i(initTag() + "---msgUnreadCount:" + msgUnreadCount);
            if (msgUnreadCount > 0)
            {
                msgUnreadBadge.setVisibility(View.VISIBLE);
                if (msgUnreadCount < 100)
                {
                    msgUnreadBadge.setText(" " + msgUnreadCount + " ");
                } else
                {
                    msgUnreadBadge.setText(" 99+ ");
                }
            } else
            {
                msgUnreadBadge.setVisibility(View.GONE);
            }
        }
    }

    /**
     * An inner class, so it can call installDownloadedApk on the activity. It checks the action
     * again even though the filter only admits download-complete broadcasts.
     */
    private class DownloadReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action))
            {
                long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                installDownloadedApk(downloadApkId);
            }
        }
    }

    private DownloadReceiver downloadReceiver;

    public void onEventMainThread(MsgEvent event)
    {
        // Only a type 1 event whose mid is "lable" restyles the home tab; every other MsgEvent is
        // ignored here.
        if (event.type == 1 && "lable".equals(event.mid))
        {
            refreshHomeTab();
        }
    }

    public void onEventMainThread(LoginMsgEvent event)
    {
        // Types 999 and 1000 rebuild every tab, because the content depends on the login and the
        // label. The circle pager's current page is saved first, so the circle fragment can return
        // to it after being recreated.
        if (event.type == 999 || event.type == 1000)
        {
            int menuId = MenuManager.getInstance().getMenuId();

            if (menuId == R.id.rl2)
            {
                if (circleFragment != null)
                {
                    ShareUtilMain.setInt("circleCurrentFragment", circleFragment.getViewPager().getCurrentItem());
                }
            } else
            {
                ShareUtilMain.setInt("circleCurrentFragment", 0);
            }

            // The fields are nulled after clearFragments, so the selectTab call below creates
            // fresh fragments for whatever tab the user was on instead of showing stale ones.
            clearFragments();
            msgFragment = null;
            circleFragment = null;
            homeFragment = null;
            serviceFragment = null;
            meFragment = null;

            String coverImagePath = ImageUtil.getCoverImagePath();
            File file = new File(coverImagePath);
            // The cached cover image is deleted only when it exists and is non-empty, so a changed
            // login does not show the previous one.
            if (file.exists() && file.length() > 0)
            {
                file.delete();
            }
            selectTab(menuId);
        }

        // After the rebuild, 1000 only refreshes the home tab, while 999 also reports location,
        // requests authentication once and loads area data. 997 skips the rebuild and just
        // finishes.
        if (event.type == 1000)
        {
            refreshHomeTab();
        } else if (event.type == 999)
        {
            MyLogUtil.i(initTag() + "---main-----login---EventBus");
            PermissionRequests.requestLocationPhoneStorage(this, new PermissionCallback()
            {
                @Override
                public void onGranted()
                {
                    requestLocationAndReport();
                }

                @Override
                public void onDenied(String permission)
                {
                    reportLocation("", "", "", "", "", "");
                }
            });
            requestAuthentication();
            AppDataInit.getInstance().initAreaData();
        } else if (event.type == 997)
        {
            finish();
        }
    }

    public void onEventMainThread(MainActivityEvent event)
    {
        // Each event type has its own branch: it starts a sync, refreshes the address badge
        // through the handler, refreshes the circle badge, finishes the activity, restyles the
        // home tab, rebuilds the server-dependent tabs, shows a service ad, or sends the log
        // upload.
        if (event.getEventType().getValue() == MainActivityEvent.MainActivityEventType.SyncDataEvent.getValue())
        {
            startSync();
        } else if (event.getEventType().getValue() == MainActivityEvent.MainActivityEventType.Verifyuser.getValue())
        {
            uiHandler.obtainMessage(3801).sendToTarget();
        } else if (event.getEventType().getValue() == MainActivityEvent.MainActivityEventType.CircleTrendNumber.getValue())
        {
            refreshCircleBadge();
        } else if (event.getEventType().getValue() == MainActivityEvent.MainActivityEventType.FinishMain.getValue())
        {
            finish();
        } else if (event.getEventType().getValue() == MainActivityEvent.MainActivityEventType.RefaceMainHomeIcon.getValue())
        {
            refreshHomeTab();
        } else if (event.getEventType().getValue() == MainActivityEvent.MainActivityEventType.ServerIsNullFragment.getValue())
        {
            // Only the circle, home and service fragments are removed and nulled; the message and
            // me fragments remain. Reselecting home then rebuilds it at once, and the other two
            // are rebuilt on their next click.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (circleFragment != null)
            {
                transaction.remove(circleFragment);
            }
            if (homeFragment != null)
            {
                transaction.remove(homeFragment);
            }
            if (serviceFragment != null)
            {
                transaction.remove(serviceFragment);
            }
            transaction.commitAllowingStateLoss();

            circleFragment = null;
            homeFragment = null;
            serviceFragment = null;

            selectTab(R.id.rl3);
        } else if (event.getEventType().getValue() == MainActivityEvent.MainActivityEventType.ShowServiceDialog.getValue())
        {
            // The ad id defaults to -1. The content must be JSON with a "data" object, or parsing
            // throws; the id is read only when "data" has an "id" key.
            int showId = -1;
            if (UserLabelCache.getUserLabel() != null)
            {
                userLevel1 = UserLabelCache.getUserLabel().getLevel1();
                userLevel2 = UserLabelCache.getUserLabel().getLevel2();
            }
            String data = event.content;
            if (!TextUtils.isEmpty(data))
            {
                JsonParser parser = new JsonParser();
                JsonObject object = parser.parse(data).getAsJsonObject().get("data").getAsJsonObject();
                if (object.has("id"))
                {
                    showId = object.get("id").getAsInt();
                }
            }

            // Each ad is remembered under a level-plus-id key. For example, with levels 5 and 2
            // and id 17 the key is "5217", and the dialog is shown only when the stored value
            // differs from 17 and the content is not empty.
            int id = ShareUtilServiceAd.getInt("" + userLevel1 + userLevel2 + showId, 0);
            if (id != showId)
            {
                if (!TextUtils.isEmpty(data))
                {
                    ServiceAdDialog serviceDialog = new ServiceAdDialog(mContext, data, "" + userLevel1 + userLevel2);
                    serviceDialog.show();
                }
            }
        } else if (event.getEventType().getValue() == MainActivityEvent.MainActivityEventType.SendCarAddLog.getValue())
        {
            reportCarAddLog();
        }
    }

    private void requestLocationAndReport()
    {
        // Without a network, no location is requested and nothing is reported. With one, both
        // outcomes report: an error sends empty fields, and a fix sends its coordinates and
        // address parts.
        if (NetworkManager.getInstance().isNetworkAvailable()) // 无网络连接，不启动定位
        {
            LocationHelper.newInstance().setLocationListener(new LocationHelper.LocationListener()
            {
                @Override
                public void onError(int errorCode, String errorMsg)
                {
                    reportLocation("", "", "", "", "", "");
                }

                @Override
                public void onLocation(LocationInfo info)
                {
                    String longitude = info.getLongitude();
                    String latitude = info.getLatitude();
                    String desc = info.getDesc();
                    String province = info.getProvince();
                    String city = info.getCity();
                    String district = info.getDistrict();
                    reportLocation(longitude, latitude, desc, province, city, district);
                }
            });
        }
    }

    private void refreshCircleBadge()
    {
        // Uses the same display rule as the message badge: a count from 1 to 99 is shown padded
        // with spaces, 100 or more shows " 99+ ", and 0 or less hides the badge.
        long msgUnreadCount = CircleTrendsCounter.getInstance().getTrendsNumber();
        if (msgUnreadCount > 0)
        {
            circleUnreadBadge.setVisibility(View.VISIBLE);
            circleUnreadBadge.setText(msgUnreadCount + "");
            if (msgUnreadCount < 100)
            {
                circleUnreadBadge.setText(" " + msgUnreadCount + " ");
            } else
            {
                circleUnreadBadge.setText(" 99+ ");
            }
        } else
        {
            circleUnreadBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Writes nothing into outState and does not call super, so the activity saves no fragment
     * state of its own.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Only ACTION_DOWN is checked. A press outside the focused EditText hides the keyboard,
        // and the event is always passed on, so the touched view still gets it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, ev))
            {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed()
    {
        // While a visible EditText has focus, back only closes the keyboard. Otherwise the task
        // moves to the background and the activity is not destroyed; super.onBackPressed is used
        // only if that throws.
        View v = getCurrentFocus();
        if (isEditTextVisible(v))
        {
            hideKeyboard(v.getWindowToken());
        } else
        {
            try
            {
                moveTaskToBack(true);
            } catch (Exception e)
            {
                e.printStackTrace();
                super.onBackPressed();
            }
        }
    }

    /**
     * 当前焦点View是否为可见的EditText
     */
    private boolean isEditTextVisible(View v)
    {
        // Returns true only for a focused view that is an EditText and is VISIBLE. The computed
        // window position does not affect the result.
        if (v != null && v instanceof EditText)
        {
            int[] leftTop =
                    { 0, 0 };
            v.getLocationInWindow(leftTop);
            if (v.getVisibility() == View.VISIBLE)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * 点击位置是否在EditText之外
     */
    private boolean isTouchOutsideEditText(View v, MotionEvent event)
    {
        // Uses the view's position in the window and its size as a box. A touch exactly on an edge
        // counts as outside, because the comparisons are strict, and views other than EditText
        // always return false.
        if (v != null && v instanceof EditText)
        {
            int[] leftTop =
                    { 0, 0 };
            // 获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom)
            {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else
            {
                return true;
            }
        }
        return false;
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard(IBinder token)
    {
        // A null token, which comes from a view that is not attached, makes this do nothing.
        if (token != null)
        {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean flag = false;
        // With fragments on the back stack, back pops one and the key is consumed. Otherwise the
        // key goes to the default handling, which leads to onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK && getSupportFragmentManager().getBackStackEntryCount() > 0)
        {
            goBack();
            flag = true;
        } else
        {
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }

    public void goBack()
    {
        // popBackStack is asynchronous: the pop happens when the fragment manager next runs its
        // pending operations.
        getSupportFragmentManager().popBackStack();
    }

    /**
     * 上报日志，定位成功时附带经纬度
     */
    private void reportCarAddLog()
    {
        // Each location callback takes one entry from MessageQueue as the log content. On an error
        // the entry is still sent, just without coordinates, so no queued log is left behind.
        LocationHelper.newInstance().setLocationListener(new LocationHelper.LocationListener()
        {
            @Override
            public void onError(int errorCode, String errorMsg)
            {
                JsonObject attrsObj = new JsonObject();
                attrsObj.addProperty("content", MessageQueue.getInstance().dequeue());
                httpPost(ApiConfig.orderLogUrl, REQUEST_CAR_LOCATION, "", attrsObj);
            }

            @Override
            public void onLocation(LocationInfo info)
            {
                JsonObject attrsObj = new JsonObject();
                attrsObj.addProperty("content", MessageQueue.getInstance().dequeue());
                attrsObj.addProperty("lng", info.getLongitude());
                attrsObj.addProperty("lat", info.getLatitude());

                httpPost(ApiConfig.orderLogUrl, REQUEST_CAR_LOCATION, "", attrsObj);
            }
        });
    }

    @Override
    public void onDestroy()
    {
        dismissProgressDialog();
        // The receiver was registered in onCreate and must be unregistered before the activity
        // goes away; the share API is released as well.
        if (downloadReceiver != null) unregisterReceiver(downloadReceiver);
        UMShareAPI.get(this).release();
        super.onDestroy();
    }

    public void onEventMainThread(ChatMsgChangeEvent event)
    {
        if (event != null)
        {
            MyLogUtil.i(initTag() + "---onEventMainThread---ChatMsgChangeEvent--event.type:" + event.type);
            // Only these chat event types can change the unread total, so only they trigger a
            // recount of the badge.
            if (event.type == 22 //
                    || event.type == 20 //
                    || event.type == 23 //
                    || event.type == 24 //
                    || event.type == 26 //
                    || event.type == 27 //
            )
            {
                refreshUnreadBadge();
            }
        }
    }

    @Override
    public void onChatListChanged()
    {
        // Called by FragmentMsg through ChatListCallback whenever its list changes, so the bottom
        // badge matches the list.
        MyLogUtil.i(initTag() + "---onMsgListUpdate---");
        refreshUnreadBadge();
    }
}
