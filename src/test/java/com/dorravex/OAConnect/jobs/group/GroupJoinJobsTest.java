/*
 * Drives group finding and joining through the app's own screens under Robolectric, with the
 * results checked both on screen and in the backend's copy of the group that GroupJobs.room reads.
 * A group is made either by a Peer client sending the create packet or by the signed-in owner in
 * the app, and another user reaches it by name search or by recognising its QR code in a chat
 * picture. The helpers are used in one order: reach the join screen, apply, then verify the chat,
 * the membership and the owner's notice. A test may sign in several phones in turn, switching
 * between the applicant and the owner.
 */
package com.dorravex.OAConnect.jobs.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.c.notice.GroupNoticeDao;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.support.StandIns.Peer;
import com.dorravex.OAConnect.ui.group.GroupApplyJoinActivity;
import com.dorravex.OAConnect.ui.im.GroupChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Finding and joining groups (by name or by QR code), join requests (jobs I33-I35). */
@RunWith(RobolectricTestRunner.class)
public class GroupJoinJobsTest {

    /** Messages "+" > 加入群 > search > the group named topic: its join screen (or chat). */
    static Activity findGroup(Activity main, String topic) {
        // The "+" menu's join item opens the recommended-groups screen, whose search row leads to
        // the keyword search.
        Activity recommend = GroupJobs.plusMenu(main, R.string.pop_join_group);
        recommend.findViewById(R.id.rl_recommond_group_search).performClick();
        Activity search = StandIns.follow();
        EditText keyword = search.findViewById(R.id.bar_serach_edit);
        keyword.setText(topic);
        // The keyword is submitted through the editor action, as the keyboard's search key would
        // send it, after the text is in place.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = search.findViewById(R.id.lv_group_search);
        // Results are polled for up to 10 s before a row is clicked; each topic carries a numeric
        // suffix, so the row showing it is this run's group.
        StandIns.idleUntil(() -> found.getAdapter().getCount() > 0, 10000);
        StandIns.clickItem(found, topic);
        return StandIns.follow();
    }

    /** The join screen's apply button, once the group's details arrived. */
    static void apply(Activity join) {
        // The member grid's adapter marks the group's details as arrived, so the apply button is
        // clicked only once it is set, within 10 s.
        StandIns.idleUntil(() -> ((android.widget.GridView) join.findViewById(R.id.group_apply_join_gv)).getAdapter() != null, 10000);
        join.findViewById(R.id.group_apply_join_btn).performClick();
    }

    /**
     * On the join screen, user (a login) applies: the group's chat opens, the group holds the user and the
     * owner's client gets the join notice (type 11).
     */
    static void joins(Activity join, Peer owner, String roomId, String user) throws Exception {
        assertTrue(join instanceof GroupApplyJoinActivity);
        apply(join);
        // awaitStarted drains started intents, skipping any without a component, until one names
        // an activity class, then builds and sets up that activity, so the chat is a live instance
        // whose intent can be read.
        Activity chat = GroupJobs.awaitStarted(10000);
        assertTrue(chat instanceof GroupChatActivity);
        // The chat must be for the very group created: its chatRoomID extra is matched against the
        // id the peer's echo carried.
        assertEquals(roomId, chat.getIntent().getStringExtra("chatRoomID"));
        String me = StandIns.user(user).get("jid").getAsString();
        // Membership is read from the backend's copy: the JID must occur somewhere in the JSON
        // text of its members field.
        assertTrue(GroupJobs.room(roomId).get("members").toString().contains(me));
        // The owner's client must get a type 11 packet naming both the room id and the new
        // member's JID within 10 s.
        owner.await(10000, "type='11'", roomId, me);
    }

    @Test
    public void I33_userFindsAGroupAndJoins() throws Exception {
        try (Peer zhangsan = new Peer("13800000001")) {
            // The suffix keeps each run's topic distinct; for example a nanoTime of 123456789
            // gives 56789 and the topic 养殖技术56789.
            String topic = "养殖技术" + System.nanoTime() % 100000;
            // The peer creates the group with one other member, so the joining user is not yet in
            // it.
            String roomId = GroupJobs.peerCreates(zhangsan, topic, StandIns.user("13800000003").get("jid").getAsString());
            Activity main = GroupJobs.signIn("13800000004");
            joins(findGroup(main, topic), zhangsan, roomId, "13800000004");
        }
    }

