/*
 * Robolectric tests for the group info screen (GroupDetailActivity) and the screens it opens. Most
 * tests sign in, create a group, open the info screen with GroupJobs.groupInfo and perform one
 * owner or member action. Screens opened from it are taken with StandIns.follow or
 * GroupJobs.gridTile. After such a screen finishes, GroupJobs.returnResult is called with the info
 * screen and that screen before detail's views are read. Checks then cover the info screen's text,
 * the room JSON from GroupJobs.room, local DAOs and managers and, where a Peer is open, the
 * fragments that peer must receive for this room.
 */
package com.dorravex.OAConnect.jobs.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.bll.ChatNotifyManager;
import com.dorravex.OAConnect.manager.bll.ChatRoomManager;
import com.dorravex.OAConnect.manager.dao.ChatMessageListDao;
import com.dorravex.OAConnect.manager.dao.ChatRoomDao;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.support.StandIns.Peer;
import com.dorravex.OAConnect.ui.group.GroupDetailActivity;
import com.dorravex.OAConnect.ui.im.GroupChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Group info: members, name, description, settings, certification, QR code, quit (jobs I22-I30). */
@RunWith(RobolectricTestRunner.class)
public class GroupDetailJobsTest {

    /**
     * Reads the "chatRoomID" extra of whichever activity it gets, and returns null when that extra
     * is absent.
     */
    static String roomOf(Activity chat) {
        return chat.getIntent().getStringExtra("chatRoomID");
    }

    @Test
    public void I22_ownerAddsAMember() throws Exception {
        // The peer for 13800000003 is not a member yet; it is invited below and must then receive
        // traffic for the room.
        try (Peer wangwu = new Peer("13800000003")) {
            Activity main = GroupJobs.signIn("13800000001");
            GroupChatActivity chat = GroupJobs.createGroup(main, "13800000002");
            GroupDetailActivity detail = GroupJobs.groupInfo(chat);
            // The invite screen is the grid tile at the position GroupJobs.addTile reports.
            Activity invite = GroupJobs.gridTile(detail, GroupJobs.addTile(detail));
            // The row is picked by the peer's jid, and its cb_select_man checkbox is ticked.
            GroupJobs.tick((ListView) invite.findViewById(R.id.chatgroup_contacts_listView), wangwu.jid, R.id.cb_select_man);
            invite.findViewById(R.id.bar_btn).performClick();
            // The info screen only gets the result after the invite screen has finished.
            StandIns.idleUntil(invite::isFinishing, 15000);
            GroupJobs.returnResult(detail, invite);
            // Two members plus the invited one gives the count 3.
            assertEquals("全部群成员(3)", ((TextView) detail.findViewById(R.id.group_all_member_textview)).getText().toString());
            assertTrue(GroupJobs.room(roomOf(chat)).get("members").toString().contains(wangwu.jid));
            // The invited peer must get a type='11' fragment together with the room id.
            wangwu.await(10000, "type='11'", roomOf(chat));
        }
    }

    @Test
    public void I23_ownerRemovesAMember() throws Exception {
        try (Peer lisi = new Peer("13800000002")) {
            Activity main = GroupJobs.signIn("13800000001");
            // Created with two other phones, so the group starts with three members.
            GroupChatActivity chat = GroupJobs.createGroup(main, "13800000002", "13800000003");
            GroupDetailActivity detail = GroupJobs.groupInfo(chat);
            // The delete screen is the tile one position after the add tile.
            Activity delete = GroupJobs.gridTile(detail, GroupJobs.addTile(detail) + 1);
            GroupJobs.tick((ListView) delete.findViewById(R.id.group_member_list), "李四", R.id.room_member_checkbox);
            delete.findViewById(R.id.bar_btn).performClick();
            // Removal needs the confirmation step before the screen can finish.
            GroupJobs.confirm();
            StandIns.idleUntil(delete::isFinishing, 15000);
            GroupJobs.returnResult(detail, delete);
            // Three members minus 李四 leaves the label at 2.
            assertEquals("全部群成员(2)", ((TextView) detail.findViewById(R.id.group_all_member_textview)).getText().toString());
            assertFalse(GroupJobs.room(roomOf(chat)).get("members").toString().contains(lisi.jid));
            // The removed peer itself must still receive the type='13' fragment for this room.
            lisi.await(10000, "type='13'", roomOf(chat));
        }
    }

