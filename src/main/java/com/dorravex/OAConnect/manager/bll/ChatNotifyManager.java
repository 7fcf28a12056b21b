/*
 * Stores and reads per-chat notification settings as System_Config_Model rows whose name is the
 * chat or room ID followed by AppKeys.keyChatMsgListNoticeState. The two save methods write a row
 * to System_ConfigManager and also put it in System_Config_CacheManager, tagged NewGroupChat or
 * NewChat. The readers look the row up again by the same composed name. shouldShowNotify also
 * consults the global row me_new_message_notice_slidButton.
 */
package com.dorravex.OAConnect.manager.bll;

import com.dorravex.OAConnect.data.config.AppKeys;
import com.dorravex.OAConnect.model.System_Config_Model;
import com.dorravex.System.System_ConfigManager;
import com.dorravex.System.System_Config_CacheManager;

/**
 * 消息到达通知管理
 */
public class ChatNotifyManager {




    /**
     * 保存聊天信息的通知参数
     */
    public static void saveNewGroupChatNotify(String strChatRoomID, String isNewChatNotify) {
        //加入聊天室的时候，保存聊天室的聊天的信息提示

        if (strChatRoomID != null && !strChatRoomID.trim().equals("")) {
            System_Config_Model model = new System_Config_Model();
            // The composed name is the lookup key the read methods rebuild, so both sides must use
            // the same suffix.
            model.setSystem_Name(strChatRoomID + AppKeys.keyChatMsgListNoticeState);
            model.setSystem_Value(isNewChatNotify + "");
            model.setSystem_Type("NewGroupChat");
            model.setSystem_Enable("true");
            System_ConfigManager.getInstance().save_System_Config(model);
            System_Config_CacheManager.getInstance().put(model);
        }
    }

    /**
     * 保存聊天信息的通知参数
     */
    public static void saveNewChatNotify(String strJID, String isNewChatNotify) {

        // There is no null check here: a null JID throws NullPointerException, while a blank one
        // saves nothing.
        if (!strJID.trim().equals("")) {
            System_Config_Model model = new System_Config_Model();
            model.setSystem_Name(strJID + AppKeys.keyChatMsgListNoticeState);
            model.setSystem_Value(isNewChatNotify + "");
            model.setSystem_Type("NewChat");
            model.setSystem_Enable("true");
            System_ConfigManager.getInstance().save_System_Config(model);
            System_Config_CacheManager.getInstance().put(model);
        }
    }


    /**
     * 根据聊天JID和个人设置查询是否显示通知
     */

    public static boolean shouldShowNotify(String strJID) {
        /*
        chatJID的模型，是否提示的设置
		个人提示的设置
		 */

        System_Config_Model Chat_model = System_ConfigManager.getInstance().getModel(strJID + AppKeys.keyChatMsgListNoticeState);

        System_Config_Model System_model = System_ConfigManager.getInstance().getModel("me_new_message_notice_slidButton");

        // Example: no row for the chat gives true; row 0 with the global switch true gives true;
        // row 0 with the global row missing gives false, and row 1 gives false.
        return (Chat_model == null) || (Chat_model.getSystem_Value().equals("0") && System_model != null && System_model.getSystem_Value().equals("true"));

    }


    /**
     * 根据JID获取通知状态
     */

    public static boolean isChatNotifyOn(String strJID) {

        System_Config_Model Chat_model = System_ConfigManager.getInstance().getModel(strJID + AppKeys.keyChatMsgListNoticeState);

        // True only for a stored 1; a missing row gives false.
        return (Chat_model != null) && (Chat_model.getSystem_Value().equals("1"));

    }


    public static System_Config_Model getChatConfig(String strJID) {

        System_Config_Model Chat_model = System_ConfigManager.getInstance().getModel(strJID + AppKeys.keyChatMsgListNoticeState);
        return Chat_model;
    }

    public static System_Config_Model getChatRoomConfig(String strChatRoomID) {
        // Blank IDs return null without a lookup; a null ID throws.
        if (strChatRoomID.trim().equals("")) {
            return null;
        }
        System_Config_Model Chat_model = System_ConfigManager.getInstance().getModel(strChatRoomID + AppKeys.keyChatMsgListNoticeState);
        return Chat_model;
    }


}
