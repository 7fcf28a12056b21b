/*
 * Robolectric tests that drive the app's group chat screens: each test signs in with
 * GroupJobs.signIn, creates a group with GroupJobs.createGroup and reads the room id from the
 * chat's "chatRoomID" extra. Results are checked in three places: the views, the app's local DAOs
 * (ChatRoomDao, GroupMemberDao) and the JSON that GroupJobs.room returns for the room. Where the
 * other member has to see traffic, a Peer for that phone is opened first. Its await takes a
 * timeout in milliseconds and text fragments the test expects that peer to receive.
 */
package com.dorravex.OAConnect.jobs.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.chat.BaseChatEnumType;
import com.dorravex.OAConnect.im.message.b.TextSender;
import com.dorravex.OAConnect.manager.dao.ChatRoomDao;
import com.dorravex.OAConnect.manager.dao.GroupMemberDao;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.support.StandIns.Peer;
import com.dorravex.OAConnect.ui.GlobalApplication;
import com.dorravex.OAConnect.ui.group.ChatRoomMemberActivity;
import com.dorravex.OAConnect.ui.group.GroupDetailActivity;
import com.dorravex.OAConnect.ui.im.GroupChatActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Creating a group, chatting in it, its info and members (jobs I19-I21). */
@RunWith(RobolectricTestRunner.class)
public class GroupChatJobsTest {

    @Test
    public void I19_createdGroupOpensAndReachesItsMembers() throws Exception {
        // try-with-resources closes the Peer when the test ends, including when an assertion or
        // wait fails.
        try (Peer lisi = new Peer("13800000002")) {
            Activity main = GroupJobs.signIn("13800000001");
            GroupChatActivity chat = GroupJobs.createGroup(main, "13800000002");
            String roomId = chat.getIntent().getStringExtra("chatRoomID");
            // The expected title joins the two users' names with a comma, creator first: here
            // 13800000001 is 张三 and 13800000002 is 李四.
            assertEquals("张三,李四", ((TextView) chat.findViewById(R.id.bar_title)).getText().toString());
            assertEquals("张三,李四", ChatRoomDao.getInstance().getByRoomId(roomId).getroom_topic());
            JsonObject room = GroupJobs.room(roomId);
            // Compared as a whole JSON string, so both the member order (creator's jid, then the
            // peer's) and the count of exactly two matter.
            assertEquals("[\"" + StandIns.user("13800000001").get("jid").getAsString() + "\",\"" + lisi.jid + "\"]",
                    room.get("members").toString());
            // The peer must get, within 10 s, traffic that carries all three fragments, including
            // this room's id.
            lisi.await(10000, "<body>2</body>", "type='10'", roomId);
        }
    }

    @Test
    public void I20_groupMessagesGoBothWays() throws Exception {
        try (Peer lisi = new Peer("13800000002")) {
            Activity main = GroupJobs.signIn("13800000001");
            GroupChatActivity chat = GroupJobs.createGroup(main, "13800000002");
            String roomId = chat.getIntent().getStringExtra("chatRoomID");
            // The nanoTime suffix makes the text unique, so the wait below cannot match a message
            // left over from another run.
            String hers = "群里好 " + System.nanoTime();
            lisi.send("nxincomponent.im.platform.example", 2, "type", "1", "roomId", roomId, "content", StandIns.b64(hers),
                    "memberName", StandIns.b64("李四"), "memberIcon", "");
            // Passes only once the peer's message shows somewhere under the chat list.
            StandIns.idleUntil(() -> StandIns.find(chat.findViewById(R.id.chat_list), hers) != null, 15000);
            String mine = "收到 " + System.nanoTime();
            ((EditText) chat.findViewById(R.id.edittext)).setText(mine);
            chat.findViewById(R.id.btnChatSend).performClick();
            // The typed text is matched in its StandIns.b64 form, the same form in which the
            // peer's own text was sent above.
            lisi.await(15000, "<body>2</body>", roomId, StandIns.b64(mine));
        }
    }