    @Test
    public void I24_ownerRenamesTheGroup() throws Exception {
        try (Peer lisi = new Peer("13800000002")) {
            Activity main = GroupJobs.signIn("13800000001");
            GroupChatActivity chat = GroupJobs.createGroup(main, "13800000002");
            GroupDetailActivity detail = GroupJobs.groupInfo(chat);
            detail.findViewById(R.id.group_name_layout).performClick();
            // The rename screen is the one the name row's tap started.
            Activity rename = StandIns.follow();
            ((EditText) rename.findViewById(R.id.editor_bottom_line_Text)).setText("养猪交流");
            rename.findViewById(R.id.bar_btn).performClick();
            StandIns.idleUntil(rename::isFinishing, 15000);
            GroupJobs.returnResult(detail, rename);
            assertEquals("养猪交流", ((TextView) detail.findViewById(R.id.txtGroupName)).getText().toString());
            // The new name must reach the room JSON's "topic" field as well as the info screen.
            assertEquals("养猪交流", GroupJobs.room(roomOf(chat)).get("topic").getAsString());
            // The peer gets the new name in its StandIns.b64 form along with the room id.
            lisi.await(10000, "type='15'", roomOf(chat), StandIns.b64("养猪交流"));
            // The local topic is polled rather than asserted at once, with a 10 s limit.
            StandIns.idleUntil(() -> "养猪交流".equals(ChatRoomDao.getInstance().getTopic(roomOf(chat))), 10000);
        }
    }

    @Test
    public void I25_ownerWritesTheDescriptionMembersSeeIt() throws Exception {
        try (Peer lisi = new Peer("13800000002")) {
            Activity main = GroupJobs.signIn("13800000001");
            GroupChatActivity chat = GroupJobs.createGroup(main, "13800000002");
            GroupDetailActivity detail = GroupJobs.groupInfo(chat);
            detail.findViewById(R.id.group_desc_layout).performClick();
            // The description editor opened by the description row.
            Activity intro = StandIns.follow();
            ((EditText) intro.findViewById(R.id.edit_group_introduction)).setText("每周三交流育肥经验");
            intro.findViewById(R.id.bar_btn).performClick();
            StandIns.idleUntil(intro::isFinishing, 15000);
            GroupJobs.returnResult(detail, intro);
            assertEquals("每周三交流育肥经验", ((TextView) detail.findViewById(R.id.group_desc_text)).getText().toString());
            // The text must be stored in the room JSON's "description" field.
            assertEquals("每周三交流育肥经验", GroupJobs.room(roomOf(chat)).get("description").getAsString());
            // The peer gets the description in its StandIns.b64 form along with the room id.
            lisi.await(10000, "type='20'", roomOf(chat), StandIns.b64("每周三交流育肥经验"));
        }
    }

    @Test
    public void I26_pinMuteAndNicknamesAreKept() {
        Activity main = GroupJobs.signIn("13800000001");
        GroupChatActivity chat = GroupJobs.createGroup(main, "13800000002");
        String roomId = roomOf(chat);
        GroupDetailActivity detail = GroupJobs.groupInfo(chat);
        // One tap on the pin switch; the stored list entry for this room is then expected to read
        // 0.
        detail.findViewById(R.id.switch_chat_top).performClick();
        assertEquals(0, ChatMessageListDao.getInstance().getModelByRoomId(roomId).getmsgList_top());
        // The tap goes to the switch's parent layout; the switch itself is then polled until it is
        // checked.
        detail.findViewById(R.id.switch_un_disturb_parent).performClick();
        StandIns.idleUntil(((SwitchCompat) detail.findViewById(R.id.switch_un_disturb))::isChecked, 15000);
        // Both the local notify config and the room JSON must read "1" after muting.
        assertEquals("1", ChatNotifyManager.getChatRoomConfig(roomId).getSystem_Value());
        assertEquals("1", GroupJobs.room(roomId).get("unDisturb").getAsString());
        // This tap is not expected to give a fixed value.
        detail.findViewById(R.id.switch_show_nick).performClick();
        // The test only requires that the switch's state and the manager's answer for this room
        // agree.
        assertEquals(((SwitchCompat) detail.findViewById(R.id.switch_show_nick)).isChecked(),
                ChatRoomManager.getInstance().isShowMemberName(roomId));
    }

