/*
 * Drives a public account's chat through its bottom menu: text replies, links, the clock-in popup
 * and a web page shown as a dialog. It also drives the account's detail page, where messages are
 * cleared and a shortcut is sent to the launcher. Most tests start from openChat, which registers
 * a new user following account "1", starts the IM and opens that account's tile. Replies arrive
 * asynchronously, so each check waits with a time limit until the expected text is shown.
 */
package com.dorravex.OAConnect.jobs.publicaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.manager.dao.PublicAccountMessageDao;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.ui.DialogActivity;
import com.dorravex.OAConnect.ui.LauncherSwitchActivity;
import com.dorravex.OAConnect.ui.WebViewActivity;
import com.dorravex.OAConnect.ui.im.PublicChatActivity;
import com.dorravex.OAConnect.ui.publicaccount.PopMenuCommand;
import com.dorravex.OAConnect.ui.publicaccount.PublicAccountDetailActivity;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A public account's chat and its menu (jobs I53, I54, S87, I52). */
@RunWith(RobolectricTestRunner.class)
public class PublicChatJobsTest {

    /** A new user following 农业资讯, its IM running, in the account's chat (my accounts > tile). */
    static PublicChatActivity openChat() {
        // The user follows account "1", and the tile titled 农业资讯 is opened from the my-accounts
        // grid. The IM is started after that grid is built.
        PaJobs.newUser("1");
        Activity app = PaJobs.myAccounts();
        StandIns.startIm();
        return (PublicChatActivity) PaJobs.openTile(app, "农业资讯");
    }