    /** A failed group message is resent to the group, also after a resend in a 1:1 chat. */
    @Test
    public void I20_failedGroupMessageIsResentToTheGroup() throws Exception {
        try (Peer lisi = new Peer("13800000002")) {
            Activity main = GroupJobs.signIn("13800000001");
            GroupChatActivity chat = GroupJobs.createGroup(main, "13800000002");
            String roomId = chat.getIntent().getStringExtra("chatRoomID");
            // The returned sender is discarded; the test needs only that this call was made before
            // the group send and resend below.
            TextSender.getInstance(BaseChatEnumType.chat); // what a resend in a 1:1 chat leaves
            ConnectivityManager network = GlobalApplication.globalContext.getSystemService(ConnectivityManager.class);
            // The active network is saved here so that it can be restored once the send has
            // failed.
            NetworkInfo online = network.getActiveNetworkInfo();
            // A null active network makes the app see no connection while the message is sent.
            shadowOf(network).setActiveNetworkInfo(null);
            String text = "群里离线时写的 " + System.nanoTime();
            ((EditText) chat.findViewById(R.id.edittext)).setText(text);
            chat.findViewById(R.id.btnChatSend).performClick();
            // Both conditions are needed: the row must exist before mark can look inside it, and
            // the failure mark must be visible.
            StandIns.liveUntil(() -> StandIns.find(chat.findViewById(R.id.chat_list), text) != null
                    && mark(chat, text).getVisibility() == View.VISIBLE, 15000);
            // The network comes back before the mark is tapped; otherwise the resend would also go
            // out with no connection.
            shadowOf(network).setActiveNetworkInfo(online);
            mark(chat, text).performClick();
            StandIns.confirm();
            // The peer must receive the resent text tagged with the group's room id.
            lisi.await(20000, "<body>2</body>", roomId, StandIns.b64(text));
        }
    }

    /** The failure mark of the chat row that shows text. */
    private static View mark(Activity chat, String text) {
        // The text must already be shown; if find returns null, the next line throws.
        View v = StandIns.find(chat.findViewById(R.id.chat_list), text);
        // Climbs from the matched view to the row, which is the ancestor whose parent is the list
        // itself.
        while (!(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        // The mark is looked up inside that row only, so marks on other rows cannot be picked up.
        return v.findViewById(R.id.chat_send_error);
    }

    @Test
    public void I21_groupInfoShowsMembers() {
        // Here 13800000002 (李四) is the creator and 13800000001 the invited member.
        Activity main = GroupJobs.signIn("13800000002");
        GroupChatActivity chat = GroupJobs.createGroup(main, "13800000001");
        GroupDetailActivity detail = GroupJobs.groupInfo(chat);
        // The label carries the member count, creator plus one invitee: 2.
        assertEquals("全部群成员(2)", ((TextView) detail.findViewById(R.id.group_all_member_textview)).getText().toString());
        detail.findViewById(R.id.group_all_member_layout).performClick();
        ChatRoomMemberActivity members = (ChatRoomMemberActivity) StandIns.follow();
        ListView list = members.findViewById(R.id.chatroom_member_listView);
        assertEquals(2, list.getAdapter().getCount());
        // Only the first row is checked, and it must show the signed-in creator's name.
        assertNotNull(StandIns.find(list.getAdapter().getView(0, null, list), "李四"));
        // The local store must also hold exactly two members for this room.
        assertTrue(GroupMemberDao.getInstance().countByRoom(chat.getIntent().getStringExtra("chatRoomID")) == 2);
    }

    @Test
    public void I21_twoGroupsWithTheSameFriendKeepTheirMembers() throws Exception {
        Activity main = GroupJobs.signIn("13800000002");
        // The first room's id is kept so that it can be checked after the second group exists.
        String first = membersListed(GroupJobs.createGroup(main, "13800000001"));
        // the "+" button takes no second tap within a second of wall-clock time (NoDoubleClickListener)
        Thread.sleep(1100);
        membersListed(GroupJobs.createGroup(main, "13800000001"));
        // Creating a second group with the same friend must leave the first room's stored count at
        // 2.
        assertEquals(2, GroupMemberDao.getInstance().countByRoom(first));
    }

    /** Group info > all members, until the group's two members are stored; returns its room id. */
    private static String membersListed(GroupChatActivity chat) {
        // The id is read before the chat screen is used for anything else.
        String roomId = chat.getIntent().getStringExtra("chatRoomID");
        // Opening the members screen starts the member load that the wait below checks.
        GroupJobs.groupInfo(chat).findViewById(R.id.group_all_member_layout).performClick();
        StandIns.follow();
        // Polls the local store until this room holds exactly two members, giving up after 15 s.
        StandIns.idleUntil(() -> GroupMemberDao.getInstance().countByRoom(roomId) == 2, 15000);
        return roomId;
    }
}
