package com.dorravex.OAConnect.manager.json;

import com.dorravex.OAConnect.model.ChatRoomModel;
import com.google.gson.JsonObject;

/**
 * 解析群详情中的 "room" 对象，与 ChatRoomModelParser.parseRoom 相同的键。
 */
public class ChatRoomParser {
    private static ChatRoomParser instance = null;

    public static ChatRoomParser getInstance() {
        if (instance == null) {
            instance = new ChatRoomParser();
        }
        return instance;
    }

    /**
     * Fills roomObject into model, or into a new model when model is null.
     */
    public ChatRoomModel parse(JsonObject roomObject, ChatRoomModel model) {
        return ChatRoomModelParser.getInstance().parseRoom(roomObject, model);
    }
}