    /**
     * 张三 (sender) sends 李四 a picture of a QR code (qr, its address); 李四, signed in, opens the
     * chat, long-presses the picture and picks 识别图中二维码. Returns the screen that opens.
     */
    static Activity recogniseInChat(Peer sender, String qr) throws Exception {
        Activity main = GroupJobs.signIn("13800000002");
        // The picture goes straight to the signed-in user's JID with the code's address as url and
        // 240 for both sizes, each value passed through StandIns.b64.
        sender.send(StandIns.user("13800000002").get("jid").getAsString(), 1, "type", "2", "url", StandIns.b64(qr),
                "height", StandIns.b64("240"), "width", StandIns.b64("240"));
        main.findViewById(R.id.rl1).performClick();
        StandIns.idleUntil(() -> main.findViewById(R.id.lsvchatMessageListViewMainV2) != null, 5000);
        ListView rows = main.findViewById(R.id.lsvchatMessageListViewMainV2);
        // The sender's row in the conversation list is awaited for up to 15 s before it is
        // clicked.
        StandIns.liveUntil(() -> StandIns.rowOf(rows, "张三") >= 0, 15000);
        StandIns.clickItem(rows, "张三");
        ListView list = StandIns.follow().findViewById(R.id.chat_list);
        // the row of this picture (the chat may hold pictures of earlier runs)
        int[] row = {-1};
        StandIns.idleUntil(() -> {
            // Scans from the last row down and stops at the first match, so the latest picture
            // with this address wins; while the list has no adapter the start is -1 and nothing is
            // scanned. With 5 rows and matches at 1 and 3, row becomes 3.
            for (int i = list.getAdapter() == null ? -1 : list.getAdapter().getCount() - 1; i >= 0 && row[0] < 0; i--) {
                Object m = list.getAdapter().getItem(i);
                if (m instanceof com.dorravex.OAConnect.model.chat.BaseChatMessage
                        && qr.equals(((com.dorravex.OAConnect.model.chat.BaseChatMessage) m).getmsg_url())) {
                    row[0] = i;
                }
            }
            return row[0] >= 0;
        }, 15000);
        // A fresh row view is built from the adapter and its image long-pressed, which opens the
        // item menu.
        list.getAdapter().getView(row[0], null, list).findViewById(R.id.chat_image).performLongClick();
        com.afollestad.materialdialogs.MaterialDialog menu = (com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The menu is taken at once, but its QR entry is awaited for up to 20 s before
        // GroupJobs.pick lays the list out and clicks it.
        StandIns.idleUntil(() -> menu.getItems().contains("识别图中二维码"), 20000);
        GroupJobs.pick("识别图中二维码");
        return StandIns.follow();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void I34_userJoinsAGroupFromItsQrCodeInAChat() throws Exception {
        try (Peer zhangsan = new Peer("13800000001")) {
            String roomId = GroupJobs.peerCreates(zhangsan, "扫码群" + System.nanoTime() % 100000, StandIns.user("13800000003").get("jid").getAsString());
            // Unlike I33, the group is reached through the QR address read from the backend's copy
            // of the room.
            joins(recogniseInChat(zhangsan, GroupJobs.room(roomId).get("qrCode").getAsString()), zhangsan, roomId, "13800000002");
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void qrCodeOfADismissedGroupLocksTheJoinButton() throws Exception {
        try (Peer zhangsan = new Peer("13800000001")) {
            String roomId = GroupJobs.peerCreates(zhangsan, "已散群" + System.nanoTime() % 100000, StandIns.user("13800000003").get("jid").getAsString());
            // The address is taken before the dismissal packet is sent.
            String qr = GroupJobs.room(roomId).get("qrCode").getAsString();
            zhangsan.send("nxincomponent.im.platform.example", 2, "type", "14", "roomId", roomId);
            // The backend must mark the room dismissed before the chat steps start, so the scan
            // meets a dismissed group.
            StandIns.idleUntil(() -> GroupJobs.room(roomId).get("dismissed").getAsBoolean(), 10000);
            Activity join = recogniseInChat(zhangsan, qr);
            TextView button = join.findViewById(R.id.group_apply_join_btn);
            // The join button must end up showing group_has_no_exist and no longer take clicks.
            StandIns.idleUntil(() -> join.getString(R.string.group_has_no_exist).contentEquals(button.getText()), 10000);
            assertFalse(button.isClickable());
        }
    }

    @Test
    public void I35_ownerApprovesAJoinRequest() throws Exception {
        Activity main = GroupJobs.signIn("13800000001");
        GroupChatActivity chat = GroupJobs.createGroup(main, "13800000002");
        // The group's id comes from the chat's chatRoomID extra.
        String roomId = chat.getIntent().getStringExtra("chatRoomID");
        String topic = "审核群" + System.nanoTime() % 100000;
        // A suffixed name lets the applicant's search find exactly this group.
        GroupJobs.rename(chat, topic);
        // With approval on, applying leads to a reason screen instead of straight into the chat,
        // so joins does not apply here.
        GroupJobs.approvalOn(GroupJobs.groupInfo(chat));

        // 赵六 asks to join: approval is on, so the join screen asks for a reason first
        Activity join = findGroup(GroupJobs.signIn("13800000004"), topic);
        apply(join);
        Activity confirm = StandIns.follow();
        ((EditText) confirm.findViewById(R.id.et_add_room_reason)).setText("我也养猪");
        confirm.findViewById(R.id.bar_btn).performClick();
        // The reason screen finishing marks the request as sent.
        StandIns.idleUntil(confirm::isFinishing, 10000);

        // the owner reviews it: Messages > contacts > 通知消息 > 群通知 > the request
        Activity owner = GroupJobs.signIn("13800000001");
        // With the owner signed back in, the request must arrive as an unread group notice before
        // the screens are walked.
        StandIns.idleUntil(() -> GroupNoticeDao.getInstance().countUnread() > 0, 15000);
        owner.findViewById(R.id.rl1).performClick();
        StandIns.idleUntil(() -> owner.findViewById(R.id.bar_main_chatmsglist_btn1) != null, 5000);
        owner.findViewById(R.id.bar_main_chatmsglist_btn1).performClick();
        Activity contacts = StandIns.follow();
        contacts.findViewById(R.id.rl_contacts_notice).performClick();
        Activity notices = StandIns.follow();
        StandIns.clickItem((ListView) notices.findViewById(R.id.listview), "群通知");
        Activity requests = StandIns.follow();
        ListView list = requests.findViewById(R.id.lv_group_notice);
        StandIns.clickItem(list, "赵六");
        Activity detail = StandIns.follow();
        // The reason the applicant typed must show on the notice's detail screen.
        assertEquals("我也养猪", ((TextView) detail.findViewById(R.id.invite_reason)).getText().toString());
        detail.findViewById(R.id.group_notice_confirm).performClick();
        // The confirm button's text turning to 已确认 marks the approval; the backend's members must
        // then hold the applicant's JID.
        StandIns.idleUntil(() -> "已确认".contentEquals(((TextView) detail.findViewById(R.id.group_notice_confirm)).getText()), 10000);
        assertTrue(GroupJobs.room(roomId).get("members").toString().contains(StandIns.user("13800000004").get("jid").getAsString()));
    }

    /** The owner dismissed the group on another device and then confirms its join request: no notice is left, so the empty view shows. */
    @Test
    public void confirmingARequestOfADismissedGroupShowsTheEmptyList() throws Exception {
        GroupChatActivity chat = GroupJobs.createGroup(GroupJobs.signIn("13800000001"), "13800000002");
        String roomId = chat.getIntent().getStringExtra("chatRoomID");
        String topic = "散群审核" + System.nanoTime() % 100000;
        GroupJobs.rename(chat, topic);
        GroupJobs.approvalOn(GroupJobs.groupInfo(chat));
        Activity join = findGroup(GroupJobs.signIn("13800000004"), topic);
        apply(join);
        Activity confirm = StandIns.follow();
        // The reason is left empty here; sending still closes the screen.
        confirm.findViewById(R.id.bar_btn).performClick();
        StandIns.idleUntil(confirm::isFinishing, 10000);
        GroupJobs.signIn("13800000001");
        StandIns.idleUntil(() -> GroupNoticeDao.getInstance().countUnread() > 0, 15000);
        try (Peer zhangsan = new Peer("13800000001")) {
            // A Peer on the owner's own phone sends the dismissal as another device would, while
            // the group info screen opened earlier is still alive.
            zhangsan.send("nxincomponent.im.platform.example", 2, "type", "14", "roomId", roomId);
            // the group info screen opened above tells of it and closes the group's screens
            StandIns.idleUntil(() -> "群聊已解散".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 10000);
        }
        // The notice list is built directly instead of through the menus.
        Activity notices = org.robolectric.Robolectric.buildActivity(com.dorravex.OAConnect.ui.group.GroupNoticeActivity.class).setup().get();
        ListView list = notices.findViewById(R.id.lv_group_notice);
        list.getAdapter().getView(StandIns.rowOf(list, "赵六"), null, list).findViewById(R.id.group_notice_confirm).performClick();
        // Confirming the request must leave no notice, shown by the empty view turning visible
        // within 10 s.
        StandIns.idleUntil(() -> notices.findViewById(R.id.ll_empty_view).getVisibility() == android.view.View.VISIBLE, 10000);
    }
}
