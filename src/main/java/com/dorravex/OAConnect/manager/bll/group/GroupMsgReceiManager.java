/*
 * Applies incoming group-chat events to local storage and sends the user's own group actions.
 * Received packets are turned into ChatRoomMessage rows by convertToChatMessage; rooms, members
 * and group notices are created, updated or removed through the DAO singletons, and a broadcast
 * announces a created or joined room. saveReceivedRoom falls back to markRoomJoined when the
 * packet has no topic, and handleGroupError maps server error codes onto handleRoomDeleted. The
 * send methods build quit, kick and dismiss packets addressed to ApiConfig.componentPackage and
 * send them only when the local data shows the room or member exists. Instances come from
 * create(); their only state is the global Context and the last broadcast Intent.
 */
package com.dorravex.OAConnect.manager.bll.group;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.base.screen.ScreenManager;
import com.dorravex.OAConnect.data.GroupDataCodeEnum;
import com.dorravex.OAConnect.data.config.ApiConfig;
import com.dorravex.OAConnect.data.config.UiConstants;
import com.dorravex.OAConnect.im.cache.EventIMManager;
import com.dorravex.OAConnect.im.message.DBNChatTypeEnum;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.im.message.nxin.NxinGroupMessagePacket;
import com.dorravex.OAConnect.im.message.nxin.NxinMessageUtil;
import com.dorravex.OAConnect.manager.bll.ChatNotifyManager;
import com.dorravex.OAConnect.manager.dao.BaseManager;
import com.dorravex.OAConnect.manager.dao.ChatMessageListDao;
import com.dorravex.OAConnect.manager.dao.ChatRoomDao;
import com.dorravex.OAConnect.manager.dao.GroupChatMessageDao;
import com.dorravex.OAConnect.manager.dao.GroupMemberDao;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.manager.c.notice.GroupNoticeDao;
import com.dorravex.OAConnect.model.ChatRoomMemberModel;
import com.dorravex.OAConnect.model.ChatRoomModel;
import com.dorravex.OAConnect.model.chat.ChatRoomMessage;
import com.dorravex.OAConnect.model.chat.group.GroupNoticeModel;
import com.dorravex.OAConnect.model.im.receive.ReceiveMessageModel;
import com.dorravex.OAConnect.ui.GlobalApplication;
import com.dorravex.OAConnect.ui.group.GroupNoticeActivity;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.ShareUtilUser;
import com.dorravex.OAConnect.util.StringUtil;

/**
 * 用于收到群组消息后的相关信息处理
 */
public class GroupMsgReceiManager extends BaseManager{
    /**
     * Replaced on every sendCreateGroupBroadcast call; it holds the last Intent sent.
     */
    Intent intent;
    private String tag = getClass().getSimpleName();
    private Context context;//保存全局

    public static GroupMsgReceiManager create(){
        return new GroupMsgReceiManager();
    }

    /**
     * Takes the application-wide context from GlobalApplication, which sendCreateGroupBroadcast
     * needs to send the broadcast.
     */
    public GroupMsgReceiManager(){
        context = GlobalApplication.globalContext;
    }

    public void saveMessage(ChatRoomMessage chatRoomMsg){
        try {
            // Any exception is logged and swallowed, so callers get no sign of failure; the DAO
            // result is only written to the log.
            long result = GroupChatMessageDao.getInstance().saveMessage(chatRoomMsg);
            MyLogUtil.write(getClassName() + "--saveMsg--result:" + result + "--" + chatRoomMsg.getmsg_content());
        }
        catch (Exception ext){
            MyLogUtil.write(ext);
        }
    }

    /**
     * Removes the chat-list entry, messages, room and members in that order inside one try, so an
     * exception at one step skips the steps after it.
     */
    public void deleteRoomData(String roomId){
        try {
            ChatMessageListDao.getInstance().deleteByPublicId(roomId);
            GroupChatMessageDao.getInstance().deleteByRoom(roomId);
            ChatRoomDao.getInstance().deleteRoom(roomId);
            GroupMemberDao.getInstance().deleteByRoom(roomId);
        }
        catch (Exception ext){
            MyLogUtil.write(ext);
        }
    }

