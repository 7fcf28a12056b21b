/*
 * Records locally that the logged-in user joined a group chat by scanning a QR code.
 * sendJoinByQrMessage builds an invite-type ChatRoomMessage from and to the user's own JID and
 * stores it through GroupChatMessageDao, without sending anything over the network; getInstance
 * creates the shared instance lazily on first use.
 */
package com.dorravex.OAConnect.manager.bll.group;

import android.content.Context;

import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.manager.dao.GroupChatMessageDao;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.model.chat.ChatRoomMessage;
import com.dorravex.OAConnect.ui.GlobalApplication;

import java.util.HashMap;

public class GroupJoinNotifier {
    static GroupJoinNotifier instance;
    private Context context = GlobalApplication.globalContext;

    public static GroupJoinNotifier getInstance() {
        if (instance == null) {
            instance = new GroupJoinNotifier();
        }
        return instance;
    }

    public void handleChatRoomMap(HashMap<String,String> chatRoomMap) {
    }

    public  void sendJoinByQrMessage(String roomid,String topic)
    {
        ChatRoomMessage model = new ChatRoomMessage();
        // The id comes from MessageFactory because no packet from the server carries one for this
        // local-only message.
        model.setmsg_msgid( MessageFactory.getInstance().generateMessageId());
        model.setmsg_content("你通过扫描二维码加入群聊");
        model.setmsg_datetime(System.currentTimeMillis());
        model.setmsg_from(LoginConfigStore.load().getJID());
        model.setmsg_msgtype(NxinChatMessageTypeEnum.invite);
        model.setmsg_property("");
        model.setmsg_roomid(roomid);
        // Source "1", state 0 and isRead "0" are the values convertToChatMessage gives a received
        // group message, so this row shows as an unread incoming message.
        model.setmsg_source("1");
        model.setmsg_state(0);
        model.setmsg_isRead("0");
        model.setmsg_to(LoginConfigStore.load().getJID());

        // Any type whose isMessage() is true is stored under the generic "msg" type name; other
        // types keep their own name, so the invite value here decides which branch runs.
        if (model.getmsg_msgtype().isMessage()) {
            model.setmsg_type(NxinChatMessageTypeEnum.msg.toString());
        }
        else {
            model.setmsg_type(model.getmsg_msgtype().getName());
        }

        model.setmsg_url("");
        model.setmsg_topic(topic);
        model.setmsg_fromJID(LoginConfigStore.load().getJID());
        model.setIsOwn(false);
        model.setmsg_to(LoginConfigStore.load().getJID());
        model.setmsg_fromIcon("");
        model.setmsg_fromName("");
        // The message is only saved to the local group-message table, never sent.
        GroupChatMessageDao.getInstance().saveMessage(model);
    }

}
