/*
 * Abstract base for custom XMPP extension elements: each subclass fills the attribute map and
 * renders it through buildXml. The element name, namespace and a sender JID travel alongside the
 * attributes.
 */
package com.dorravex.OAConnect.im.message;

import com.dorravex.OAConnect.im.message.nxin.NxinMessageKeys;

import org.jivesoftware.smack.packet.ExtensionElement;

import java.util.HashMap;
import java.util.Map;

/**
 * 自定义扩展元素基类：&lt;elementName xmlns="namespace"&gt;&lt;childName 属性.../&gt;&lt;/elementName&gt;
 */
public abstract class ExtensionElementBase implements ExtensionElement {
	/** 子元素名，由子类在静态块中设置 **/
	protected static String childName = NxinMessageKeys.ELEMENT_MESSAGE;
	protected String elementName = NxinMessageKeys.ELEMENT_NXIN;
	protected String namespace = NxinMessageKeys.NAMESPACE;
	/**
	 * Maps attribute name to value for the child element; every instance starts with its own empty
	 * map.
	 */
	protected Map<String, String> attributes = new HashMap<String, String>();
	private String fromJid = "";

	public String getFromJid() {
		return fromJid;
	}

	public void setFromJid(String fromJid) {
		this.fromJid = fromJid;
	}

	/**
	 * 组装XML字符串
	 */
	public abstract String buildXml();
}
