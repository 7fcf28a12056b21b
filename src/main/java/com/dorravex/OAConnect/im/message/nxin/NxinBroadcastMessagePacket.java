/*
 * Builds the nxin extension for a broadcast-style message. Text messages also carry the target JID
 * list and Base64-encoded content.
 */
package com.dorravex.OAConnect.im.message.nxin;

import com.dorravex.OAConnect.util.StringUtil;

import org.jivesoftware.smack.packet.PacketExtension;

public class NxinBroadcastMessagePacket extends NxinMessagePacket implements NxinAttributeWriter, PacketExtension {
	private String toJID = "";

	public NxinBroadcastMessagePacket() {
		this.setBodyStyle(NxinChatMessageBodyStyle.nxBrodcast);
	}

	public void setToJID(String _toJID) {
		this.toJID = _toJID;
	}
	public String getToJID() {
		return this.toJID;
	}

	@Override
	public void fillAttributes() {
		if(this.getType().equals(NxinChatMessageTypeEnum.text)) {
			attributes.put(NxinMessageKeys.TO_JID, this.getToJID());
			attributes.put(NxinMessageKeys.CONTENT, StringUtil.EncodeBase64String(this.getContent()));
		}
		// Runs last. For text, the base adds TYPE and rewrites CONTENT with the same encoded
		// value.
		super.fillAttributes();
	}
}
