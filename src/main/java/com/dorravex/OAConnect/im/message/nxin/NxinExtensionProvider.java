package com.dorravex.OAConnect.im.message.nxin;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * <nxin xmlns="www.nxin.com"> 扩展解析器：读出整个元素（含 <m> 子元素及其属性）的 XML
 */
public class NxinExtensionProvider extends ExtensionElementProvider<NxinExtension> {

	@Override
	public NxinExtension parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
		// The parser stands on the <nxin> start tag; parseElement reads up to its end tag.
		CharSequence xml = PacketParserUtils.parseElement(parser, true);
		return new NxinExtension(xml);
	}
}