    public void removeRoomMember(ChatRoomMessage chatRoomMsg,String jid){
        try{
            // The room id is taken from the message, and only the given JID's membership row in
            // that room is deleted.
            GroupMemberDao.getInstance().deleteByRoomAndJid(chatRoomMsg.getmsg_roomid(), jid);
        }
        catch (Exception ext){
            MyLogUtil.write(ext);
        }
    }

    public void sendCreateGroupBroadcast(String RoomID,String createJID)
    {
        intent = new Intent();
        // Receivers pick out the room id and creator JID from the extras chatRoomID and
        // chatRoomCreateJID.
        intent.setAction("com.nxin.yu.ChatCreateGroupAction");
        intent.putExtra("ChatRoom_Action", DBNChatTypeEnum.create.toString());
        intent.putExtra("chatRoomID", RoomID);
        intent.putExtra("chatRoomCreateJID",createJID);
        context.sendBroadcast(intent);
    }

    /**
     * Does nothing without a creator JID. With a non-empty topic the room is inserted if it is
     * absent, or its state is reset to "0" if present, and a creation broadcast is sent either
     * way; with an empty topic the work falls to markRoomJoined.
     */
    public void saveReceivedRoom(ReceiveMessageModel receiveMessageModel){
        ChatRoomModel room_model = new ChatRoomModel();

        String roomIcon = receiveMessageModel.getRoomIcon();
        if (receiveMessageModel.getRoomfromJID() != null) {
            room_model.setroom_createuser(receiveMessageModel.getRoomfromJID());
            room_model.setroom_roomid(receiveMessageModel.getRoomId());
            room_model.setroom_state("0");

            String roomName = receiveMessageModel.getRoomtopic();
            if (!TextUtils.isEmpty(roomName)) {
                room_model.setroom_topic(roomName);
                try {
                    String room_pingyin = StringUtil.getPinYin(room_model.getroom_topic());
                    room_model.setroom_pingyin(room_pingyin);
                } catch (Exception ext) {
                    ext.printStackTrace();
                    // "#" is the pinyin used when conversion fails, so the room still gets a sort
                    // key.
                    room_model.setroom_pingyin("#");
                }
                //群头像初始化
                if(StringUtil.notEmpty(roomIcon)){
                    // An empty icon leaves the model's default head icon.
                    room_model.setroom_headico(roomIcon);
                }
                //添加身份认证字段
                room_model.setRoom_authStatus(receiveMessageModel.getAuthStatus());
                room_model.setRoom_authType(receiveMessageModel.getAuthType());

                // For a room already stored only the state is updated, so the topic, icon and auth
                // fields built above are not written for it.
                if (ChatRoomDao.getInstance().getByRoomId(room_model.getroom_roomid()) == null) {
                    if (ChatRoomDao.getInstance().save(room_model) > 0) {
                        //创建群，保存通知类型
                        ChatNotifyManager.saveNewGroupChatNotify(room_model.getroom_roomid(), "0");
                    }
                }
                else {
                    ChatRoomDao.getInstance().updateState(room_model.getroom_roomid(), "0");
                }
                sendCreateGroupBroadcast(room_model.getroom_roomid(), room_model.getroom_createuser());
            }
            else {
                markRoomJoined(receiveMessageModel);
            }
        }
    }

    //更新群信息，群名，群字母
    public void updateRoomInfo(ReceiveMessageModel receiveMessageModel)
    {
        ChatRoomModel room_model = new ChatRoomModel();

        // Needs a creator JID and a non-empty topic; only the topic column of the room is updated.
        if (receiveMessageModel.getRoomfromJID() != null) {
            room_model.setroom_createuser(receiveMessageModel.getRoomfromJID());
            room_model.setroom_roomid(receiveMessageModel.getRoomId());

            String roomName = receiveMessageModel.getRoomtopic();
            if(!TextUtils.isEmpty(roomName)){
                room_model.setroom_topic(roomName);
                try {
                    String room_pingyin = StringUtil.getPinYin(room_model.getroom_topic());
                    room_model.setroom_pingyin(room_pingyin);
                } catch (Exception ext) {
                    ext.printStackTrace();
                    room_model.setroom_pingyin("#");
                }
                ChatRoomDao.getInstance().updateTopic(room_model.room_roomid,room_model.room_topic);
            }
        }
    }

