/*
 * Builds the XML payload for a chat message extension. buildXml first calls fillAttributes, which
 * puts entries into the inherited attributes map according to the chat type and, for plain
 * messages, the message type. It then writes a fixed receipt-request element, followed by an
 * element named elementName in its namespace. That element wraps one empty childName element whose
 * XML attributes are the map entries. Free-text values are Base64-encoded through StringUtil, and
 * the topic is HTML-escaped, because buildXml writes attribute values exactly as stored.
 */
package com.dorravex.OAConnect.im.message;

import android.text.TextUtils;

import com.dorravex.OAConnect.util.StringUtil;

import java.util.Set;

/**
 * 聊天自定义Packet扩展类
 */

public class ChatExtensionElement extends ExtensionElementBase {

	/**
	 * Attribute key names; fillAttributes uses MEMBER_ICON and MEMBER_NAME as the keys for the
	 * Base64-encoded member icon and name.
	 */
	public static String IS_OWN = "isOwn";
	public static String MEMBER_ICON = "memberIcon";
	public static String MEMBER_NAME = "memberName";

	private DBNMsgTypeEnum msgType; //消息类型
	private DBNChatTypeEnum chatType; //聊天类型
	private String content = "";        //内容
	private String url = "";            //图片或咦外链接
	private String senderJid = "";        //发送方的JID
	private String property = "";    //附属JSON格式扩展包
	private String roomId = ""; //群ID
	private String toJid = "";
	private String topic = "";
	private String extraInfo = "";

	private String memberIcon = ""; //成员头像
	private String memberName = ""; //成员名称

	static {
		// Sets the inherited childName, which buildXml uses as the tag of the inner element; it is
		// assigned once, when this class is initialized.
		childName = "dbnGroup";
	}

	@Override
	public CharSequence toXML() {
		return buildXml();
	}


	public DBNChatTypeEnum getChatType() {
		return chatType;
	}

	public DBNMsgTypeEnum getMsgType() {
		return msgType;
	}

	public String getTopic() {
		return topic;
	}

	public String getContent() {
		return content;
	}

	public String getUrl() {
		return url;
	}

	public String getToJid() {
		return toJid;
	}

	public String getRoomId() {
		return roomId;
	}

	public String getProperty() {
		return property;
	}

	public String getMemberIcon() {
		return memberIcon;
	}

	public String getMemberName() {
		return memberName;
	}

	/**
	 * 组装XML字符串
	 */
	@Override
	public String buildXml() {
		// The map must be filled first so that the loop below writes the current field values.
		fillAttributes();

		StringBuilder sbuff = new StringBuilder();
		// The receipt request goes before the extension, so the returned string holds two sibling
		// elements rather than one root.
		sbuff.append(receiptXml());
		sbuff.append("<").append(elementName).append(" xmlns=\"").append(namespace).append("\"").append(">");
		sbuff.append("<").append(childName);

		Set<String> keys = attributes.keySet();
		for (String key : keys) {
			// Each entry becomes one attribute, for example type=msg gives ` type="msg"`; values
			// are not escaped here, so they must already be XML-safe.
			sbuff.append(" ").append(key).append("=\"").append(attributes.get(key) + "\"");
		}
		sbuff.append(">");
		// The child is closed with an explicit end tag and carries no text, so all data travels in
		// its attributes.
		sbuff.append("</").append(childName).append(">");
		sbuff.append("</" + elementName + ">");
		return sbuff.toString();
	}


	/**
	 * Fixed XMPP delivery-receipt request in the urn:xmpp:receipts namespace, asking the receiver
	 * to acknowledge the message.
	 */
	private String receiptXml() {
		return "<request xmlns=\"urn:xmpp:receipts\"></request>";
	}

	@Override
	public String getElementName() {
		return elementName;
	}

	@Override
	public String getNamespace() {
		return namespace;
	}

