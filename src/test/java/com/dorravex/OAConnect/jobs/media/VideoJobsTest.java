/*
 * Covers the video player and its menu. A clip uploaded by a fresh peer is saved to a user's
 * collection, opened either from the collection list or from a chat message, downloaded into
 * AppKeys.videoDir and played. devicePlaysVideos has to run before a player opens, so that
 * Robolectric's MediaPlayer reports an 8000 ms clip for any source. savedVideo waits until the
 * start button is clickable, while openSaved returns as soon as the player starts. chatWithVideo
 * builds the chat state through the company name card and the collection picker, and hands the
 * picker's result back to the chat by hand.
 */
package com.dorravex.OAConnect.jobs.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.data.config.AppKeys;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.model.chat.BaseChatMessage;
import com.dorravex.OAConnect.ui.collect.CollectActivity;
import com.dorravex.OAConnect.ui.company.CompanyHomeActivity;
import com.dorravex.OAConnect.ui.video.VideoShowAcitvity;
import com.dorravex.OAConnect.ui.im.ShiftSendListActivity_V2;
import com.dorravex.OAConnect.ui.video.VideoPlayActivity;
import com.dorravex.OAConnect.view.video.PlayVideoView;

import com.google.gson.JsonElement;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Jobs C54-C58: watching a video, and what its menu does with it. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {

    /**
     * Used as preImg when the clip is saved; C55 expects it back as the forwarded keyShiftContent.
     */
    static final String PREVIEW = "https://static.example/seed/news1.png";

    /** A short clip on the stand-in's file host (uploaded by someone); its URL. */
    static String clip() {
        // Each call registers a new peer and uploads this short fixed byte array as clip.mp4,
        // returning the upload's URL.
        return MediaJobs.Peer.register("拍视频的").upload("clip.mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
    }

    /** The device plays every video (8 s long). */
    static void devicePlaysVideos() {
        // Every data source gets a MediaInfo with duration 8000 ms and preparation delay 0, so
        // preparing never stalls.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(8000, 0));
    }

    /** A fresh user's saved video opened from Me tab > 我的收藏: the player once the clip is downloaded. */
    static VideoPlayActivity savedVideo(String url) {
        VideoPlayActivity player = openSaved(url);
        PlayVideoView view = player.findViewById(R.id.video_view);
        // The start button being clickable is the sign the clip is ready; C54's file count depends
        // on this wait.
        StandIns.idleUntil(() -> view.startButton.isClickable(), 30000);
        return player;
    }

    /** The same, as soon as the player opens. */
    static VideoPlayActivity openSaved(String url) {
        devicePlaysVideos();
        // CollectionJobsTest.freshUser supplies the user whose collection holds only this clip's
        // item.
        MediaJobs.Peer me = CollectionJobsTest.freshUser();
        // Saved with collectType 4; property 8 is the value C55 later reads back as videoProperty.
        me.collect("视频收藏", 4, CollectionJobsTest.msg(5, "url", url, "preImg", PREVIEW, "property", "8", "size", "12B", "ratio", "0.5625"));
        CollectActivity list = CollectionJobsTest.openCollections(StandIns.startApp(), "视频收藏");
        MediaJobs.tapRow((ListView) list.findViewById(R.id.listview), "视频收藏", false);
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            StandIns.confirm(); // on mobile data the app asks first
        }
        return (VideoPlayActivity) StandIns.follow();
    }

    /** The player's menu (⋯) and one of its items. */
    static void menu(VideoPlayActivity player, String item) {
        player.findViewById(R.id.save).performClick();
        MediaJobs.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
    }

    @Test
    public void C54_savedVideoIsDownloadedAndPlayed() {
        File dir = new File(AppKeys.videoDir);
        int before = dir.exists() ? dir.list().length : 0;
        VideoPlayActivity player = savedVideo(clip());
        // One new file must appear in videoDir, and isNetVideo false shows that playback uses the
        // local file rather than the URL.
        assertEquals(before + 1, dir.list().length);
        assertTrue(!((PlayVideoView) player.findViewById(R.id.video_view)).isNetVideo);
    }

    @Test
    public void C54_videoTheHostNoLongerHasIsNotPlayed() {
        File dir = new File(AppKeys.videoDir);
        int before = dir.exists() ? dir.list().length : 0;
        // A URL the upload host does not serve, so the download has to fail.
        VideoPlayActivity player = openSaved("http://upload.platform.example/gone.mp4");
        // Waits on isFinishing because the failed download closes the player.
        StandIns.idleUntil(player::isFinishing, 30000);
        assertEquals("视频下载失败", ShadowToast.getTextOfLatestToast());
        // No partial file may remain; a missing directory again counts as 0.
        assertEquals(before, dir.exists() ? dir.list().length : 0);
    }

    @Test
    public void C55_videoIsForwardedToAFriend() {
        String url = clip();
        VideoPlayActivity player = savedVideo(url);
        menu(player, "发送给朋友");
        Activity pick = StandIns.follow();
        assertTrue(pick instanceof ShiftSendListActivity_V2);
        // The picker must get the clip URL, the preview as keyShiftContent and the property saved
        // with the item.
        assertEquals(url, pick.getIntent().getStringExtra("videoUrl"));
        assertEquals(PREVIEW, pick.getIntent().getStringExtra("keyShiftContent"));
        assertEquals("8", pick.getIntent().getStringExtra("videoProperty"));
    }

    @Test
    public void C56_videoIsSavedToThePhone() {
        VideoPlayActivity player = savedVideo(clip());
        menu(player, "保存至手机");
        // The same message pattern as the image save, built from AppKeys.videoDir.
        assertEquals("视频已存至" + AppKeys.videoDir + "目录下", ShadowToast.getTextOfLatestToast());
    }

    /**
     * 李四's saved clip sent into his chat with 张三 (company card > chat, + > 收藏, as in C44):
     * the chat, showing the video message.
     */
    static Activity chatWithVideo(String url) {
        devicePlaysVideos();
        // The app's own session is used here, so Peer.app acts through the backend as the
        // logged-in user.
        StandIns.login("13800000002", "123456");
        // The item title embeds url.hashCode, so the picker row for this clip differs from rows
        // left by earlier tests.
        MediaJobs.Peer.app().collect("视频" + url.hashCode(), 4, CollectionJobsTest.msg(5, "url", url, "preImg", PREVIEW, "property", "8", "size", "12B", "ratio", "0.5625"));
        CompanyHomeActivity home = CompanyJobsTest.openCompany("丰收农业合作社");
        home.findViewById(R.id.rl_company_name_card).performClick();
        // The chat icon is inside the name-card dialog, not in the company activity itself.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_company_name_card_chat).performClick();
        Activity chat = StandIns.follow();
        chat.findViewById(R.id.btnChatRight).performClick();
        chat.findViewById(R.id.layout5).performClick();
        // The picker's intent is peeked, leaving it for StandIns.follow, so it can later be passed
        // to receiveResult as the chat's request.
        Intent pickIntent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        Activity pick = StandIns.follow();
        MediaJobs.tapRow((ListView) pick.findViewById(R.id.listview), "视频" + url.hashCode(), false);
        StandIns.confirm();
        // Request code 213 and the picker's result intent are delivered to the chat directly; the
        // test returns the result itself instead of waiting for the picker to do it.
        shadowOf(chat).receiveResult(pickIntent, 213, shadowOf(pick).getResultIntent());
        return chat;
    }

    /** The chat's video message with url (the chat keeps earlier tests' videos): its picture, to be tapped. */
    static View videoIn(Activity chat, String url) {
        ListView messages = chat.findViewById(R.id.chat_list);
        View[] hit = new View[1];
        StandIns.idleUntil(() -> {
            // Scans from the newest message backwards and stops at the first match, because
            // earlier tests' videos remain in the chat.
            for (int i = messages.getAdapter().getCount() - 1; i >= 0 && hit[0] == null; i--) {
                if (url.equals(((BaseChatMessage) messages.getAdapter().getItem(i)).getmsg_url())) {
                    // The row view is built from the adapter, so the picture exists even when the
                    // row is off screen.
                    hit[0] = messages.getAdapter().getView(i, null, messages).findViewById(R.id.chat_to_video_image);
                }
            }
            return hit[0] != null;
        }, 30000);
        return hit[0];
    }

    @Test
    public void C57_videoFromAChatIsSavedToMyCollection() {
        String url = clip();
        Activity chat = chatWithVideo(url);
        videoIn(chat, url).performClick();
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            StandIns.confirm(); // on mobile data the app asks first
        }
        VideoPlayActivity player = (VideoPlayActivity) StandIns.follow();
        PlayVideoView view = player.findViewById(R.id.video_view);
        StandIns.idleUntil(() -> view.startButton.isClickable(), 30000);
        menu(player, "收藏");
        StandIns.idleUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()), 30000);
        int saved = 0;
        // Lists the logged-in user's collection from datetime 0; each item whose JSON text
        // contains the url counts once.
        com.google.gson.JsonArray all = MediaJobs.Peer.app().call("026002", MediaJobs.attrs("datetime", "0"), null)
                .getAsJsonObject("domains").getAsJsonArray("collect");
        for (JsonElement e : all) {
            saved += e.toString().contains(url) ? 1 : 0;
        }
        assertEquals(url + " in " + all, 2, saved); // the saved clip it was sent from, and the chat's video
    }

    /** VideoShowAcitvity has no caller in the code: opened here as a chat would open it, with the chat's videos. */
    @Test
    public void C58_chatVideosArePagedThrough() {
        String url = clip();
        Activity chat = chatWithVideo(url);
        videoIn(chat, url);
        // The extras describe a single chat: the user's own JID from LoginConfigStore and the
        // partner's JID from the user endpoint.
        Intent intent = new Intent(chat, VideoShowAcitvity.class).putExtra("type", "single").putExtra("videoUri", url)
                .putExtra("fromJId", LoginConfigStore.load().getJID()).putExtra("toJId", MediaJobs.user("13800000001").get("jid").getAsString());
        Activity pages = Robolectric.buildActivity(VideoShowAcitvity.class, intent).setup().get();
        // With only this clip passed in, the counter must read 1/1.
        assertEquals("1/1", ((TextView) pages.findViewById(R.id.pageNumberTextView)).getText().toString());
    }
}