    public void markRoomJoined(ReceiveMessageModel receiveMessageModel){
        ChatRoomModel room_model = new ChatRoomModel();

        // Sets the stored room's state to "0" if it exists; the broadcast is sent whenever the
        // room id is not "", even for a room not stored locally.
        if (receiveMessageModel.getRoomfromJID() != null) {
            room_model.setroom_createuser(receiveMessageModel.getRoomfromJID());
            room_model.setroom_roomid(receiveMessageModel.getRoomId());
            room_model.setroom_state("0");

            if (!receiveMessageModel.getRoomId().equals("")) {
                if (ChatRoomDao.getInstance().existsRoom(room_model.getroom_roomid())) {
                    ChatRoomDao.getInstance().updateState(room_model.getroom_roomid(), "0");
                }
                sendCreateGroupBroadcast(room_model.getroom_roomid(), room_model.getroom_createuser());
            }
        }
    }

    /**
     * toJID holds a comma-separated list of removed members. Other members are deleted outright;
     * the current user is only marked removed along with the room.
     */
    public void removeMembersFromRoom(ReceiveMessageModel receiveMessageModel){
        String toJID = receiveMessageModel.getToJID();
        if(TextUtils.isEmpty(toJID)){
            return;
        }

        String roomID = receiveMessageModel.getRoomId();
        if (TextUtils.isEmpty(roomID)) {
            return;
        }

        String[] toJIDList = toJID.split(",");
        for (String jid : toJIDList) {
            if (GroupMemberDao.getInstance().existsMember(jid, roomID)) {
                //如果是自己,标记已删除。
                if (jid.equals(LoginConfigStore.load().getJID())) {
                    // Returning here stops the loop, so for "a,me,b" with all three stored, "a" is
                    // deleted, "me" is marked removed and "b" is left as is.
                    GroupMemberDao.getInstance().markMemberRemoved(roomID, jid);
                    ChatRoomDao.getInstance().markRemoved(roomID);
                    return;
                }
                else {
                    GroupMemberDao.getInstance().deleteMemberRaw(roomID, jid);
                }
            }
            // Reached for the current user only when no member row exists for them, so the room's
            // member rows are cleared and the room is marked removed.
            if (jid.equals(LoginConfigStore.load().getJID())) {
                //被踢出时，自己的群成员列表要清理
                GroupMemberDao.getInstance().deleteByMemberId(roomID);
                ChatRoomDao.getInstance().markRemoved(roomID);
            }
        }
    }

    /**
     * The members who left are read from the sender field (RoomfromJID), again as a
     * comma-separated list.
     */
    public void handleMembersQuit(ReceiveMessageModel receiveMessageModel){
        String toJID = receiveMessageModel.getRoomfromJID();
        if(TextUtils.isEmpty(toJID)){
            return;
        }
        String roomID = receiveMessageModel.getRoomId();
        if (TextUtils.isEmpty(roomID)) {
            return;
        }

        String[] toJIDList = toJID.split(",");
        for (String jid : toJIDList) {
            if (GroupMemberDao.getInstance().existsMember(jid, roomID)) {
                GroupMemberDao.getInstance().deleteMemberRaw(roomID, jid);
            }
            // When the current user is among them, the room's member rows and the room itself are
            // deleted rather than marked, unlike removeMembersFromRoom.
            if (jid.equals(LoginConfigStore.load().getJID())) {
                GroupMemberDao.getInstance().deleteByMemberId(roomID);
                ChatRoomDao.getInstance().deleteRoom(roomID);
            }
        }
    }

    public void handleRoomDeleted(ReceiveMessageModel receiveMessageModel){
        String roomID = receiveMessageModel.getRoomId();
        // An empty room id does nothing; otherwise every local trace of the room is removed before
        // the chat-list deletion event is posted.
        if (!TextUtils.isEmpty(roomID)) {
            deleteRoomData(roomID);
            MyLogUtil.i("GroupMsgReceiManager-----DeleteOtherChatRoomMember--roomID:"+roomID);
            EventIMManager.postDeleteChatMessageList();
        }
    }

