/*
 * Holds an incoming nxin extension as raw XML text, reports the fixed nxin element name and
 * namespace, and returns the same text unchanged when serialized.
 */
package com.dorravex.OAConnect.im.message.nxin;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * 收到的 <nxin xmlns="www.nxin.com"> 扩展，原样保存其 XML，由 NxinMessageUtil.parseMessage 解析 <m> 属性
 */
public class NxinExtension implements PacketExtension {
	/**
	 * Replaced by the constructor, which stores its argument as given.
	 */
	private CharSequence xml = "";

	public NxinExtension(CharSequence xml) {
		this.xml = xml;
	}

	public CharSequence getXml() {
		return this.xml;
	}

	@Override
	public String getElementName() {
		return NxinMessageKeys.ELEMENT_NXIN;
	}

	@Override
	public String getNamespace() {
		return NxinMessageKeys.NAMESPACE;
	}

	@Override
	public CharSequence toXML() {
		return this.xml;
	}
}
