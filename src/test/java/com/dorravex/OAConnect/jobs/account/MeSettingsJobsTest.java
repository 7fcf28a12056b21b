/*
 * Exercises the Me tab's entries and the settings screens under Robolectric. meTab and settings
 * reach the screens from a fresh app start, and Steps.open and Steps.row pick rows by title.
 * Results are checked in three places: the activities started (follow, nextScreen, intent), the
 * URL a WebView loaded (loadedUrl), and stored values. Stored values are read locally through
 * System_ConfigManager and LoginConfigStore, or on the server through StandIns.user and
 * StandIns.api. nextScreen and intent both consume the application's queue of started activities
 * and discard what they skip, so the order in which they are called matters. Settings that change
 * only after a server reply are awaited with idleUntil.
 */
package com.dorravex.OAConnect.jobs.account;

import static com.dorravex.OAConnect.jobs.account.Steps.idle;
import static com.dorravex.OAConnect.jobs.account.Steps.open;
import static com.dorravex.OAConnect.jobs.account.Steps.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.data.config.AppKeys;
import com.dorravex.OAConnect.manager.bll.LoginManager;
import com.dorravex.OAConnect.manager.dao.ChatMessageListDao;
import com.dorravex.OAConnect.manager.dao.LogOutConfigStore;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.model.chat.ChatMessageList;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.ui.WebViewActivity;
import com.dorravex.OAConnect.ui.collect.CollectActivity;
import com.dorravex.OAConnect.ui.circle.MyPostListActivity;
import com.dorravex.OAConnect.ui.contacts.ContactInfoActivity;
import com.dorravex.OAConnect.ui.main.MainActivity;
import com.dorravex.OAConnect.ui.me.MyPraiseListActivity;
import com.dorravex.OAConnect.ui.organize.MyOrganizationActivity;
import com.dorravex.OAConnect.ui.server.ServiceDetailsActivity;
import com.dorravex.System.System_ConfigManager;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Me tab entries (S44-S47) and Me > settings (S48-S62). */
@RunWith(RobolectricTestRunner.class)
public class MeSettingsJobsTest {

    /** The program's start, then the Me tab. */
    static Activity meTab() {
        Activity main = StandIns.startApp();
        // rl4 is the bottom-bar entry for the Me tab. idle runs the posted work that the tab
        // switch queues.
        main.findViewById(R.id.rl4).performClick();
        idle();
        return main;
    }

    /** Me > the settings button. */
    static Activity settings() {
        // The button with id btn_qrcode is the one that opens settings. follow returns the
        // activity it started.
        meTab().findViewById(R.id.btn_qrcode).performClick();
        return StandIns.follow();
    }

    static String loadedUrl(Activity web) {
        // idle lets pending loads run before the URL is read. The result is null when the screen
        // has no WebView.
        idle();
        WebView view = firstWebView(web.getWindow().getDecorView());
        return view == null ? null : shadowOf(view).getLastLoadedUrl();
    }

