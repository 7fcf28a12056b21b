/*
 * Exercises the article page and the commands a page sends to the app over its JavaScript bridge:
 * loading with the session cookie, file choosing, downloads, error retry and back navigation, the
 * web-session flag on the Messages tab, and commands that open screens, post events or close
 * pages. The tests share a pattern. Each opens an article with WebSteps.article, triggers a
 * command with WebSteps.calls naming a callback ("m") and a command ("cmd"), then checks the
 * screen started (through next), the view state, or the reply read back for that callback, where
 * code 1 marks success. Some tests log in first; V51 and V52 run as a guest.
 */
package com.dorravex.OAConnect.jobs.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.eventbus.domain.CircleNoteMsgEvent;
import com.dorravex.OAConnect.model.eventbus.domain.QLWEvent;
import com.dorravex.OAConnect.model.eventbus.domain.SupplyDemandEvent;
import com.dorravex.OAConnect.model.eventbus.domain.im.GroupAuthEvent;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.ui.LoginActivity;
import com.dorravex.OAConnect.ui.WebViewActivity;
import com.dorravex.OAConnect.ui.circle.CircleDetailsActivity;
import com.dorravex.OAConnect.ui.circle.PostDetailsActivity;
import com.dorravex.OAConnect.ui.contacts.ContactInfoActivity;
import com.dorravex.OAConnect.ui.fragment.FragmentMsg;
import com.dorravex.OAConnect.ui.im.ChatActivity;
import com.dorravex.OAConnect.ui.im.PublicChatActivity;
import com.dorravex.OAConnect.ui.image.ImageShowBigActivity;
import com.dorravex.OAConnect.ui.industry.MarketInfoListActivity;
import com.dorravex.OAConnect.ui.publicaccount.PublicAccountDetailActivity;
import com.dorravex.OAConnect.util.ShareUtilUser;
import com.dorravex.OAConnect.view.CommonEmptyView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** V37, V49-V52: reading pages, and what a page asks of the app through oatongJSBridge. */
@RunWith(RobolectricTestRunner.class)
public class WebPageJobsTest {

