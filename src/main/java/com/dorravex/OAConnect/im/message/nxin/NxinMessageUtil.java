/*
 * Moves nxin messages between the packet classes and XMPP. parseMessage reads the nxin extension
 * of an incoming packet into a ReceiveMessageModel, Base64-decoding the fields that the packet
 * classes encode. isValidMessage then checks the decoded type and content. sendMessage and
 * sendReceipt wrap a packet in a Smack Message whose body carries the body-style number, and hand
 * it to XmppConnectionManager. generatePacketId makes message ids, and getStamp recovers the
 * server time of delayed messages.
 */
package com.dorravex.OAConnect.im.message.nxin;

import android.text.TextUtils;

import com.dorravex.OAConnect.im.XmppConnectionManager;
import com.dorravex.OAConnect.manager.json.MsgDataJsonManager;
import com.dorravex.OAConnect.model.chat.MsgDataJsonModel;
import com.dorravex.OAConnect.model.im.receive.ReceiveMessageModel;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class NxinMessageUtil {

    /**
     * The packet must carry an nxin extension of type NxinExtension; otherwise the cast fails, or
     * the extension is null and getXml throws. The receiveModel passed in is filled in place and
     * returned.
     */
    public static ReceiveMessageModel parseMessage(Packet packet, ReceiveMessageModel receiveModel) throws Exception {
        NxinExtension extension = (NxinExtension) packet.getExtension("nxin", "www.nxin.com");
        String xml = extension.getXml().toString();
        MyLogUtil.d("nodeList-Node:" + xml);

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document doc = db.parse(new InputSource(new StringReader(xml)));
        doc.getDocumentElement().normalize();
        // Every m element is read in order into the same model, so with several elements a later
        // one overwrites fields set by an earlier one.
        NodeList nodeList = doc.getElementsByTagName("m");

        MyLogUtil.d("nodeList-length:" + nodeList.getLength());
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            Element fstElmnt = (Element) node;
            String msgType = fstElmnt.getAttribute("type");
            if (!TextUtils.isEmpty(msgType)) {
                // Non-numeric type text throws NumberFormatException out of the method.
                receiveModel.setType(Integer.parseInt(msgType));
            }
            String content = fstElmnt.getAttribute("content");
            if (!TextUtils.isEmpty(content)) {
                // Content is decoded and then passed through StringUtil.stringFilter, unlike the
                // other decoded fields.
                receiveModel.setContent(StringUtil.stringFilter(StringUtil.DeCodeBase64String(content)));
            }
            if (fstElmnt.getAttribute("url") != null) {
                String url = StringUtil.DeCodeBase64String(fstElmnt.getAttribute("url"));
                receiveModel.setUrl(url);
            }
            if (fstElmnt.getAttribute("property") != null) {
                String property = StringUtil.DeCodeBase64String(fstElmnt.getAttribute("property"));
                receiveModel.setProperty(property);
            }
            String isOwn = fstElmnt.getAttribute("isOwn");
            // Only the exact string "true" sets own; any other value leaves the model's flag as it
            // was.
            if (isOwn != null && "true".equals(isOwn)) {
                receiveModel.setOwn(true);
            }
            if (fstElmnt.getAttribute("lng") != null) {
                String lng = StringUtil.DeCodeBase64String(fstElmnt.getAttribute("lng"));
                receiveModel.setLng(lng);
            }
            if (fstElmnt.getAttribute("lat") != null) {
                String lat = StringUtil.DeCodeBase64String(fstElmnt.getAttribute("lat"));
                receiveModel.setLat(lat);
            }

            // From here on, JIDs, room id, token and public id are stored raw. Topic, icons,
            // member name and extra are Base64-decoded, mirroring how NxinGroupMessagePacket and
            // NxinChatMessagePacket encode them.
            String toJID = fstElmnt.getAttribute("toJID");
            if (!TextUtils.isEmpty(toJID)) {
                receiveModel.setToJID(toJID);
            }
            String roomtopic = fstElmnt.getAttribute("topic");
            if (!TextUtils.isEmpty(roomtopic)) {
                receiveModel.setRoomtopic(StringUtil.DeCodeBase64String(roomtopic));
            }
            String roomIcon = fstElmnt.getAttribute("roomIcon");
            if (!TextUtils.isEmpty(roomIcon)) {
                receiveModel.setRoomIcon(StringUtil.DeCodeBase64String(roomIcon));
            }
            String roomfromJID = fstElmnt.getAttribute("fromJID");
            if (!TextUtils.isEmpty(roomfromJID)) {
                receiveModel.setRoomfromJID(roomfromJID);
            }
            String roomId = fstElmnt.getAttribute("roomId");
            if (!TextUtils.isEmpty(roomId)) {
                receiveModel.setRoomId(roomId);
            }
            String roommemberName = fstElmnt.getAttribute("memberName");
            if (!TextUtils.isEmpty(roommemberName)) {
                receiveModel.setRoommemberName(StringUtil.DeCodeBase64String(roommemberName));
            }
            String roommemberIcon = fstElmnt.getAttribute("memberIcon");
            if (!TextUtils.isEmpty(roommemberIcon)) {
                receiveModel.setRoommemberIcon(StringUtil.DeCodeBase64String(roommemberIcon));
            }
            String token = fstElmnt.getAttribute("token");
            if (!TextUtils.isEmpty(token)) {
                receiveModel.setToken(token);
            }
            String publicId = fstElmnt.getAttribute("publicId");
            if (!TextUtils.isEmpty(publicId)) {
                receiveModel.setPublicId(publicId);
            }
            String extra = fstElmnt.getAttribute("extra");
            if (!TextUtils.isEmpty(extra)) {
                receiveModel.setExtra(StringUtil.DeCodeBase64String(extra));
            }
            // deviceId, id, isJoined, code, joinConfirm, descUpdateTime, authType and authStatus
            // are stored raw. Size, ratio, description, data, height and width are decoded.
            String deviceId = fstElmnt.getAttribute("deviceId");
            if (deviceId != null) {
                receiveModel.setDeviceId(deviceId);
            }
            String receivedId = fstElmnt.getAttribute("id");
            if (receivedId != null) {
                receiveModel.setReceivedId(receivedId);
            }
            String isJoined = fstElmnt.getAttribute("isJoined");
            if (isJoined != null) {
                receiveModel.setIsJoined(isJoined);
            }
            String code = fstElmnt.getAttribute("code");
            if (code != null) {
                receiveModel.setCode(code);
            }
            String size = fstElmnt.getAttribute("size");
            if (!TextUtils.isEmpty(size)) {
                receiveModel.setSize(StringUtil.DeCodeBase64String(size));
            }
            String ratio = fstElmnt.getAttribute("ratio");
            if (ratio != null) {
                receiveModel.setRatio(StringUtil.DeCodeBase64String(ratio));
            }

            String joinConfirm = fstElmnt.getAttribute("joinConfirm");
            if (joinConfirm != null) {
                receiveModel.setJoinConfirm(joinConfirm);
            }
            String descUpdateTime = fstElmnt.getAttribute("descUpdateTime");
            if (descUpdateTime != null) {
                receiveModel.setDescUpdateTime(descUpdateTime);
            }
            // description, data, height and width are decoded before their check, so each check
            // tests DeCodeBase64String's result.
            String description = StringUtil.DeCodeBase64String(fstElmnt.getAttribute("description"));
            if (description != null) {
                receiveModel.setDescription(description);
            }
            String authType = fstElmnt.getAttribute("authType");
            if (authType != null) {
                receiveModel.setAuthType(authType);
            }
            String authStatus = fstElmnt.getAttribute("authStatus");
            if (authStatus != null) {
                receiveModel.setAuthStatus(authStatus);
            }
            String data = StringUtil.DeCodeBase64String(fstElmnt.getAttribute("data"));
            if (data != null) {
                receiveModel.setData(data);
            }
            String height = StringUtil.DeCodeBase64String(fstElmnt.getAttribute("height"));
            if (height != null) {
                receiveModel.setImgHeight(height);
            }
            String width = StringUtil.DeCodeBase64String(fstElmnt.getAttribute("width"));
            if (width != null) {
                receiveModel.setImgWidth(width);
            }
        }

        return receiveModel;
    }

    public static boolean sendMessage(NxinMessagePacket msgpack) {
        String packetID = msgpack.getPacketID();

        Message xmppmsg = new Message();
        // The body holds the body-style number as text, while the real payload travels in the
        // extension.
        xmppmsg.setBody("" + msgpack.getBodyStyle().getValue());

        // getTo and getFrom normalize both addresses onto the IM server host before they are set.
        xmppmsg.setTo(msgpack.getTo());
        xmppmsg.setFrom(msgpack.getFrom());
        xmppmsg.setType(Message.Type.chat);

        // A null or empty id leaves the Message with the id it was created with. Otherwise the
        // caller's id, for example one from generatePacketId, is used.
        if (packetID != null && !packetID.equals("")) {
            xmppmsg.setPacketID(packetID);
        }

        // The extension's toXML, and with it fillAttributes, runs when Smack turns this Message
        // into XML.
        xmppmsg.addExtension(msgpack);
        // Returns whatever XmppConnectionManager.sendMessage reports.
        return XmppConnectionManager.getInstance().sendMessage(xmppmsg);
    }

    public static void sendReceipt(NxinMessagePacket msgpack) {
        Message xmppmsg = new Message();
        // Marks the Message body as received, but the extension keeps msgpack's own body style, so
        // it writes TYPE unless that style is received too. No chat type or packet id is set here,
        // and the send result is dropped.
        xmppmsg.setBody("" + NxinChatMessageBodyStyle.received.getValue());
        xmppmsg.setTo(msgpack.getTo());
        xmppmsg.setFrom(msgpack.getFrom());
        xmppmsg.addExtension(msgpack);
        XmppConnectionManager.getInstance().sendMessage(xmppmsg);
    }

    public static boolean isValidMessage(ReceiveMessageModel receiveMessageModel) {
        boolean valid = true;
        try {
            // A type outside NxinChatMessageTypeEnum fails at once. Among known types, only json
            // gets a content check.
            if (NxinChatMessageTypeEnum.isNxinChatMessageTypeEnum(receiveMessageModel.getType())) {
                String content = receiveMessageModel.getContent();
                if (receiveMessageModel.getType() == NxinChatMessageTypeEnum.json.getValue()) {
                    // A json message is valid only if its content parses to a model with a
                    // non-null type. An exception from parsing, or a null model, ends in the catch
                    // and returns false.
                    MsgDataJsonModel json_model = MsgDataJsonManager.getInstance().parse(content);
                    if (json_model.getType() == null) {
                        valid = false;
                    }
                }
            } else {
                valid = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            valid = false;
        }

        return valid;
    }

    public static String generatePacketId() {
        // A random UUID's 36-character text minus its four hyphens gives a 32-character hex id.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static long getStamp(String xml_value) {
        // The current time is the fallback, returned if no stamp is found or anything below
        // throws.
        long long_stamp = System.currentTimeMillis();
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // Removes only this exact unquoted text; a quoted xmlns attribute stays in the input.
            xml_value = xml_value.replace("xmlns=www.nxin.com", "");
            String strstamp = "";
            ByteArrayInputStream inStream = new ByteArrayInputStream(xml_value.getBytes());
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document dom = builder.parse(inStream);
            Element root = dom.getDocumentElement();
            MyLogUtil.i("getStamp====" + "root:" + root.getNodeName());
            NodeList delay_node_list = root.getElementsByTagName("x");

            String TIME_FORMAT = "yyyyMMdd'T'HH:mm:ss";
            // A delay element takes priority. Its first stamp is read with the millisecond,
            // Z-suffixed format.
            NodeList offline_node_list = root.getElementsByTagName("delay");
            if (offline_node_list != null && offline_node_list.getLength() > 0) {
                Element item_node = (Element) offline_node_list.item(0);
                strstamp = item_node.getAttribute("stamp");
                TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
            } else {
                // Without a delay element, each x element overwrites strstamp, so only the last
                // one counts. If that last one has no stamp attribute, strstamp is left empty and
                // the current time is kept.
                for (int i = 0; i < delay_node_list.getLength(); i++) {
                    Element delay_node = (Element) delay_node_list.item(i);
                    strstamp = delay_node.getAttribute("stamp");
                    TIME_FORMAT = "yyyyMMdd'T'HH:mm:ss";
                }
            }
            MyLogUtil.i("getStamp====" + "stamp:" + strstamp + "--format:" + TIME_FORMAT);
            inStream.close();
            SimpleDateFormat utcFormater = new SimpleDateFormat(TIME_FORMAT);
            // Neither pattern parses a zone, since the Z is a quoted literal, so the stamp is
            // taken as UTC.
            utcFormater.setTimeZone(TimeZone.getTimeZone("UTC"));
            if (StringUtil.notEmpty(strstamp)) {
                long_stamp = utcFormater.parse(strstamp).getTime();
                MyLogUtil.i("getStamp====" + "gpsUTCDate:" + long_stamp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return long_stamp;
    }
}
