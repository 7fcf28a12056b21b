/*
 * Exercises the full-screen image viewer opened from a news page. Each test logs in, opens the
 * first article through MediaJobs.articlePage, and has the page call the JS bridge with a
 * browseImage request, which starts ImageShowBigActivity. The viewer's ⋯ menu is driven by
 * clicking dialog text, and sharing adds a second dialog step. Outcomes are read from toasts, from
 * the image directory, from the collection DAO or from the next started activity. Waits go through
 * StandIns.idleUntil with a 30000 ms limit, because downloads and backend replies finish off the
 * main thread.
 */
package com.dorravex.OAConnect.jobs.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.data.config.AppKeys;
import com.dorravex.OAConnect.manager.dao.CollectionDao;
import com.dorravex.OAConnect.model.collection.CollectionModel;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.ui.contacts.ContactInfoActivity;
import com.dorravex.OAConnect.ui.im.ShiftSendListActivity_V2;
import com.dorravex.OAConnect.ui.image.ImageShowBigActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs C45-C50: a page's images full-screen and what the viewer's menu does with one. */
@RunWith(RobolectricTestRunner.class)
public class ImageJobsTest {

    /**
     * Base of the seeded image URLs; the tests append file names such as news1.png.
     */
    static final String SEED = "https://static.example/seed/";

    /** Logged in, a page (a news article) shows the images and the user taps the one at position. */
    static ImageShowBigActivity viewer(String user, int position, String... urls) {
        // Every user here shares the password 123456; only the phone number picks the account.
        StandIns.login(user, "123456");
        Activity page = MediaJobs.articlePage(StandIns.startApp());
        JsonArray list = new JsonArray();
        for (String u : urls) {
            list.add(u);
        }
        // position is the index into urls of the image shown first; with position 1 and three urls
        // the viewer opens on the second one.
        JsonObject req = MediaJobs.attrs("m", "img", "cmd", "browseImage", "position", position, "urls", list);
        MediaJobs.pageCalls(page, req.toString());
        // StandIns.follow returns the activity started by the bridge call, cast because the test
        // expects the viewer.
        return (ImageShowBigActivity) StandIns.follow();
    }

    /** The viewer's ⋯ menu, then one of its items. */
    static void menu(ImageShowBigActivity viewer, String item) {
        viewer.findViewById(R.id.pageMenuView).performClick();
        // MediaJobs.click waits for the item's text inside the newest dialog, then clicks the
        // nearest clickable ancestor or the list row holding it.
        MediaJobs.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
    }