    /** A group with no nickname setting of its own shows them, whatever another group is set to. */
    @Test
    public void I26_nicknamesShowWhereNotTurnedOff() {
        // A user is logged in before the manager is used; the rooms "group-a" and "group-b" are
        // never created.
        StandIns.login("13800000001", "123456");
        ChatRoomManager.getInstance().setShowMemberName(false, "group-a");
        // Turning names off for one room is stored under that room id.
        assertFalse(ChatRoomManager.getInstance().isShowMemberName("group-a"));
        // A room with no setting of its own answers true, whatever "group-a" holds.
        assertTrue(ChatRoomManager.getInstance().isShowMemberName("group-b"));
    }

    @Test
    public void I27_ownerTurnsOnJoinApproval() throws Exception {
        // The member peer must be told of the change.
        try (Peer lisi = new Peer("13800000002")) {
            Activity main = GroupJobs.signIn("13800000001");
            GroupChatActivity chat = GroupJobs.createGroup(main, "13800000002");
            GroupDetailActivity detail = GroupJobs.groupInfo(chat);
            // As with the mute switch, the tap goes to the parent layout and a confirmation
            // follows.
            detail.findViewById(R.id.switch_join_confirm_parent).performClick();
            GroupJobs.confirm();
            StandIns.idleUntil(((SwitchCompat) detail.findViewById(R.id.switch_join_confirm))::isChecked, 15000);
            // The server side and the local room record must both read "1".
            assertEquals("1", GroupJobs.room(roomOf(chat)).get("joinConfirm").getAsString());
            assertEquals("1", ChatRoomDao.getInstance().getByRoomId(roomOf(chat)).getRoom_joinConfirm());
            // The peer's fragment must carry joinConfirm='1' together with the room id.
            lisi.await(10000, "type='19'", roomOf(chat), "joinConfirm='1'");
        }
    }

    @Test
    public void I28_ownerOpensTheCertificationPage() throws Exception {
        Activity main = GroupJobs.signIn("13800000001");
        GroupChatActivity chat = GroupJobs.createGroup(main, "13800000002");
        GroupDetailActivity detail = GroupJobs.groupInfo(chat);
        // Before any application the label reads "申请认证".
        assertEquals("申请认证", ((TextView) detail.findViewById(R.id.apply_to_auth)).getText().toString());
        detail.findViewById(R.id.authStatus_layout).performClick();
        Activity web = StandIns.follow();
        // The page URL is a fixed prefix followed by this room's id.
        assertEquals("https://chat.platform.example/roomAuth/view.action?roomId=" + roomOf(chat), web.getIntent().getStringExtra("url"));
        // the page, once the application is sent, tells the app through its bridge
        android.webkit.WebView view = (android.webkit.WebView) ((android.view.ViewGroup) web.findViewById(R.id.webview)).getChildAt(0);
        ((com.dorravex.OAConnect.webbrowse.WebJsInvoker) shadowOf(view).getJavascriptInterface("oatongJSBridge"))
                .invoke("{\"m\":\"authDone\",\"cmd\":\"notify\",\"type\":\"groupWaitAuth\"}");
        // The bridge call is expected to switch the label to "认证审核中" within 5 s.
        StandIns.idleUntil(() -> "认证审核中".contentEquals(((TextView) detail.findViewById(R.id.apply_to_auth)).getText()), 5000);
        // The local room record's auth status must read "1" as well.
        assertEquals("1", ChatRoomDao.getInstance().getByRoomId(roomOf(chat)).getRoom_authStatus());
    }

