/*
 * Robolectric tests that drive the page bridge of the web screen. Each test opens a page, sends it
 * a bridge call (an "m" key that names the reply plus a "cmd"), acts as the outside app or the
 * user the call leads to, and then reads the JSON the page gets back under that key. The helpers
 * another, outsideApp, cameraAnswers and confirmIfAsked stand in for those outside steps. The
 * scanner tests start CaptureActivity either from a page's result intent or through the messages
 * tab menu, and check which screen each scanned text opens.
 */
package com.dorravex.OAConnect.jobs.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.data.config.AppKeys;
import com.dorravex.OAConnect.qrcode.activity.CaptureActivity;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.ui.WebViewActivity;
import com.dorravex.OAConnect.ui.contacts.ContactInfoActivity;
import com.dorravex.OAConnect.ui.im.ChatVideoRecorderActivity;
import com.dorravex.OAConnect.ui.publicaccount.PublicAccountDetailActivity;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** V43-V48: what a page asks of the device (pay, location, photos, videos, the scanner) and the scanner itself. */
@RunWith(RobolectricTestRunner.class)
public class WebDeviceJobsTest {

    /** A second page of the site, opened by the first one (openH5Win). */
    static WebViewActivity another(WebViewActivity web, String url) {
        // openH5Win starts a new page screen, and follow returns it; the cast holds only while
        // that call starts a WebViewActivity.
        WebSteps.calls(web, "m", "h5", "cmd", "openH5Win", "requestUrl", url);
        return (WebViewActivity) StandIns.follow();
    }

