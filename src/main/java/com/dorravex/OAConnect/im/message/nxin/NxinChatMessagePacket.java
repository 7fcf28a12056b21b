/*
 * Builds the nxin extension for a one-to-one chat message. It can carry a joined flag and an extra
 * payload, alongside the shared type-based attributes that the base class writes.
 */
package com.dorravex.OAConnect.im.message.nxin;

import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.StringUtil;

import org.jivesoftware.smack.packet.PacketExtension;

public class NxinChatMessagePacket extends NxinMessagePacket implements NxinAttributeWriter, PacketExtension {
    private String extra = "";
    private String isJoined = "";

    public NxinChatMessagePacket() {
        this.setBodyStyle(NxinChatMessageBodyStyle.nxChat);
    }

    public void setExtra(String _extra) {
        this.extra = _extra;
    }

    public String getExtra() {
        return this.extra;
    }

    public void setIsJoined(String _isJoined) {
        this.isJoined = _isJoined;
    }

    public String getIsJoined() {
        return this.isJoined;
    }

    @Override
    public void fillAttributes() {
        MyLogUtil.d("NxinChatMessagePacketChat-isJoined:" + isJoined);
        MyLogUtil.d("NxinChatMessagePacketChat-extra:" + extra);
        // Both values must pass StringUtil.notEmpty, or neither key is written. The flag goes out
        // raw while extra is Base64-encoded, matching NxinMessageUtil.parseMessage, which decodes
        // only extra.
        if (StringUtil.notEmpty(isJoined) && StringUtil.notEmpty(extra)) {
            attributes.put(NxinMessageKeys.IS_JOINED, this.getIsJoined());
            attributes.put(NxinMessageKeys.EXTRA, StringUtil.EncodeBase64String(this.getExtra()));
        }
        super.fillAttributes();
    }
}