    /**
     * Searches depth first, in child order, and returns the first WebView met, or null when the
     * subtree has none.
     */
    static WebView firstWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = firstWebView(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    static String config(String name) {
        // Returns null when no model is stored under name; otherwise returns its System_Value. The
        // model is looked up twice.
        return System_ConfigManager.getInstance().getModel(name) == null ? null
                : System_ConfigManager.getInstance().getModel(name).getSystem_Value();
    }

    /** The next screen the app started by class (implicit intents of the start are skipped). */
    static Intent nextScreen() {
        idle();
        Intent next;
        do {
            // Skips started intents without a component, which are implicit ones such as
            // ACTION_VIEW. Returns the first explicit intent, or null once the queue is empty.
            // Skipped intents are gone afterwards.
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    /** The intent with action the app handed to the system (to another app). */
    static Intent intent(String action) {
        idle();
        // Takes intents off the queue until one has the wanted action, so intents started earlier
        // are discarded. If none matches, the test fails with AssertionError.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (action.equals(i.getAction())) {
                return i;
            }
        }
        throw new AssertionError("no " + action);
    }

    @Test
    public void S44_bankCardOpensMyBankPage() {
        StandIns.login("13800000001", "123456");
        meTab().findViewById(R.id.me_bank_card).performClick();
        Activity web = StandIns.follow();
        assertTrue(web instanceof WebViewActivity);
        // Only the end of the URL is checked, which leaves the host free.
        assertTrue(loadedUrl(web).endsWith("/myBank.html"));
    }

    @Test
    public void S45_levelBadgeOpensLevelPage() {
        StandIns.login("13800000001", "123456");
        Activity main = meTab();
        // The level URL arrives with the user info after the Me tab loads, so this waits up to
        // 30000 ms before tapping the badge.
        StandIns.idleUntil(() -> !android.text.TextUtils.isEmpty(LoginConfigStore.load().getLoginUserInfo().getLevelUrl()), 30000);
        main.findViewById(R.id.iv_user_level).performClick();
        assertEquals("http://jf.platform.example/personalPoints/level", loadedUrl(StandIns.follow()));
    }

    @Test
    public void S46_shopOpensMyShopPage() {
        StandIns.login("13800000001", "123456");
        meTab().findViewById(R.id.me_shop_layout).performClick();
        assertTrue(loadedUrl(StandIns.follow()).endsWith("/mob/shop/addshop?archiveId=10001"));
    }

    @Test
    public void S47_meEntriesOpenTheirScreens() throws Exception {
        StandIns.login("13800000001", "123456");
        Activity main = meTab();
        // Each pair holds a row id and the screen class its tap must start.
        Object[][] entries = {{R.id.me_zan_layout, MyPraiseListActivity.class}, {R.id.me_tz_layout, MyPostListActivity.class},
                {R.id.me_fw_layout, ServiceDetailsActivity.class}, {R.id.me_organization_layout, MyOrganizationActivity.class},
                {R.id.me_sc_layout, CollectActivity.class}};
        for (Object[] entry : entries) {
            // the rows ignore a second tap within a second
            Thread.sleep(1100);
            main.findViewById((Integer) entry[0]).performClick();
            Intent next = nextScreen();
            assertNotNull("no screen after " + entry[1], next);
            assertEquals(((Class<?>) entry[1]).getName(), next.getComponent().getClassName());
            // Only these two screens receive the account's archive id, and under different extra
            // names: "UserInfo_ArchiveId" and "archiveId".
            if (entry[1] == MyPostListActivity.class || entry[1] == ServiceDetailsActivity.class) {
                assertEquals("10001", next.getStringExtra(entry[1] == MyPostListActivity.class ? "UserInfo_ArchiveId" : "archiveId"));
            }
        }
    }

    @Test
    public void S48_messageAlertSettingsAreStored() {
        StandIns.login("13800000001", "123456");
        Activity config = open(settings(), "新消息提醒");
        SwitchCompat notice = config.findViewById(R.id.switch1), sound = config.findViewById(R.id.switch2),
                shock = config.findViewById(R.id.switch3);
        // Turning each switch off and then on, or the reverse, makes its listener run whatever
        // state it started in. CompoundButton.setChecked notifies only when the state actually
        // changes.
        notice.setChecked(false);
        notice.setChecked(true);
        assertEquals(View.VISIBLE, config.findViewById(R.id.sound_relative).getVisibility());
        sound.setChecked(false);
        sound.setChecked(true);
        shock.setChecked(true);
        shock.setChecked(false);
        // The ringtone row is shown once both notices and sound are on. The next test depends on
        // this.
        assertEquals(View.VISIBLE, config.findViewById(R.id.rlBellSet).getVisibility());
        // Settings are stored as the strings "true" and "false" under these names.
        assertEquals("true", config("me_new_message_notice_slidButton"));
        assertEquals("true", config("me_new_message_sound_slidButton"));
        assertEquals("false", config("me_new_message_shock_slidButton"));
        notice.setChecked(false);
        // Turning notices off hides the sound block and stores "false".
        assertEquals(View.GONE, config.findViewById(R.id.sound_relative).getVisibility());
        assertEquals("false", config("me_new_message_notice_slidButton"));
    }

    /** Reopened with notices off, the sound switch still shows its saved value. */
    @Test
    public void S48_soundSwitchShowsSavedValueWithNoticesOff() throws Exception {
        StandIns.login("13800000001", "123456");
        Activity settings = settings();
        Activity config = open(settings, "新消息提醒");
        ((SwitchCompat) config.findViewById(R.id.switch1)).setChecked(true);
        ((SwitchCompat) config.findViewById(R.id.switch2)).setChecked(true);
        ((SwitchCompat) config.findViewById(R.id.switch1)).setChecked(false);
        // the row ignores a second tap within a second
        Thread.sleep(1100);
        // The screen is reopened from the same settings activity, and the sound switch must still
        // show its stored "on".
        assertTrue(((SwitchCompat) open(settings, "新消息提醒").findViewById(R.id.switch2)).isChecked());
    }

    @Test
    public void S49_chosenRingtoneIsStoredAndShown() {
        StandIns.login("13800000001", "123456");
        Activity config = open(settings(), "新消息提醒");
        ((SwitchCompat) config.findViewById(R.id.switch1)).setChecked(true);
        ((SwitchCompat) config.findViewById(R.id.switch2)).setChecked(true);
        // The ringtone row is tapped only after notices and sound are both on, which is when it is
        // visible.
        config.findViewById(R.id.rlBellSet).performClick();
        Activity bells = StandIns.follow();
        // the device's default notification sound, which a tap previews
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(bells, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        StandIns.clickItem(bells.findViewById(R.id.lsvNotifyBellSet), "跟随系统");
        // bar_btn confirms the choice and closes the ringtone screen.
        bells.findViewById(R.id.bar_btn).performClick();
        assertTrue(bells.isFinishing());
        // The chosen name is stored in the System_Type of the "bell_name" model.
        assertEquals("跟随系统", System_ConfigManager.getInstance().getModel("bell_name").getSystem_Type());
        // onResume is run again on the alert screen so that it reads the stored ringtone name into
        // txtBellName.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(config);
        assertEquals("跟随系统", ((android.widget.TextView) config.findViewById(R.id.txtBellName)).getText().toString());
    }

    @Test
    public void S50_earpieceSwitchIsStored() {
        StandIns.login("13800000001", "123456");
        Activity im = open(settings(), "聊天设置");
        SwitchCompat receiver = im.findViewById(R.id.switch_toggle);
        // Flips the switch from whatever state it was in. The stored value must then equal the
        // string form of the new state.
        receiver.setChecked(!receiver.isChecked());
        assertEquals(String.valueOf(receiver.isChecked()), config("me_new_message_receiver_slidButton"));
    }

    @Test
    public void S51_clearAllChatHistory() {
        StandIns.login("13800000001", "123456");
        Activity im = open(settings(), "聊天设置");
        // A chat entry from the logged-in user's JID is saved straight through the DAO, so there
        // is a history to clear.
        ChatMessageList chat = new ChatMessageList();
        chat.setmsgList_from(LoginConfigStore.load().getJID());
        chat.setmsgList_to("u10002@im.platform.example");
        chat.setmsgList_account_type("Chat");
        chat.setmsgList_content("你好");
        ChatMessageListDao.getInstance().save(chat);
        assertFalse(ChatMessageListDao.getInstance().getAllMessageLists().isEmpty());
        im.findViewById(R.id.clear_layout).performClick();
        Steps.confirm();
        Steps.awaitToast("已成功清除所有聊天记录");
        assertTrue(ChatMessageListDao.getInstance().getAllMessageLists().isEmpty());
    }

    @Test
    public void S52_blacklistShowsBlockedUser() {
        StandIns.newUser("黑名单测试");
        // API 014001 puts account 10004 on the new user's blacklist before the screen opens.
        StandIns.api("014001", StandIns.attrs("blackId", "10004"));
        Activity im = open(settings(), "聊天设置");
        im.findViewById(R.id.black_layout).performClick();
        Activity black = StandIns.follow();
        ListView list = black.findViewById(R.id.listview);
        // clickItem taps the list row showing this name. That row must open the card for archive
        // 10004.
        StandIns.clickItem(list, "赵六");
        Intent card = nextScreen();
        assertEquals(ContactInfoActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("10004", card.getStringExtra("archiveId"));
        // isBlack 1 tells the contact card that this person is blocked. Its default of 0 makes a
        // missing extra fail.
        assertEquals(1, card.getIntExtra("isBlack", 0));
    }

    @Test
    public void S53_clearImageCache() throws Exception {
        StandIns.login("13800000001", "123456");
        // Writes a 20 KiB file into the image directory so the cache has a size to show and a file
        // to delete.
        File cached = new File(AppKeys.imageDir, "cached.jpg");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[20 * 1024]);
        }
        Activity clear = open(settings(), "清除缓存");
        // the sizes are measured on a thread of their own
        StandIns.idleUntil(() -> ((android.widget.TextView) clear.findViewById(R.id.txtImageCache)).length() > 0, 30000);
        String before = ((android.widget.TextView) clear.findViewById(R.id.txtImageCache)).getText().toString();
        clear.findViewById(R.id.txtImageCache_layout).performClick();
        Steps.confirm();
        // String.valueOf turns a missing toast into "null", so polling before any toast appears
        // does not throw.
        StandIns.idleUntil(() -> String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).startsWith("已成功清除"), 30000);
        assertFalse(cached.exists());
        // The size label is checked after the clearing, using the text saved before it.
        assertTrue(before, before.startsWith("清除图片缓存（"));
    }

