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

/** Finding and joining groups (by name or by QR code), join requests (jobs I33-I35). */
@RunWith(RobolectricTestRunner.class)
public class GroupJoinJobsTest {

    /** Messages "+" > 加入群 > search > the group named topic: its join screen (or chat). */
    static Activity findGroup(Activity main, String topic) {
        Activity recommend = GroupJobs.plusMenu(main, R.string.pop_join_group);
        recommend.findViewById(R.id.rl_recommond_group_search).performClick();
        Activity search = StandIns.follow();
        EditText keyword = search.findViewById(R.id.bar_serach_edit);
        keyword.setText(topic);
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = search.findViewById(R.id.lv_group_search);
        StandIns.idleUntil(() -> found.getAdapter().getCount() > 0, 10000);
        StandIns.clickItem(found, topic);
        return StandIns.follow();
    }

    /** The join screen's apply button, once the group's details arrived. */
    static void apply(Activity join) {
        StandIns.idleUntil(() -> ((android.widget.GridView) join.findViewById(R.id.group_apply_join_gv)).getAdapter() != null, 10000);
        join.findViewById(R.id.group_apply_join_btn).performClick();
    }

    @Test
    public void I33_userFindsAGroupAndJoins() throws Exception {
        try (Peer zhangsan = new Peer("13800000001")) {
            String topic = "养殖技术" + System.nanoTime() % 100000;
            String roomId = GroupJobs.peerCreates(zhangsan, topic, StandIns.user("13800000003").get("jid").getAsString());
            Activity main = GroupJobs.signIn("13800000004");
            Activity join = findGroup(main, topic);
            assertTrue(join instanceof GroupApplyJoinActivity);
            apply(join);
            Activity chat = GroupJobs.awaitStarted(10000);
            assertTrue(chat instanceof GroupChatActivity);
            assertEquals(roomId, chat.getIntent().getStringExtra("chatRoomID"));
            String me = StandIns.user("13800000004").get("jid").getAsString();
            assertTrue(GroupJobs.room(roomId).get("members").toString().contains(me));
            zhangsan.await(10000, "type='11'", roomId, me);
        }
    }

    @Test
    public void I35_ownerApprovesAJoinRequest() throws Exception {
        Activity main = GroupJobs.signIn("13800000001");
        GroupChatActivity chat = GroupJobs.createGroup(main, "13800000002");
        String roomId = chat.getIntent().getStringExtra("chatRoomID");
        String topic = "审核群" + System.nanoTime() % 100000;
        GroupJobs.rename(chat, topic);
        GroupJobs.approvalOn(GroupJobs.groupInfo(chat));

        // 赵六 asks to join: approval is on, so the join screen asks for a reason first
        Activity join = findGroup(GroupJobs.signIn("13800000004"), topic);
        apply(join);
        Activity confirm = StandIns.follow();
        ((EditText) confirm.findViewById(R.id.et_add_room_reason)).setText("我也养猪");
        confirm.findViewById(R.id.bar_btn).performClick();
        StandIns.idleUntil(confirm::isFinishing, 10000);

        // the owner reviews it: Messages > contacts > 通知消息 > 群通知 > the request
        Activity owner = GroupJobs.signIn("13800000001");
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
        assertEquals("我也养猪", ((TextView) detail.findViewById(R.id.invite_reason)).getText().toString());
        detail.findViewById(R.id.group_notice_confirm).performClick();
        StandIns.idleUntil(() -> "已确认".contentEquals(((TextView) detail.findViewById(R.id.group_notice_confirm)).getText()), 10000);
        assertTrue(GroupJobs.room(roomId).get("members").toString().contains(StandIns.user("13800000004").get("jid").getAsString()));
    }
}