	/**
	 * 附加属性
	 * 根据不同的聊天类型和消息类型，附加不同的属性
	 */
	private void fillAttributes() {
		//群消息基本属性
		attributes.put("type", getChatType().toString());
		attributes.put(ChatExtensionElement.MEMBER_ICON, StringUtil.EncodeBase64String(getMemberIcon()));
		attributes.put(ChatExtensionElement.MEMBER_NAME, StringUtil.EncodeBase64String(getMemberName()));

		// chatType must be set before building, and for the msg chat type msgType must be set too,
		// since toString and equals are called on them directly.
		if (getChatType().equals(DBNChatTypeEnum.msg)) {

			attributes.put("msgType", getMsgType().toString());
			attributes.put("fromJID", getFromJid());

			// Message-type branches: emoji and text add content; audio and img add url and
			// property; location and json add content and property; any other type adds only
			// msgType and fromJID.
			if (getMsgType().equals(DBNMsgTypeEnum.emoji)) {
				attributes.put("content", StringUtil.EncodeBase64String(getContent()));
			}

			if (getMsgType().equals(DBNMsgTypeEnum.text)) {
				attributes.put("content", StringUtil.EncodeBase64String(getContent()));
			}

			if (getMsgType().equals(DBNMsgTypeEnum.audio)) {
				attributes.put("url", StringUtil.EncodeBase64String(getUrl()));
				attributes.put("property", StringUtil.EncodeBase64String(getProperty()));
			}

			if (getMsgType().equals(DBNMsgTypeEnum.img)) {
				attributes.put("url", StringUtil.EncodeBase64String(getUrl()));
				attributes.put("property", StringUtil.EncodeBase64String(getProperty()));
			}

			if (getMsgType().equals(DBNMsgTypeEnum.location)) {
				attributes.put("content", StringUtil.EncodeBase64String(getContent()));
				attributes.put("property", StringUtil.EncodeBase64String(getProperty()));
			}

			// roomId is added for every message type, but only when it is non-empty, and it is not
			// Base64-encoded.
			if (!TextUtils.isEmpty(getRoomId())) {
				attributes.put("roomId", getRoomId());
			}

			if (getMsgType().equals(DBNMsgTypeEnum.json)) {
				attributes.put("content", StringUtil.EncodeBase64String(getContent()));
				attributes.put("property", StringUtil.EncodeBase64String(getProperty()));
			}

		} else {

			// Group-management types send JIDs, topic and roomId without Base64; topic is XML-escaped. Any chat type not
			// listed adds only type, memberIcon and memberName.
			if (getChatType().equals(DBNChatTypeEnum.create)) {
				attributes.put("fromJID", getFromJid());
				attributes.put("toJID", getToJid());
				attributes.put("topic", TextUtils.htmlEncode(getTopic()));
			}

			// Unlike create, update sends the existing roomId and no toJID.
			if (getChatType().equals(DBNChatTypeEnum.update)) {
				attributes.put("roomId", getRoomId());
				attributes.put("fromJID", getFromJid());
				attributes.put("topic", TextUtils.htmlEncode(getTopic()));
			}

			// invite, kick, quit and dismiss each send the same three attributes: roomId, fromJID
			// and toJID.
			if (getChatType().equals(DBNChatTypeEnum.invite)) {
				attributes.put("roomId", getRoomId());
				attributes.put("fromJID", getFromJid());
				attributes.put("toJID", getToJid());
			}

			if (getChatType().equals(DBNChatTypeEnum.kick)) {
				attributes.put("roomId", getRoomId());
				attributes.put("fromJID", getFromJid());
				attributes.put("toJID", getToJid());
			}

			if (getChatType().equals(DBNChatTypeEnum.quit)) {
				attributes.put("roomId", getRoomId());
				attributes.put("fromJID", getFromJid());
				attributes.put("toJID", getToJid());
			}

			if (getChatType().equals(DBNChatTypeEnum.dismiss)) {
				attributes.put("roomId", getRoomId());
				attributes.put("fromJID", getFromJid());
				attributes.put("toJID", getToJid());
			}
		}
	}

}