    public void updateRoomIcon(ReceiveMessageModel receiveMessageModel){
        String roomId = receiveMessageModel.getRoomId();
        String roomIcon = receiveMessageModel.getRoomIcon();
        // The icon is written only when both room id and icon are non-empty.
        if(!TextUtils.isEmpty(roomId) && !TextUtils.isEmpty(roomIcon)){
            ChatRoomDao.getInstance().updateHeadIco(roomId,roomIcon);
        }
    }

    public ChatRoomMessage convertToChatMessage(ReceiveMessageModel packet)
    {
        ChatRoomMessage model = new ChatRoomMessage();
        model.setmsg_msgid(packet.getMsgId());
        String content = packet.getContent();
        // Content passes through StringUtil.stringFilter; empty content is stored as "".
        if (!TextUtils.isEmpty(content)) {
            model.setmsg_content(StringUtil.stringFilter(content));
        }
        else {
            model.setmsg_content("");
        }
        // A stamp of 0 means none was sent, so the local time is used instead.
        if(packet.getStamp()!= 0){
            model.setmsg_datetime(packet.getStamp());
        }
        else {
            model.setmsg_datetime(System.currentTimeMillis());
        }

        model.setmsg_from(packet.getRoomfromJID());
        model.setmsg_msgtype(NxinChatMessageTypeEnum.setNxinChatMessageType(packet.getType()));
        model.setmsg_property(packet.getProperty());
        model.setmsg_roomid(packet.getRoomId());
        model.setmsg_source("1");

        // Audio messages start in state 2 and image messages in state 0; other types keep the
        // model's default state.
        if (model.getmsg_msgtype().getValue() == NxinChatMessageTypeEnum.audio.getValue()) {
            model.setmsg_state(2);
        }
        //设置收到图片的状态为未读
        if(model.getmsg_msgtype().getValue() == NxinChatMessageTypeEnum.img.getValue()){
            model.setmsg_state(0);
        }

        model.setmsg_isRead("0"); //未读
        model.setmsg_to(packet.getTo());
        // Types whose isMessage() is true are stored under the generic "msg" name, other types
        // under their own name.
        if (model.getmsg_msgtype().isMessage()) {
            model.setmsg_type(NxinChatMessageTypeEnum.msg.toString());
        }
        else {
            model.setmsg_type(model.getmsg_msgtype().getName());
        }
        model.setmsg_url(packet.getUrl());
        model.setmsg_topic(packet.getRoomtopic());
        model.setmsg_fromJID(packet.getRoomfromJID());
        model.setmsg_toJID(packet.getToJID());
        model.setIsOwn(packet.isOwn());

        // A message whose sender equals its recipient is stored with source "0" and its recipient
        // replaced by ApiConfig.componentPackage, unlike received messages, which keep source "1".
        if (model.getmsg_from().equals(model.getmsg_to()) && model.getmsg_msgtype().isMessage()) {
            model.setmsg_source("0");
            model.setmsg_to(ApiConfig.componentPackage);
        }

        // Missing icon and name become "", missing size becomes "0KB" and a missing video ratio
        // falls back to UiConstants.screenRatio.
        if (packet.getRoommemberIcon() != null) {
            model.setmsg_fromIcon(StringUtil.stringFilter(packet.getRoommemberIcon()));
        }
        else {
            model.setmsg_fromIcon("");
        }
        if (packet.getRoommemberName() != null) {
            model.setmsg_fromName(StringUtil.stringFilter(packet.getRoommemberName()));
        }
        else {
            model.setmsg_fromName("");
        }
        if (packet.getSize() != null) {
            model.setmsg_size(packet.getSize());
        }
        else {
            model.setmsg_size("0KB");
        }
        if (packet.getRatio() != null) {
            model.setMsg_videoRatio(packet.getRatio()); //视频宽高比
        }
        else {
            model.setMsg_videoRatio(UiConstants.screenRatio);
        }
        if (packet.getJoinConfirm() != null) {
            // Copied only when present; the description fields below are copied as they are, null
            // included.
            model.msg_joinConfirm = packet.getJoinConfirm(); //进群是否需要验证
        }
        model.msg_descUpdateTime=packet.getDescUpdateTime(); //群说明更新时间
        model.description =packet.getDescription(); //群说明(群描述)

        String height = packet.getImgHeight();
        // Image height and width are set only when present, otherwise the model keeps its
        // defaults.
        if (height != null) {
            model.setMsg_height(height);
        }

        String width = packet.getImgWidth();
        if (width != null) {
            model.setMsg_width(width);
        }

        // Keeps the raw packet type number, which saveGroupNotice compares with kick, invite and
        // dismiss.
        model.setGroup_msgType(packet.getType());
        return model;
    }

