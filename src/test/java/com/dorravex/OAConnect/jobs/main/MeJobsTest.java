/*
 * Robolectric tests that drive the Me tab the way a user would. Each test either logs in the
 * seeded account or registers a fresh one through StandIns, starts the app, switches to the fourth
 * bottom tab, and then taps views, dialogs and started screens. Results are checked in three
 * places: on screen, in the locally stored LoginConfig and collection table, and in the backend's
 * own record fetched with StandIns.user or StandIns.api. The shared start lives in me and page,
 * and qrAction drives the QR card's share panel. Many steps use idleUntil because data arrives
 * later on the main looper.
 */
package com.dorravex.OAConnect.jobs.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.data.config.AppKeys;
import com.dorravex.OAConnect.manager.dao.CollectionDao;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.ui.WebViewActivity;
import com.dorravex.OAConnect.ui.area.AreaChoiceProvinceActivity;
import com.dorravex.OAConnect.ui.circle.SelectCircleActivity;
import com.dorravex.OAConnect.ui.fragment.image.CoverImageFragment;
import com.dorravex.OAConnect.ui.im.ShiftSendListActivity_V2;
import com.dorravex.OAConnect.ui.main.MainActivity;
import com.dorravex.OAConnect.ui.me.Me_UserInfo_V2;
import com.dorravex.OAConnect.ui.me.UserPerfectInfoActivity;
import com.dorravex.OAConnect.view.dialog.BaseDialog;
import com.dorravex.OAConnect.view.dialog.ButtonDialog;
import com.dorravex.OAConnect.view.dialog.QrCodeDialog;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The Me tab: profile header, QR card, completing and opening the profile, cover, and its web pages. */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {

    /** 张三 logged in, on the Me tab. */
    static MainActivity me() {
        // The login has to happen before startApp so the app comes up with a stored session; rl4
        // is the Me tab.
        StandIns.login("13800000001", "123456");
        MainActivity main = (MainActivity) StandIns.startApp();
        MainJobs.tab(main, R.id.rl4);
        return main;
    }

    /** Taps the Me tab's view and returns the web page it opened and the address it loads. */
    static String page(int id) {
        // The screen type is asserted before the address is read, so a tap that opens some other
        // screen fails here. Without this check it would yield a null (no WebView) or an unrelated
        // address from loadedUrl.
        MainActivity main = me();
        Activity page = MainJobs.open(main, id);
        assertTrue(page instanceof WebViewActivity);
        return MainJobs.loadedUrl(page);
    }

    @Test
    public void S29_profileHeaderShowsNameAndCounts() {
        MainActivity main = me();
        // The header name is filled in asynchronously, so the test polls instead of reading once;
        // contentEquals compares the view's CharSequence directly.
        StandIns.idleUntil(() -> "张三".contentEquals(((TextView) main.findViewById(R.id.me_user_name)).getText()), 20000);
        // The expected counts come from the backend call itself, not from fixed numbers, so the
        // test holds whatever the seeded data is. Only the score is waited on; praise is compared
        // as soon as the score shows.
        JsonObject counts = StandIns.api("020010", new JsonObject()).attrs;
        StandIns.idleUntil(() -> counts.get("score").getAsString().contentEquals(((TextView) main.findViewById(R.id.jf_number)).getText()), 20000);
        assertEquals(counts.get("praise").getAsString(), ((TextView) main.findViewById(R.id.zan_number)).getText().toString());
        // The avatar path kept for the header must be the same string as the head icon inside the
        // stored login user info.
        assertEquals(LoginConfigStore.load().getLoginUserInfo().getheadIcon(), LoginConfigStore.load().getUserLogoPath());
    }

    /** Opens the QR card's share panel and taps one of its buttons. */
    static void qrAction(MainActivity main, String action) {
        // The pause keeps back-to-back calls from being swallowed by the double-tap guard. If the
        // QR card from an earlier call is still the showing top dialog it is reused; otherwise the
        // QR icon is tapped to open it. This lets S30 chain three actions whether or not an action
        // closed the card.
        MainJobs.pause();
        QrCodeDialog qr = (QrCodeDialog) (org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof QrCodeDialog
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing() ? org.robolectric.shadows.ShadowDialog.getLatestDialog() : null);
        if (qr == null) {
            main.findViewById(R.id.me_ewm_icon).performClick();
            qr = MainJobs.dialog(QrCodeDialog.class);
        }
        // The share icon opens a ButtonDialog, and tap finds the action by its label and clicks
        // its nearest clickable parent.
        qr.getContentView().findViewById(R.id.iv_dialog_share).performClick();
        MainJobs.tap(MainJobs.dialog(ButtonDialog.class).getContentView(), action);
    }

    @Test
    public void S30_qrCardIsSharedForwardedAndCollected() {
        MainActivity main = me();
        // Collecting comes first. After the success toast, exactly one row is expected on synced
        // page 1 (page size 10), so the collection table must start empty for this user.
        qrAction(main, "收藏");
        StandIns.idleUntil(() -> ShadowToast.showedToast("收藏成功"), 30000);
        assertEquals(1, CollectionDao.getInstance().querySyncedPage(1, 10).size());
        // Forwarding must start the forward list screen, with the card's image address passed in
        // the keyShiftContent extra; the assertion message prints whatever screen did start.
        qrAction(main, "转发给好友");
        Activity forward = StandIns.next();
        assertTrue(String.valueOf(forward), forward instanceof ShiftSendListActivity_V2);
        assertTrue(forward.getIntent().getStringExtra("keyShiftContent").startsWith("https://images.example/"));
        qrAction(main, "分享");
        assertTrue(StandIns.follow() instanceof SelectCircleActivity);
    }

    @Test
    public void S31_incompleteProfileIsCompleted() throws Exception {
        // A brand-new account has an unfinished profile, and the shake icon's MaterialDialog
        // positive button leads to the profile completion screen. Camera and storage are granted
        // before start, so the avatar step runs without a permission request.
        StandIns.newUser("新用户");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = (MainActivity) StandIns.startApp();
        MainJobs.tab(main, R.id.rl4);
        main.findViewById(R.id.me_shake_icon).performClick();
        MainJobs.dialog(MaterialDialog.class).getActionButton(DialogAction.POSITIVE).performClick();
        UserPerfectInfoActivity perfect = (UserPerfectInfoActivity) StandIns.follow();
        ShadowActivity shadow = shadowOf(perfect);
        // the avatar: a picture from the album, cropped by the system's cropper
        perfect.findViewById(R.id.fl_user_perfect_info_image).performClick();
        MainJobs.tap(MainJobs.dialog(MaterialDialog.class).getWindow().getDecorView(), "从本地相册选取");
        // No album app runs here. The test writes a 200×200 PNG into the cache dir and returns its
        // file Uri as the album result; the screen must then ask for the system crop action.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowActivity.IntentForResult album = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The cropped picture is written as a 120×120 JPEG at AppKeys.tempDir plus crop_image.jpg
        // before an empty OK result is returned. The wait then passes only once the avatar view
        // holds a drawable.
        try (FileOutputStream out = new FileOutputStream(AppKeys.tempDir + "crop_image.jpg")) {
            Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        StandIns.idleUntil(() -> ((android.widget.ImageView) perfect.findViewById(R.id.iv_user_perfect_info_image)).getDrawable() != null, 30000);
        // the area: 河南省 > 郑州市 > 金水区
        perfect.findViewById(R.id.tv_user_perfect_info_area_name).performClick();
        // peek leaves the request queued, so follow can still start the area screen. The saved
        // intent is used later to hand the area screen's result back to the profile screen through
        // receiveResult.
        ShadowActivity.IntentForResult areaStart = shadow.peekNextStartedActivityForResult();
        AreaChoiceProvinceActivity area = (AreaChoiceProvinceActivity) StandIns.follow();
        // Each click in the same list steps down one level (province, city, district); after the
        // district the area screen must be finishing.
        for (String name : new String[]{"河南省", "郑州市", "金水区"}) {
            StandIns.clickItem((ListView) area.findViewById(R.id.lsvProvince), name);
        }
        assertTrue(area.isFinishing());
        shadow.receiveResult(areaStart.intent, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
        assertEquals("河南省 郑州市 金水区", ((TextView) perfect.findViewById(R.id.tv_user_perfect_info_area_name)).getText().toString());
        ((EditText) perfect.findViewById(R.id.et_user_perfect_info_nickname)).setText("小麦种植户");
        // Submitting must close the screen; then the nickname and area id are checked in the
        // stored config, and the nickname in the backend too.
        perfect.findViewById(R.id.bt_user_perfect_info_submit).performClick();
        StandIns.idleUntil(perfect::isFinishing, 30000);
        LoginConfig saved = LoginConfigStore.load();
        assertEquals("小麦种植户", saved.getNickname());
        assertEquals("410105", saved.getLoginUserInfo().getAreaId());
        // The uploaded avatar is stored as a remote address, so the saved logo path must start
        // with http rather than the local crop file.
        assertTrue(saved.getUserLogoPath().startsWith("http"));
        assertEquals("小麦种植户", StandIns.user(saved.getUserName()).get("nickName").getAsString());
    }

    @Test
    public void S32_profilePageOpensFromTheHeader() {
        MainActivity main = me();
        // Tapping the header name opens the user info screen, which shows the same nickname as the
        // header.
        Activity profile = MainJobs.open(main, R.id.me_user_name);
        assertTrue(profile instanceof Me_UserInfo_V2);
        assertEquals("张三", ((TextView) profile.findViewById(R.id.tv_userinfo_nickname)).getText().toString());
    }

    @Test
    public void S33_coverImageIsChosen() {
        // newUser returns the new account's phone, which later reads back the backend profile.
        // Tapping the user layout does not start a screen: it adds a CoverImageFragment to the
        // main activity, found here by type.
        String phone = StandIns.newUser("封面用户");
        MainActivity main = (MainActivity) StandIns.startApp();
        MainJobs.tab(main, R.id.rl4);
        main.findViewById(R.id.me_user_layout).performClick();
        MainJobs.idle();
        CoverImageFragment covers = (CoverImageFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CoverImageFragment).findFirst().orElse(null);
        assertNotNull(covers);
        GridView grid = covers.getView().findViewById(R.id.gv_cover_image_gridView);
        // The cover grid fills asynchronously; clickItem needs at least one item, so the test
        // waits for a non-empty adapter.
        StandIns.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0, 20000);
        // the free cover "麦田"
        StandIns.clickItem(grid, "麦田");
        MainJobs.idle();
        main.findViewById(R.id.bt_cover_image_detalis_set).performClick();
        StandIns.idleUntil(() -> ShadowToast.showedToast("封面设置成功"), 30000);
        // After the success toast, the backend profile's backgroundImg must be the chosen free
        // cover's image.
        assertEquals("https://static.example/seed/cover1.png", StandIns.user(phone).getAsJsonObject("profile").get("backgroundImg").getAsString());
    }

    @Test
    public void S34_checkInPageOpens() {
        // S34 to S43 (except S38) each tap one Me-tab entry and compare the exact address its
        // WebView was told to load.
        assertEquals("https://chat.platform.example/zhinong/phone/user/checkinView.action", page(R.id.qian_dao_layout));
    }

    @Test
    public void S35_pointsPageOpens() {
        assertEquals("http://jf.platform.example/personalPoints/myPoint", page(R.id.me_jifeng_layout));
    }

    @Test
    public void S36_pointsMallOpens() {
        assertEquals("https://jf.platform.example/mall/pointsMall", page(R.id.me_jfsc_layout));
    }

    @Test
    public void S37_promotionPageOpens() {
        assertEquals("http://m.portal.example/AM/Promotion/index.aspx", page(R.id.me_wtg_layout));
    }

    @Test
    public void S38_referralPageOpensWithTheIndustry() {
        MainActivity main = me();
        Activity page = MainJobs.open(main, R.id.me_tjyl_layout);
        // Here the address and the logged-in user's nickname are read from the started screen's
        // intent extras url and originName, not from the WebView.
        assertEquals("http://media.platform.example/tuijian/index.php?hy=2", page.getIntent().getStringExtra("url"));
        assertEquals("张三", page.getIntent().getStringExtra("originName"));
    }

    @Test
    public void S39_walletOpens() {
        assertEquals("https://jr.platform.example/app/wallet/index.shtml", page(R.id.me_qb));
    }

    @Test
    public void S40_nfbPageOpens() {
        assertEquals("https://jr.platform.example/publicaccount/index.action", page(R.id.me_nfb));
    }

    @Test
    public void S41_nxdPageOpens() {
        assertEquals("https://jr.platform.example/nfd/app/nxdHome.shtml", page(R.id.me_nxd));
    }

    @Test
    public void S42_bxPageOpens() {
        assertEquals("https://bao.platform.example/app/index", page(R.id.me_bx));
    }

    @Test
    public void S43_creditPageOpens() {
        assertEquals("https://fm.platform.example/app/credit/index.action", page(R.id.me_nxin_degree));
    }
}
