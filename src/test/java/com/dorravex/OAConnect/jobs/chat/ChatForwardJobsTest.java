/*
 * Checks forwarding and incoming shares through the forward-target screen: a received message is
 * long-pressed and forwarded, or an ACTION_SEND intent opens the screen directly through share,
 * and building it starts an upload of the shared file. Results are read from what a peer receives,
 * from toasts and from whether the screen finishes. The last test calls MessageForwarder directly
 * with the IM connection closed.
 */
package com.dorravex.OAConnect.jobs.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.data.config.ApiConfig;
import com.dorravex.OAConnect.im.XmppConnectionManager;
import com.dorravex.OAConnect.manager.bll.group.MessageForwarder;
import com.dorravex.OAConnect.manager.dao.ChatRoomDao;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.support.StandIns.Peer;
import com.dorravex.OAConnect.ui.im.ChatActivity;
import com.dorravex.OAConnect.ui.im.ShiftSendListActivity_V2;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** Forwarding to friends and groups, and sharing from other apps (ShiftSendListActivity_V2; jobs I13, I14). */
@RunWith(RobolectricTestRunner.class)
public class ChatForwardJobsTest {

    @Test
    public void I13_messageIsForwardedToAFriendAndAGroup() throws Exception {
        try (Peer lisi = new Peer("13800000002"); Peer wangwu = new Peer("13800000003")) {
            Activity main = ChatJobs.startAsZhangsan();
            String text = "本周生猪报价 " + System.nanoTime();
            ChatActivity chat = ChatJobs.receiveAndOpen(main, lisi, "李四", "type", "1", "content", StandIns.b64(text));
            // Long-pressing the shown bubble opens the message menu, whose forward item leads to
            // the target screen.
            ChatJobs.awaitShown(chat, text).performLongClick();
            ChatJobs.clickInDialog("转发");
            Activity shift = StandIns.follow();
            ListView targets = shift.findViewById(R.id.lsvShiftSend);
            StandIns.clickItem(targets, "王五");
            // txtGroup switches the list from friends to groups; the friend chosen before stays
            // picked, as both sends are awaited below.
            shift.findViewById(R.id.txtGroup).performClick();
            StandIns.clickItem(targets, "种植交流群");
            shift.findViewById(R.id.bar_btn).performClick();
            StandIns.liveUntil(shift::isFinishing, 20000);
            wangwu.await(20000, "<body>1</body>", StandIns.b64(text));
            // The room id is looked up by the group's name so the group stanza can be matched
            // against it.
            String room = ChatRoomDao.getInstance().searchRooms("种植交流群").get(0).getroom_roomid();
            String group = wangwu.await(20000, "<body>2</body>", StandIns.b64(text));
            // The group copy must name the room by its id; the stanza itself becomes the failure
            // message if it does not.
            assertTrue(group, group.contains("roomId='" + room + "'"));
        }
    }

    @Test
    public void I14_photoSharedFromAnotherAppIsUploadedAndSent() throws Exception {
        try (Peer wangwu = new Peer("13800000003")) {
            ChatJobs.startAsZhangsan();
            ChatJobs.grantPermissions();
            // Shared storage rather than the app's own directory, so the upload is accepted;
            // compare the private-file test.
            File photo = new File(Environment.getExternalStorageDirectory(), "猪舍.png");
            Files.write(photo.toPath(), ChatSendJobsTest.PHOTO);
            Activity shift = share(Uri.fromFile(photo));
            // Building the screen starts the upload, so the success toast is awaited before any
            // target is picked.
            StandIns.liveUntil(() -> "文件上传成功".equals(ShadowToast.getTextOfLatestToast()), 20000);
            StandIns.clickItem((ListView) shift.findViewById(R.id.lsvShiftSend), "王五");
            shift.findViewById(R.id.bar_btn).performClick();
            StandIns.liveUntil(shift::isFinishing, 20000);
            String got = wangwu.await(20000, "<body>1</body>", "type='6'");
            // The content attribute decodes to JSON whose data object holds the file name and the
            // URL of the stored upload.
            JsonObject file = new JsonParser().parse(ChatJobs.attr(got, "content")).getAsJsonObject().getAsJsonObject("data");
            assertEquals("猪舍.png", file.get("content").getAsString());
            // The bytes served at that URL must equal the shared photo byte for byte.
            assertArrayEquals(ChatSendJobsTest.PHOTO, ChatJobs.fetch(file.get("url").getAsString()));
        }
    }

    /** A file from the app's own data directory is not uploaded; "确定" with nobody ticked sends nothing. */
    @Test
    public void sharedPrivateFileIsRefusedAndForwardNeedsARecipient() throws Exception {
        StandIns.login("13800000001", "123456");
        // A file inside the app's own files directory, whose upload is refused.
        File own = new File(RuntimeEnvironment.getApplication().getFilesDir(), "私有.png");
        Files.write(own.toPath(), ChatSendJobsTest.PHOTO);
        Activity shift = share(Uri.fromFile(own));
        // A single idle of the main looper is enough for the failure toast to show.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("文件上传失败", ShadowToast.getTextOfLatestToast());
        shift.findViewById(R.id.bar_btn).performClick();
        // Nobody ticked, so confirming is refused and the screen stays open.
        assertEquals("请选择发送人员", ShadowToast.getTextOfLatestToast());
        assertFalse(shift.isFinishing());
    }

    /** A shared picture that could not be uploaded leaves nothing to send; "确定" still closes the screen. */
    @Test
    public void I14_forwardWithNothingToSendCloses() throws Exception {
        ChatJobs.startAsZhangsan();
        // A content Uri the test expects the upload to fail on.
        Activity shift = share(Uri.parse("content://com.example.gallery/photo/1"));
        StandIns.liveUntil(() -> "文件上传失败".equals(ShadowToast.getTextOfLatestToast()), 10000);
        StandIns.clickItem((ListView) shift.findViewById(R.id.lsvShiftSend), "王五");
        shift.findViewById(R.id.bar_btn).performClick();
        // With a friend ticked but nothing uploaded, confirming still finishes the screen.
        StandIns.liveUntil(shift::isFinishing, 10000);
    }

    /** A forward to a group that the IM connection could not send is reported to the caller. */
    @Test
    public void forwardToAGroupNotSentIsReported() throws Exception {
        ChatJobs.startAsZhangsan();
        // The IM connection is closed first, so the group send cannot go out and forward must
        // throw.
        XmppConnectionManager.getInstance().closeConnection();
        String room = ChatRoomDao.getInstance().searchRooms("种植交流群").get(0).getroom_roomid();
        assertThrows(Exception.class, () -> MessageForwarder.create(RuntimeEnvironment.getApplication()).forward(
                StandIns.user("13800000001").get("jid").getAsString(), ApiConfig.componentPackage, room, "fwd" + System.nanoTime(), "", "text"));
    }

    /** Another app's share sheet picked this app: ACTION_SEND with the file, resolved to its activity. */
    static Activity share(Uri stream) {
        // setClass pins the intent to the activity a share sheet would have chosen; setup runs it
        // through create, start and resume.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, stream)
                .setClass(RuntimeEnvironment.getApplication(), ShiftSendListActivity_V2.class);
        return Robolectric.buildActivity(ShiftSendListActivity_V2.class, send).setup().get();
    }
}
