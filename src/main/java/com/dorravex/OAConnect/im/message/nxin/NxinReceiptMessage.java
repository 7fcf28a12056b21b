/*
 * A receipt whose id attribute carries several message ids joined by commas. It reuses
 * ReceiptMessage as is and adds setComponentName as another name for setComponent.
 */
package com.dorravex.OAConnect.im.message.nxin;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * 批量回执包（离线消息）：id 属性为逗号分隔的多个消息id
 */
public class NxinReceiptMessage extends ReceiptMessage implements NxinAttributeWriter, PacketExtension {

	public NxinReceiptMessage(String _receivedIds, NxinChatMessageBodyStyle _receivedStyle) {
		super(_receivedIds, _receivedStyle);
	}

	public void setComponentName(String _componentName) {
		this.setComponent(_componentName);
	}
}