    /** The outside app (camera, gallery) the page's screen started for a result, requestCode checked. */
    static ShadowActivity.IntentForResult outsideApp(Activity web, int requestCode) {
        // Idling the main looper first lets the work the bridge call posted start the outside app;
        // read too early, the queue of started activities can still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        // Each read takes the next entry from the queue, so a test must answer outside apps in the
        // order the app started them.
        ShadowActivity.IntentForResult started = shadowOf(web).getNextStartedActivityForResult();
        // The request codes these tests expect are 20102 for the gallery of chooseImage, 20103 for
        // the media picker of uploadVideo2Qiniu, 20104 for the camera of batchChooseImage and
        // 20106 for the camera of uploadImage2Qiniu.
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    /** The camera writes its photo to the file the app named (AppKeys.cacheCr), and answers OK. */
    static void cameraAnswers(Activity web, int requestCode) {
        ShadowActivity.IntentForResult camera = outsideApp(web, requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The photo has to exist at AppKeys.cacheCr before the result arrives, because the result
        // carries no data intent and the app goes by that file.
        WebSteps.photo(new File(AppKeys.cacheCr));
        shadowOf(web).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    /** Answers the "not on WiFi, upload anyway?" question with yes when the app asks it. */
    static void confirmIfAsked() {
        shadowOf(Looper.getMainLooper()).idle();
        // Checking isShowing as well keeps the test from clicking an older dialog that is already
        // closed when the prompt never appears.
        if (ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()) {
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        }
    }

    @Test
    public void V43_weChatPayRunsUpToTheMissingWeChatApp() {
        // The getWXNativeInfo reply carries the app id, which the pay call then sends back
        // together with its payment fields.
        WebViewActivity web = WebSteps.article(StandIns.startApp());
        WebSteps.calls(web, "m", "wxinfo", "cmd", "getWXNativeInfo");
        assertEquals("YOUR_WX_APP_ID", WebSteps.reply(web, "wxinfo").getAsJsonObject("data").get("appid").getAsString());
        WebSteps.calls(web, "m", "pay", "cmd", "payWX4JRCashier", "appid", "YOUR_WX_APP_ID", "partnerid", "1900000109",
                "prepayid", "wx201410272009395522657a690389285100", "mPackage", "Sign=WXPay", "noncestr", "5K8264ILTKCH16CQ",
                "timestamp", "1412000000", "sign", "C380BEC2BFD727A4B6845133519F3AD6");
        JsonObject pay = WebSteps.reply(web, "pay");
        // Code 0 with errorCode -4 and the message "please install the WeChat client first" is the
        // reply when WeChat is not on the device, so the test goes as far as that check.
        assertEquals(0, pay.get("code").getAsInt());
        assertEquals("-4", pay.getAsJsonObject("error").get("errorCode").getAsString());
        assertEquals("请先安装微信客户端", pay.getAsJsonObject("error").get("msg").getAsString());
    }

    @Test
    public void V44_pageLearnsWhereIAm() {
        WebViewActivity web = WebSteps.article(StandIns.startApp());
        WebSteps.calls(web, "m", "where", "cmd", "getLocation");
        // A location reply comes in asynchronously, so awaitReply waits up to 20 s. lat and lng
        // arrive as strings and are compared as doubles within 1e-5.
        JsonObject at = WebSteps.awaitReply(web, "where", 20000);
        assertEquals(at.toString(), 1, at.get("code").getAsInt());
        assertEquals(at.toString(), 39.91443, Double.parseDouble(at.getAsJsonObject("data").get("lat").getAsString()), 1e-5);
        assertEquals(116.41031, Double.parseDouble(at.getAsJsonObject("data").get("lng").getAsString()), 1e-5);
        assertFalse(at.getAsJsonObject("data").get("address").getAsString().isEmpty());
    }

    @Test
    public void V45_pagePhotosArePickedOrTakenAndUploaded() {
        StandIns.login("13800000001", "123456");
        WebViewActivity web = WebSteps.article(StandIns.startApp());
        // Each upload command gets its own page, because the first screen finishes once its upload
        // is done (asserted at the end) and cannot be used for a later call.
        WebViewActivity batch = another(web, "https://m.platform.example/news/2");
        WebViewActivity qiniu = another(web, "https://m.platform.example/news/3");
        WebSteps.grant();
        // one photo from the gallery, original size, to the upload server
        WebSteps.calls(web, "m", "photo", "cmd", "chooseImage", "sizeType", "1", "sourceType", "2", "uploadSource", "phone");
        ShadowActivity.IntentForResult gallery = outsideApp(web, 20102);
        File picked = WebSteps.photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg"));
        shadowOf(web).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        JsonObject photo = WebSteps.awaitReply(web, "photo", 30000);
        assertEquals(1, photo.get("code").getAsInt());
        assertTrue(photo.getAsJsonObject("data").get("uploadUrl").getAsString().startsWith("http"));
        // photos from the camera, to the upload server in one batch
        WebSteps.calls(batch, "m", "batch", "cmd", "batchChooseImage", "sizeType", "1", "sourceType", "1", "count", "3");
        cameraAnswers(batch, 20104);
        JsonObject list = WebSteps.awaitReply(batch, "batch", 30000);
        assertEquals(1, list.get("code").getAsInt());
        assertTrue(list.getAsJsonObject("data").getAsJsonArray("imgList").get(0).getAsJsonObject().get("uploadUrl").getAsString().startsWith("http"));
        // a camera photo to Qiniu, with a token of the default bucket (025008)
        WebSteps.calls(qiniu, "m", "qiniu", "cmd", "uploadImage2Qiniu", "sourceType", "1", "count", "1");
        cameraAnswers(qiniu, 20106);
        JsonObject keys = WebSteps.awaitReply(qiniu, "qiniu", 30000);
        assertEquals(1, keys.get("code").getAsInt());
        assertFalse(keys.getAsJsonObject("data").getAsJsonArray("imgList").get(0).getAsJsonObject().get("uploadUrl").getAsString().isEmpty());
        // (as written, the screen closes itself once an upload is done: its hideLoading is finish())
        assertTrue(web.isFinishing());
    }

    @Test
    public void V46_pageVideosArePickedOrRecordedAndUploaded() throws Exception {
        StandIns.login("13800000001", "123456");
        WebViewActivity web = WebSteps.article(StandIns.startApp());
        WebViewActivity record = another(web, "https://m.platform.example/news/2");
        WebSteps.grant();
        // a video from the phone to the page's Qiniu bucket, with the token the page's server gave it
        String token = StandIns.api("025008", WebSteps.obj("bucket", "mobile-video")).attrs.get("token").getAsString();
        WebSteps.calls(web, "m", "vq", "cmd", "uploadVideo2Qiniu", "bucket", "mobile-video", "token", token, "maxSize", "10", "maxTime", "60");
        ShadowActivity.IntentForResult media = outsideApp(web, 20103);
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        // 4096 zero bytes give the picked clip a non-empty file to upload.
        Files.write(clip.toPath(), new byte[4096]);
        shadowOf(web).receiveResult(media.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        confirmIfAsked();
        // Replies reach a page as a URL of the form javascript:znt.fn.<key>(…), so this prefix
        // with key vq shows the answer was loaded. String.valueOf turns a null URL into "null" so
        // that startsWith does not throw.
        StandIns.liveUntil(() -> String.valueOf(shadowOf(WebSteps.view(web)).getLastLoadedUrl()).startsWith("javascript:znt.fn.vq("), 30000);
        JsonObject picked = WebSteps.reply(web, "vq");
        assertEquals(1, picked.get("code").getAsInt());
        assertFalse(picked.getAsJsonObject("data").get("key").getAsString().isEmpty());
        // a video recorded in the app
        WebSteps.calls(record, "m", "rec", "cmd", "uploadVideo");
        Activity recorder = StandIns.follow();
        assertTrue(recorder instanceof ChatVideoRecorderActivity);
        View press = recorder.findViewById(R.id.video_press);
        // ACTION_DOWN on the record button starts a recording, and idling 300 ms lets the recorder
        // set up its videoPath before the reflection reads it.
        press.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // the camera: what the recorder writes into its clip while the button is held
        String path = ReflectionHelpers.getField(ReflectionHelpers.getField(recorder, "recorder"), "videoPath");
        // The test writes the clip bytes itself, taking the place of the camera while the button
        // is held.
        Files.write(new File(path).toPath(), new byte[4096]);
        // Thread.sleep lets real time pass while the button is held. Idling the looper would
        // advance only the shadow clock.
        Thread.sleep(1200);
        press.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        recorder.findViewById(R.id.chat_video_true).performClick();
        // The recorded clip goes through upload before the rec reply loads, so the wait here is
        // longer (60 s).
        StandIns.liveUntil(() -> String.valueOf(shadowOf(WebSteps.view(record)).getLastLoadedUrl()).startsWith("javascript:znt.fn.rec("), 60000);
        JsonObject recorded = WebSteps.reply(record, "rec");
        assertEquals(1, recorded.get("code").getAsInt());
        assertTrue(recorded.getAsJsonObject("data").get("uploadUrl").getAsString().startsWith("http"));
    }

    @Test
    public void V47_pageGetsTheTextOfAScannedCode() {
        WebViewActivity web = WebSteps.article(StandIns.startApp());
        WebSteps.grant();
        WebSteps.calls(web, "m", "scan", "cmd", "sweepQrcode", "needResult", "1");
        ShadowActivity.IntentForResult started = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        CaptureActivity scanner = WebSteps.start(started.intent, CaptureActivity.class);
        // The scanner finishes with result code 209. That intent is passed back to the page with
        // the same request intent, and the reply's resultStr must equal the scanned text.
        WebSteps.scan(scanner, "TRACE-20240501-0088");
        assertTrue(scanner.isFinishing());
        assertEquals(209, shadowOf(scanner).getResultCode());
        shadowOf(web).receiveResult(started.intent, 209, shadowOf(scanner).getResultIntent());
        assertEquals("TRACE-20240501-0088", WebSteps.reply(web, "scan").getAsJsonObject("data").get("resultStr").getAsString());
    }

    /** Messages tab > + > 扫一扫: the scanner. */
    static CaptureActivity scanner(Activity main) {
        // The popup only works once the messages tab is shown, which is why the looper runs 1100
        // ms before the + button is tapped.
        main.findViewById(R.id.rl1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        main.findViewById(R.id.bar_main_chatmsglist_btn3).performClick();
        // The + button opens a popup window, and a tap on its 扫一扫 row starts the scanner.
        WebSteps.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "扫一扫");
        return (CaptureActivity) StandIns.follow();
    }

    static String code(String kind, String id) {
        // kind selects the action and the id is passed through StandIns.b64. For example,
        // code("scanUserInfo", "10003") opens a ContactInfoActivity with archiveId 10003.
        return "https://chat.platform.example/ocr/" + kind + ".action?code=" + StandIns.b64(id);
    }

    @Test
    public void V48_scannedCodesOpenPagesPeopleAndPublicAccounts() {
        StandIns.login("13800000001", "123456");
        Activity main = StandIns.startApp();
        WebSteps.grant();
        CaptureActivity scanner = scanner(main);
        WebSteps.scan(scanner, "https://m.platform.example/news/1");
        WebViewActivity page = (WebViewActivity) StandIns.follow();
        // A page opened from the scanner gets from=5 and loads the scanned URL; the scanner
        // finishes.
        assertEquals(5, page.getIntent().getIntExtra("from", 0));
        assertEquals("https://m.platform.example/news/1", WebSteps.loaded(page));
        assertTrue(scanner.isFinishing());
        // Back from that page goes back to the scanner
        page.onBackPressed();
        assertTrue(page.isFinishing());
        scanner = (CaptureActivity) StandIns.follow();
        WebSteps.scan(scanner, code("scanUserInfo", "10003"));
        ContactInfoActivity person = (ContactInfoActivity) StandIns.follow();
        assertEquals("10003", person.getIntent().getStringExtra("archiveId"));
        // For the public account code, the scanner is opened again through the messages tab, and
        // the account screen gets accountId 2.
        scanner = scanner(main);
        WebSteps.scan(scanner, code("scanPublicAccount", "2"));
        Activity account = StandIns.follow();
        assertTrue(account instanceof PublicAccountDetailActivity);
        assertEquals("2", account.getIntent().getStringExtra("accountId"));
    }
}
