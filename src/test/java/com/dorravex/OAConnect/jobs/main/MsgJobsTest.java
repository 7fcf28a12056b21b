/*
 * Robolectric tests for the message tab and the five bottom tabs. mainWithChats builds the common
 * state: it logs in, brings IM online and has a second account, opened as a StandIns.Peer, send
 * one direct and one room message. chats and fragment find the conversation list and the visible
 * tab fragment, and longPressMenu drives a row's context menu. Other tests prepare backend state
 * through MainJobs.hook before the app reads it. They then check opened screens via
 * StandIns.follow, local DAOs and caches, sent broadcasts and the backend's user record.
 */
package com.dorravex.OAConnect.jobs.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.cachedb.ContactInterestCache;
import com.dorravex.OAConnect.manager.dao.ChatMessageListDao;
import com.dorravex.OAConnect.manager.dao.PublicAccountDao;
import com.dorravex.OAConnect.model.chat.ChatMessageList;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.ui.LauncherSwitchActivity;
import com.dorravex.OAConnect.ui.LoginActivity;
import com.dorravex.OAConnect.ui.ShakeActivity;
import com.dorravex.OAConnect.ui.WebViewActivity;
import com.dorravex.OAConnect.ui.contacts.Contacts_SearchMainActivity;
import com.dorravex.OAConnect.ui.contacts.ContactsListActivity;
import com.dorravex.OAConnect.ui.fragment.FragmentHome;
import com.dorravex.OAConnect.ui.fragment.FragmentMe;
import com.dorravex.OAConnect.ui.fragment.FragmentMsg;
import com.dorravex.OAConnect.ui.fragment.FragmentServer;
import com.dorravex.OAConnect.ui.fragment.circle.CircleMainFragment;
import com.dorravex.OAConnect.ui.group.GroupDetailActivity;
import com.dorravex.OAConnect.ui.group.RecommondGroupActivity;
import com.dorravex.OAConnect.ui.im.ChatActivity;
import com.dorravex.OAConnect.ui.im.ChatGroupMsgSendActivity;
import com.dorravex.OAConnect.ui.im.GroupChatActivity;
import com.dorravex.OAConnect.ui.im.PublicChatActivity;
import com.dorravex.OAConnect.ui.main.MainActivity;
import com.dorravex.OAConnect.ui.register.RegisterActivity;
import com.dorravex.OAConnect.view.dialog.ContactInterestDialog;
import com.dorravex.OAConnect.view.dialog.RecommendDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Msg tab and the bottom tabs: conversations, their menu, banner, status bars, recommendations, entry points. */
@RunWith(RobolectricTestRunner.class)
public class MsgJobsTest {

    /** 张三 logged in, IM online, and 李四 wrote to him: a 1:1 chat and a group message ("种植交流群"). */
    static MainActivity mainWithChats(StandIns.Peer lisi) throws Exception {
        // Login must precede startApp, and startIm must run before the peer sends anything. The
        // test does not return until the conversations arrive.
        StandIns.login("13800000001", "123456");
        MainActivity main = (MainActivity) StandIns.startApp();
        StandIns.startIm();
        JsonObject me = StandIns.user("13800000001");
        // Message content goes out base64-encoded through StandIns.b64. The room message is
        // addressed to the component service and carries the receiving user's first room id, which
        // S18 later expects as the group chat's chatRoomID.
        lisi.send(me.get("jid").getAsString(), 1, "type", "1", "content", StandIns.b64("在吗"));
        String room = me.getAsJsonArray("rooms").get(0).getAsString();
        lisi.send("nxincomponent.im.platform.example", 2, "type", "1", "roomId", room, "content", StandIns.b64("大家好"));
        MainJobs.tab(main, R.id.rl1);
        ListView list = main.findViewById(R.id.lsvchatMessageListViewMainV2);
        // Row 0 is the banner (S20 reads ad_image from it), so three rows mean the banner plus
        // both conversations. After a deletion in S19 the count drops to 2.
        StandIns.idleUntil(() -> list.getAdapter().getCount() >= 3, 20000);
        return main;
    }

    static ListView chats(Activity main) {
        return main.findViewById(R.id.lsvchatMessageListViewMainV2);
    }

    /**
     * The isVisible filter matters because the fragment manager also keeps hidden tab fragments;
     * null means no visible fragment of that type.
     */
    static <T> T fragment(Activity main, Class<T> type) {
        return ((MainActivity) main).getSupportFragmentManager().getFragments().stream()
                .filter(f -> type.isInstance(f) && f.isVisible()).map(type::cast).findFirst().orElse(null);
    }

