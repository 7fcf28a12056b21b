/*
 * Drives one-to-one sends from the logged-in user to a peer: each test opens the chat through the
 * contacts screen, uses the text box or one of the toolbox buttons, and then reads what the peer
 * receives. Device input is supplied by the test itself: camera output through takePhoto and the
 * media provider, microphone and video clips by writing bytes into the files the app's recorders
 * opened, and shared files placed in external storage. Received stanzas are checked through
 * ChatJobs.attr, which Base64-decodes an attribute, and uploads through fetch; message state is
 * read back from ChatMessageTable.
 */
package com.dorravex.OAConnect.jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.data.config.AppKeys;
import com.dorravex.OAConnect.im.XmppConnectionManager;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.manager.dao.ChatMessageTable;
import com.dorravex.OAConnect.model.chat.ChatMessage;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.support.StandIns.Peer;
import com.dorravex.OAConnect.ui.GlobalApplication;
import com.dorravex.OAConnect.ui.im.ChatActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 1:1 chat: sending from the toolbox (jobs I2-I10). */
@RunWith(RobolectricTestRunner.class)
public class ChatSendJobsTest {

    @Test
    public void I2_textMessageReachesFriendAndIsDelivered() throws Exception {
        try (Peer lisi = new Peer("13800000002")) {
            ChatActivity chat = ChatJobs.openChat(ChatJobs.startAsZhangsan(), "李四");
            // An emoji, written as a surrogate pair, rides along so the Base64 round trip must
            // keep four-byte UTF-8 characters whole.
            String text = "你好 " + System.nanoTime() + " \uD83D\uDE00";
            ((EditText) chat.findViewById(R.id.edittext)).setText(text);
            chat.findViewById(R.id.btnChatSend).performClick();
            lisi.await(20000, "<body>1</body>", StandIns.b64(text));
            ChatJobs.awaitShown(chat, text);
            // The sent message is picked out of the chat's in-memory list by its text to learn its
            // message id.
            ChatMessage sent = chat.messageList.stream().filter(m -> text.equals(m.getmsg_content()))
                    .map(m -> (ChatMessage) m).findFirst().orElse(null);
            assertNotNull(sent);
            // State 0 in the table is what the test waits for after delivery; the
            // no-acknowledgement test waits for 1 instead.
            StandIns.idleUntil(() -> ChatMessageTable.getInstance().getByMsgId(sent.getmsg_msgid()).getmsg_state() == 0, 20000);
        }
    }

    @Test
    public void I2_textWithAnEntityIsStoredAsTyped() throws Exception {
        try (Peer lisi = new Peer("13800000002")) {
            ChatActivity chat = ChatJobs.openChat(ChatJobs.startAsZhangsan(), "李四");
            // The text holds a literal "&amp;", so any entity decoding on the way would show as a
            // stored "&" instead.
            String text = "AT&amp;T " + System.nanoTime();
            ((EditText) chat.findViewById(R.id.edittext)).setText(text);
            chat.findViewById(R.id.btnChatSend).performClick();
            lisi.await(20000, "<body>1</body>", StandIns.b64(text));
            // The message must be in the chat's list before it can be looked up by text.
            StandIns.idleUntil(() -> chat.messageList.stream().anyMatch(m -> text.equals(m.getmsg_content())), 20000);
            ChatMessage sent = chat.messageList.stream().filter(m -> text.equals(m.getmsg_content()))
                    .map(m -> (ChatMessage) m).findFirst().orElse(null);
            assertEquals(text, ChatMessageTable.getInstance().getByMsgId(sent.getmsg_msgid()).getmsg_content());
        }
    }

    @Test
    public void I3_cameraPhotoIsUploadedAndSent() throws Exception {
        try (Peer lisi = new Peer("13800000002")) {
            ChatActivity chat = ChatJobs.openChat(ChatJobs.startAsZhangsan(), "李四");
            ChatJobs.grantPermissions();
            // Registers the MediaStore provider the camera hand-off resolves its output file
            // through; takePhoto then reads the file path back from that Uri's path parameter.
            ChatJobs.mediaScanner();
            // layout1 opens the picture dialog, whose take-photo item starts the camera for a
            // result.
            ChatJobs.toolbox(chat, R.id.layout1);
            ChatJobs.clickInDialog("立即拍照");
            ChatJobs.takePhoto(chat, PHOTO);
            // type='2' marks an image; its url attribute, once decoded, points at the upload.
            String got = lisi.await(30000, "<body>1</body>", "type='2'");
            byte[] stored = ChatJobs.fetch(ChatJobs.attr(got, "url"));
            assertTrue(stored.length > 0);
            // The chat's own copy must reach state 0 as an image message.
            StandIns.idleUntil(() -> chat.messageList.stream().anyMatch(m -> m.getmsg_msgtype() == NxinChatMessageTypeEnum.img
                    && m.getmsg_state() == 0), 20000);
        }
    }