    /** The user grants the location (and phone, storage) permissions the clock-in asks for. */
    static void grantLocation() {
        // Grants the permissions on the Robolectric application directly, so the clock-in finds
        // them already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * A text command is answered by a message in the chat. A link entry starts the web screen for
     * a result, carrying the page in its url extra. The title-bar button opens the detail page,
     * which fills in the account's description once it has loaded.
     */
    @Test
    public void I53_menuCommandIsAnsweredAndLinksOpen() {
        PublicChatActivity chat = openChat();
        PaJobs.menu(chat, "联系我们");
        PaJobs.awaitShown(chat, "客服电话：010-80000001");

        PaJobs.menu(chat, "今日行情");
        Intent page = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://m.platform.example/price", page.getStringExtra("url"));

        chat.findViewById(R.id.bar_right).performClick();
        Activity detail = StandIns.follow();
        assertTrue(detail instanceof PublicAccountDetailActivity);
        StandIns.idleUntil(() -> "每日农业新闻与市场行情".contentEquals(((android.widget.TextView) detail
                .findViewById(R.id.public_account_function_textView)).getText()), 15000);
    }

    /** A message link of type 1, command info, opens the account's detail page. */
    @Test
    public void I53_infoLinkOpensAccountDetail() {
        PaJobs.newUser("1");
        Activity app = PaJobs.myAccounts();
        // The command is handled from the my-accounts screen, not from a chat, with type "1" and
        // the command info; the detail page still opens.
        PopMenuCommand.createWithPublicId(app, "", "1", LoginConfigStore.load()).handleMenuCommand("1", "info", null, "农业资讯", null);
        Activity detail = StandIns.follow();
        assertFalse(detail.isFinishing());
        StandIns.idleUntil(() -> "每日农业新闻与市场行情".contentEquals(((TextView) detail
                .findViewById(R.id.public_account_function_textView)).getText()), 15000);
    }

    /** The open chat brought to the top again (single top) for another account shows that account. */
    @Test
    public void I53_chatReopenedForAnotherAccountShowsIt() {
        PaJobs.newUser("1", "2");
        PublicChatActivity chat = (PublicChatActivity) PaJobs.openTile(PaJobs.myAccounts(), "农业资讯");
        // The intent goes to the existing instance through onNewIntent, as single top delivers it,
        // so the title must switch to account "2"'s name without a new screen.
        Intent other = new Intent(chat, PublicChatActivity.class).putExtra("accountId", "2").addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        new Instrumentation().callActivityOnNewIntent(chat, other);
        assertEquals("养殖技术", ((TextView) chat.findViewById(R.id.bar_title)).getText().toString());
    }

    @Test
    public void I54_clockInAndOutThroughTheMenu() {
        PublicChatActivity chat = openChat();
        grantLocation();
        PaJobs.menu(chat, "考勤");
        PaJobs.clickInPopup("上班打卡");
        TextView in = PaJobs.awaitShown(chat, "上班打卡成功");
        PaJobs.menu(chat, "考勤");
        PaJobs.clickInPopup("下班打卡");
        PaJobs.awaitShown(chat, "下班打卡成功");
        // the account confirms the place the device reported (AMap stand-in's position)
        assertTrue(in.getText().toString(), in.getText().toString().matches("(?s).*地点：\\S+.*"));
    }

    @Test
    public void S87_menuPageOpensAsDialog() throws Exception {
        PublicChatActivity chat = openChat();
        PaJobs.menu(chat, "联系我们");
        TextView card = PaJobs.awaitShown(chat, "在线留言");
        // The reply card's text is Spanned; its first ClickableSpan is the link tapped here.
        ClickableSpan[] links = ((Spanned) card.getText()).getSpans(0, card.length(), ClickableSpan.class);
        links[0].onClick(card);
        Activity dialog = StandIns.follow();
        assertTrue(dialog instanceof DialogActivity);
        WebView page = dialog.findViewById(R.id.webView);
        assertEquals("https://m.platform.example/feedback", shadowOf(page).getLastLoadedUrl());
        // the page talks to the app through its bridge: a toast, then closing the dialog
        Object bridge = shadowOf(page).getJavascriptInterface("oatongJSBridge");
        // The bridge methods are called by reflection and made accessible first. The toast text
        // goes in as base64 via StandIns.b64, and the plain text is what the toast shows.
        Method toast = bridge.getClass().getMethod("jsToastShow", String.class), close = bridge.getClass().getMethod("jsDialogClose");
        toast.setAccessible(true);
        close.setAccessible(true);
        toast.invoke(bridge, StandIns.b64("留言已提交"));
        close.invoke(bridge);
        // Idling runs the posted work, so both the toast and the finish are visible to the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("留言已提交", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void I52_clearMessagesAndAddShortcut() {
        PublicChatActivity chat = openChat();
        PaJobs.menu(chat, "联系我们");
        // A message is awaited first, so clearing has something to remove.
        PaJobs.awaitShown(chat, "客服电话");
        chat.findViewById(R.id.bar_right).performClick();
        Activity detail = StandIns.follow();
        // The detail page's menu button becomes visible only after the page loads, so the test
        // waits before tapping it.
        StandIns.idleUntil(() -> detail.findViewById(R.id.bar_right).getVisibility() == View.VISIBLE, 15000);

        detail.findViewById(R.id.bar_right).performClick();
        PaJobs.clickInPopup("清空消息");
        StandIns.confirm();
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        // Clearing removes the stored messages and the rows already shown in the open chat.
        assertNull(PublicAccountMessageDao.getInstance().findLatestByPublicId("1"));
        assertNull(PaJobs.showing(chat.findViewById(R.id.chat_list), "客服电话"));

        detail.findViewById(R.id.bar_right).performClick();
        PaJobs.clickInPopup("发送到桌面");
        StandIns.confirm();
        // A one-slot array lets the lambda store the matching broadcast, because a lambda can only
        // capture effectively final locals.
        Intent[] sent = new Intent[1];
        StandIns.idleUntil(() -> (sent[0] = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(b -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(b.getAction())).findFirst().orElse(null)) != null, 15000);
        Intent shortcut = sent[0];
        assertEquals("农业资讯", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent launch = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(LauncherSwitchActivity.class.getName(), launch.getComponent().getClassName());
        // The launch intent carries the account id in its i2 extra.
        assertEquals("1", launch.getStringExtra("i2"));
    }

    /** Clocking in needs the position: without a fix the user is told and nothing is sent. */
    @Test
    public void clockInWithoutPositionSendsNothing() {
        PublicChatActivity chat = openChat();
        grantLocation();
        // The property is set so this clock-in gets no position, and it is cleared in finally so
        // later tests in the same JVM are not affected.
        System.setProperty("oaconnect.location", "none");
        try {
            PaJobs.menu(chat, "考勤");
            PaJobs.clickInPopup("上班打卡");
            StandIns.liveUntil(() -> chat.getString(R.string.shake_location_failed).equals(ShadowToast.getTextOfLatestToast()), 15000);
            // The 2000 ms wait sits within the 3000 ms limit, so the condition is met before the
            // limit runs out.
            long end = System.currentTimeMillis() + 2000; // time for a reply that must not come
            StandIns.liveUntil(() -> System.currentTimeMillis() > end, 3000);
            assertNull(PaJobs.showing(chat.findViewById(R.id.chat_list), "打卡成功"));
        } finally {
            System.clearProperty("oaconnect.location");
        }
    }
}
