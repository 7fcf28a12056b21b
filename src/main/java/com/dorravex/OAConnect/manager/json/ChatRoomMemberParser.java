package com.dorravex.OAConnect.manager.json;

import com.dorravex.OAConnect.model.ChatRoomMemberModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析群成员列表（"peopleList"、"member" 的 "add"）
 */
public class ChatRoomMemberParser {
    private static ChatRoomMemberParser instance = null;

    public static ChatRoomMemberParser getInstance() {
        if (instance == null) {
            instance = new ChatRoomMemberParser();
        }
        return instance;
    }

    /**
     * One model per entry, in reply order, each bound to roomId. Keys: jid, nickName (the user's
     * name), groupNickName (the name in this group), remarkName (the group card), headIcon,
     * fullSpell, state. A null array gives an empty list.
     */
    public List<ChatRoomMemberModel> parse(JsonArray jsonArray, String roomId) {
        List<ChatRoomMemberModel> list = new ArrayList<ChatRoomMemberModel>();
        if (jsonArray == null) {
            return list;
        }
        for (int i = 0; i < jsonArray.size(); i++) {
            JsonObject obj = jsonArray.get(i).getAsJsonObject();
            ChatRoomMemberModel model = new ChatRoomMemberModel();
            model.setmember_roomid(roomId);
            model.setmember_JID(getString(obj, "jid", ""));
            model.setmember_name(getString(obj, "nickName", ""));
            model.setmember_nickName(getString(obj, "groupNickName", ""));
            model.setmember_remarkName(getString(obj, "remarkName", ""));
            model.setmember_headico(getString(obj, "headIcon", ""));
            model.setMember_fullSpell(getString(obj, "fullSpell", ""));
            if (obj.has("state") && !obj.get("state").isJsonNull()) {
                model.setmember_state(obj.get("state").getAsInt());
            }
            list.add(model);
        }
        return list;
    }

    /**
     * The members that replace a room's stored members: as parse, but an entry without jid is
     * left out and a jid that comes again keeps only its first entry.
     */
    public List<ChatRoomMemberModel> parseMembers(JsonArray jsonArray, String roomId) {
        List<ChatRoomMemberModel> members = new ArrayList<ChatRoomMemberModel>();
        for (ChatRoomMemberModel model : parse(jsonArray, roomId)) {
            if (model.member_JID.length() > 0 && !members.contains(model)) {
                members.add(model);
            }
        }
        return members;
    }

    private String getString(JsonObject obj, String key, String defValue) {
        JsonElement element = obj.get(key);
        return element == null || element.isJsonNull() ? defValue : element.getAsString();
    }
}
