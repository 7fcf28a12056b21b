/*
 * Drives two profile-cover flows through the real app under Robolectric: exchanging a paid cover
 * from the library after earning points, and picking, cropping and uploading one's own photo as
 * the cover. Each test registers a fresh user with MediaJobs.Peer, logs the app in with that
 * user's phone and password, starts the app and reaches the cover library by clicking the Me tab
 * and the header. It then waits for the success toast. The fragment helper idles the main looper
 * before searching the support fragment manager, so screens opened by a click are found only
 * through it. Each result is checked twice: against the backend's own reply and against the cover
 * file at ImageUtil.getCoverImagePath().
 */
package com.dorravex.OAConnect.jobs.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.ui.fragment.image.CoverImageDetailsFragment;
import com.dorravex.OAConnect.ui.fragment.image.CoverImageFragment;
import com.dorravex.OAConnect.ui.fragment.image.CropImageFragment;
import com.dorravex.OAConnect.util.image.ImageUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs C52, C53: my profile cover from the library or from my own photo. */
@RunWith(RobolectricTestRunner.class)
public class CoverJobsTest {

    /** A fresh user with points earned by sharing (017001, 2 each), logged in to the app. */
    static MediaJobs.Peer userWithPoints(int shares) {
        // Registration has to come first, because call sends the token that register stores, which
        // makes each share count for this user.
        MediaJobs.Peer me = MediaJobs.Peer.register("封面");
        for (int i = 0; i < shares; i++) {
            // With shares 0 the loop body never runs, leaving the user with no earned points, as
            // C53 uses it.
            me.call("017001", MediaJobs.attrs("type", "1", "shareUrl", "https://m.platform.example/news/1"), null);
        }
        // StandIns.login gets the phone and password fixed on the Peer when it was built, so the
        // app acts as the same user the backend calls used.
        StandIns.login(me.phone, me.password);
        return me;
    }

    static <T extends Fragment> T fragment(Activity main, Class<T> type) {
        // Idling first lets fragment transactions queued by the preceding click commit; without it
        // getFragments could still miss the new screen.
        shadowOf(Looper.getMainLooper()).idle();
        // The first match in the manager's list wins; the cast assumes the main activity hosts
        // support fragments.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        // Failing with the missing type's name stops callers from going on with a null fragment.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Me tab > my header: the cover library. */
    static CoverImageFragment covers(Activity main) {
        // The idle after switching tabs lets the Me tab's views attach before me_user_layout is
        // looked up.
        main.findViewById(R.id.rl4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.me_user_layout).performClick();
        return fragment(main, CoverImageFragment.class);
    }

    /** The library's cover with title, its details page, 设置 pressed. */
    static CoverImageDetailsFragment setCover(Activity main, String title) {
        CoverImageFragment library = covers(main);
        // tapRow polls until some grid cell shows the title, so the library's covers may arrive
        // asynchronously.
        MediaJobs.tapRow((GridView) library.getView().findViewById(R.id.gv_cover_image_gridView), title, false);
        CoverImageDetailsFragment details = fragment(main, CoverImageDetailsFragment.class);
        details.getView().findViewById(R.id.bt_cover_image_detalis_set).performClick();
        return details;
    }

    static int status(MediaJobs.Peer me, String title) {
        // Lists page 0 of the covers as this user and scans domains.infos by title; -1 means the
        // title is not on that page.
        for (JsonElement e : me.call("027004", MediaJobs.attrs("page", 0), null).getAsJsonObject("domains").getAsJsonArray("infos")) {
            if (title.equals(e.getAsJsonObject().get("title").getAsString())) {
                return e.getAsJsonObject().get("status").getAsInt();
            }
        }
        return -1;
    }

    @Test
    public void C52_paidCoverFromTheLibraryIsExchangedAndSet() {
        // At 2 points per share, five shares give this user 10 points to spend on the paid cover.
        MediaJobs.Peer me = userWithPoints(5);
        Activity main = StandIns.startApp();
        setCover(main, "牧场");
        StandIns.confirm();
        // Polls up to 30000 ms, comparing only the latest toast with the success string from
        // resources.
        StandIns.idleUntil(() -> main.getString(R.string.cover_image_set_success_warning).equals(ShadowToast.getTextOfLatestToast()), 30000);
        // The backend must now report status 2 for this title for the same user.
        assertEquals(2, status(me, "牧场"));
        assertTrue(new File(ImageUtil.getCoverImagePath()).exists());
    }

    @Test
    public void C53_ownPhotoIsCroppedAndUploadedAsCover() throws Exception {
        MediaJobs.Peer me = userWithPoints(0);
        Activity main = StandIns.startApp();
        // Granted before the upload click, since the test expects that click to start an activity
        // for result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CoverImageFragment library = covers(main);
        library.getView().findViewById(R.id.rl_cover_image_photo_album_upload).performClick();
        // The captured intent is handed back to receiveResult so the result matches the app's own
        // request.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "my_photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The photo's bytes are a QR-code PNG from ImageJobsTest.qrPng, so the crop screen
            // gets a real decodable image.
            out.write(ImageJobsTest.qrPng("我的照片"));
        }
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        CropImageFragment crop = fragment(main, CropImageFragment.class);
        // Confirming the crop starts the upload, and the test then waits for the same success
        // toast as C52.
        crop.getView().findViewById(R.id.bar_btn).performClick();
        StandIns.idleUntil(() -> main.getString(R.string.cover_image_set_success_warning).equals(ShadowToast.getTextOfLatestToast()), 30000);
        // Reads this user's profile by archiveId; the check only looks for the upload server's
        // file path anywhere in the reply text.
        JsonObject info = me.call("002009", MediaJobs.attrs("archiveId", me.id), null);
        assertTrue(info.toString().contains("upload.platform.example/f/"));
        assertTrue(new File(ImageUtil.getCoverImagePath()).exists());
    }
}
