package com.dorravex.OAConnect.jobs.chatmedia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.data.config.AppKeys;
import com.dorravex.OAConnect.manager.dao.CollectionDao;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.ui.GlobalApplication;
import com.dorravex.OAConnect.support.StandIns.Peer;
import com.dorravex.OAConnect.ui.circle.SelectCircleActivity;
import com.dorravex.OAConnect.ui.im.GroupChatActivity;
import com.dorravex.OAConnect.ui.im.ChatActivity;
import com.dorravex.OAConnect.ui.im.FileLoadActivity;
import com.dorravex.OAConnect.ui.image.ImageShowBigActivity;
import com.dorravex.OAConnect.ui.map.MapNavigationLocationActivity;
import com.dorravex.OAConnect.ui.video.VideoPlayActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** What a user does with media received in a 1:1 chat (jobs I15, I16, I17). */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaJobsTest {

    @Test
    @GraphicsMode(NATIVE)
    public void I15_actOnAReceivedImage() throws Exception {
        try (Peer lisi = new Peer("13800000002")) {
            Activity main = MediaJobs.startAsZhangsan();
            // 李四 sends the picture of the group's QR code (made by the backend for the group's detail)
            String roomId = StandIns.user("13800000001").getAsJsonArray("rooms").get(0).getAsString();
            String qr = "https://images.example/qr/grp/" + roomId + ".png";
            ChatActivity chat = MediaJobs.receiveAndOpen(main, lisi, "李四", "type", "2", "url", StandIns.b64(qr),
                    "content", StandIns.b64("[图片]"));
            View image = MediaJobs.awaitBubble(chat, R.id.chat_image);

            image.performLongClick();
            MediaJobs.clickInDialog("保存图片");
            StandIns.liveUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片已存至"), 15000);
            File[] saved = new File(AppKeys.imageDir).listFiles((d, n) -> n.startsWith("yu_export_"));
            assertTrue(saved != null && saved.length > 0);

            image.performLongClick();
            MediaJobs.clickInDialog("识别图中二维码");
            Activity group = StandIns.follow();
            assertTrue(group instanceof GroupChatActivity);
            assertEquals(roomId, group.getIntent().getStringExtra("chatRoomID"));

            image.performLongClick();
            MediaJobs.clickInDialog("分享");
            MediaJobs.clickInDialog("微信好友");
            assertEquals(chat.getString(R.string.login_no_wx_client_warning), ShadowToast.getTextOfLatestToast());
            MediaJobs.clickInDialog("收藏");
            StandIns.liveUntil(() -> CollectionDao.getInstance().querySyncedPage(1, 10).stream().anyMatch(c -> qr.equals(c.imgUrl)), 15000);
            MediaJobs.clickInDialog("分享到圈子");
            Activity circle = MediaJobs.next();
            assertTrue(circle instanceof SelectCircleActivity);
        }
    }

    @Test
    public void I16_viewAndPlayReceivedMedia() throws Exception {
        try (Peer lisi = new Peer("13800000002")) {
            Activity main = MediaJobs.startAsZhangsan();
            String me = StandIns.user("13800000001").get("jid").getAsString();
            String voice = MediaJobs.upload("voice" + System.nanoTime() + ".amr", "#!AMR\n".getBytes());
            String video = MediaJobs.upload("clip.mp4", new byte[256]), cover = "https://static.example/seed/news2.png";
            String picture = "https://static.example/seed/news1.png";
            lisi.send(me, 1, "type", "3", "url", StandIns.b64(voice), "property", StandIns.b64("5"));
            lisi.send(me, 1, "type", "2", "url", StandIns.b64(picture));
            lisi.send(me, 1, "type", "5", "url", StandIns.b64(video), "content", StandIns.b64(cover), "property", StandIns.b64("7"));
            ChatActivity chat = MediaJobs.receiveAndOpen(main, lisi, "李四", "type", "4", "content", StandIns.b64("116.41031,39.91443"),
                    "property", StandIns.b64("北京市东城区王府井大街"), "lng", StandIns.b64("116.41031"), "lat", StandIns.b64("39.91443"));

            // voice: downloaded into the media folder, then played; the message counts as heard
            String path = AppKeys.mediaDir + voice.substring(voice.lastIndexOf('/'));
            File file = new File(path);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
            View bubble = MediaJobs.awaitBubble(chat, R.id.chat_video_linear);
            assertEquals("5''", ((TextView) bubble.findViewById(R.id.chat_video_times)).getText().toString());
            bubble.performClick();
            StandIns.liveUntil(() -> GlobalApplication.mediaPlayer.isPlaying(), 15000);
            assertTrue(file.length() > 0);

            MediaJobs.awaitBubble(chat, R.id.chat_image).performClick();
            Activity big = StandIns.follow();
            assertTrue(big instanceof ImageShowBigActivity);
            assertEquals(picture, big.getIntent().getStringExtra("imageUri"));

            MediaJobs.awaitBubble(chat, R.id.chat_from_video_image).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // not on Wi-Fi: the app asks before it plays over mobile data
            assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), ShadowDialog.getLatestDialog() instanceof MaterialDialog
                    && ShadowDialog.getLatestDialog().isShowing());
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
            Activity player = MediaJobs.next();
            assertTrue(player instanceof VideoPlayActivity);
            assertEquals(video, player.getIntent().getStringExtra("url"));

            MediaJobs.awaitBubble(chat, R.id.chatting_click_area).performClick();
            Activity map = StandIns.follow();
            assertTrue(map instanceof MapNavigationLocationActivity);
            assertEquals("北京市东城区王府井大街", map.getIntent().getStringExtra("poiname"));
            assertEquals("39.91443", map.getIntent().getStringExtra("lat"));
        }
    }

    @Test
    public void I17_downloadAndOpenAReceivedFile() throws Exception {
        try (Peer lisi = new Peer("13800000002")) {
            Activity main = MediaJobs.startAsZhangsan();
            byte[] data = ("品种,数量,单价\n育肥猪,200,12.80\n" + System.nanoTime()).getBytes(StandardCharsets.UTF_8);
            String name = "price" + System.nanoTime() + ".csv", url = MediaJobs.upload(name, data);
            String json = "{\"type\":\"forwarding\",\"childType\":\"file\",\"data\":{\"content\":\"" + name
                    + "\",\"url\":\"" + url + "\",\"size\":\"" + data.length + "\"}}";
            ChatActivity chat = MediaJobs.receiveAndOpen(main, lisi, "李四", "type", "6", "content", StandIns.b64(json));
            MediaJobs.awaitBubble(chat, R.id.cha_img_linear).performClick();
            Activity load = StandIns.follow();
            assertTrue(load instanceof FileLoadActivity);
            assertEquals(name, ((TextView) load.findViewById(R.id.txtFileName)).getText().toString());

            load.findViewById(R.id.btnFileLoad).performClick();
            StandIns.liveUntil(() -> load.findViewById(R.id.btnFileOpen).getVisibility() == View.VISIBLE, 15000);
            assertEquals("文件下载完成", ShadowToast.getTextOfLatestToast());
            File file = new File(AppKeys.fileDir + name);
            assertArrayEquals(data, Files.readAllBytes(file.toPath()));

            load.findViewById(R.id.btnFileOpen).performClick();
            Intent open = shadowOf(load).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals(file.getPath(), open.getData().getPath());
        }
    }

    /** Media no longer on the file host: the voice says its download failed, the file screen shows the failure. */
    @Test
    public void mediaMissingOnTheFileHostIsReported() throws Exception {
        try (Peer lisi = new Peer("13800000002")) {
            Activity main = MediaJobs.startAsZhangsan();
            String gone = "http://upload.platform.example/f/0/gone" + System.nanoTime();
            lisi.send(StandIns.user("13800000001").get("jid").getAsString(), 1, "type", "3", "url", StandIns.b64(gone + ".amr"),
                    "property", StandIns.b64("3"));
            String json = "{\"type\":\"forwarding\",\"childType\":\"file\",\"data\":{\"content\":\"gone.pdf\",\"url\":\""
                    + gone + ".pdf\",\"size\":\"2048\"}}";
            ChatActivity chat = MediaJobs.receiveAndOpen(main, lisi, "李四", "type", "6", "content", StandIns.b64(json));

            MediaJobs.awaitBubble(chat, R.id.chat_video_linear).performClick();
            StandIns.liveUntil(() -> "语音下载失败.".equals(ShadowToast.getTextOfLatestToast()), 15000);
            assertTrue(!GlobalApplication.mediaPlayer.isPlaying());
            assertEquals(View.GONE, MediaJobs.awaitBubble(chat, R.id.chat_notif_bar).getVisibility());

            MediaJobs.awaitBubble(chat, R.id.cha_img_linear).performClick();
            Activity load = StandIns.follow();
            load.findViewById(R.id.btnFileLoad).performClick();
            StandIns.liveUntil(() -> load.findViewById(R.id.txtLoadingFail).getVisibility() == View.VISIBLE, 15000);
            assertEquals(View.GONE, load.findViewById(R.id.btnFileOpen).getVisibility());
            assertTrue(!new File(AppKeys.fileDir + "gone.pdf").exists());
        }
    }
}
