/*
 * Covers sharing a page out of the app, forwarding it to a circle or a contact, collecting the
 * page or a long-pressed image, copying its link, and the article's comment bar. Most steps go
 * through menu, which opens the title-bar menu and picks a button by its text. Others are bridge
 * commands sent with WebSteps.calls, whose outcome is read from the started intent, a toast, the
 * CollectionDao, or the reply to the command's callback name. title maps the article's URL to its
 * expected title so shared texts can be checked.
 */
package com.dorravex.OAConnect.jobs.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.dao.CollectionDao;
import com.dorravex.OAConnect.model.SharePublicAccountModel;
import com.dorravex.OAConnect.model.collection.CollectionModel;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.ui.WebViewActivity;
import com.dorravex.OAConnect.ui.circle.SelectCircleActivity;
import com.dorravex.OAConnect.ui.im.ShiftSendListActivity_V2;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** V38-V42: sharing, forwarding and collecting a page, its images, and comments on an article. */
@RunWith(RobolectricTestRunner.class)
public class WebShareJobsTest {

    /** The title-bar menu of the page, then one of its buttons. */
    static void menu(WebViewActivity web, String button) {
        // The menu is a dialog opened by the right title-bar button. clickDialog then picks a
        // button by text, so the text must match the menu exactly.
        web.findViewById(R.id.bar_right).performClick();
        WebSteps.clickDialog(button);
    }

    /** The stand-in's article page title (its HTML title) for the page's URL. */
    static String title(WebViewActivity web) {
        // Matches the page's url extra by its ending; for example, an address ending in /news/2
        // gives the second title. An address not in the table fails the test, with the address as
        // the message.
        String url = web.getIntent().getStringExtra("url");
        String[][] news = {{"/news/1", "春季玉米播种要点"}, {"/news/2", "本周生猪价格小幅上涨"}, {"/news/3", "非洲猪瘟防控十要点"},
                {"/news/4", "饲料原料价格周报"}, {"/news/5", "冬小麦田间管理"}, {"/news/6", "规模猪场环保改造补贴政策解读"}, {"/news/7", "母猪产后护理要点"}};
        for (String[] n : news) {
            if (url.endsWith(n[0])) {
                return n[1];
            }
        }
        throw new AssertionError(url);
    }

    @Test
    public void V38_pageIsSharedBySmsWeChatNeedsItsApp() {
        // A new user with an avatar, so that sharing is not held back by the profile check seen in
        // the error tests.
        StandIns.newUser("分享者", WebSteps.AVATAR);
        WebViewActivity web = WebSteps.article(StandIns.startApp());
        String url = web.getIntent().getStringExtra("url");
        menu(web, "短信");
        // The SMS share is an ACTION_SENDTO to smsto: with no number. Its body is the title, a
        // newline, then the URL with an app query appended.
        Intent sms = WebSteps.started(i -> Intent.ACTION_SENDTO.equals(i.getAction()));
        assertEquals("smsto:", sms.getDataString());
        String body = sms.getStringExtra("sms_body");
        assertTrue(body, body.startsWith(title(web) + "\n"));
        assertTrue(body, body.endsWith(url + "?app=com.example.app"));
        // 017001 recorded the share: the points it earned
        WebSteps.toast("分享成功 分享成功 积分+2   成长值+1");
        menu(web, "微信好友");
        // Sharing to WeChat friends fails with a toast while the WeChat client is not installed,
        // which is the case here.
        WebSteps.toast("请先安装微信客户端");
        // the page asks for a share to a channel of its choice; the page hears the result
        WebSteps.calls(web, "m", "shared", "cmd", "jsShareNet", "title", "玉米播种", "desc", "要点", "imgUrl",
                "https://static.example/seed/news1.png", "link", url, "channel", "4");
        // Channel "4" leads to an SMS intent, and the page gets code 1 once the share completes,
        // within a limit of 30000.
        assertEquals("smsto:", WebSteps.started(i -> Intent.ACTION_SENDTO.equals(i.getAction())).getDataString());
        assertEquals(1, WebSteps.awaitReply(web, "shared", 30000).get("code").getAsInt());
        // with no channel the user picks one; closing the panel tells the page it was cancelled
        WebSteps.calls(web, "m", "pick", "cmd", "jsShareNet", "title", "玉米播种", "desc", "要点", "imgUrl",
                "https://static.example/seed/news1.png", "link", url);
        // Dismissing the latest dialog counts as cancelling: the reply carries code 0 with the
        // cancel message.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        JsonObject cancelled = WebSteps.awaitReply(web, "pick", 10000);
        assertEquals(0, cancelled.get("code").getAsInt());
        assertEquals("取消分享", cancelled.getAsJsonObject("error").get("msg").getAsString());
    }