    /** Taps the settings toggle row titled text and waits until its switch flipped after the reply. */
    static boolean toggle(Activity settings, String text) {
        // Finds the row by its title, then finds the row's switch. After the tap it waits up to
        // 30000 ms for the switch to change, since the switch flips only after the server replies.
        // It returns the new state.
        View rowView = row(settings, text);
        SwitchCompat sw = rowView.findViewById(R.id.switch_toggle);
        boolean before = sw.isChecked();
        rowView.performClick();
        StandIns.idleUntil(() -> sw.isChecked() != before, 30000);
        return sw.isChecked();
    }

    /**
     * Reads the profile object from the server's record for phone.
     */
    static JsonObject profile(String phone) {
        return StandIns.user(phone).getAsJsonObject("profile");
    }

    @Test
    public void S54_videoNetSwitchIsSaved() {
        String phone = StandIns.newUser("视频开关");
        boolean on = toggle(settings(), "仅在Wi-Fi下自动播放视频");
        // the backend keeps the inverted flag: true = any network
        assertEquals(!on, profile(phone).get("netSwitch").getAsBoolean());
        // Locally the flag follows the switch ("1" when on), unlike the server's inverted value.
        assertEquals(on ? "1" : "0", LoginConfigStore.load().getLoginUserInfo().getNetSwitch());
    }

