/*
 * Drives the page-to-app bridge and the article page's menus through their refusal and failure
 * paths, and checks what the page or the user hears back. Each test logs in or stays a guest,
 * opens an article from the started app with WebSteps.article, then sends bridge commands with
 * WebSteps.calls, naming a callback with "m" and the command with "cmd". The answer is read back
 * by that callback name. A failure shows up as a reply with code 0 carrying an "error" object
 * (read through error), as a toast, or as a dialog. Several tests also drain the started-activity
 * queue to show that no screen was opened.
 */
package com.dorravex.OAConnect.jobs.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.dao.CollectionDao;
import com.dorravex.OAConnect.qrcode.activity.CaptureActivity;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.ui.LoginActivity;
import com.dorravex.OAConnect.ui.WebViewActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules and failures the page jobs (V37-V52) rest on. */
@RunWith(RobolectricTestRunner.class)
public class WebErrorPathsTest {

    /**
     * Reads the page's reply for the callback name and requires it to be a failure (code 0, where
     * successful replies elsewhere carry 1). It returns the reply's "error" object so each test
     * can check errorCode or msg, and the test fails at once if the reply was a success.
     */
    static JsonObject error(WebViewActivity web, String name) {
        JsonObject r = WebSteps.reply(web, name);
        assertEquals(0, r.get("code").getAsInt());
        return r.getAsJsonObject("error");
    }

    @Test
    public void guestGetsLoginInsteadOfAccountActions() {
        // No login happens here, so the app runs as a guest, and each account action below must
        // refuse or divert to the login screen instead of acting.
        WebViewActivity web = WebSteps.article(StandIns.startApp());
        WebSteps.calls(web, "m", "photo", "cmd", "chooseImage", "sizeType", "1", "sourceType", "2");
        // A guest's image request is refused through the reply's errorCode rather than by a toast.
        assertEquals("-100", error(web, "photo").get("errorCode").getAsString());
        WebSteps.calls(web, "m", "chat", "cmd", "jsToPersonChat", "archiveId", "10002");
        assertEquals("请先登录", error(web, "chat").get("msg").getAsString());
        // Each of the three menu buttons (share to circle, send to friend, collect) must start
        // LoginActivity as the next explicit screen. The button text is the assertion message, so
        // a failure names the button.
        for (String button : new String[]{"分享到圈子", "发送给好友", "收藏"}) {
            WebShareJobsTest.menu(web, button);
            assertEquals(button, LoginActivity.class.getName(), WebSteps.started(i -> i.getComponent() != null).getComponent().getClassName());
        }
    }

    @Test
    public void pageRequestsWithBadParametersAreRefused() {
        StandIns.login("13800000001", "123456");
        WebViewActivity web = WebSteps.article(StandIns.startApp());
        // With all four share fields empty, the request is refused with a toast, not with a reply.
        WebSteps.calls(web, "m", "s", "cmd", "jsShareNet", "title", "", "desc", "", "imgUrl", "", "link", "");
        assertEquals("分享参数错误，所有参数为必填项", ShadowToast.getTextOfLatestToast());
        // The image path has no http prefix, so the refusal names imgUrl.
        WebSteps.calls(web, "m", "s", "cmd", "jsShareNet", "title", "玉米", "desc", "", "imgUrl", "news1.png", "link", "https://m.platform.example/news/1");
        assertEquals("分享参数错误，imgUrl参数必填以http开头", ShadowToast.getTextOfLatestToast());
        // An archiveId of 0 counts as invalid and gets a toast.
        WebSteps.calls(web, "m", "chat", "cmd", "jsToPersonChat", "archiveId", "0");
        assertEquals("参数有误", ShadowToast.getTextOfLatestToast());
        // An empty circleId, and below an empty columnCode, are refused in the reply, with the
        // message naming the field.
        WebSteps.calls(web, "m", "circle", "cmd", "openCircleById", "circleId", "");
        assertEquals("参数错误：circleId", error(web, "circle").get("msg").getAsString());
        WebSteps.calls(web, "m", "news", "cmd", "openNewsList", "title", "行情", "columnCode", "");
        assertEquals("参数错误：columnCode", error(web, "news").get("msg").getAsString());
        // With only a token, the reply reports the missing bucket. With a bucket and no token, it
        // reports that the upload credential could not be obtained.
        WebSteps.calls(web, "m", "vq", "cmd", "uploadVideo2Qiniu", "token", "t");
        assertEquals("缺少存储空间参数", error(web, "vq").get("msg").getAsString());
        WebSteps.calls(web, "m", "vq", "cmd", "uploadVideo2Qiniu", "bucket", "mobile-video");
        assertEquals("获取上传凭证失败", error(web, "vq").get("msg").getAsString());
        // nothing was started for any of them
        Intent i;
        // Drains every activity the application recorded as started. Implicit intents without a
        // component may remain, but any explicit screen start fails the test.
        while ((i = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertEquals(null, i.getComponent());
        }
    }

    @Test
    public void replyBarChecksItsTextAndServesCompanyArticlesOnly() {
        StandIns.login("13800000001", "123456");
        WebViewActivity web = WebSteps.article(StandIns.startApp());
        // isComment "1" shows the reply bar under the article.
        WebSteps.calls(web, "m", "art", "cmd", "commentArticles", "isComment", "1");
        EditText text = web.findViewById(R.id.edittext);
        // Text of only spaces counts as empty, so the content is trimmed before it is checked.
        text.setText("   ");
        web.findViewById(R.id.bt_reply_review).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        // Builds 501 identical characters (a char array starts as 501 '\0' characters, each
        // replaced), which is one past the 500 limit.
        text.setText(new String(new char[501]).replace('\0', '好'));
        web.findViewById(R.id.bt_reply_review).performClick();
        assertEquals("字数不能超过500", ShadowToast.getTextOfLatestToast());
        // Neither refused reply reached the page: the last load is still not a javascript: call.
        assertFalse(WebSteps.loaded(web).startsWith("javascript:"));
        // a page of another site gets no article reply bar
        WebSteps.calls(web, "m", "h5", "cmd", "openH5Win", "requestUrl", "https://www.example.org/article");
        // This page was opened from another host, and asking it for the reply bar leaves the bar
        // hidden.
        WebViewActivity other = (WebViewActivity) StandIns.follow();
        WebSteps.calls(other, "m", "art", "cmd", "commentArticles", "isComment", "1");
        assertEquals(View.GONE, other.findViewById(R.id.ll_bottom_replyname_box).getVisibility());
    }

    @Test
    public void sharingNeedsACompleteProfileAndAReadablePage() {
        StandIns.login("13800000002", "123456");
        WebViewActivity web = WebSteps.article(StandIns.startApp());
        // 李四 has no area in his profile
        WebShareJobsTest.menu(web, "分享到圈子");
        // Sharing to a circle is stopped by a dialog asking for avatar and nickname first, instead
        // of opening the circle picker.
        assertNotNull(StandIns.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "请先完善头像和昵称再分享"));
        // a link in the article leads to a page that is gone: it cannot be read for collecting
        android.webkit.WebView view = WebSteps.view(web);
        // Passing the link through the WebViewClient lets the view load the address itself, so
        // that address becomes the page the menu acts on.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://m.platform.example/news/99");
        assertEquals("https://m.platform.example/news/99", WebSteps.loaded(web));
        // Collecting must read the page; here it ends in a network-error toast and nothing lands
        // among the synced collections.
        WebShareJobsTest.menu(web, "收藏");
        WebSteps.toast("网络错误，请稍后重试");
        assertTrue(CollectionDao.getInstance().querySyncedPage(1, 10).isEmpty());
    }

