/*
 * Builds the acknowledgement sent after a message arrives. The constructor fixes the body style to
 * received, and fillAttributes writes the acknowledged id and the original body style into the m
 * attributes. getTo and getFrom swap the addressing, so the component becomes the target and the
 * original recipient becomes the sender.
 */
package com.dorravex.OAConnect.im.message.nxin;

import com.dorravex.OAConnect.data.config.ApiConfig;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * 回执包：body 为 received，&lt;m id="收到的消息id" type="该消息的 body 值"/&gt;，发往组件。
 * setTo 记下收到消息的接收者（即本人），回执以其为发送方。
 */
public class ReceiptMessage extends NxinMessagePacket implements NxinAttributeWriter, PacketExtension {
	private String receivedId = "";
	private NxinChatMessageBodyStyle receivedStyle;
	private String component = "";

	public ReceiptMessage(String _receivedId, NxinChatMessageBodyStyle _receivedStyle) {
		this.receivedId = _receivedId;
		this.receivedStyle = _receivedStyle;
		this.setBodyStyle(NxinChatMessageBodyStyle.received);
	}

	public String getReceivedId() {
		return this.receivedId;
	}

	public void setComponent(String _component) {
		this.component = _component;
	}

	public String getComponent() {
		return this.component;
	}

	/**
	 * 回执发往组件；组件名不带域名时补上 "@" + imServerHost
	 */
	@Override
	public String getTo() {
		// With no component set, the receipt falls back to the parent's addressing.
		if (this.component == null || this.component.equals("")) {
			return super.getTo();
		}
		// This is a substring check: a name already containing imServerHost is used verbatim, and
		// a bare name gets "@" plus imServerHost appended.
		if (this.component.contains(ApiConfig.imServerHost)) {
			return this.component;
		}
		return this.component + "@" + ApiConfig.imServerHost;
	}

	@Override
	public String getFrom() {
		return super.getTo();
	}

	@Override
	public void fillAttributes() {
		attributes.put(NxinMessageKeys.ID, this.getReceivedId());
		// Without a received style the type attribute is left out; for nxChat the written type is
		// "1".
		if (this.receivedStyle != null) {
			attributes.put(NxinMessageKeys.TYPE, "" + this.receivedStyle.getValue());
		}
		super.fillAttributes();
	}
}