    @Test
    public void S55_cardExchangeToggleIsSaved() {
        String phone = StandIns.newUser("名片开关");
        boolean on = toggle(settings(), "允许别人交换我的名片");
        // isPublic has the same polarity on the server and locally: "1" means the switch is on.
        assertEquals(on ? "1" : "0", profile(phone).get("isPublic").getAsString());
        assertEquals(on ? "1" : "0", LoginConfigStore.load().getLoginUserInfo().getisPublic());
    }

    @Test
    public void S56_friendVerificationToggleIsSaved() {
        String phone = StandIns.newUser("验证开关");
        boolean on = toggle(settings(), "加我为好友时需要验证");
        assertEquals(on ? "1" : "0", profile(phone).get("isPass").getAsString());
        // The server stores "1" or "0", and the local config stores "true" or "false".
        assertEquals(String.valueOf(on), config("isVerifyNewAddFriend"));
    }

    @Test
    public void S57_unblockShieldedCircleUser() {
        StandIns.newUser("屏蔽测试");
        // API 103017, with switch true, shields account 10004 in the circle, so the list has one
        // entry to remove.
        JsonObject shield = StandIns.attrs("archiveId", "10004");
        shield.addProperty("switch", true);
        StandIns.api("103017", shield);
        Activity list = open(settings(), "圈子屏蔽");
        // Waits until the shielded user's name appears, which means the list has loaded from the
        // server.
        StandIns.idleUntil(() -> StandIns.find(list.getWindow().getDecorView(), "赵六") != null, 30000);
        ListView view = list.findViewById(R.id.listview);
        // getView builds a fresh row view for the first item, and its cancel button is tapped
        // directly instead of the view on screen.
        view.getAdapter().getView(0, null, view).findViewById(R.id.bt_cancel_shield).performClick();
        StandIns.idleUntil(() -> view.getAdapter().getCount() == 0, 30000);
        // Besides the list emptying on screen, API 103018 must return no shielded users.
        assertEquals(0, StandIns.api("103018", new JsonObject()).domains.getAsJsonArray("infos").size());
    }