    public void handleGroupError(String errorCode,ReceiveMessageModel receiveMessageModel)
    {
        try {
            // A non-numeric code throws NumberFormatException, which the catch below prints, so
            // nothing else happens.
            int code = Integer.parseInt(errorCode);
            MyLogUtil.i("GroupMsgReceiManager--GroupError--errorCode:"+errorCode+"--code:"+code);
            // MemberNotInRoom, NotRoom and DismissRoom all wipe the local room through
            // handleRoomDeleted; the three codes listed next and any unknown code change nothing.
            if (code == GroupDataCodeEnum.MemberNotInRoom.value()) {
                handleRoomDeleted(receiveMessageModel);
            }
            else if (
                    (code == GroupDataCodeEnum.CreateRoomError.value())
                            || (code == GroupDataCodeEnum.MemberInRoom.value())
                            || (code == GroupDataCodeEnum.NotRoomAdmin.value())
                    ) {
                // 这些错误无需本地清理
            }
            else if (code == GroupDataCodeEnum.NotRoom.value()) {
                handleRoomDeleted(receiveMessageModel);
            }
            else if (code == GroupDataCodeEnum.DismissRoom.value()) {
                handleRoomDeleted(receiveMessageModel);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    //发送退出群组消息
    public  void sendQuitMessage(String RoomID){
        // Builds a quit packet whose content names the user's nickname and the room topic, with an
        // empty topic when the room is not stored.
        NxinGroupMessagePacket msgpack = new NxinGroupMessagePacket();
        msgpack.setReceiver(ApiConfig.componentPackage);
        msgpack.setMsgType(NxinChatMessageTypeEnum.quit);
        msgpack.setRoomId(RoomID);
        msgpack.setSender(getUsername());
        ChatRoomModel room = ChatRoomDao.getInstance().getByRoomId(RoomID);
        msgpack.setContent(String.format("%s退出了%s群组", LoginConfigStore.load().getNickname(), room != null ? room.getroom_topic() : ""));

        // The packet is sent only when the room exists locally.
        if (ChatRoomDao.getInstance().existsRoom(RoomID)) {
            NxinMessageUtil.sendMessage(msgpack);
        }
    }

    //发送踢出群消息
    public void sendKickMessage(String RoomID,String toJID,String name){
        // The kick text puts the removed member's name in brackets; the packet goes out only if
        // the target JID is a stored member of the room.
        NxinGroupMessagePacket msgpack = new NxinGroupMessagePacket();
        msgpack.setReceiver(ApiConfig.componentPackage);
        msgpack.setMsgType(NxinChatMessageTypeEnum.kick);
        msgpack.setRoomId(RoomID);
        msgpack.setSender(getUsername());
        msgpack.setToJID(toJID);
        ChatRoomModel room = ChatRoomDao.getInstance().getByRoomId(RoomID);
        msgpack.setContent("("+name+")"+"被踢出了"+(room != null ? room.getroom_topic() : "")+"群组");

        if (GroupMemberDao.getInstance().existsMember(toJID, RoomID)) {
            NxinMessageUtil.sendMessage(msgpack);
        }
    }

    //发送解散群消息
    public  void sendDismissMessage(String RoomID){
        // The dismiss packet carries no content and is sent only when the room exists locally.
        NxinGroupMessagePacket msgpack = new NxinGroupMessagePacket();
        msgpack.setReceiver(ApiConfig.componentPackage);
        msgpack.setMsgType(NxinChatMessageTypeEnum.dismiss);
        msgpack.setRoomId(RoomID);
        msgpack.setSender(getUsername());

        if (ChatRoomDao.getInstance().existsRoom(RoomID)) {
            NxinMessageUtil.sendMessage(msgpack);
        }
    }

    public String getUsername(){
        // Returns null when no username is stored.
        return ShareUtilUser.getString("username", null);
    }

    public void saveMemberFromMessage(ChatRoomMessage chatRoomMsg){
        ChatRoomMemberModel model = new ChatRoomMemberModel();
        // The member row is built from the message's sender JID, name and icon, with the pinyin of
        // the name for sorting.
        model.setmember_JID(chatRoomMsg.getmsg_fromJID());
        model.setmember_roomid(chatRoomMsg.getmsg_roomid());
        model.setmember_name(chatRoomMsg.getmsg_fromName());
        model.setmember_headico(chatRoomMsg.getmsg_fromIcon());
        model.setMember_fullSpell(StringUtil.getPinYin(chatRoomMsg.getmsg_fromName()));
        GroupMemberDao.getInstance().saveMember(model);
    }

    public void saveGroupNotice(ChatRoomMessage chatRoomMsg,String roomIcon){
        GroupNoticeModel noticeModel = new GroupNoticeModel();
        // The notice reuses the message id and stores the message time as a decimal string.
        noticeModel.setNoticeId(chatRoomMsg.getmsg_msgid());
        noticeModel.setNotice_icon(roomIcon);
        noticeModel.setNotice_name(chatRoomMsg.getmsg_topic());
        noticeModel.setNotice_roomId(chatRoomMsg.getmsg_roomid());
        noticeModel.setNotice_time(""+chatRoomMsg.getmsg_datetime());
        noticeModel.setNotice_type(chatRoomMsg.getGroup_msgType());
        //消息中没有群名时，从本地群信息中补全
        if(TextUtils.isEmpty(noticeModel.getNotice_name())){
            ChatRoomModel roomModel = ChatRoomDao.getInstance().getByRoomId(chatRoomMsg.getmsg_roomid());
            MyLogUtil.i(getClassName()+"---saveGroupNotice--- roomModel:"+(roomModel == null));
            if(roomModel == null){
                return;
            }
            noticeModel.setNotice_name(roomModel.getroom_topic());
            if(TextUtils.isEmpty(noticeModel.getNotice_icon())){
                noticeModel.setNotice_icon(roomModel.getroom_headico());
            }
        }
        // The room name is wrapped with the R.string.bracket format before it goes into the notice
        // text.
        String name = String.format(GlobalApplication.globalContext.getResources().getString(R.string.bracket),
                        noticeModel.getNotice_name());

        // Kick notices get a fixed text plus the name, invite notices the message content and
        // dismiss notices the name plus a "dismissed" suffix; other types leave the content unset.
        if(chatRoomMsg.getGroup_msgType() == NxinChatMessageTypeEnum.kick.getValue()){
            noticeModel.setNotice_content(GlobalApplication.globalContext.getResources()
                                .getString(R.string.kick_notice_text)+name);
        }else if(chatRoomMsg.getGroup_msgType() == NxinChatMessageTypeEnum.invite.getValue()){
            noticeModel.setNotice_content(chatRoomMsg.getmsg_content());
        }else if(chatRoomMsg.getGroup_msgType() == NxinChatMessageTypeEnum.dismiss.getValue()){
            noticeModel.setNotice_content(name+"已解散");
        }
        // A notice arriving while GroupNoticeActivity is in front is stored as read ("1"),
        // otherwise as unread ("0").
        if (ScreenManager.getInstance().currentActivity().getClass().equals(GroupNoticeActivity.class)) {
            noticeModel.setNotice_isRead("1");
        }else {
            noticeModel.setNotice_isRead("0");
        }
        GroupNoticeDao.getInstance().save(noticeModel);
    }

    //用于更新群成员
    public void saveMember(ChatRoomMessage chatRoomMsg,String jid,String name,String memberIcon){
        // Skips the save when the JID or name is empty; the room id comes from the message and the
        // icon is stored as passed.
        if(TextUtils.isEmpty(jid) || TextUtils.isEmpty(name)){
            return ;
        }
        ChatRoomMemberModel model = new ChatRoomMemberModel();
        model.setmember_JID(jid);
        model.setmember_roomid(chatRoomMsg.getmsg_roomid());
        model.setmember_name(name);
        model.setmember_headico(memberIcon);
        model.setMember_fullSpell(StringUtil.getPinYin(name));
        GroupMemberDao.getInstance().saveMember(model);
    }
}
