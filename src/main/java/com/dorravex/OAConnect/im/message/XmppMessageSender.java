/*
 * Wraps an NxinMessagePacket in a Smack chat Message. The body is the packet's body-style value,
 * the packet itself is attached as an extension, and the message is handed to the
 * XmppConnectionManager singleton. Returns the ID the message was actually sent with.
 */
package com.dorravex.OAConnect.im.message;

import com.dorravex.OAConnect.im.XmppConnectionManager;
import com.dorravex.OAConnect.im.message.nxin.NxinMessagePacket;
import com.dorravex.OAConnect.util.MyLogUtil;

import org.jivesoftware.smack.packet.Message;

/**
 * XMPP消息发送类
 */
public class XmppMessageSender {
	/**
	 * 用于发送消息至服务机
	 *
	 * @param msgpack
	 * @return 数据包ID
	 */
	public static String sendMessage(NxinMessagePacket msgpack) throws Exception {
		String packetId = msgpack.getPacketID();
		Message xmppMessage = new Message();
		xmppMessage.setBody("" + msgpack.getBodyStyle().getValue());
		xmppMessage.setTo(msgpack.getTo());
		xmppMessage.setFrom(msgpack.getFrom());
		xmppMessage.setType(Message.Type.chat);

		// Only a non-empty packet ID is copied; otherwise the Message keeps its own ID, and that
		// ID is returned below.
		if (null != packetId && !packetId.equals("")) {
			xmppMessage.setPacketID(packetId);
		}
		xmppMessage.addExtension(msgpack);
		XmppConnectionManager.getInstance().sendMessage(xmppMessage);

		return xmppMessage.getPacketID();
	}

	/**
	 * Logging failures are printed and swallowed, so a logging call never interrupts the caller.
	 */
	public static void logMessage(String value) {
		try {
			MyLogUtil.i(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