    @Test
    public void I29_qrCodeShowsAndGoesToAFriend() {
        Activity main = GroupJobs.signIn("13800000001");
        GroupChatActivity chat = GroupJobs.createGroup(main, "13800000002");
        GroupDetailActivity detail = GroupJobs.groupInfo(chat);
        detail.findViewById(R.id.group_qcode_layout).performClick();
        // The QR dialog is the latest dialog shown after the tap, and its name line shows the
        // group's topic.
        android.app.Dialog qr = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("张三,李四", ((TextView) qr.findViewById(R.id.nickname)).getText().toString());
        qr.findViewById(R.id.iv_dialog_share).performClick();
        // Tapping share on the QR dialog opens a second dialog, which then becomes the latest.
        android.app.Dialog share = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        StandIns.find(share.getWindow().getDecorView(), "转发给好友").performClick();
        // Waits up to 20 s for the activity that the forward row starts.
        Activity send = GroupJobs.awaitStarted(20000);
        String url = send.getIntent().getStringExtra("keyShiftContent");
        // The URL is passed as the failure message, so a wrong prefix shows the value that was
        // received.
        assertTrue(url, url.startsWith("https://images.example/"));
    }

    @Test
    public void I30_memberQuitsAndOwnerDismisses() throws Exception {
        // Roles are swapped here: 张三 is the peer and the signed-in user is 13800000002.
        try (Peer zhangsan = new Peer("13800000001")) {
            Activity main = GroupJobs.signIn("13800000002");
            // nanoTime % 1000 gives a suffix from 0 to 999, for example a time ending in 123456
            // gives "张三的群456". The peer creates the group with the signed-in user's jid as its
            // member.
            String joined = GroupJobs.peerCreates(zhangsan, "张三的群" + System.nanoTime() % 1000, StandIns.user("13800000002").get("jid").getAsString());
            // The app must first have stored the room that the peer created.
            StandIns.idleUntil(() -> ChatRoomDao.getInstance().getByRoomId(joined) != null, 10000);
            main.findViewById(R.id.rl1).performClick();
            // The topic is read from the local store, so the row is looked up by the same name the
            // list shows.
            StandIns.idleUntil(() -> StandIns.find(main.findViewById(R.id.lsvchatMessageListViewMainV2),
                    ChatRoomDao.getInstance().getTopic(joined)) != null, 10000);
            StandIns.clickItem((ListView) main.findViewById(R.id.lsvchatMessageListViewMainV2), ChatRoomDao.getInstance().getTopic(joined));
            GroupDetailActivity detail = GroupJobs.groupInfo(StandIns.follow());
            // A plain member sees "退出群组" on this button.
            assertEquals("退出群组", ((TextView) detail.findViewById(R.id.chatroom_quit_chatroom)).getText().toString());
            detail.findViewById(R.id.chatroom_quit_chatroom).performClick();
            GroupJobs.confirm();
            StandIns.idleUntil(detail::isFinishing, 15000);
            // After quitting, the local room record is gone.
            assertNull(ChatRoomDao.getInstance().getByRoomId(joined));
            // The room JSON's members must no longer contain the given fragment.
            assertFalse(GroupJobs.room(joined).get("members").toString().contains("u10002@"));
            // The owner peer must receive a type='12' fragment for the room that was left.
            zhangsan.await(10000, "type='12'", joined);

            // In the second half the same user creates a group of its own with 张三.
            GroupChatActivity own = GroupJobs.createGroup(main, "13800000001");
            GroupDetailActivity ownDetail = GroupJobs.groupInfo(own);
            // The owner sees "解散群组" on the same button.
            assertEquals("解散群组", ((TextView) ownDetail.findViewById(R.id.chatroom_quit_chatroom)).getText().toString());
            ownDetail.findViewById(R.id.chatroom_quit_chatroom).performClick();
            GroupJobs.confirm();
            // Dismissal is polled through the local store, which must drop the room within 15 s.
            StandIns.idleUntil(() -> ChatRoomDao.getInstance().getByRoomId(roomOf(own)) == null, 15000);
            // The server must mark the room "dismissed".
            assertTrue(GroupJobs.room(roomOf(own)).get("dismissed").getAsBoolean());
            // The member peer must receive a type='14' fragment for that room.
            zhangsan.await(10000, "type='14'", roomOf(own));
        }
    }
}