    @Test
    public void S10_tabsSwitchAndMsgTabJumpsInTheList() throws Exception {
        // Peer is closed by try-with-resources, so its connection ends even when an assertion
        // fails.
        try (StandIns.Peer lisi = new StandIns.Peer("13800000002")) {
            MainActivity main = mainWithChats(lisi);
            // The tabs map in order: rl1 to FragmentMsg, rl2 to CircleMainFragment, rl3 to
            // FragmentHome, rl4 to FragmentMe and rl5 to FragmentServer. The fifth tab's icon must
            // show as selected.
            assertNotNull(fragment(main, FragmentMsg.class));
            MainJobs.tab(main, R.id.rl2);
            assertNotNull(fragment(main, CircleMainFragment.class));
            MainJobs.tab(main, R.id.rl3);
            assertNotNull(fragment(main, FragmentHome.class));
            MainJobs.tab(main, R.id.rl4);
            assertNotNull(fragment(main, FragmentMe.class));
            MainJobs.tab(main, R.id.rl5);
            assertNotNull(fragment(main, FragmentServer.class));
            assertTrue(main.findViewById(R.id.imageview5).isSelected());
            // double tap on Msg: to the next unread chat; long press: to the top
            MainJobs.pause();
            main.findViewById(R.id.rl1).performClick();
            main.findViewById(R.id.rl1).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            ListView list = chats(main);
            // The failure message lists each conversation as unreadCount/topFlag, so a wrong
            // position can be traced to the list's state. A double tap must select position 2, and
            // a long press must select position 1, the first row under the banner.
            assertEquals(ChatMessageListDao.getInstance().getAllMessageLists().stream()
                    .map(c -> c.getmsgList_UnReadCount() + "/" + c.getmsgList_top()).collect(java.util.stream.Collectors.joining(",")), 2, list.getSelectedItemPosition());
            main.findViewById(R.id.rl1).performLongClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(1, list.getSelectedItemPosition());
        }
    }

