/*
 * Applies chat room additions and removals received as JSON arrays. Both parse with
 * ChatRoomModelParser; additions go to ChatRoomDao.saveAll and removals to markRemoved. Each
 * returns true on success and false after printing the stack trace of any exception.
 */
package com.dorravex.OAConnect.manager.bll.sync;

import com.dorravex.OAConnect.manager.dao.ChatRoomDao;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.manager.json.ChatRoomModelParser;
import com.dorravex.OAConnect.model.ChatRoomModel;
import com.dorravex.OAConnect.model.LoginConfig;
import com.google.gson.JsonArray;

import java.util.List;

public class ChatRoomSync {

    static ChatRoomSync instance;
    /**
     * Loaded once when the singleton is first constructed, so it holds the login config stored at
     * that moment.
     */
    public LoginConfig loginConfig = LoginConfigStore.load();

    public static ChatRoomSync getInstance() {
        if (instance == null) {
            instance = new ChatRoomSync();
        }
        return instance;
    }

    public boolean addChatRooms(JsonArray jsonArrayAddRoomList) {
        try {
            List<ChatRoomModel> ChatRoomModelList = ChatRoomModelParser.getInstance().parse(jsonArrayAddRoomList);
            ChatRoomDao.getInstance().saveAll(ChatRoomModelList);
            return true;
        } catch (Exception ext) {
            ext.printStackTrace();
            return false;
        }
    }

    public boolean removeChatRooms(JsonArray jsonArrayDelRoomList) {
        try {
            List<ChatRoomModel> ChatRoomModelList = ChatRoomModelParser.getInstance().parse(jsonArrayDelRoomList);
            // Removed rooms are passed to markRemoved rather than deleted in this method.
            ChatRoomDao.getInstance().markRemoved(ChatRoomModelList);
            return true;
        } catch (Exception ext) {
            ext.printStackTrace();
            return false;
        }
    }
}
