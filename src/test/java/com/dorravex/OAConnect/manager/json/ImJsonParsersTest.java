/*
 * Checks the IM JSON parsers against small inline arrays: chat room members, rooms, a single room
 * update, black list entries, public account menus and accounts, and the share JSON built for
 * forwarding. Each test writes its input with single quotes, and array() turns it into real JSON.
 * The parsers are called directly, through getInstance() or constructed with null arguments, and
 * no state is shared between tests.
 */
package com.dorravex.OAConnect.manager.json;

import android.app.Application;

import com.dorravex.OAConnect.model.BlackListModel;
import com.dorravex.OAConnect.model.ChatRoomMemberModel;
import com.dorravex.OAConnect.model.ChatRoomModel;
import com.dorravex.OAConnect.model.PublicAccountModel;
import com.dorravex.OAConnect.model.SharePublicAccountModel;
import com.dorravex.OAConnect.model.publicAccountMenuModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImJsonParsersTest {

    /**
     * Every single quote becomes a double quote, so values must not contain apostrophes. The text
     * must be a JSON array, or getAsJsonArray throws.
     */
    private static JsonArray array(String text) {
        return new JsonParser().parse(text.replace('\'', '"')).getAsJsonArray();
    }

    @Test
    public void roomMembersDropRepeatedAndEmptyJids() {
        // Four entries: a@h twice, b@h once and one with no jid. parse keeps all four, while
        // parseMembers is expected to keep only the first a@h and b@h.
        JsonArray people = array("[{'jid':'a@h','nickName':'甲','remarkName':'甲老板'},"
                + "{'jid':'b@h','nickName':'乙'},{'jid':'a@h','nickName':'甲2'},{'nickName':'无'}]");
        assertEquals(4, ChatRoomMemberParser.getInstance().parse(people, "r1").size());
        List<ChatRoomMemberModel> members = ChatRoomMemberParser.getInstance().parseMembers(people, "r1");
        assertEquals(2, members.size());
        // Both names are given for a@h, and the expected member name is the remarkName, not the
        // nickName.
        assertEquals("甲老板", members.get(0).getmember_name());
        // The second kept member is b@h, and it carries the room id passed as the second argument.
        assertEquals("r1", members.get(1).getmember_roomid());
    }

    @Test
    public void roomsAndBlackListAcceptBareIds() {
        // A bare string such as 'r9' becomes a room holding only that id. The string '12' is
        // expected as the int 12, and the string '1' as undisturb true.
        List<ChatRoomModel> rooms = ChatRoomModelParser.getInstance().parse(array(
                "['r9',{'roomId':'r1','topic':'猪友群','memberCount':'12','unDisturb':'1'}]"));
        assertEquals("r9", rooms.get(0).getroom_roomid());
        assertEquals("猪友群", rooms.get(1).getroom_topic());
        assertEquals(12, rooms.get(1).room_membercount);
        assertTrue(rooms.get(1).isRoom_undisturb());

        // This parse fills an existing model. desc is absent from the JSON and keeps its old
        // value, while topic is present and is overwritten.
        ChatRoomModel kept = new ChatRoomModel();
        kept.setRoom_desc("旧说明");
        ChatRoomParser.getInstance().parse(new JsonParser().parse("{\"topic\":\"新群名\"}").getAsJsonObject(), kept);
        assertEquals("旧说明", kept.getRoom_desc());
        assertEquals("新群名", kept.getroom_topic());

        // A bare 'u2' becomes the archiveId, and the jid is expected as an empty string, not null.
        List<BlackListModel> black = BlackListParser.getInstance().parse(array("['u2',{'archiveId':'u3','nickName':'丙'}]"));
        assertEquals("u2", black.get(0).getBlacklist_archiveId());
        assertEquals("", black.get(0).getBlacklist_jid());
        assertEquals("丙", black.get(1).getBlacklist_nickName());
    }

    @Test
    public void menusAreFlattenedUnderTheirParent() {
        // The nested tree is flattened to m1, m11, m12, m2, with children right after their
        // parent. Children get level 1 and the parent's id as menufid, and top-level entries get
        // level 0. m12, the second child, has order 1.
        List<publicAccountMenuModel> menus = new PublicAccountMenuParser(null, null).parseMenus(array(
                "[{'menuId':'m1','name':'服务','children':[{'menuId':'m11','name':'报价'},{'menuId':'m12','name':'行情'}]},"
                        + "{'menuId':'m2','name':'关于'}]"), "acc");
        assertEquals(4, menus.size());
        assertEquals("m11", menus.get(1).getmenu_menuid());
        assertEquals("m1", menus.get(1).getmenu_menufid());
        assertEquals(1, menus.get(1).getmenu_level());
        assertEquals(0, menus.get(3).getmenu_level());
        assertEquals("acc", menus.get(3).getmenu_accountid());
        assertEquals(1, menus.get(2).getmenu_orders());
    }

    @Test
    public void syncAccountsTakeTheServiceFlagAndSharesBecomeForwardingJson() {
        // p1 has no isService and is expected to take 1 from the second argument, while p2 keeps
        // its own 0. The one-argument overload still turns the bare id 'p3' into an account.
        PublicAccountParser parser = new PublicAccountParser(null);
        List<PublicAccountModel> accounts = parser.parseAccounts(array(
                "[{'accountId':'p1','name':'猪价通','state':1},{'accountId':'p2','isService':0}]"), 1);
        assertEquals(1, accounts.get(0).getAccount_isService());
        assertEquals(1, accounts.get(0).getaccount_state());
        assertEquals(0, accounts.get(1).getAccount_isService());
        assertFalse(parser.parseAccounts(array("['p3']")).isEmpty());

        SharePublicAccountModel share = new SharePublicAccountModel();
        share.settitle("今日猪价 \"上涨\"");
        share.seturl("http://p/1");
        // The title's embedded quotes must survive the round trip, so buildShareJson escapes them.
        // Content that was never set comes out as "".
        JsonObject json = new JsonParser().parse(parser.buildShareJson(share)).getAsJsonObject();
        assertEquals("forwarding", json.get("type").getAsString());
        assertEquals("今日猪价 \"上涨\"", json.getAsJsonObject("data").get("title").getAsString());
        assertEquals("", json.getAsJsonObject("data").get("content").getAsString());
    }
}