    /** The next screen the app started by class, which must be type; returns its intent. */
    static Intent next(Class<?> type) {
        // Takes the next started intent that names a component, skipping implicit ones such as
        // dial or view intents, so each call consumes one explicit screen start in order. The test
        // fails if that screen's class is not type.
        Intent i = WebSteps.started(x -> x.getComponent() != null);
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void V37_pagesOpenRetryAfterAnErrorAndWalkBack() {
        StandIns.login("13800000001", "123456");
        WebViewActivity web = WebSteps.article(StandIns.startApp());
        // The article's address comes from the intent extra "url", must lie on the platform's news
        // path, and must be exactly what the view loaded.
        String url = web.getIntent().getStringExtra("url");
        assertTrue(url.startsWith("https://m.platform.example/news/"));
        assertEquals(url, WebSteps.loaded(web));
        assertNotNull(WebSteps.bridge(web));
        // the page is opened with the app's session cookie of the platform
        assertTrue(String.valueOf(CookieManager.getInstance().getCookie(url)).contains("JSESSIONID="));
        WebView view = WebSteps.view(web);
        // <input type=file>: the chooser's pick goes to the page
        Uri[][] chosen = new Uri[1][];
        // Calling the chrome client's file chooser must start a system chooser for result. Feeding
        // back RESULT_OK with one data URI must reach the callback as an array holding just that
        // URI.
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, v -> chosen[0] = v, null);
        ShadowActivity.IntentForResult chooser = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Uri file = Uri.parse("file:///sdcard/Download/report.pdf");
        shadowOf(web).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, chosen[0]);
        // a download is handed to an app that opens it
        shadowOf(view).getDownloadListener().onDownloadStart("https://static.example/seed/news1.png", "", "", "image/png", 100);
        assertEquals("https://static.example/seed/news1.png",
                WebSteps.started(i -> Intent.ACTION_VIEW.equals(i.getAction())).getDataString());
        // the page fails to load: the error view offers a retry, which loads the page again
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "net::ERR_NAME_NOT_RESOLVED", url);
        CommonEmptyView empty = web.findViewById(R.id.webview_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertNotNull(StandIns.find(empty, "点击屏幕重新加载"));
        // Loading about:blank first gives the next check meaning. Without it, the view's last load
        // would already be the article, and a retry that did nothing would still pass.
        view.loadUrl("about:blank");
        empty.performClick();
        assertEquals(url, WebSteps.loaded(web));
        // a service page of the sandbox host is the bundled demo page
        WebSteps.calls(web, "m", "h5", "cmd", "openH5Win", "requestUrl", "https://www.sandbox.example/service");
        WebViewActivity demo = (WebViewActivity) StandIns.follow();
        assertEquals("file:///android_asset/www/demo.html", WebSteps.loaded(demo));
        // Back walks the page's history first, then closes the screen
        shadowOf(view).setCanGoBack(true);
        web.findViewById(R.id.bar_left).performClick();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(web.isFinishing());
        shadowOf(view).setCanGoBack(false);
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }

    /** The web-version bar of the Messages tab. */
    static View webBar(FragmentActivity main) {
        // Searches the main screen's fragments for the Messages tab and returns its layout2 view,
        // which means the fragment's view must already exist. If no such fragment is present, it
        // throws an AssertionError.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentMsg) {
                return f.getView().findViewById(R.id.layout2);
            }
        }
        throw new AssertionError("no Messages tab");
    }

    @Test
    public void V49_webSessionLoginAndLogoutShowOnTheMessagesTab() {
        StandIns.login("13800000001", "123456");
        FragmentActivity main = (FragmentActivity) StandIns.startApp();
        WebViewActivity web = WebSteps.article(main);
        main.findViewById(R.id.rl1).performClick();
        // Idling the main looper runs what the rl1 click queued before the wait starts.
        shadowOf(Looper.getMainLooper()).idle();
        // the tab asks the server whether a web session is online; its answer (none) is stored first
        StandIns.idleUntil(() -> !ShareUtilUser.getBoolean("IsOnlineWebZNT", true), 10000);
        assertEquals(View.GONE, webBar(main).getVisibility());
        // jsLogin closes the page and stores true; reading with a default of false proves the true
        // was written. The Messages bar then shows.
        WebSteps.bridge(web).jsLogin();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.isFinishing());
        assertTrue(ShareUtilUser.getBoolean("IsOnlineWebZNT", false));
        assertEquals(View.VISIBLE, webBar(main).getVisibility());
        // A second article is needed because the first one finished on login. jsLogout closes it,
        // stores false and hides the bar again.
        WebViewActivity again = WebSteps.article(main);
        WebSteps.bridge(again).jsLogout();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.isFinishing());
        assertFalse(ShareUtilUser.getBoolean("IsOnlineWebZNT", true));
        assertEquals(View.GONE, webBar(main).getVisibility());
    }

    @Test
    public void V50_pageOpensChatsProfilesPublicAccountsAndCalls() {
        StandIns.login("13800000001", "123456");
        WebViewActivity web = WebSteps.article(StandIns.startApp());
        // jsMakeCall opens the dialer with a tel: URI rather than placing the call.
        WebSteps.calls(web, "m", "call", "cmd", "jsMakeCall", "phoneNo", "01080000001");
        assertEquals("tel:01080000001", WebSteps.started(i -> Intent.ACTION_DIAL.equals(i.getAction())).getDataString());
        // archiveId 10002 resolves to the second account, whose jid is passed to ChatActivity as
        // toJid.
        WebSteps.calls(web, "m", "chat", "cmd", "jsToPersonChat", "archiveId", "10002");
        assertEquals(StandIns.user("13800000002").get("jid").getAsString(), next(ChatActivity.class).getStringExtra("toJid"));
        WebSteps.calls(web, "m", "info", "cmd", "jsUserinfo", "archiveId", "10003");
        assertEquals("10003", next(ContactInfoActivity.class).getStringExtra("archiveId"));
        WebSteps.calls(web, "m", "pa", "cmd", "jsPublicAccountinfo", "publicId", "2");
        assertEquals("2", next(PublicAccountDetailActivity.class).getStringExtra("accountId"));
        WebSteps.calls(web, "m", "pachat", "cmd", "jsToPublicAccountChat", "publicId", "1");
        // a followed account opens its chat
        assertEquals("1", next(PublicChatActivity.class).getStringExtra("accountId"));
        // the page shows the public account's entrance: a chat bubble in the title bar
        WebSteps.calls(web, "m", "entrance", "cmd", "showPublicEntrance", "publicId", "2");
        // The title bar's chat bubble appears after showPublicEntrance, and clicking it opens that
        // account's details with the same id.
        View bubble = web.findViewById(R.id.bar_right_chatBubbles);
        assertEquals(View.VISIBLE, bubble.getVisibility());
        bubble.performClick();
        assertEquals("2", next(PublicAccountDetailActivity.class).getStringExtra("accountId"));
    }

    @Test
    public void V50_pageIsAnsweredWhenAProfileOpens() {
        StandIns.login("13800000001", "123456");
        WebViewActivity web = WebSteps.article(StandIns.startApp());
        WebSteps.calls(web, "m", "info", "cmd", "jsUserinfo", "archiveId", "10003");
        // Opening a profile also answers the page with success code 1.
        assertEquals(1, WebSteps.reply(web, "info").get("code").getAsInt());
    }

    @Test
    public void V51_pageOpensOtherScreens() {
        // There is no login here: these screens open for a guest too, unlike the chat and photo
        // commands.
        WebViewActivity web = WebSteps.article(StandIns.startApp());
        WebSteps.calls(web, "m", "circle", "cmd", "openCircleById", "circleId", "2");
        // The circle id travels in the extra "i1", and the page also gets a success reply.
        assertEquals("2", next(CircleDetailsActivity.class).getStringExtra("i1"));
        assertEquals(1, WebSteps.reply(web, "circle").get("code").getAsInt());
        WebSteps.calls(web, "m", "post", "cmd", "openCirclePostInfo", "postid", "1");
        assertEquals("1", next(PostDetailsActivity.class).getStringExtra("postId"));
        WebSteps.calls(web, "m", "news", "cmd", "openNewsList", "title", "行情", "columnCode", "hq");
        // The column code is handed over in the extra "i2".
        assertEquals("hq", next(MarketInfoListActivity.class).getStringExtra("i2"));
        // The images are sent as a JSON array. Position "1" picks the second URL (counting from
        // zero), and that is the one ImageShowBigActivity receives.
        JsonArray urls = new JsonArray();
        urls.add("https://static.example/seed/news1.png");
        urls.add("https://static.example/seed/news2.png");
        WebSteps.calls(web, "m", "img", "cmd", "browseImage", "urls", urls, "position", "1");
        assertEquals("https://static.example/seed/news2.png", next(ImageShowBigActivity.class).getStringExtra("imageUri"));
        WebSteps.calls(web, "m", "login", "cmd", "toLogin");
        next(LoginActivity.class);
        // the area picker's request reaches the screen, which has no branch for it (19224): nothing opens
        WebSteps.grant();
        WebSteps.calls(web, "m", "area", "cmd", "resultAreaChoice", "areaId", "110108");
        Intent i;
        // Drains all started intents and allows only those without a component, so any screen
        // opened for the area request fails the test.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertNull(i.getComponent());
        }
    }

    @Test
    public void V52_pageToastsAsksNetworkRefreshesAndCloses() {
        WebViewActivity web = WebSteps.article(StandIns.startApp());
        // The event recorder is made before any command, so it sees the events the commands below
        // post.
        WebSteps.Events events = new WebSteps.Events();
        WebSteps.calls(web, "m", "toast", "cmd", "showToast", "msg", "草稿已保存");
        assertEquals("草稿已保存", ShadowToast.getTextOfLatestToast());
        // getNetworkType answers code 1 with a non-empty networkType under data.
        WebSteps.calls(web, "m", "net", "cmd", "getNetworkType");
        JsonObject net = WebSteps.reply(web, "net");
        assertEquals(1, net.get("code").getAsInt());
        assertFalse(net.getAsJsonObject("data").get("networkType").getAsString().isEmpty());
        // publishSuccess posts both a circle-note event and a supply-demand event.
        WebSteps.calls(web, "m", "pub", "cmd", "publishSuccess");
        assertNotNull(events.last(CircleNoteMsgEvent.class));
        assertNotNull(events.last(SupplyDemandEvent.class));
        // qlwNotifyRefresh with func create_organization posts a QLWEvent whose type is 1000.
        WebSteps.calls(web, "m", "qlw", "cmd", "qlwNotifyRefresh", "func", "create_organization");
        assertEquals(1000, events.last(QLWEvent.class).type);
        // jsReload is answered with a failure carrying errorCode "-1".
        WebSteps.calls(web, "m", "reload", "cmd", "jsReload");
        assertEquals("-1", WebSteps.reply(web, "reload").getAsJsonObject("error").get("errorCode").getAsString());
        // two more pages of the same site, opened by the page
        WebSteps.calls(web, "m", "h5", "cmd", "openH5Win", "requestUrl", "https://m.platform.example/news/2");
        // Both extra pages are opened before the first page is closed, because the openH5Win
        // commands are sent through it.
        WebViewActivity group = (WebViewActivity) StandIns.follow();
        WebSteps.calls(web, "m", "h5", "cmd", "openH5Win", "requestUrl", "https://m.platform.example/news/3");
        WebViewActivity other = (WebViewActivity) StandIns.follow();
        // an editing page asks to confirm before it is closed
        WebSteps.calls(web, "m", "confirm", "cmd", "closeWinConfirm", "tips", "放弃编辑吗？", "positiveBtn", "放弃", "negativeBtn", "继续编辑");
        web.findViewById(R.id.bar_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertNotNull(StandIns.find(ask.getWindow().getDecorView(), "放弃编辑吗？"));
        assertFalse(web.isFinishing());
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(web.isFinishing());
        // a group's page says it waits for approval, and closes
        WebSteps.calls(group, "m", "auth", "cmd", "notify", "type", "groupWaitAuth");
        // notify with type groupWaitAuth posts a GroupAuthEvent with updateAuth set, replies with
        // code 1 and closes that page.
        assertTrue(events.last(GroupAuthEvent.class).updateAuth);
        assertEquals(1, WebSteps.reply(group, "auth").get("code").getAsInt());
        assertTrue(group.isFinishing());
        // closeWin replies with success and finishes the page it was sent to.
        WebSteps.calls(other, "m", "close", "cmd", "closeWin");
        assertEquals(1, WebSteps.reply(other, "close").get("code").getAsInt());
        assertTrue(other.isFinishing());
    }
}
