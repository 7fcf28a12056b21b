/*
 * Checks the app's start chain in Robolectric: the splash ad, the web link, the industry pick, the
 * first sync, the IM services, the background notification, the version update, the clipboard link
 * and the home popup ad. Robolectric records started activities and services in queues, and the
 * helpers here consume those queues. drain() empties the activity queue so a later follow only
 * sees new screens, and startedService() pops services until it finds one of a given class.
 * release() calls a backend hook, so S7 resets it in a finally block to keep later tests from
 * seeing an update offer.
 */
package com.dorravex.OAConnect.jobs.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.im.chatservice.CoreService;
import com.dorravex.OAConnect.im.chatservice.IMChatService;
import com.dorravex.OAConnect.manager.bll.label.UserLabelCache;
import com.dorravex.OAConnect.manager.cachedb.ContactsDao;
import com.dorravex.OAConnect.manager.dao.AdvertisementDao;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.ui.SplashActivity;
import com.dorravex.OAConnect.ui.URLSchemeActivity;
import com.dorravex.OAConnect.ui.WebViewActivity;
import com.dorravex.OAConnect.ui.im.ChatActivity;
import com.dorravex.OAConnect.ui.industry.Industry1Activity;
import com.dorravex.OAConnect.ui.main.ChainInfoDialog;
import com.dorravex.OAConnect.ui.main.MainActivity;
import com.dorravex.OAConnect.ui.main.VersionUpdateService;
import com.dorravex.OAConnect.ui.notify.ChatNotifationIntermediate;
import com.dorravex.OAConnect.view.dialog.ServiceAdDialog;
import com.dorravex.OAConnect.view.dialog.UpdateDialog;
import com.dorravex.System.System_ConfigManager;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start chain: splash ad, web link, industry, sync, IM services, notification, update, clipboard link, popup ad. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /** Drops the activities the app started so far. */
    static void drain() {
        // The looper is idled first so that starts posted as messages are queued before the loop
        // pops them. The empty loop body is intended: each getNextStartedActivity call removes one
        // intent, and the loop stops when the queue is empty.
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    /** A splash that shows the ad: once the main screen stored it (010002) and its image is cached. */
    static Activity splashWithAd() {
        // The splash can only show an ad once AdvertisementDao holds one, so this waits for at
        // least one stored row.
        StandIns.idleUntil(() -> AdvertisementDao.getInstance().queryList("", null, "").size() > 0, 20000);
        // Up to 20 fresh splashes are tried. One that finishes without the skip button is treated
        // as not yet ready, and the next try starts from a drained queue.
        for (int i = 0; i < 20; i++) {
            drain();
            final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            final View jump = splash.findViewById(R.id.iv_splash_ad_jump);
            // Either outcome ends the wait: a visible skip button means the ad showed, and a
            // finishing splash means it went straight on.
            StandIns.idleUntil(() -> jump.getVisibility() == View.VISIBLE || splash.isFinishing(), 10000);
            if (jump.getVisibility() == View.VISIBLE) {
                return splash;
            }
        }
        throw new AssertionError("the splash never showed the ad");
    }

    /** The next service the app started of that class (Robolectric only records them). */
    static Intent startedService(Class<?> type) {
        Intent next;
        // Intents that do not match are popped and dropped, so a later call can no longer see
        // them. The result is null once the queue is empty.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (type.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    /** The backend's test hook /stub/release: publishes the app version 007006 offers. */
    static void release(String query) throws Exception {
        // Only the request matters, so the stream is closed unread. An unreachable hook throws,
        // which fails the calling test.
        new java.net.URL("http://localhost/stub/release?" + query).openStream().close();
    }

    @Test
    public void S1_splashAdIsWatchedSkippedOrTapped() {
        StandIns.startApp();
        // watch: the ad's 3 s go by, then the main screen
        final Activity watched = splashWithAd();
        StandIns.idleUntil(watched::isFinishing, 10000);
        assertTrue(StandIns.follow() instanceof MainActivity);
        // skip
        Activity skipped = splashWithAd();
        skipped.findViewById(R.id.iv_splash_ad_jump).performClick();
        assertTrue(skipped.isFinishing());
        assertTrue(StandIns.follow() instanceof MainActivity);
        // tap: the main screen and the ad's page above it
        Activity tapped = splashWithAd();
        tapped.findViewById(R.id.rl_splash_ad).performClick();
        // The ad tap starts two screens. The web page comes off the queue first and the main
        // screen second, and the asserts below check that order.
        Intent page = shadowOf(tapped).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), shadowOf(tapped).getNextStartedActivity().getComponent().getClassName());
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://m.platform.example/activity/1", page.getStringExtra("url"));
    }

    @Test
    public void S2_webLinkOpensTheApp() {
        StandIns.ensureStarted();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("oaconnect://open?d=42"));
        link.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The package manager must resolve the oaconnect link to URLSchemeActivity, proving the
        // manifest routes such links to it.
        assertEquals(URLSchemeActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);
        Activity scheme = Robolectric.buildActivity(URLSchemeActivity.class, link).setup().get();
        assertTrue(scheme.isFinishing());
        assertTrue(StandIns.follow() instanceof SplashActivity);
        // The splash hands on after a delay, so 2 seconds of looper time pass before the industry
        // screen is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(StandIns.follow() instanceof Industry1Activity);
    }

    @Test
    public void S3_industryIsSwitchedFromHome() {
        StandIns.login("13800000004", "123456");
        Activity main = StandIns.startApp();
        // The user logged in here starts with level-1 label 2, and picking "种植" then "玉米" must
        // change it to 1.
        assertEquals(2, UserLabelCache.getUserLabel().getLevel1());
        main.findViewById(R.id.change_left).performClick();
        final Activity picker = StandIns.follow();
        for (String label : new String[]{"种植", "玉米"}) {
            // Each label's parent row is what takes the click. The wait comes first because the
            // second level only appears after the first is picked.
            StandIns.idleUntil(() -> StandIns.find(picker.getWindow().getDecorView(), label) != null, 10000);
            ((View) StandIns.find(picker.getWindow().getDecorView(), label).getParent()).performClick();
        }
        picker.findViewById(R.id.bt_industry_confirm).performClick();
        StandIns.idleUntil(picker::isFinishing, 20000);
        assertEquals(1, UserLabelCache.getUserLabel().getLevel1());
        // The home titles update asynchronously after the picker closes, so the rl3 title is
        // awaited before the bar title is checked directly.
        StandIns.idleUntil(() -> "玉米".contentEquals(((TextView) main.findViewById(R.id.rl3_title)).getText()), 20000);
        assertEquals("玉米", ((TextView) main.findViewById(R.id.bar_main_business_common_title)).getText().toString());
    }

    @Test
    public void S4_initialSyncFillsContactsAndStartsIm() {
        StandIns.login("13800000001", "123456");
        // Login alone must finish the first sync: the isSync config reads "true", the contact "李四"
        // is stored, and an IMChatService start was recorded.
        assertEquals("true", System_ConfigManager.getInstance().getModel("isSync").getSystem_Value());
        assertTrue(ContactsDao.getInstance().findAll().stream().anyMatch(c -> "李四".equals(c.getNickName())));
        assertNotNull(startedService(IMChatService.class));
        Activity main = StandIns.startApp();
        assertTrue(main instanceof MainActivity);
        // CoreService is only expected once the main screen is up, so the wait runs after
        // startApp.
        StandIns.idleUntil(() -> startedService(CoreService.class) != null, 20000);
    }

    @Test
    public void S5_imServiceConnectsAndComesBack() {
        StandIns.login("13800000001", "123456");
        Intent core = startedService(CoreService.class);
        assertNotNull(core);
        StandIns.startApp();
        StandIns.startIm();
        // CoreService is run with the exact intent the app sent, as flags 0 and start id 1, which
        // is what Robolectric's recording alone does not do.
        Robolectric.buildService(CoreService.class, core).create().startCommand(0, 1);
        // the system stops the IM service: it asks CoreService to start it again
        ServiceController<IMChatService> im = Robolectric.buildService(IMChatService.class).create();
        im.destroy();
        StandIns.idleUntil(() -> startedService(IMChatService.class) != null, 10000);
    }

    @Test
    public void S6_notificationInBackgroundOpensTheChat() throws Exception {
        // The peer is opened in try-with-resources so it is closed even when an assertion fails.
        try (StandIns.Peer lisi = new StandIns.Peer("13800000002")) {
            StandIns.login("13800000001", "123456");
            StandIns.startApp();
            StandIns.startIm();
            Context app = RuntimeEnvironment.getApplication();
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(),
                    1, new String[]{app.getPackageName()});
            // The only listed process is marked IMPORTANCE_CACHED, so the app sees itself in the
            // background and posts a notification for the message.
            process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            lisi.send(StandIns.user("13800000001").get("jid").getAsString(), 1, "type", "1", "content", StandIns.b64("在吗"));
            StandIns.idleUntil(() -> !shadowOf(nm).getAllNotifications().isEmpty(), 20000);
            Notification n = shadowOf(nm).getAllNotifications().get(0);
            assertTrue(shadowOf(n).getContentText().toString().endsWith(":在吗"));
            // The queue is drained so that the two follows below see only what the notification's
            // intermediate screen starts: first MainActivity, then the chat.
            drain();
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            Robolectric.buildActivity(ChatNotifationIntermediate.class, tap).setup();
            assertTrue(StandIns.follow() instanceof MainActivity);
            Activity chat = StandIns.follow();
            assertTrue(chat instanceof ChatActivity);
            // The chat must be addressed to the sender's jid, so the tap leads to the right
            // conversation.
            assertEquals(lisi.jid, chat.getIntent().getStringExtra("toJid"));
        }
    }

    @Test
    public void S7_newVersionIsOfferedAtStartAndInSettings() throws Exception {
        // The hook publishes version 2 as an optional update with the encoded description, and the
        // finally block sets it back to 1 whatever happens.
        release("newVersion=2&force=0&desc=" + Uri.encode("修复已知问题"));
        try {
            Activity main = StandIns.startApp();
            StandIns.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog, 20000);
            UpdateDialog offer = (UpdateDialog) ShadowDialog.getLatestDialog();
            offer.getContentView().findViewById(R.id.dialog_version_upgrade_confirm).performClick();
            Intent download = startedService(VersionUpdateService.class);
            assertEquals("http://upload.platform.example/app/latest.apk", download.getStringExtra("APK_URL"));
            Robolectric.buildService(VersionUpdateService.class, download).create().startCommand(0, 1);
            Context app = RuntimeEnvironment.getApplication();
            // The service stores the DownloadManager id under "yu_download_apk". The -1 default
            // would find no request, so the URI check below also proves the id was stored.
            long id = PreferenceManager.getDefaultSharedPreferences(app).getLong("yu_download_apk", -1);
            DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
            assertEquals("http://upload.platform.example/app/latest.apk", shadowOf(shadowOf(dm).getRequest(id)).getUri().toString());
            // the download completes without a package signed like this app: no install
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            // Idling runs the completion receiver, which must report download_fail_warning instead
            // of installing.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(app.getString(R.string.download_fail_warning), ShadowToast.getTextOfLatestToast());
            // Me > settings > new version offers it as well
            main.findViewById(R.id.rl4).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            main.findViewById(R.id.btn_qrcode).performClick();
            Activity settings = StandIns.follow();
            StandIns.idleUntil(() -> settings.findViewById(R.id.me_about_new_version_textView).getVisibility() == View.VISIBLE, 20000);
            clickRow(settings, app.getString(R.string.me_about_new_version));
            // The settings row must open a new UpdateDialog, so the wait also requires a dialog
            // other than the first offer.
            StandIns.idleUntil(() -> ShadowDialog.getLatestDialog() != offer && ShadowDialog.getLatestDialog() instanceof UpdateDialog, 20000);
        } finally {
            release("newVersion=1");
        }
    }

    @Test
    public void S8_clipboardChainLinkOpensItsPage() {
        StandIns.login("13800000001", "123456");
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip text carries a chain link, which the app must detect when it starts with a
        // logged-in user.
        cm.setPrimaryClip(ClipData.newPlainText("", "#智农链#Y【https://chat.platform.example/chain/c1】"));
        StandIns.startApp();
        StandIns.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ChainInfoDialog, 20000);
        ChainInfoDialog chain = (ChainInfoDialog) ShadowDialog.getLatestDialog();
        assertEquals("优质育肥猪 200头", ((TextView) chain.getContentView().findViewById(R.id.znl_chain_tv1)).getText().toString());
        // The queue is drained before the confirm button so that follow returns the chain's web
        // page and not an earlier screen.
        drain();
        chain.getContentView().findViewById(R.id.btn_right).performClick();
        Activity page = StandIns.follow();
        assertTrue(page instanceof WebViewActivity);
        assertEquals("https://chat.platform.example/chain/page/c1.html", page.getIntent().getStringExtra("url"));
        // After the link is used, the clipboard is overwritten with an empty text so it is not
        // offered again.
        assertEquals("", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** The app comes back to the front while the link's dialog shows, so a second one opens above it; both are confirmed. */
    @Test
    public void S8_clipboardChainLinkOfferedTwiceIsConfirmedTwice() {
        StandIns.login("13800000001", "123456");
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("", "#智农链#Y【https://chat.platform.example/chain/c1】"));
        Activity main = StandIns.startApp();
        StandIns.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ChainInfoDialog, 20000);
        ChainInfoDialog first = (ChainInfoDialog) ShadowDialog.getLatestDialog();
        // A pause and resume while the first dialog still shows makes the app read the clipboard
        // again and open a second dialog above the first.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        StandIns.idleUntil(() -> ShadowDialog.getLatestDialog() != first, 20000);
        ChainInfoDialog second = (ChainInfoDialog) ShadowDialog.getLatestDialog();
        drain();
        first.getContentView().findViewById(R.id.btn_right).performClick();
        assertTrue(StandIns.follow() instanceof WebViewActivity);
        second.getContentView().findViewById(R.id.btn_right).performClick();
        // The first confirm opens the page, and the second only has to close its own dialog; no
        // second page is checked.
        assertFalse(second.isShowing());
    }

    @Test
    public void S9_homePopupAdOpensItsPage() {
        StandIns.login("13800000003", "123456");
        // This login starts the home screen with the "种植" and "玉米" labels, under which the popup
        // ad is expected.
        StandIns.startApp("种植", "玉米");
        StandIns.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ServiceAdDialog, 20000);
        ServiceAdDialog ad = (ServiceAdDialog) ShadowDialog.getLatestDialog();
        drain();
        ad.getContentView().findViewById(R.id.ad_image).performClick();
        // Tapping the ad image must both close the dialog and open the ad's page.
        assertFalse(ad.isShowing());
        Activity page = StandIns.follow();
        assertTrue(page instanceof WebViewActivity);
        assertEquals("https://chat.platform.example/activity/7.html", page.getIntent().getStringExtra("url"));
    }

    /** Clicks the settings row that shows text (UICreator's rows). */
    static void clickRow(Activity activity, String text) {
        View v = StandIns.find(activity.getWindow().getDecorView(), text);
        // The text sits in a child view, so the loop climbs to the nearest ancestor with a click
        // listener. It needs the text to be on screen, since find returning null would fail on the
        // first check.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }
}
