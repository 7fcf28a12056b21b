/*
 * Lazily created singleton that updates chat room data through ChatRoomDao and keeps a per-room
 * show-member-name flag in System_ConfigManager. Icon changes are written to the database and then
 * announced through EventIMManager. Join confirmation, description and invite audit are each
 * written as one column through ChatRoomDao.updateValues, whose boolean is returned unchanged.
 */
package com.dorravex.OAConnect.manager.bll;

import android.content.ContentValues;
import android.text.TextUtils;

import com.dorravex.OAConnect.im.cache.EventIMManager;
import com.dorravex.OAConnect.manager.dao.ChatRoomDao;
import com.dorravex.OAConnect.model.ChatRoomModel;
import com.dorravex.OAConnect.model.System_Config_Model;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.System.System_ConfigManager;

import java.util.List;

public class ChatRoomManager extends BaseManager {


    private static ChatRoomManager instance = null;

    private ChatRoomManager() {
    }

    public static ChatRoomManager getInstance() {
        if (instance == null) {
            instance = new ChatRoomManager();
        }
        return instance;
    }

    /**
     * 更新所有的ChatRoom的拼音
     */
    public void updateAllChatRoomPinyin() {
        try {

            // Any exception from the listing or an update is caught below and printed, so rooms
            // after a failing one are left unchanged.
            List<ChatRoomModel> chatroom_model = ChatRoomDao.getInstance().listAll();

            MyLogUtil.i("UpdateAllChatRoomTopicPY-siez:" + chatroom_model.size());

            for (ChatRoomModel room_model : chatroom_model) {

                // Each room's own topic is handed back to the DAO together with its ID.
                ChatRoomDao.getInstance().updatePinyin(room_model.getroom_roomid(), room_model.getroom_topic());
            }
        } catch (Exception ext) {
            ext.printStackTrace();
        }

    }


    /**
     * 更新群图标
     */
    public void updateChatRoomIcon(String roomId, String roomIcon) {
        // Both values must be non-empty; otherwise neither the database write nor the event
        // happens.
        if (!TextUtils.isEmpty(roomId) && !TextUtils.isEmpty(roomIcon)) { // 修改群头像
            ChatRoomDao.getInstance().updateHeadIco(roomId, roomIcon);
            EventIMManager.postGroupIcon(roomId, roomIcon);
        }
    }

    /**
     * Default returned by isShowMemberName when a room has no stored setting.
     */
    private boolean showMemberName = true;
    /**
     * Used as the System_Type of the row while the room name is its System_Name, so lookup and
     * save pair the same two fields.
     */
    private String memberNameKey = "isShowMemberName";

    /**
     * 群聊是否显示群成员名称
     */
    public boolean isShowMemberName(String roomName) {

        System_Config_Model model = System_ConfigManager.getInstance().getModel(roomName, memberNameKey);
        boolean result = showMemberName;
        if (model != null) {
            // Any stored value other than true, such as false or True, yields false.
            result = model.getSystem_Value().equals("true");
        }
        return result;
    }

    /**
     * 设置群聊是否显示群成员名称
     */
    public void setShowMemberName(boolean showMemberName, String roomName) {

        System_Config_Model model = new System_Config_Model();
        model.setSystem_Name(roomName);
        model.setSystem_Type(memberNameKey);
        // Only the strings true and false are written, matching what isShowMemberName compares
        // against.
        if (showMemberName) {
            model.setSystem_Value("true");
        } else {
            model.setSystem_Value("false");
        }
        System_ConfigManager.getInstance().save_System_Config(model);
    }

    /**
     * 群验证权限控制
     */

    public boolean updateJoinConfirm(String roomId, String joinConfirm) {
        ContentValues initialValues = new ContentValues();
        // Only this one column goes into the values, so other room fields stay as stored.
        initialValues.put("room_joinConfirm", joinConfirm);
        return ChatRoomDao.getInstance().updateValues(roomId, initialValues);
    }

    /**
     * 群描述
     */
    public boolean updateRoomDesc(String roomId, String roomDesc) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("room_desc", roomDesc);
        return ChatRoomDao.getInstance().updateValues(roomId, initialValues);
    }

    /**
     * 邀请审核开关
     */
    public boolean updateAuthStatus(String roomId, String authStatus) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("room_authStatus", authStatus);
        return ChatRoomDao.getInstance().updateValues(roomId, initialValues);
    }
}