    /** 分享 in the menu, then a button of the share panel. */
    static void share(ImageShowBigActivity viewer, String button) {
        menu(viewer, "分享");
        // The share panel is a dialog of its own, so its buttons are looked up in whichever dialog
        // is newest after the menu item was clicked.
        MediaJobs.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button);
    }

    @Test
    public void C45_imagesFullScreenSwipeWithPageCount() {
        // The counter shows position plus one over the count, so index 1 of three images reads
        // 2/3.
        ImageShowBigActivity viewer = viewer("13800000002", 1, SEED + "news1.png", SEED + "news2.png", SEED + "news3.png");
        TextView count = viewer.findViewById(R.id.pageNumberTextView);
        assertEquals("2/3", count.getText().toString());
        ((ViewPager) viewer.findViewById(R.id.pagerImage)).setCurrentItem(2);
        // Moving the pager to index 2 updates the counter, which gives 3/3.
        assertEquals("3/3", count.getText().toString());
    }

    /** A company without a logo: tapping its picture (CompanyHomeActivity) opens an empty viewer, then the user leaves the app. */
    @Test
    public void C45_emptyViewerIsPutAwayWithoutACrash() {
        // type company with an empty imageUri builds a viewer that has nothing to show.
        Intent logo = new Intent(RuntimeEnvironment.getApplication(), ImageShowBigActivity.class).putExtra("type", "company").putExtra("imageUri", "");
        // Running through pause, stop and saveInstanceState covers leaving the app, and the test
        // passes if no step throws.
        Robolectric.buildActivity(ImageShowBigActivity.class, logo).setup().pause().stop().saveInstanceState(new Bundle());
    }

    @Test
    public void C46_imageIsSavedToThePhone() {
        File dir = new File(AppKeys.imageDir);
        // A missing directory counts as 0, so the final check is a net gain of one file whatever
        // earlier tests left behind.
        int before = dir.exists() ? dir.list().length : 0;
        ImageShowBigActivity viewer = viewer("13800000002", 0, SEED + "news1.png");
        // The first attempt accepts either outcome: the saved message built from AppKeys.imageDir,
        // or the image-failure string.
        String saved = "图片已存至" + AppKeys.imageDir + "目录下", noImage = viewer.getString(R.string.image_get_fail_warning);
        menu(viewer, "保存图片");
        savedOrFailed(saved, noImage);
        // When only the failure toast appeared, the menu is driven again, and this time only the
        // saved toast ends the wait.
        if (!ShadowToast.showedToast(saved)) {
            // Glide gives up on the picture after 2.5 s; when the stand-in answered later (a busy machine) the user taps again
            menu(viewer, "保存图片");
            savedOrFailed(saved);
        }
        // Exactly one new file must exist, however many save attempts ran.
        assertEquals(before + 1, dir.list().length);
    }

    /** Until one of the outcome's toasts showed (another toast may follow it), or fails with the last toast. */
    static void savedOrFailed(String... toasts) {
        try {
            // showedToast looks at every toast shown so far, not only the latest, so an outcome
            // followed by another toast still ends the wait.
            StandIns.idleUntil(() -> java.util.Arrays.stream(toasts).anyMatch(ShadowToast::showedToast), 30000);
        } catch (AssertionError e) {
            // The timeout is rethrown with the latest toast's text, so a wrong outcome shows up in
            // the failure message.
            throw new AssertionError("no outcome; last toast: " + ShadowToast.getTextOfLatestToast(), e);
        }
    }

    @Test
    public void C47_shareToWeChatOrQQEndsAtNotInstalled() {
        ImageShowBigActivity viewer = viewer("13800000002", 0, SEED + "news1.png");
        // With no client app on the test device, each share path has to end at its not-installed
        // warning.
        share(viewer, "微信好友");
        assertEquals(viewer.getString(R.string.login_no_wx_client_warning), ShadowToast.getTextOfLatestToast());
        // share reopens the menu first, so the second path starts from the same state as the
        // first.
        share(viewer, "QQ好友");
        assertEquals(viewer.getString(R.string.login_no_qq_client_warning), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void C48_imageIsSentToAFriend() {
        ImageShowBigActivity viewer = viewer("13800000002", 0, SEED + "news2.png");
        share(viewer, "发送给好友");
        Activity pick = StandIns.follow();
        assertTrue(pick instanceof ShiftSendListActivity_V2);
        // The friend picker must receive the image URL as keyShiftContent and the type img.
        assertEquals(SEED + "news2.png", pick.getIntent().getStringExtra("keyShiftContent"));
        assertEquals("img", pick.getIntent().getStringExtra("keyShifType"));
    }

    @Test
    public void C49_imageIsSavedToMyCollection() {
        ImageShowBigActivity viewer = viewer("13800000004", 0, SEED + "news3.png");
        share(viewer, "收藏");
        StandIns.idleUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()), 30000);
        // Takes the first item of page 1 (page size 10) from the local DAO's synced rows.
        CollectionModel saved = CollectionDao.getInstance().querySyncedPage(1, 10).get(0);
        assertTrue(saved.data.contains(SEED + "news3.png"));
        // The stored item must carry the image URL and collectType 4.
        assertEquals(4, saved.collectType);
    }

    /**
     * The NATIVE graphics mode makes Robolectric keep real bitmap pixels, which the viewer needs
     * in order to find the QR code in the image.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void C50_qrCodeInAnImageOpensThePersonItNames() throws Exception {
        // The archive id of the user with phone 13800000003, read from the user endpoint that
        // MediaJobs.user queries.
        String me = MediaJobs.user("13800000003").get("id").getAsString();
        // The id is Base64-encoded from its UTF-8 bytes into the scan URL; the last assertion
        // checks that the app decodes it back to the same id.
        String code = "https://chat.platform.example/ocr/scanUserInfo.action?code="
                + Base64.getEncoder().encodeToString(me.getBytes("UTF-8"));
        // A fresh peer uploads the QR PNG, so the viewer downloads a real image from the upload
        // host.
        String url = MediaJobs.Peer.register("二维码").upload("qr.png", qrPng(code));
        ImageShowBigActivity viewer = viewer("13800000002", 0, url);
        viewer.findViewById(R.id.pageMenuView).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The recognition item is added to the menu only after the code is found, so waiting for
        // three items waits for recognition.
        StandIns.idleUntil(() -> dialog.getItems().size() == 3, 30000);
        MediaJobs.click(dialog.getWindow().getDecorView(), "识别图中二维码");
        // A one-element array lets the lambda store the followed activity, because locals used in
        // a lambda must be effectively final.
        Activity[] next = new Activity[1];
        StandIns.idleUntil(() -> (next[0] = StandIns.follow()) != null, 30000);
        assertTrue(next[0] instanceof ContactInfoActivity);
        assertEquals(me, next[0].getIntent().getStringExtra("archiveId"));
    }

    static byte[] qrPng(String text) throws Exception {
        // Encodes the text as a 300×300 matrix; each set cell is painted black (0) and each unset
        // cell white (0xFFFFFF).
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) {
                img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ImageIO writes the RGB image as PNG into memory, and the bytes are returned for upload
        // or for writing to a file.
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
