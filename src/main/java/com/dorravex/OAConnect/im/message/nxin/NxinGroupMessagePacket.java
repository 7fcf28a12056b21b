/*
 * Builds the nxin extension for group-room operations. The message type picks which room fields
 * are written: create, invite, quit, kick, dismiss, update, notify and undisturb each have their
 * own set, and any other type falls back to fromJID plus roomId. Every type then gets the member
 * name and icon from the getters below. After that, the base class adds TYPE and the per-type
 * media keys. Callers set the room fields first, because the attributes are only built when Smack
 * serializes the packet.
 */
package com.dorravex.OAConnect.im.message.nxin;

import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.util.StringUtil;

import org.jivesoftware.smack.packet.PacketExtension;

public class NxinGroupMessagePacket extends NxinMessagePacket implements NxinAttributeWriter, PacketExtension {
    private String topic = "";
    private String toJID = "";
    private String roomIcon = "";
    private String roomId = "";
    private String fromJID = "";
    private String memberName = "";
    private String memberIcon = "";

    public NxinGroupMessagePacket() {
        this.setBodyStyle(NxinChatMessageBodyStyle.nxGroup);
    }

    public void setTopic(String _topic) {
        this.topic = _topic;
    }

    public String getTopic() {
        return this.topic;
    }

    /**
     * Alias for the topic. Room name and topic share one field, so setting either replaces the
     * other.
     */
    public void setRoomName(String _roomName) {
        this.setTopic(_roomName);
    }

    public String getRoomName() {
        return this.getTopic();
    }

    /**
     * Sets the base message's recipient address, not the toJID attribute. NxinMessageBase.getTo
     * returns this address unchanged when it equals ApiConfig.componentPackage.
     */
    public void setComponentPackage(String _componentPackage) {
        this.setTo(_componentPackage);
    }

    public void setToJidList(String _toJIDList) {
        this.setToJID(_toJIDList);
    }

    /**
     * Note the capital JID. This sets the toJID attribute carried inside the packet, whereas the
     * inherited lower-case setToJid sets the recipient address that getTo normalizes.
     */
    public void setToJID(String _toJID) {
        this.toJID = _toJID;
    }

    public String getToJID() {
        return this.toJID;
    }

    public void setRoomIcon(String _roomIcon) {
        this.roomIcon = _roomIcon;
    }

    public String getRoomIcon() {
        return this.roomIcon;
    }

    public void setRoomId(String _roomId) {
        this.roomId = _roomId;
    }

    public String getRoomId() {
        return this.roomId;
    }

    public void setFromJID(String _fromJID) {
        this.fromJID = _fromJID;
    }

    public String getFromJID() {
        return this.fromJID;
    }

    public void setMemberName(String _memberName) {
        this.memberName = _memberName;
    }

    // The member name always comes from the logged-in user
    public String getMemberName() {
        return LoginConfigStore.load().getNickname();
    }

    public void setMemberIcon(String _memberIcon) {
        this.memberIcon = _memberIcon;
    }

    // The member icon always comes from the logged-in user
    public String getMemberIcon() {
        return LoginConfigStore.load().getLoginUserInfo().getheadIcon();
    }

    @Override
    public void fillAttributes() {
        // getType returns received when no type was set, so an untyped group packet takes the
        // final else branch. Topic, room icon, content, member name and icon are Base64-encoded,
        // while JIDs and room ids go out raw; parseMessage decodes them the same way.
        if (this.getType().equals(NxinChatMessageTypeEnum.create)) {
            attributes.put(NxinMessageKeys.TO_JID, this.getToJID());
            attributes.put(NxinMessageKeys.TOPIC, StringUtil.EncodeBase64String(this.getTopic()));
            attributes.put(NxinMessageKeys.CONTENT, StringUtil.EncodeBase64String(this.getContent()));
        } else if (this.getType().equals(NxinChatMessageTypeEnum.invite)) {
            attributes.put(NxinMessageKeys.TOPIC, StringUtil.EncodeBase64String(this.getTopic()));
            attributes.put(NxinMessageKeys.ROOM_ICON, StringUtil.EncodeBase64String(this.getRoomIcon()));
            attributes.put(NxinMessageKeys.FROM_JID, this.getFromJID());
            attributes.put(NxinMessageKeys.ROOM_ID, this.getRoomId());
            attributes.put(NxinMessageKeys.TO_JID, this.getToJID());
            attributes.put(NxinMessageKeys.CONTENT, StringUtil.EncodeBase64String(this.getContent()));
        } else if (this.getType().equals(NxinChatMessageTypeEnum.quit)) {
            // Quit, like dismiss, sends only the room id plus the member name and icon added after
            // the branch.
            attributes.put(NxinMessageKeys.ROOM_ID, this.getRoomId());
        } else if (this.getType().equals(NxinChatMessageTypeEnum.kick)) {
            attributes.put(NxinMessageKeys.ROOM_ID, this.getRoomId());
            attributes.put(NxinMessageKeys.TO_JID, this.getToJID());
            attributes.put(NxinMessageKeys.CONTENT, StringUtil.EncodeBase64String(this.getContent()));
        } else if (this.getType().equals(NxinChatMessageTypeEnum.dismiss)) {
            attributes.put(NxinMessageKeys.ROOM_ID, this.getRoomId());
        } else if (this.getType().equals(NxinChatMessageTypeEnum.update)) {
            attributes.put(NxinMessageKeys.FROM_JID, this.getFromJID());
            attributes.put(NxinMessageKeys.ROOM_ID, this.getRoomId());
            attributes.put(NxinMessageKeys.TOPIC, StringUtil.EncodeBase64String(this.getTopic()));
            attributes.put(NxinMessageKeys.CONTENT, StringUtil.EncodeBase64String(this.getContent()));
        } else if (this.getType().equals(NxinChatMessageTypeEnum.notify)) {
            attributes.put(NxinMessageKeys.FROM_JID, this.getFromJID());
            attributes.put(NxinMessageKeys.ROOM_ID, this.getRoomId());
            attributes.put(NxinMessageKeys.CONTENT, StringUtil.EncodeBase64String(this.getContent()));
        } else if (this.getType().equals(NxinChatMessageTypeEnum.undisturb)) {
            attributes.put(NxinMessageKeys.FROM_JID, this.getFromJID());
            attributes.put(NxinMessageKeys.ROOM_ID, this.getRoomId());
            attributes.put(NxinMessageKeys.CONTENT, StringUtil.EncodeBase64String(this.getContent()));
        } else {
            // Any other type, including received and plain text, gets fromJID and roomId. For
            // text, the base class then adds the encoded content.
            attributes.put(NxinMessageKeys.FROM_JID, this.getFromJID());
            attributes.put(NxinMessageKeys.ROOM_ID, this.getRoomId());
        }
        // Added after the branch for every type, each Base64-encoded.
        attributes.put(NxinMessageKeys.MEMBER_NAME, StringUtil.EncodeBase64String(this.getMemberName()));
        attributes.put(NxinMessageKeys.MEMBER_ICON, StringUtil.EncodeBase64String(this.getMemberIcon()));
        // Called last so the base adds TYPE and the per-type media keys to the same map.
        super.fillAttributes();
    }
}
