/*
 * Exercises the broadcast screen end to end under Robolectric: it is opened from the Messages
 * tab's plus menu, recipients come from a picker screen whose result is handed back by
 * ChatJobs.returnResult, and a send is checked at the receiving peers and in GroupSendMessageDao.
 * The two helpers share that DAO: past stores a broadcast before the app starts so the history
 * screen has one to show, and sent counts stored broadcasts whose text matches exactly. Each text
 * carries a nanoTime suffix, so the counts see only this test's broadcasts.
 */
package com.dorravex.OAConnect.jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.dao.GroupSendMessageDao;
import com.dorravex.OAConnect.model.chat.groupsend.ChatGroupSendMessageModel;
import com.dorravex.OAConnect.model.chat.groupsend.ChatGroupSendUserModel;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.support.StandIns.Peer;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** "Group send": one text to many friends, and the list of past broadcasts (jobs I36, I37). */
@RunWith(RobolectricTestRunner.class)
public class ChatBroadcastJobsTest {

    @Test
    public void I36_broadcastReachesEveryChosenFriend() throws Exception {
        try (Peer lisi = new Peer("13800000002"); Peer wangwu = new Peer("13800000003")) {
            Activity send = ChatJobs.plusMenu(ChatJobs.startAsZhangsan(), "群发消息");
            GridView recipients = send.findViewById(R.id.gvReceivePerson);
            // Clicking grid position 0, with no item view passed, opens the friend picker, which
            // follow() then returns.
            recipients.performItemClick(null, 0, 0);
            Activity pick = StandIns.follow();
            ListView friends = pick.findViewById(R.id.chatgroup_contacts_listView);
            // tick finds each friend's row by the jid it shows and clicks that row's check box,
            // failing at once if no row shows it.
            ChatJobs.tick(friends, lisi.jid, R.id.cb_select_man);
            ChatJobs.tick(friends, wangwu.jid, R.id.cb_select_man);
            pick.findViewById(R.id.bar_btn).performClick();
            // Under Robolectric a finished picker's result does not reach the send screen by
            // itself, so it is handed over here; without this the grid keeps no recipients.
            ChatJobs.returnResult(send, pick);
            // Two friends picked leave three cells in the grid, so a count of 3 shows the result
            // was applied.
            StandIns.idleUntil(() -> recipients.getAdapter().getCount() == 3, 10000);
            // The nanoTime suffix keeps this text unique, so sent(text) counts only this run's
            // broadcast.
            String text = "明早八点防疫 " + System.nanoTime();
            ((EditText) send.findViewById(R.id.receive_person_content_editor)).setText(text);
            send.findViewById(R.id.bar_btn).performClick();
            // The screen finishing is taken as the end of the send; the success toast is checked
            // only after that.
            StandIns.idleUntil(send::isFinishing, 15000);
            assertEquals("群发成功", ShadowToast.getTextOfLatestToast());
            // Content goes to peers Base64-encoded, which is why each peer waits for b64(text)
            // rather than the plain text.
            lisi.await(15000, "<body>1</body>", StandIns.b64(text));
            wangwu.await(15000, "<body>1</body>", StandIns.b64(text));
            assertEquals(1, sent(text));
        }
    }

    @Test
    public void I37_pastBroadcastIsReviewedAndSentAgain() throws Exception {
        try (Peer lisi = new Peer("13800000002")) {
            // Login comes before past, and past before startApp, so the seeded record already
            // exists when the Messages tab first loads.
            StandIns.login("13800000001", "123456");
            String text = "上周的群发 " + System.nanoTime();
            past(text, lisi.jid, "李四");
            Activity main = StandIns.startApp();
            StandIns.startIm();
            main.findViewById(R.id.rl1).performClick();
            StandIns.idleUntil(() -> main.findViewById(R.id.lsvchatMessageListViewMainV2) != null, 5000);
            ListView rows = main.findViewById(R.id.lsvchatMessageListViewMainV2);
            StandIns.idleUntil(() -> StandIns.rowOf(rows, text) >= 0, 10000);
            StandIns.clickItem(rows, text);
            Activity list = StandIns.follow();
            StandIns.idleUntil(() -> StandIns.find(list.findViewById(R.id.listview), text) != null, 5000);
            // row climbs to the history item holding the text, so click looks for the resend label
            // inside that item only.
            ChatJobs.click(ChatJobs.row(StandIns.find(list.findViewById(R.id.listview), text)), "再发一条");
            Activity again = StandIns.follow();
            assertEquals(text, ((EditText) again.findViewById(R.id.receive_person_content_editor)).getText().toString());
            again.findViewById(R.id.bar_btn).performClick();
            StandIns.idleUntil(again::isFinishing, 15000);
            lisi.await(15000, "<body>1</body>", StandIns.b64(text));
            assertEquals(2, sent(text));
        }
    }

