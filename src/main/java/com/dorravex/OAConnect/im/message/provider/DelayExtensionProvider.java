/*
 * Parses the delay element of offline messages into a DelayExtension holding the timestamp, the
 * sender and an optional reason text, and writes it back in a fixed UTC millisecond format. parse
 * reads the attributes first, then consumes any text content, then advances to the closing tag at
 * the starting depth, so the enclosing message parser resumes just after delay.
 */
package com.dorravex.OAConnect.im.message.provider;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.util.XmlStringBuilder;
import org.jxmpp.util.XmppDateTime;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 离线消息延时扩展 <delay xmlns="urn:xmpp:delay" stamp=".." from=".."/> 的解析器。
 * stamp 统一写成 "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"（UTC），NxinMessageUtil.getStamp 按此格式读取。
 */
public class DelayExtensionProvider extends ExtensionElementProvider<DelayExtensionProvider.DelayExtension> {

    @Override
    public DelayExtension parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        String stamp = parser.getAttributeValue("", "stamp");
        String from = parser.getAttributeValue("", "from");
        String reason = null;
        // An empty tag has no content; one next() moves onto its end event.
        if (parser.isEmptyElementTag()) {
            parser.next();
        } else {
            parser.next();
            // Only text that directly follows the start tag becomes the reason; any other content
            // is skipped by the loop below.
            if (parser.getEventType() == XmlPullParser.TEXT) {
                reason = parser.getText();
                parser.next();
            }
        }
        // The parser must end on the </delay> tag.
        while (!(parser.getEventType() == XmlPullParser.END_TAG && parser.getDepth() == initialDepth)) {
            parser.next();
        }

        Date date;
        try {
            date = XmppDateTime.parseDate(stamp);
        } catch (Exception e) {
            // An unreadable stamp counts as "now".
            date = new Date();
        }
        return new DelayExtension(date, from, reason);
    }

    public static class DelayExtension implements PacketExtension {
        public static final String ELEMENT = "delay";
        public static final String NAMESPACE = "urn:xmpp:delay";
        /**
         * Fixed at construction; when built by parse it is never null, because a failed parse
         * substitutes the current time.
         */
        private final Date stamp;
        private final String from;
        private final String reason;

        public DelayExtension(Date stamp, String from, String reason) {
            this.stamp = stamp;
            this.from = from;
            this.reason = reason;
        }

        public Date getStamp() {
            return stamp;
        }

        public String getFrom() {
            return from;
        }

        @Override
        public String getElementName() {
            return ELEMENT;
        }

        @Override
        public String getNamespace() {
            return NAMESPACE;
        }

        @Override
        public CharSequence toXML() {
            XmlStringBuilder xml = new XmlStringBuilder(this);
            // The same form NxinMessageUtil.getStamp parses.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            // The UTC zone keeps the hour consistent with the literal Z suffix; a formatter in the
            // default zone would shift the hour while still printing Z.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            xml.attribute("stamp", format.format(stamp));
            // optAttribute omits from when it is null.
            xml.optAttribute("from", from);
            xml.rightAngleBracket();
            if (reason != null) {
                // Escaping keeps characters such as < or & in the reason from breaking the XML.
                xml.escape(reason);
            }
            xml.closeElement(this);
            return xml;
        }
    }
}
