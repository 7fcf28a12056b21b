/*
 * Base nxin packet that Smack embeds in an XMPP message. When Smack calls toXML, serialize first
 * lets fillAttributes add keys to the shared attributes map. Subclasses write their own keys and
 * then call up to this class. buildXml then renders the map as one m element inside an nxin
 * element. The message type decides which content, media or location keys are written, each
 * Base64-encoded. Alias setters such as setBody and setReceiver forward to the base fields.
 */
package com.dorravex.OAConnect.im.message.nxin;

import com.dorravex.OAConnect.data.config.UiConstants;
import com.dorravex.OAConnect.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.packet.PacketExtension;

public class NxinMessagePacket extends NxinMessageBase implements NxinAttributeWriter, PacketExtension {
	private StringBuffer buffer = null;

	/**
	 * Public and shared with subclasses, which fill it before calling super.fillAttributes. A key
	 * written twice keeps the later value.
	 */
	public Map<String, String> attributes = new HashMap<String, String>();

	@Override
	public CharSequence toXML() {
		return this.serialize();
	}

	@Override
	public void fillAttributes() {
		// TYPE is left out only when the body style has the same value as received. A null body
		// style throws here, so direct instances need setBodyStyle first.
		if(this.getBodyStyle().getValue() != NxinChatMessageBodyStyle.received.getValue())
			attributes.put(NxinMessageKeys.TYPE, "" + this.getType().getValue());
		if(this.getType().equals(NxinChatMessageTypeEnum.text))
			attributes.put(NxinMessageKeys.CONTENT, StringUtil.EncodeBase64String(this.getContent()));
		if(this.getType().equals(NxinChatMessageTypeEnum.audio)) {
			attributes.put(NxinMessageKeys.URL, StringUtil.EncodeBase64String(this.getUrl()));
			attributes.put(NxinMessageKeys.PROPERTY, StringUtil.EncodeBase64String(this.getProperty()));
		}
		if(this.getType().equals(NxinChatMessageTypeEnum.img)) {
			attributes.put(NxinMessageKeys.URL, StringUtil.EncodeBase64String(this.getUrl()));
			attributes.put(NxinMessageKeys.PROPERTY, StringUtil.EncodeBase64String(this.getProperty()));
			attributes.put(NxinMessageKeys.HEIGHT, StringUtil.EncodeBase64String(this.getHeight()));
			attributes.put(NxinMessageKeys.WIDTH, StringUtil.EncodeBase64String(this.getWidth()));
		}
		if(this.getType().equals(NxinChatMessageTypeEnum.location)) {
			attributes.put(NxinMessageKeys.LNG, StringUtil.EncodeBase64String(this.getLng()));
			attributes.put(NxinMessageKeys.LAT, StringUtil.EncodeBase64String(this.getLat()));
			attributes.put(NxinMessageKeys.PROPERTY, StringUtil.EncodeBase64String(this.getProperty()));
			attributes.put(NxinMessageKeys.CONTENT, StringUtil.EncodeBase64String(this.getContent()));
		}
		if(this.getType().equals(NxinChatMessageTypeEnum.json)) {
			attributes.put(NxinMessageKeys.CONTENT, StringUtil.EncodeBase64String(this.getContent()));
			attributes.put(NxinMessageKeys.PROPERTY, StringUtil.EncodeBase64String(this.getProperty()));
		}
		if(this.getType().equals(NxinChatMessageTypeEnum.command)) {
			attributes.put(NxinMessageKeys.CONTENT, StringUtil.EncodeBase64String(this.getContent()));
		}
		if(this.getType().equals(NxinChatMessageTypeEnum.video)) {
			attributes.put(NxinMessageKeys.CONTENT, StringUtil.EncodeBase64String(this.getContent()));
			attributes.put(NxinMessageKeys.URL, StringUtil.EncodeBase64String(this.getUrl()));
			attributes.put(NxinMessageKeys.PROPERTY, StringUtil.EncodeBase64String(this.getProperty()));
			attributes.put(NxinMessageKeys.SIZE, StringUtil.EncodeBase64String(this.getSize()));
			// Video also reports the screen ratio from UiConstants instead of a field of this
			// message.
			attributes.put(NxinMessageKeys.RATIO, StringUtil.EncodeBase64String(UiConstants.screenRatio));
		}
	}

	public String buildXml() {
		StringBuilder sbuff = new StringBuilder();
		sbuff.append("<");
		sbuff.append(NxinMessageKeys.ELEMENT_NXIN);
		sbuff.append(" xmlns=\"");
		sbuff.append(NxinMessageKeys.NAMESPACE);
		sbuff.append("\"");
		sbuff.append(">");
		sbuff.append("<");
		sbuff.append(NxinMessageKeys.ELEMENT_MESSAGE_TAG);
		// HashMap keeps no fixed order, so the attribute order in the output is unspecified.
		Set<String> keys = attributes.keySet();
		for(String key : keys)
		{
			sbuff.append(" ");
			sbuff.append(key);
			sbuff.append("=");
			sbuff.append("\"" + attributes.get(key) + "\"");
		}
		sbuff.append(">");
		sbuff.append("</");
		sbuff.append(NxinMessageKeys.ELEMENT_MESSAGE_TAG);
		sbuff.append(">");
		sbuff.append("</");
		sbuff.append(NxinMessageKeys.ELEMENT_NXIN);
		sbuff.append(">");
		return sbuff.toString();
	}

	public void setPacketId(String _packetId) {
		this.setPacketID(_packetId);
	}

	public void setMessageType(NxinChatMessageTypeEnum _type) {
		this.setType(_type);
	}

	public void setMsgType(NxinChatMessageTypeEnum _type) {
		this.setType(_type);
	}

	public void setBody(String _body) {
		this.setContent(_body);
	}

	public void setSender(String _from) {
		this.setFrom(_from);
	}

	public void setFromJid(String _from) {
		this.setFrom(_from);
	}

	public void setReceiver(String _to) {
		this.setTo(_to);
	}

	public void setToJid(String _to) {
		this.setTo(_to);
	}

	/**
	 * The element name and namespace let Smack identify this extension; parseMessage looks it up
	 * with the same pair.
	 */
	@Override
	public String getElementName() {
		return NxinMessageKeys.ELEMENT_NXIN;
	}

	@Override
	public String getNamespace() {
		return NxinMessageKeys.NAMESPACE;
	}

	/**
	 * Filling must precede building. Calling serialize again re-runs fillAttributes over the same
	 * map.
	 */
	public String serialize() {
		this.fillAttributes();
		return this.buildXml();
	}
}