    @Test
    public void V39_pageGoesToACircleOrToAContact() {
        StandIns.login("13800000001", "123456");
        WebViewActivity web = WebSteps.article(StandIns.startApp());
        menu(web, "分享到圈子");
        Intent circle = WebSteps.started(i -> i.getComponent() != null);
        // SelectCircleActivity receives a SharePublicAccountModel carrying the article title, plus
        // from 2.
        assertEquals(SelectCircleActivity.class.getName(), circle.getComponent().getClassName());
        assertEquals(title(web), ((SharePublicAccountModel) circle.getSerializableExtra("shareModel")).gettitle());
        assertEquals(2, circle.getIntExtra("from", 0));
        menu(web, "发送给好友");
        Intent forward = WebSteps.started(i -> i.getComponent() != null);
        assertEquals(ShiftSendListActivity_V2.class.getName(), forward.getComponent().getClassName());
        // Forwarding passes the content as JSON (keyShifType "json"), with the title inside
        // keyShiftContent.
        assertEquals("json", forward.getStringExtra("keyShifType"));
        assertTrue(forward.getStringExtra("keyShiftContent").contains(title(web)));
        // the page's own buttons
        WebSteps.calls(web, "m", "toCircle", "cmd", "zntShareToCircle", "title", "玉米播种", "content", "要点", "url",
                "https://m.platform.example/news/1", "image_url", "https://static.example/seed/news1.png");
        // zntShareToCircle builds the model from the page's own title, not from the article's.
        circle = WebSteps.started(i -> i.getComponent() != null);
        assertEquals("玉米播种", ((SharePublicAccountModel) circle.getSerializableExtra("shareModel")).gettitle());
        WebSteps.calls(web, "m", "toContact", "cmd", "sendToContact", "title", "玉米播种", "desc", "要点", "imgUrl",
                "https://static.example/seed/news1.png", "link", "https://m.platform.example/news/1");
        // sendToContact starts the contact list for result. WebSteps.start builds that screen from
        // the intent so its back press can be relayed.
        ShadowActivity.IntentForResult pick = shadowOf(web).getNextStartedActivityForResult();
        ShiftSendListActivity_V2 list = WebSteps.start(pick.intent, ShiftSendListActivity_V2.class);
        assertTrue(list.getIntent().getStringExtra("keyShiftContent").contains("玉米播种"));
        // the user goes back without sending: the page hears it (code 0, nothing sent)
        list.onBackPressed();
        // The list's result code and intent are fed back to the page's screen by hand, and the
        // page turns them into the code 0 reply.
        shadowOf(web).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals(0, WebSteps.awaitReply(web, "toContact", 10000).get("code").getAsInt());
    }

    @Test
    public void V40_pageIsCollectedAndItsLinkCopied() {
        StandIns.newUser("收藏者", WebSteps.AVATAR);
        WebViewActivity web = WebSteps.article(StandIns.startApp());
        String url = web.getIntent().getStringExtra("url");
        menu(web, "收藏");
        WebSteps.toast("收藏成功");
        // The first synced entry holds the page URL as siteUrl, the title as content1, and data
        // that contains the URL.
        CollectionModel saved = CollectionDao.getInstance().querySyncedPage(1, 10).get(0);
        assertEquals(url, saved.siteUrl);
        assertEquals(title(web), saved.content1);
        assertTrue(saved.data, saved.data.contains(url));
        menu(web, "复制链接");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link is read back as the first item of the clipboard's primary clip.
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        WebSteps.toast("已复制");
    }

    @Test
    public void V41_longPressedImageIsCollected() {
        StandIns.newUser("存图者", WebSteps.AVATAR);
        WebViewActivity web = WebSteps.article(StandIns.startApp());
        WebView view = WebSteps.view(web);
        // HitTestResult's constructor and setters are hidden from apps, so reflection builds an
        // IMAGE_TYPE result whose extra is the image URL. The shadow view then returns it to the
        // long-press listener.
        WebView.HitTestResult hit = ReflectionHelpers.callConstructor(WebView.HitTestResult.class);
        ReflectionHelpers.callInstanceMethod(hit, "setType", ClassParameter.from(int.class, WebView.HitTestResult.IMAGE_TYPE));
        ReflectionHelpers.callInstanceMethod(hit, "setExtra", ClassParameter.from(String.class, "https://static.example/seed/news1.png"));
        shadowOf(view).setHitTestResult(hit);
        // the finger rests on the picture (the WebView's own long press is its engine's; the app's listener gets it)
        shadowOf(view).getOnLongClickListener().onLongClick(view);
        // The long press opens a dialog whose share button leads to a second one holding collect.
        // The saved entry keeps the image URL in imgUrl.
        WebSteps.clickDialog("分享");
        WebSteps.clickDialog("收藏");
        WebSteps.toast("收藏成功");
        assertEquals("https://static.example/seed/news1.png", CollectionDao.getInstance().querySyncedPage(1, 10).get(0).imgUrl);
    }

    @Test
    public void V42_articleCommentAndReplyGoBackToThePage() {
        StandIns.login("13800000001", "123456");
        WebViewActivity web = WebSteps.article(StandIns.startApp());
        View bar = web.findViewById(R.id.ll_bottom_replyname_box);
        EditText text = web.findViewById(R.id.edittext);
        // commentArticles with isComment 1 shows the bar. A send then answers the art42 callback
        // with code 1 and the text under data.content, and empties the field.
        WebSteps.calls(web, "m", "art42", "cmd", "commentArticles", "isComment", "1");
        assertEquals(View.VISIBLE, bar.getVisibility());
        text.setText("写得很实用");
        web.findViewById(R.id.bt_reply_review).performClick();
        JsonObject comment = WebSteps.reply(web, "art42");
        assertEquals(1, comment.get("code").getAsInt());
        assertEquals("写得很实用", comment.getAsJsonObject("data").get("content").getAsString());
        assertEquals("", text.getText().toString());
        // replayComment sets the hint to the reply prefix, the nickname and a colon. The next send
        // answers the cmt7 callback, not art42.
        WebSteps.calls(web, "m", "cmt7", "cmd", "replayComment", "toNickName", "李四");
        assertEquals("回复李四:", text.getHint().toString());
        text.setText("同意");
        web.findViewById(R.id.bt_reply_review).performClick();
        assertEquals("同意", WebSteps.reply(web, "cmt7").getAsJsonObject("data").get("content").getAsString());
    }
}