    /** Text edited after picking recipients stays when one of them is taken off again. */
    @Test
    public void I36_editedTextStaysWhenARecipientIsRemoved() {
        // Text typed before the picker opens is changed after the result comes back, so the final
        // check covers both the round trip and the removal.
        Activity send = ChatJobs.plusMenu(ChatJobs.startAsZhangsan(), "群发消息");
        EditText content = send.findViewById(R.id.receive_person_content_editor);
        content.setText("明早八点防疫");
        GridView recipients = send.findViewById(R.id.gvReceivePerson);
        recipients.performItemClick(null, 0, 0);
        Activity pick = StandIns.follow();
        ListView friends = pick.findViewById(R.id.chatgroup_contacts_listView);
        ChatJobs.tick(friends, StandIns.user("13800000002").get("jid").getAsString(), R.id.cb_select_man);
        ChatJobs.tick(friends, StandIns.user("13800000003").get("jid").getAsString(), R.id.cb_select_man);
        pick.findViewById(R.id.bar_btn).performClick();
        ChatJobs.returnResult(send, pick);
        StandIns.idleUntil(() -> recipients.getAdapter().getCount() == 3, 10000);
        content.setText("明早九点防疫");
        // A cell for position 0 is built straight from the adapter, and its delete icon's click is
        // what drops that recipient.
        recipients.getAdapter().getView(0, null, recipients).findViewById(R.id.delete_imageView).performClick();
        StandIns.idleUntil(() -> recipients.getAdapter().getCount() == 2, 10000);
        assertEquals("明早九点防疫", content.getText().toString());
    }

    /** The send button's checks, in their order: no text, more than 500 characters, no recipient. */
    @Test
    public void broadcastWithoutTextOverLimitOrWithoutRecipientsIsRefused() {
        Activity send = ChatJobs.plusMenu(ChatJobs.startAsZhangsan(), "群发消息");
        EditText content = send.findViewById(R.id.receive_person_content_editor);
        View ok = send.findViewById(R.id.bar_btn);
        // Spaces only: blank text is refused first, before the length and recipient checks.
        content.setText("   ");
        ok.performClick();
        assertEquals("请填写群发内容", ShadowToast.getTextOfLatestToast());
        // 501 copies of one character, one over the 500 limit: replace turns the zero-filled array
        // into that character.
        content.setText(new String(new char[501]).replace('\0', '猪'));
        ok.performClick();
        assertEquals("群发消息最多500字", ShadowToast.getTextOfLatestToast());
        String text = "没有收件人 " + System.nanoTime();
        content.setText(text);
        ok.performClick();
        // This toast appears only after the main looper runs its queued work, unlike the two
        // before it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请选择群发人员", ShadowToast.getTextOfLatestToast());
        assertFalse(send.isFinishing());
        assertEquals(0, sent(text));
    }

    /** A broadcast an earlier session sent, as the app keeps it (GroupSendMessageDao). */
    static void past(String text, String jid, String name) {
        ChatGroupSendUserModel to = new ChatGroupSendUserModel();
        to.setJid(jid);
        to.setName(name);
        to.setHeadico("");
        ChatGroupSendMessageModel sent = new ChatGroupSendMessageModel();
        sent.setMessagContent(text);
        // Seven days before now: 7 * 24 * 3600 * 1000 = 604,800,000 ms, made long by the 1000L
        // factor.
        sent.setSendTimer(System.currentTimeMillis() - 7 * 24 * 3600 * 1000L);
        sent.setUserModelList(Collections.singletonList(to));
        GroupSendMessageDao.getInstance().insertAndSave(sent);
    }

    /** How many broadcasts of text the app keeps. */
    static long sent(String text) {
        // Reads getPage(0, 100) and counts entries whose content equals text exactly, so only what
        // that page returns is counted.
        return GroupSendMessageDao.getInstance().getPage(0, 100).stream().filter(m -> text.equals(m.getMessagContent())).count();
    }
}
