package com.dorravex.OAConnect.manager.json;

import com.dorravex.OAConnect.model.ChatRoomModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析群组：同步中的群列表及群详情中的 "room" 对象。
 * Keys: roomId, topic, createUser, roomIcon, py, memberCount, qrCode, authStatus, authType,
 * description, joinConfirm, descUpdateTime, memberVersion, unDisturb ("1"/true on).
 */
public class ChatRoomModelParser {
    private static ChatRoomModelParser instance = null;

    public static ChatRoomModelParser getInstance() {
        if (instance == null) {
            instance = new ChatRoomModelParser();
        }
        return instance;
    }

    /**
     * One room per entry. An entry that is a plain string is a room id (removal lists). A null
     * array gives an empty list.
     */
    public List<ChatRoomModel> parse(JsonArray jsonArray) {
        List<ChatRoomModel> list = new ArrayList<ChatRoomModel>();
        if (jsonArray == null) {
            return list;
        }
        for (int i = 0; i < jsonArray.size(); i++) {
            JsonElement element = jsonArray.get(i);
            if (element.isJsonPrimitive()) {
                ChatRoomModel model = new ChatRoomModel();
                model.setroom_roomid(element.getAsString());
                list.add(model);
            } else {
                list.add(parseRoom(element.getAsJsonObject(), null));
            }
        }
        return list;
    }

    /**
     * Fills the keys present in roomObject into model, or into a new model when model is null,
     * and returns it; keys that are absent leave the model's values as they were.
     */
    public ChatRoomModel parseRoom(JsonObject roomObject, ChatRoomModel model) {
        if (model == null) {
            model = new ChatRoomModel();
        }
        if (roomObject == null) {
            return model;
        }
        String value;
        if ((value = getString(roomObject, "roomId")) != null)
            model.setroom_roomid(value);
        if ((value = getString(roomObject, "topic")) != null)
            model.setroom_topic(value);
        if ((value = getString(roomObject, "createUser")) != null)
            model.setroom_createuser(value);
        if ((value = getString(roomObject, "roomIcon")) != null)
            model.setroom_headico(value);
        if ((value = getString(roomObject, "py")) != null)
            model.setroom_pingyin(value);
        if ((value = getString(roomObject, "memberCount")) != null && value.length() > 0)
            model.room_membercount = Integer.parseInt(value);
        if ((value = getString(roomObject, "qrCode")) != null)
            model.setRoom_qcode_url(value);
        if ((value = getString(roomObject, "authStatus")) != null)
            model.setRoom_authStatus(value);
        if ((value = getString(roomObject, "authType")) != null)
            model.setRoom_authType(value);
        if ((value = getString(roomObject, "description")) != null)
            model.setRoom_desc(value);
        if ((value = getString(roomObject, "joinConfirm")) != null)
            model.setRoom_joinConfirm(value);
        if ((value = getString(roomObject, "descUpdateTime")) != null)
            model.setRoom_descUpdateTime(value);
        if ((value = getString(roomObject, "memberVersion")) != null)
            model.setMemberVersion(value);
        if ((value = getString(roomObject, "unDisturb")) != null)
            model.setRoom_undisturb("1".equals(value) || "true".equals(value));
        return model;
    }

    private String getString(JsonObject obj, String key) {
        JsonElement element = obj.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
