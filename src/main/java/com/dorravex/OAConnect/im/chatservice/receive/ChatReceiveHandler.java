/*
 * Processes incoming one-to-one chat packets. handleChat acknowledges live packets, converts them
 * with toChatMessage and runs handleSpecialMessage for friend-related side effects. It then drops
 * the message, buffers it as offline, or stores it, posts a receive event and notifies. Messages
 * this account sent from another terminal are stored with from and to swapped and raise no
 * notification.
 */
package com.dorravex.OAConnect.im.chatservice.receive;

import com.dorravex.OAConnect.data.SynchronousDataStateEnum;
import com.dorravex.OAConnect.im.cache.EventIMManager;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageBodyStyle;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.manager.bll.AddFriendsManager;
import com.dorravex.OAConnect.manager.broadcast.BroadcastManager;
import com.dorravex.OAConnect.manager.cachedb.ContactsDao;
import com.dorravex.OAConnect.manager.dao.BlacklistDao;
import com.dorravex.OAConnect.manager.dao.ChatMessageTable;
import com.dorravex.OAConnect.model.chat.ChatMessage;
import com.dorravex.OAConnect.model.im.receive.ReceiveMessageModel;
import com.dorravex.OAConnect.ui.GlobalApplication;
import com.dorravex.OAConnect.util.StringUtil;

public class ChatReceiveHandler extends BaseReceiveHandler {
    private static ChatReceiveHandler instance;

    public static synchronized ChatReceiveHandler getInstance() {
        if (instance == null) {
            instance = new ChatReceiveHandler();
        }
        return instance;
    }

    /**
     * 处理消息
     *
     * @param receiveModel
     * @throws Exception
     */
    public synchronized void handleChat(ReceiveMessageModel receiveModel) throws Exception {
        if (!receiveModel.isDelay()) {
            sendReceipt(receiveModel, NxinChatMessageBodyStyle.nxChat);
        }
        // Conversion comes first because handleSpecialMessage reads the type, extra and joined
        // fields from the ChatMessage.
        ChatMessage chatMsg = toChatMessage(receiveModel);

        // Runs before the blacklist and self checks, so its side effects apply even to messages
        // that are dropped afterwards.
        handleSpecialMessage(chatMsg);

        String from = StringUtil.Replace_Clent_Source(receiveModel.getFrom());

        boolean isNotify = true;

        if (!BlacklistDao.getInstance().hasJid(from)) {
            // 如果是当前登录帐号对其他终端发送的消息（多终端问题）
            if (receiveModel.isOwn()) {
                // Swapping puts the other party in msg_from, and source "0" sets these apart from
                // the "1" that toChatMessage gives received messages.
                String oldto = chatMsg.getmsg_to();
                String oldfrom = chatMsg.getmsg_from();
                chatMsg.setmsg_from(oldto);
                chatMsg.setmsg_to(oldfrom);
                chatMsg.setmsg_source("0");
                isNotify = false;
            } else if (isFromSelf(chatMsg.getmsg_from())) { //如果是自己发的消息，不保存
                return;
            }


            // Delayed messages go to OfflineMessageNotifier under "NewChat" instead of being
            // inserted, and get no event or notification here.
            if (receiveModel.isDelay()) {
                saveOfflineMessage("NewChat", chatMsg.getmsg_msgtype(), "", chatMsg.getmsg_from(), chatMsg.getmsg_to(), chatMsg.getmsg_content(), chatMsg);
            } else {
                ChatMessageTable.getInstance().insertMessage(chatMsg);

                // 发布消息事件
                EventIMManager.postChatReceive(chatMsg);

                // 发送消息通知
                if (isNotify) {
                    showNotification("NewChat", chatMsg);
                }
            }
        }
    }

    /**
     * 处理特殊的消息
     *
     * @param chatModel
     */
    public void handleSpecialMessage(ChatMessage chatModel) {
        // 如果有人通过了我的验证
        if (chatModel.getmsg_msgtype().getValue() == NxinChatMessageTypeEnum.verified.getValue() && !chatModel.getmsg_extra().equals("")) {
            AddFriendsManager.getInstance().saveJoinedContact(chatModel.getmsg_extra());
            EventIMManager.postChatMessageVerify(-1);
            BroadcastManager.sendSynchronousDataBroadcast(GlobalApplication.globalContext, SynchronousDataStateEnum.SynchronousDataSuccess);
        }

        // A delfriend message marks the sender as no longer joined.
        if (chatModel.getmsg_msgtype().getValue() == NxinChatMessageTypeEnum.delfriend.getValue()) {
            setFriendStatus(chatModel.getmsg_from());
        }

        // Whenever isJoined is "0", the contact is saved from extra and the sender's jid, whatever
        // the message type.
        if (chatModel.getmsg_isJoined().equals("0")) {
            AddFriendsManager.getInstance().saveContactWithJid(chatModel.getmsg_extra(), StringUtil.Replace_Clent_Source(chatModel.getmsg_from()));
        }
    }

    /**
     * 修改好友状态
     */
    private void setFriendStatus(String jid) {
        // Sets the contact's joined flag to "0".
        ContactsDao.getInstance().updateJoined(jid, "0");
    }

}