    @Test
    public void S58_feedbackPageOpens() {
        StandIns.login("13800000001", "123456");
        Activity page = open(settings(), "意见反馈");
        assertTrue(page instanceof WebViewActivity);
        assertEquals("https://chat.platform.example/advise/adviseAction.action", loadedUrl(page));
    }

    @Test
    public void S60_beginnerHelpPageOpens() {
        // These pages need no login. ensureStarted only makes sure the app is running.
        StandIns.ensureStarted();
        Activity page = open(settings(), "新手帮助");
        assertTrue(page instanceof WebViewActivity);
        assertEquals("新手帮助", page.getIntent().getStringExtra("title"));
        assertEquals("https://chat.platform.example/userHelp/getUserHelpList.action", loadedUrl(page));
    }

    @Test
    public void S59_rateOpensTheAppStore() {
        StandIns.ensureStarted();
        row(settings(), "给我们评分").performClick();
        // The store link is an implicit ACTION_VIEW intent with no component, which nextScreen
        // would skip. intent finds it by its action.
        Intent market = intent(Intent.ACTION_VIEW);
        assertEquals("market://details?id=com.dorravex.OAConnect", market.getDataString());
    }

    @Test
    public void S61_aboutDialsHotlineAndOpensPages() {
        StandIns.login("13800000001", "123456");
        Activity about = open(settings(), "关于我们");
        about.findViewById(R.id.telephone_layout).performClick();
        // The hotline row hands a dial intent to the system, and its data must be the tel: URI.
        Intent dial = intent(Intent.ACTION_DIAL);
        assertEquals("tel:4000000000", dial.getDataString());
        // The About screen stays open, so open can reach two more of its rows. A non-null URL
        // means each one loaded a page.
        assertNotNull(loadedUrl(open(about, "荣誉用户")));
        assertNotNull(loadedUrl(open(about, "升级历史")));
    }

    @Test
    public void S62_logoutClearsLoginAndKeepsLastAccount() {
        StandIns.login("13800000002", "123456");
        Activity settings = settings();
        row(settings, "退出登录").performClick();
        Steps.confirm();
        // Confirming logout ends the login. The account name is kept as the last logged-out name.
        assertFalse(LoginManager.create(settings).isLoggedIn());
        assertEquals("13800000002", LogOutConfigStore.getInstance().load().getLogOutName());
        Intent main = nextScreen();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // A logout started by the user passes logout_type 1 to MainActivity.
        assertEquals(1, main.getIntExtra("logout_type", 0));
        // The stored session id is cleared: it is null or empty.
        assertTrue(android.text.TextUtils.isEmpty(LoginConfigStore.load().getSessionId()));
    }
}