    @Test
    public void deviceFailuresReachThePage() {
        StandIns.login("13800000001", "123456");
        WebViewActivity web = WebSteps.article(StandIns.startApp());
        WebSteps.grant();
        // The system property makes location report nothing. It is cleared in finally so later
        // tests in the same JVM are not left with it, even when the assertion fails.
        System.setProperty("oaconnect.location", "none");
        try {
            WebSteps.calls(web, "m", "where", "cmd", "getLocation");
            // Location answers asynchronously, so the reply is awaited with a limit of 20000.
            assertEquals("定位失败", WebSteps.awaitReply(web, "where", 20000).getAsJsonObject("error").get("msg").getAsString());
        } finally {
            System.clearProperty("oaconnect.location");
        }
        WebSteps.calls(web, "m", "photo", "cmd", "chooseImage", "sizeType", "1", "sourceType", "2");
        // outsideApp returns the pick started for result with code 20102. Cancelling it with no
        // data intent must produce a failure reply saying no image was picked.
        ShadowActivity.IntentForResult gallery = WebDeviceJobsTest.outsideApp(web, 20102);
        shadowOf(web).receiveResult(gallery.intent, Activity.RESULT_CANCELED, null);
        assertEquals("没有选取图片", error(web, "photo").get("msg").getAsString());
        // With both bucket and token present, the media pick opens; cancelling it is likewise
        // reported in the reply.
        WebSteps.calls(web, "m", "vq", "cmd", "uploadVideo2Qiniu", "bucket", "mobile-video", "token", "t");
        ShadowActivity.IntentForResult media = WebDeviceJobsTest.outsideApp(web, 20103);
        shadowOf(web).receiveResult(media.intent, Activity.RESULT_CANCELED, null);
        assertEquals("没有选取媒体", error(web, "vq").get("msg").getAsString());
    }

    @Test
    public void scannerShowsOrOpensWhatItCannotRoute() {
        StandIns.login("13800000001", "123456");
        Activity main = StandIns.startApp();
        WebSteps.grant();
        CaptureActivity scanner = WebDeviceJobsTest.scanner(main);
        WebSteps.scan(scanner, "https://m.platform.example/ocr/scanUserInfo.action?code=" + StandIns.b64("nobody"));
        // the server does not know the code: the address it names opens as a page (from 5)
        WebViewActivity page = (WebViewActivity) StandIns.follow();
        // The fallback page is tagged with from 5. Since 0 is the default when the extra is
        // missing, the check fails if the tag is absent.
        assertEquals(5, page.getIntent().getIntExtra("from", 0));
        // text that is no address of the platform is only shown
        scanner = WebDeviceJobsTest.scanner(main);
        WebSteps.scanShown(scanner, "农资批号 A-1024");
        // Plain text only shows a dialog with the scan result, and the scanner stays open.
        assertNotNull(StandIns.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "扫描结果"));
        assertFalse(scanner.isFinishing());
    }
}