    @Test
    public void I4_heldVoiceRecordingIsUploadedAndSent() throws Exception {
        try (Peer lisi = new Peer("13800000002")) {
            ChatActivity chat = ChatJobs.openChat(ChatJobs.startAsZhangsan(), "李四");
            ChatJobs.grantPermissions();
            // btnChatLeft switches to voice input; a long press on btnChatSay starts recording.
            chat.findViewById(R.id.btnChatLeft).performClick();
            View say = chat.findViewById(R.id.btnChatSay);
            say.performLongClick();
            // the microphone: what the recorder writes into its file while the button is held
            File[] clips = new File(AppKeys.mediaDir).listFiles((d, n) -> n.endsWith(".amr"));
            // The newest .amr file in the media folder is the one the recorder just opened.
            File clip = java.util.Arrays.stream(clips).max(java.util.Comparator.comparing(File::lastModified)).get();
            byte[] sound = new byte[800];
            // 800 bytes: the 6-byte AMR header, then zeros, which is the size fetched back below.
            System.arraycopy("#!AMR\n".getBytes(), 0, sound, 0, 6);
            Files.write(clip.toPath(), sound);
            // Real time held: 2200 ms, reported as property "2", whole seconds, as the 4'' bubble
            // for property "4" in the voice-favourite test also shows.
            Thread.sleep(2200);
            say.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 100000, 0));
            String got = lisi.await(30000, "<body>1</body>", "type='3'");
            assertEquals("2", ChatJobs.attr(got, "property"));
            assertEquals(800, ChatJobs.fetch(ChatJobs.attr(got, "url")).length);
        }
    }

    @Test
    public void I5_recordedVideoGoesThroughQiniuAndIsSent() throws Exception {
        try (Peer lisi = new Peer("13800000002")) {
            ChatActivity chat = ChatJobs.openChat(ChatJobs.startAsZhangsan(), "李四");
            ChatJobs.grantPermissions();
            // layout6 opens the video recorder screen.
            ChatJobs.toolbox(chat, R.id.layout6);
            Activity recorder = StandIns.follow();
            View press = recorder.findViewById(R.id.video_press);
            press.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            // 300 ms of looper time lets the press start the recorder before its clip path is
            // read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            // the camera: what the recorder writes into its clip while the button is held
            String clip = (String) ChatJobs.field(ChatJobs.field(recorder, "recorder"), "videoPath");
            Files.write(new File(clip).toPath(), new byte[4096]);
            // Held 1200 ms, so the reported length below is "1".
            Thread.sleep(1200);
            press.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
            // chat_video_true accepts the clip; the 4096 zero bytes must come back from its url.
            recorder.findViewById(R.id.chat_video_true).performClick();
            String got = lisi.await(60000, "<body>1</body>", "type='5'");
            assertEquals(4096, ChatJobs.fetch(ChatJobs.attr(got, "url")).length);
            assertEquals("1", ChatJobs.attr(got, "property"));
        }
    }

    @Test
    public void I6_currentLocationIsSent() throws Exception {
        try (Peer lisi = new Peer("13800000002")) {
            ChatActivity chat = ChatJobs.openChat(ChatJobs.startAsZhangsan(), "李四");
            ChatJobs.grantPermissions();
            // layout3 sends the current location with no further step.
            ChatJobs.toolbox(chat, R.id.layout3);
            String got = lisi.await(30000, "<body>1</body>", "type='4'");
            // the AMap stand-in's default fix, 39.914430,116.410310, and its address
            assertEquals(39.91443, Double.parseDouble(ChatJobs.attr(got, "lat")), 1e-4);
            assertEquals(116.41031, Double.parseDouble(ChatJobs.attr(got, "lng")), 1e-4);
            assertFalse(ChatJobs.attr(got, "property").isEmpty());
        }
    }

    @Test
    public void I7_fileFromThePhoneIsUploadedAndSent() throws Exception {
        try (Peer lisi = new Peer("13800000002")) {
            ChatActivity chat = ChatJobs.openChat(ChatJobs.startAsZhangsan(), "李四");
            ChatJobs.grantPermissions();
            File doc = new File(Environment.getExternalStorageDirectory(), "养殖记录.txt");
            // The file sits at the top of external storage, where the browser's first listing
            // shows it.
            Files.write(doc.toPath(), "第一批育肥猪 120 头".getBytes(StandardCharsets.UTF_8));
            ChatJobs.toolbox(chat, R.id.layout2);
            Activity browse = StandIns.follow();
            StandIns.clickItem((ListView) browse.findViewById(R.id.lsvBrower), "养殖记录.txt");
            // Picking the file returns to the chat, which then opens the upload screen; both
            // hand-offs need returnResult.
            ChatJobs.returnResult(chat, browse);
            Activity upload = StandIns.follow();
            upload.findViewById(R.id.btnFileUp).performClick();
            // The upload screen finishing marks the end of the upload; its result then goes back
            // to the chat, which sends the file message.
            StandIns.liveUntil(upload::isFinishing, 20000);
            ChatJobs.returnResult(chat, upload);
            String got = lisi.await(20000, "<body>1</body>", "type='6'");
            JsonObject file = new JsonParser().parse(ChatJobs.attr(got, "content")).getAsJsonObject();
            // The file name must appear somewhere in the decoded content JSON; the quoted-name
            // test checks its exact place.
            assertTrue(file.toString(), file.toString().contains("养殖记录.txt"));
        }
    }

    /** The file browser's back arrow leaves a folder for the one above instead of closing. */
    @Test
    public void I7_browserBackGoesUpAFolder() throws Exception {
        ChatActivity chat = ChatJobs.openChat(ChatJobs.startAsZhangsan(), "李四");
        ChatJobs.grantPermissions();
        // An empty folder at the top of external storage, entered by clicking its row.
        new File(Environment.getExternalStorageDirectory(), "养殖资料").mkdirs();
        ChatJobs.toolbox(chat, R.id.layout2);
        Activity browse = StandIns.follow();
        ListView files = browse.findViewById(R.id.lsvBrower);
        StandIns.clickItem(files, "养殖资料");
        // bar_left is the browser's back arrow; pressed inside the folder it must list the parent
        // again rather than finish.
        browse.findViewById(R.id.bar_left).performClick();
        assertFalse(browse.isFinishing());
        assertTrue(StandIns.rowOf(files, "养殖资料") >= 0);
    }

    @Test
    public void I7_fileNameWithQuotesArrivesWhole() throws Exception {
        try (Peer lisi = new Peer("13800000002")) {
            ChatActivity chat = ChatJobs.openChat(ChatJobs.startAsZhangsan(), "李四");
            ChatJobs.grantPermissions();
            // Double quotes in the name must come through the JSON content attribute unchanged at
            // the far end.
            String name = "\"二号舍\"记录.txt";
            Files.write(new File(Environment.getExternalStorageDirectory(), name).toPath(), "消毒 3 次".getBytes(StandardCharsets.UTF_8));
            ChatJobs.toolbox(chat, R.id.layout2);
            Activity browse = StandIns.follow();
            StandIns.clickItem((ListView) browse.findViewById(R.id.lsvBrower), name);
            ChatJobs.returnResult(chat, browse);
            Activity upload = StandIns.follow();
            upload.findViewById(R.id.btnFileUp).performClick();
            StandIns.liveUntil(upload::isFinishing, 20000);
            ChatJobs.returnResult(chat, upload);
            String got = lisi.await(20000, "<body>1</body>", "type='6'");
            JsonObject file = new JsonParser().parse(ChatJobs.attr(got, "content")).getAsJsonObject();
            // data.content holds the file name exactly as written, quotes included.
            assertEquals(name, file.getAsJsonObject("data").get("content").getAsString());
        }
    }

    /** Cancel during the upload stops it: the screen stays open and nothing is sent. */
    @Test
    public void I7_cancelledUploadIsNotSent() throws Exception {
        ChatActivity chat = ChatJobs.openChat(ChatJobs.startAsZhangsan(), "李四");
        ChatJobs.grantPermissions();
        Files.write(new File(Environment.getExternalStorageDirectory(), "免疫记录.txt").toPath(), "口蹄疫疫苗".getBytes(StandardCharsets.UTF_8));
        ChatJobs.toolbox(chat, R.id.layout2);
        Activity browse = StandIns.follow();
        StandIns.clickItem((ListView) browse.findViewById(R.id.lsvBrower), "免疫记录.txt");
        ChatJobs.returnResult(chat, browse);
        Activity upload = StandIns.follow();
        upload.findViewById(R.id.btnFileUp).performClick();
        // Cancel comes straight after the upload starts, before any looper time passes.
        upload.findViewById(R.id.btnFileCancel).performClick();
        // A 3 s deadline: liveUntil stops on whichever comes first, the screen finishing or the
        // deadline, well inside its 10 s limit.
        long until = System.currentTimeMillis() + 3000;
        StandIns.liveUntil(() -> upload.isFinishing() || System.currentTimeMillis() > until, 10000);
        // Still open after 3 s means the cancelled upload did not finish the screen.
        assertFalse(upload.isFinishing());
    }

    @Test
    public void I8_contactCardIsSentAfterConfirming() throws Exception {
        try (Peer lisi = new Peer("13800000002")) {
            ChatActivity chat = ChatJobs.openChat(ChatJobs.startAsZhangsan(), "李四");
            // layout4 opens the contact-card picker; choosing a friend returns to the chat, which
            // asks for confirmation before sending.
            ChatJobs.toolbox(chat, R.id.layout4);
            Activity cards = StandIns.follow();
            StandIns.clickItem((ListView) cards.findViewById(R.id.card_list), "王五");
            ChatJobs.returnResult(chat, cards);
            StandIns.confirm();
            String got = lisi.await(20000, "<body>1</body>", "type='6'");
            JsonObject card = new JsonParser().parse(ChatJobs.attr(got, "content")).getAsJsonObject();
            // The card JSON has type "card" and carries the chosen friend's id in its data object.
            assertEquals("card", card.get("type").getAsString());
            assertEquals(StandIns.user("13800000003").get("id").getAsString(), card.getAsJsonObject("data").get("id").getAsString());
            assertTrue(ChatJobs.attr(got, "property").endsWith("王五"));
        }
    }

    @Test
    public void I9_savedFavouriteIsSentIntoTheChat() throws Exception {
        try (Peer lisi = new Peer("13800000002")) {
            Activity main = ChatJobs.startAsZhangsan();
            String text = "饲料配方 " + System.nanoTime();
            ChatActivity chat = ChatJobs.receiveAndOpen(main, lisi, "李四", "type", "1", "content", StandIns.b64(text));
            ChatJobs.awaitShown(chat, text).performLongClick();
            // The message is collected first so the favourites list opened by layout5 has it to
            // offer.
            ChatJobs.clickInDialog("收藏");
            StandIns.liveUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()), 15000);
            ChatJobs.toolbox(chat, R.id.layout5);
            Activity favourites = StandIns.follow();
            ListView rows = favourites.findViewById(R.id.listview);
            StandIns.liveUntil(() -> StandIns.rowOf(rows, text) >= 0, 15000);
            StandIns.clickItem(rows, text);
            // confirm answers the send prompt; the favourites screen's result is then handed back
            // to the chat.
            StandIns.confirm();
            ChatJobs.returnResult(chat, favourites);
            // The favourite arrives as plain text, type='1', with the original text.
            lisi.await(20000, "<body>1</body>", "type='1'", StandIns.b64(text));
        }
    }

    @Test
    public void I10_messageFailedOfflineIsResentFromItsMark() throws Exception {
        try (Peer lisi = new Peer("13800000002")) {
            ChatActivity chat = ChatJobs.openChat(ChatJobs.startAsZhangsan(), "李四");
            ConnectivityManager network = GlobalApplication.globalContext.getSystemService(ConnectivityManager.class);
            // The current network info is kept so it can be put back; null then makes the app see
            // no active network.
            NetworkInfo online = network.getActiveNetworkInfo();
            shadowOf(network).setActiveNetworkInfo(null);
            String text = "离线时写的 " + System.nanoTime();
            ((EditText) chat.findViewById(R.id.edittext)).setText(text);
            chat.findViewById(R.id.btnChatSend).performClick();
            // The bubble must show and its row's failure mark become visible.
            StandIns.liveUntil(() -> StandIns.find(chat.findViewById(R.id.chat_list), text) != null
                    && ChatJobs.row(ChatJobs.awaitShown(chat, text)).findViewById(R.id.chat_send_error).getVisibility() == View.VISIBLE, 15000);
            // With the network back, clicking the mark and confirming sends the message again.
            shadowOf(network).setActiveNetworkInfo(online);
            ChatJobs.row(ChatJobs.awaitShown(chat, text)).findViewById(R.id.chat_send_error).performClick();
            StandIns.confirm();
            lisi.await(20000, "<body>1</body>", StandIns.b64(text));
            String id = chat.messageList.stream().filter(m -> text.equals(m.getmsg_content())).findFirst().get().getmsg_msgid();
            // The message found by text in the chat's list must reach state 0 in the table.
            StandIns.liveUntil(() -> ChatMessageTable.getInstance().getByMsgId(id).getmsg_state() == 0, 20000);
        }
    }

    /** A saved voice message is listed among the favourites, but the picker refuses to send it. */
    @Test
    public void voiceFavouriteIsNotSentIntoAChat() throws Exception {
        try (Peer lisi = new Peer("13800000002")) {
            Activity main = ChatJobs.startAsZhangsan();
            // A unique url keeps this voice message apart from any stored before.
            String url = "http://upload.platform.example/voice-" + System.nanoTime() + ".amr";
            // The peer sends a voice message, type 3, with property 4, which the bubble shows as
            // 4''.
            ChatActivity chat = ChatJobs.receiveAndOpen(main, lisi, "李四", "type", "3", "url", StandIns.b64(url), "property", StandIns.b64("4"));
            StandIns.liveUntil(() -> StandIns.find(chat.findViewById(R.id.chat_list), "4''") != null, 15000);
            View bubble = StandIns.find(chat.findViewById(R.id.chat_list), "4''");
            // Climb from the 4'' label to the first ancestor that takes long clicks, where the
            // message menu is attached.
            while (!bubble.isLongClickable()) {
                bubble = (View) bubble.getParent();
            }
            bubble.performLongClick();
            ChatJobs.clickInDialog("收藏");
            StandIns.liveUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()), 15000);
            ChatJobs.toolbox(chat, R.id.layout5);
            Activity favourites = StandIns.follow();
            ListView rows = favourites.findViewById(R.id.listview);
            // The voice favourite is listed under the label 语音 rather than its url.
            StandIns.liveUntil(() -> StandIns.rowOf(rows, "语音") >= 0, 15000);
            StandIns.clickItem(rows, "语音");
            shadowOf(Looper.getMainLooper()).idle();
            // Choosing it shows a dialog saying the favourite cannot be forwarded, and the
            // favourites screen stays open.
            assertNotNull(StandIns.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "该收藏不支持转发"));
            assertFalse(favourites.isFinishing());
        }
    }

    /** The IM link is gone while the phone still has its network: no acknowledgement, failed after 30 s. */
    @Test
    public void messageWithoutAcknowledgementIsMarkedFailed() throws Exception {
        ChatActivity chat = ChatJobs.openChat(ChatJobs.startAsZhangsan(), "李四");
        // Only the IM connection is closed; the phone's network info is left as it is, so the
        // failure mark does not show at once.
        XmppConnectionManager.getInstance().closeConnection();
        String text = "没有回执 " + System.nanoTime();
        ((EditText) chat.findViewById(R.id.edittext)).setText(text);
        chat.findViewById(R.id.btnChatSend).performClick();
        View mark = ChatJobs.row(ChatJobs.awaitShown(chat, text)).findViewById(R.id.chat_send_error);
        // Right after sending, the failure mark is still hidden.
        assertEquals(View.GONE, mark.getVisibility());
        String id = chat.messageList.stream().filter(m -> text.equals(m.getmsg_content())).findFirst().get().getmsg_msgid();
        // State 1 in the table is the failed state this test waits for.
        StandIns.liveUntil(() -> ChatMessageTable.getInstance().getByMsgId(id).getmsg_state() == 1, 40000);
        // The mark then has to appear on the bubble's row.
        StandIns.liveUntil(() -> ChatJobs.row(ChatJobs.awaitShown(chat, text)).findViewById(R.id.chat_send_error)
                .getVisibility() == View.VISIBLE, 5000);
    }

    /** A 2x2 PNG, the camera's shot. */
    static final byte[] PHOTO = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGM4YWQERAwQCgAjNgSxRnwWMwAAAABJRU5ErkJggg==");
}
