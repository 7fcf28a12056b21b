/*
 * Covers one-to-one chats from the receiving side: a peer sends messages to the logged-in user,
 * the test waits for them to be stored and listed, opens the chat from the Messages tab, and then
 * acts on a message through its long-press menu or on the chat through its settings screen. Each
 * check reads the app's DAOs or the chat's message list rather than only the screen.
 */
package com.dorravex.OAConnect.jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.dao.ChatMessageListDao;
import com.dorravex.OAConnect.manager.dao.ChatMessageTable;
import com.dorravex.OAConnect.manager.dao.CollectionDao;
import com.dorravex.OAConnect.model.collection.CollectionModel;
import com.dorravex.OAConnect.manager.bll.ChatNotifyManager;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.support.StandIns.Peer;
import com.dorravex.OAConnect.ui.im.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 1:1 chat: a conversation and what a user does with its messages (jobs I1, I11, I12, I18). */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageJobsTest {

    @Test
    public void I1_conversationRowOpensHistoryAndClearsUnread() throws Exception {
        try (Peer lisi = new Peer("13800000002")) {
            Activity main = ChatJobs.startAsZhangsan();
            String me = StandIns.user("13800000001").get("jid").getAsString();
            String first = "早上好 " + System.nanoTime(), second = "明天见 " + System.nanoTime();
            lisi.send(me, 1, "type", "1", "content", StandIns.b64(first));
            lisi.send(me, 1, "type", "1", "content", StandIns.b64(second));
            ListView rows = main.findViewById(R.id.lsvchatMessageListViewMainV2);
            StandIns.idleUntil(() -> StandIns.rowOf(rows, second) >= 0, 15000);
            StandIns.clickItem(rows, "李四");
            ChatActivity chat = (ChatActivity) StandIns.follow();
            // Both messages must show in the history the row opened.
            ChatJobs.awaitShown(chat, first);
            ChatJobs.awaitShown(chat, second);
            // Opening the chat reset the stored unread count for this pair to 0.
            assertEquals(0, ChatMessageListDao.getInstance().findLatestChat(me, lisi.jid).getmsgList_UnReadCount());
        }
    }

    @Test
    public void I11_receivedMessageIsCollected() throws Exception {
        try (Peer lisi = new Peer("13800000002")) {
            Activity main = ChatJobs.startAsZhangsan();
            String text = "猪价行情表 " + System.nanoTime();
            ChatActivity chat = ChatJobs.receiveAndOpen(main, lisi, "李四", "type", "1", "content", StandIns.b64(text));
            ChatJobs.awaitShown(chat, text).performLongClick();
            ChatJobs.clickInDialog("收藏");
            StandIns.liveUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()), 15000);
            // The first entry of the first synced page of ten must hold the text, with the peer as
            // its origin.
            CollectionModel saved = CollectionDao.getInstance().querySyncedPage(1, 10).get(0);
            assertTrue(saved.data.contains(text));
            assertEquals(lisi.jid, saved.originId);
        }
    }

    @Test
    public void I12_messageIsDeletedOnThisDevice() throws Exception {
        try (Peer lisi = new Peer("13800000002")) {
            Activity main = ChatJobs.startAsZhangsan();
            String text = "请删除这条 " + System.nanoTime();
            ChatActivity chat = ChatJobs.receiveAndOpen(main, lisi, "李四", "type", "1", "content", StandIns.b64(text));
            ChatJobs.awaitShown(chat, text).performLongClick();
            ChatJobs.clickInDialog("删除");
            // confirm answers the delete prompt; the checks then run without further waiting.
            StandIns.confirm();
            assertTrue(chat.messageList.stream().noneMatch(m -> text.equals(m.getmsg_content())));
            // The table check looks at up to 50 messages before a time one second ahead, so the
            // just-received message falls in range.
            assertTrue(ChatMessageTable.getInstance().listMessagesBefore(lisi.jid, StandIns.user("13800000001").get("jid")
                    .getAsString(), System.currentTimeMillis() + 1000, 50).stream().noneMatch(m -> text.equals(m.getmsg_content())));
        }
    }

    @Test
    public void I18_friendChatIsPinnedAndMuted() throws Exception {
        try (Peer lisi = new Peer("13800000002")) {
            Activity main = ChatJobs.startAsZhangsan();
            String me = StandIns.user("13800000001").get("jid").getAsString();
            ChatActivity chat = ChatJobs.receiveAndOpen(main, lisi, "李四", "type", "1", "content", StandIns.b64("在吗 " + System.nanoTime()));
            // bar_right opens the chat's settings screen.
            chat.findViewById(R.id.bar_right).performClick();
            // In that screen each option's label and control share a parent: the pin switch is
            // found through its label's parent, and the mute row is clicked through the same
            // parent.
            Activity more = StandIns.follow();
            ((View) StandIns.find(more.findViewById(R.id.addview), "置顶聊天").getParent()).findViewById(R.id.switch_toggle).performClick();
            // After the pin toggle the stored conversation's top field reads 0, and notifications
            // for the peer are reported off before the mute row is touched.
            assertEquals(0, ChatMessageListDao.getInstance().findChatModel(me, lisi.jid).getmsgList_top());
            assertFalse(ChatNotifyManager.isChatNotifyOn(lisi.jid));
            ((View) StandIns.find(more.findViewById(R.id.addview), "消息免打扰").getParent()).performClick();
            // Clicking the mute row flips isChatNotifyOn to true and sets undisturb in the
            // server's record of this user's relation to the peer.
            StandIns.liveUntil(() -> ChatNotifyManager.isChatNotifyOn(lisi.jid), 15000);
            String lisiId = StandIns.user("13800000002").get("id").getAsString();
            assertTrue(StandIns.user("13800000001").getAsJsonObject("relations").getAsJsonObject(lisiId).get("undisturb").getAsBoolean());
        }
    }
}
