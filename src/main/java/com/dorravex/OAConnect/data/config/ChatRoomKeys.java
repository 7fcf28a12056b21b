/*
 * String constants used as keys, each a distinct literal, added to the ones inherited from
 * PageConstants so one class name reaches both sets. A writer and a reader of the same entry must
 * use the same constant, since only the literal value is matched.
 */
package com.dorravex.OAConnect.data.config;

public class ChatRoomKeys extends PageConstants {
    public static final String CHAT_LIST_FRAGMENT_MSG_KEY = "chatListModel_fragmentMsg_key";
    public static final String GROUP_ROOM_MODEL_KEY = "group_room_model_key";// 群聊对象
    public static final String ROOM_ID_KEY = "roomId";
    public static final String JOIN_TYPE_KEY = "joinType";
    public static final String JOIN_CONTENT_KEY = "joinContent_key";
    public static final String JOIN_JID_KEY = "joinJid_key";
    public static final String IS_HOST_KEY = "isHost";
    public static final String CHATROOM_INTRODUCTION_KEY = "chatroom_introduction";
    public static final String CHATROOM_INTRODUCTION_UPDATE_TIME_KEY = "chatroom_introduction_updatetime";
    public static final String CHATROOM_HOST_JID_KEY = "chatroom_hostjid";
    public static final String CHATROOM_NOTICE_ID_KEY = "chatroom_noticeID";
    public static final String CHATROOM_DESC_KEY = "chatroom_desc";
    public static final String GROUP_JOIN_DIALOG_KEY = "group_join_dialog_key";
    public static final String CHAT_GROUP_NAME_KEY = "chat_group_name";
    public static final String GROUP_MEMBER_LIST_KEY = "group_member_list_key";
    public static final String CONTACT_SHOP_KEY = "contact_shop";
    public static final String CONTACT_BUSINESS_KEY = "contact_business";
    /**
     * CLOCK_IN_KEY and CLOCK_OUT_KEY differ only in their literal, so swapping them would quietly
     * cross the two entries rather than fail.
     */
    public static final String CLOCK_IN_KEY="clockIn";  // 签到
    public static final String CLOCK_OUT_KEY="clockOut";
}