    @Test
    public void S17_notLoggedInPanelsLeadToRegisterAndLogin() {
        // No login here, so the message tab shows the not-logged-in panel, whose buttons open
        // registration and login.
        MainActivity main = (MainActivity) StandIns.startApp();
        MainJobs.tab(main, R.id.rl1);
        View panel = fragment(main, FragmentMsg.class).getView().findViewById(R.id.chat_msg_list_not_login_layout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        panel.findViewById(R.id.registor_sumit_btn).performClick();
        assertTrue(StandIns.follow() instanceof RegisterActivity);
        MainJobs.pause();
        panel.findViewById(R.id.login_sumit_btn).performClick();
        LoginActivity login = (LoginActivity) StandIns.follow();
        ((EditText) login.findViewById(R.id.login_accounts_edittext)).setText("13800000003");
        ((EditText) login.findViewById(R.id.login_password_edittext)).setText("123456");
        // The test logs in through the real login form with a third seeded account. It then waits
        // first for the login screen to finish, and second for the panel to become GONE in the
        // visible message fragment.
        login.findViewById(R.id.login_sumit_btn).performClick();
        StandIns.idleUntil(login::isFinishing, 30000);
        StandIns.idleUntil(() -> fragment(main, FragmentMsg.class) != null
                && fragment(main, FragmentMsg.class).getView().findViewById(R.id.chat_msg_list_not_login_layout).getVisibility() == View.GONE, 20000);
        // the Me tab greets with the user's nickname instead of "点击登录"
        MainJobs.tab(main, R.id.rl4);
        StandIns.idleUntil(() -> "王五".contentEquals(((TextView) main.findViewById(R.id.me_user_name)).getText()), 20000);
    }

    @Test
    public void S18_conversationsOpenTheirChats() throws Exception {
        try (StandIns.Peer lisi = new StandIns.Peer("13800000002")) {
            MainActivity main = mainWithChats(lisi);
            // clickItem finds the row by its text. The pause before the second row click keeps it
            // from being dropped by the double-tap guard.
            StandIns.clickItem(chats(main), "种植交流群");
            Activity group = StandIns.follow();
            assertTrue(group instanceof GroupChatActivity);
            assertEquals(StandIns.user("13800000001").getAsJsonArray("rooms").get(0).getAsString(), group.getIntent().getStringExtra("chatRoomID"));
            MainJobs.pause();
            StandIns.clickItem(chats(main), "李四");
            Activity chat = StandIns.follow();
            assertTrue(String.valueOf(chat), chat instanceof ChatActivity);
            // The direct chat must be addressed to the peer's own jid, passed as the toJid extra.
            assertEquals(lisi.jid, chat.getIntent().getStringExtra("toJid"));
        }
    }

    /** Long-presses the row showing text and picks item of the menu. */
    static void longPressMenu(ListView list, String text, String item) {
        // Each row is built from the adapter rather than read from laid-out children, and the
        // long-click listener is called directly with the position as both position and id. If no
        // row shows the text, no menu opens, and dialog times out after 20 s.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (StandIns.find(row, text) != null) {
                list.getOnItemLongClickListener().onItemLongClick(list, row, i, i);
                break;
            }
        }
        MainJobs.tap(MainJobs.dialog(MaterialDialog.class).getWindow().getDecorView(), item);
    }

    @Test
    public void S19_conversationIsPinnedUnpinnedAndDeleted() throws Exception {
        try (StandIns.Peer lisi = new StandIns.Peer("13800000002")) {
            MainActivity main = mainWithChats(lisi);
            ListView list = chats(main);
            // A top flag of 0 marks a pinned conversation, as the two waits show: some row has 0
            // after pinning, and none has 0 after unpinning.
            longPressMenu(list, "李四", "置顶聊天");
            StandIns.idleUntil(() -> ChatMessageListDao.getInstance().getAllMessageLists().stream()
                    .anyMatch(c -> c.getmsgList_top() == 0), 10000);
            longPressMenu(list, "李四", "取消置顶");
            StandIns.idleUntil(() -> ChatMessageListDao.getInstance().getAllMessageLists().stream()
                    .noneMatch(c -> c.getmsgList_top() == 0), 10000);
            longPressMenu(list, "种植交流群", "删除该聊天");
            // After deleting the group chat one conversation is left in the DAO and two rows in
            // the list (banner plus the direct chat), and row 1 must no longer show the group.
            StandIns.idleUntil(() -> ChatMessageListDao.getInstance().getAllMessageLists().size() == 1, 10000);
            StandIns.idleUntil(() -> list.getAdapter().getCount() == 2, 10000);
            assertNull(StandIns.find(list.getAdapter().getView(1, null, list), "种植交流群"));
        }
    }

    @Test
    public void S20_bannerAboveTheChatsOpensItsPage() throws Exception {
        try (StandIns.Peer lisi = new StandIns.Peer("13800000002")) {
            MainActivity main = mainWithChats(lisi);
            ListView list = chats(main);
            // The banner view is taken from a freshly built row 0; clicking position 0 must open a
            // WebViewActivity whose url extra is the banner's target page.
            View banner = list.getAdapter().getView(0, null, list).findViewById(R.id.ad_image);
            StandIns.idleUntil(() -> banner.getVisibility() == View.VISIBLE, 10000);
            list.performItemClick(banner, 0, 0);
            Activity page = StandIns.follow();
            assertTrue(page instanceof WebViewActivity);
            assertEquals("https://m.platform.example/activity/2", page.getIntent().getStringExtra("url"));
        }
    }

    @Test
    public void S21_webVersionAndNetworkBarsOpenTheirPages() {
        String phone = StandIns.newUser("网页用户");
        // The hook marks this phone as online on the web version in the backend before startApp,
        // so the message tab shows the web bar in layout2.
        MainJobs.hook("/stub/web?name=" + phone + "&online=1");
        MainActivity main = (MainActivity) StandIns.startApp();
        MainJobs.tab(main, R.id.rl1);
        View web = main.findViewById(R.id.layout2);
        StandIns.idleUntil(() -> web.getVisibility() == View.VISIBLE, 20000);
        web.performClick();
        Activity page = StandIns.follow();
        assertEquals("http://zntwy.platform.example/personal.html", page.getIntent().getStringExtra("url"));
        // without a network the bar leads to the wireless settings
        Context app = RuntimeEnvironment.getApplication();
        // With no active network and a connectivity broadcast sent, the web bar must hide. The
        // network bar in layout1 must then start the wireless settings screen.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        MainJobs.idle();
        assertEquals(View.GONE, web.getVisibility());
        MainJobs.pause();
        main.findViewById(R.id.layout1).performClick();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void S22_recommendedAccountIsFollowedAndPutOnTheDesktop() {
        StandIns.newUser("推荐用户");
        MainActivity main = (MainActivity) StandIns.startApp();
        MainJobs.tab(main, R.id.rl1);
        // A new user gets the recommendation dialog on the message tab. The test waits for its
        // icon and lets one more second pass before tapping the right button.
        RecommendDialog recommend = MainJobs.dialog(RecommendDialog.class);
        String name = ((TextView) recommend.getContentView().findViewById(R.id.recommend_public_name)).getText().toString();
        StandIns.idleUntil(() -> ((android.widget.ImageView) recommend.getContentView().findViewById(R.id.recommend_public_iv)).getDrawable() != null, 20000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        recommend.getContentView().findViewById(R.id.btn_right).performClick();
        StandIns.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())), 20000);
        // The first INSTALL_SHORTCUT broadcast is used. Its name must equal the account name shown
        // in the dialog, and its inner intent carries the account id in extra i2. The local DAO
        // must then record state 1 for that account.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).findFirst().get();
        assertEquals(name, install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        String accountId = shortcut.getStringExtra("i2");
        assertEquals(1, PublicAccountDao.getInstance().findByAccountId(accountId).getaccount_state());
        // the desktop icon opens the account's chat
        MainJobs.idle();
        // All queued started activities are drained, so the follow calls below see only what the
        // launcher switch starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        // Launching the shortcut's intent must bring up MainActivity and then that account's
        // public chat, with the same accountId.
        Robolectric.buildActivity(LauncherSwitchActivity.class, shortcut).setup();
        Activity again = StandIns.follow();
        assertTrue(again instanceof MainActivity);
        Activity chat = StandIns.follow();
        assertTrue(chat instanceof PublicChatActivity);
        assertEquals(accountId, chat.getIntent().getStringExtra("accountId"));
    }

    @Test
    public void S23_suggestedContactsAreAdded() throws Exception {
        // Six new accounts are registered through MainJobs.register, each with its own unused
        // phone, and their backend ids are collected in order.
        List<String> ids = new ArrayList<>();
        for (int i = 1; i <= 6; i++) {
            ids.add(StandIns.user(MainJobs.register("可能认识" + i)).get("id").getAsString());
        }
        String me = StandIns.newUser("推荐接收人");
        MainActivity main = (MainActivity) StandIns.startApp();
        StandIns.startIm();
        // the backend suggests six people; the dialog shows when the Msg tab opens
        MainJobs.hook("/stub/interest?name=" + me + "&ids=" + String.join(",", ids));
        StandIns.idleUntil(() -> ContactInterestCache.getInstance().listAll() != null
                && ContactInterestCache.getInstance().listAll().size() == 6, 20000);
        MainJobs.tab(main, R.id.rl1);
        ContactInterestDialog dialog = (ContactInterestDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof ContactInterestDialog && d.isShowing()).findFirst().orElse(null);
        assertNotNull(dialog);
        // Once the dialog shows, the cache reads null, so the same suggestions are not offered
        // again.
        assertNull(ContactInterestCache.getInstance().listAll());
        GridView grid = dialog.getContentView().findViewById(R.id.dialog_contacts_interest_gridview);
        assertEquals(6, grid.getAdapter().getCount());
        StandIns.clickItem(grid, "可能认识1");
        StandIns.clickItem(grid, "可能认识2");
        // Two people are picked and confirmed. The toast must report 2 added, the dialog must
        // close, and the backend friend list must hold exactly those two ids.
        dialog.getContentView().findViewById(R.id.dialog_contacts_interest_btn).performClick();
        StandIns.idleUntil(() -> ShadowToast.showedToast("已添加2位好友"), 20000);
        assertFalse(dialog.isShowing());
        JsonArray friends = StandIns.user(me).getAsJsonArray("friends");
        assertEquals(2, friends.size());
        assertTrue(friends.contains(new JsonPrimitive(ids.get(0))) && friends.contains(new JsonPrimitive(ids.get(1))));
    }

    @Test
    public void S24_plusMenuAndContactsButtonOpenTheirScreens() {
        StandIns.login("13800000001", "123456");
        MainActivity main = (MainActivity) StandIns.startApp();
        MainJobs.tab(main, R.id.rl1);
        Object[][] entries = {{"添加朋友", Contacts_SearchMainActivity.class}, {"加入群", RecommondGroupActivity.class},
                {"发起群聊", GroupDetailActivity.class}, {"群发消息", ChatGroupMsgSendActivity.class}};
        // For each menu entry, the test pauses, opens the plus popup, taps the entry by its label
        // in the latest popup window and checks the started screen's class. The entry's label is
        // used as the failure message.
        for (Object[] entry : entries) {
            MainJobs.pause();
            main.findViewById(R.id.bar_main_chatmsglist_btn3).performClick();
            MainJobs.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), (String) entry[0]);
            assertTrue((String) entry[0], ((Class<?>) entry[1]).isInstance(StandIns.follow()));
        }
        MainJobs.pause();
        main.findViewById(R.id.bar_main_chatmsglist_btn3).performClick();
        MainJobs.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "摇一摇");
        assertTrue(StandIns.follow() instanceof ShakeActivity);
        MainJobs.pause();
        // The contacts button on the bar must open the contacts list; the failure message prints
        // whatever started instead.
        main.findViewById(R.id.bar_main_chatmsglist_btn1).performClick();
        Activity contacts = StandIns.follow();
        assertTrue(String.valueOf(contacts), contacts instanceof ContactsListActivity);
    }
}
