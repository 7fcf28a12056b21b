package com.dorravex.OAConnect.im.message.nxin;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * 公众账号消息包（body = nxPublic），附带 publicId 属性。
 * <p/>
 * 线上格式（所有 IM 消息相同）：XMPP &lt;message type="chat"&gt;，&lt;body&gt; 只有消息体类型
 * NxinChatMessageBodyStyle 的整数值（nxChat 1, nxGroup 2, nxPublic 3, nxNotify 4, nxNormal 5,
 * nxBrodcast 6, nxData 7, organize_notice 8, received 9），内容在扩展里：
 * <pre>
 * &lt;nxin xmlns="www.nxin.com"&gt;&lt;m type=".." content=".." .../&gt;&lt;/nxin&gt;
 * </pre>
 * &lt;m&gt; 的属性（b64 = UTF-8 文本的 Base64）：
 * <ul>
 * <li>type：NxinChatMessageTypeEnum 的整数值（text 1, img 2, audio 3, location 4, video 5, json 6,
 * command 7, menu 8, create 10, invite 11, quit 12, kick 13, dismiss 14, update 15, notify 16,
 * undisturb 17, error 18, group_joinConfirm 19, group_desc_update 20, delete_group_member 21,
 * group_auth_info 22, group_notice 23, verify 30, verifyuser 31, verified 32, delfriend 33,
 * recommend_contact 34, webqiut 40, circle_trends_data 41）。回执包不带 type。</li>
 * <li>按类型的内容：text/command: content(b64)；audio: url(b64), property(b64, 秒数)；
 * img: url(b64), property(b64), height(b64), width(b64)；location: lng, lat, property, content（均 b64）；json: content(b64 JSON), property(b64)；video: content, url, property, size,
 * ratio（均 b64）。</li>
 * <li>单聊（nxChat）：发给对方 JID；陌生人另带 isJoined="0" 与 extra(b64 发送者资料 JSON)。</li>
 * <li>群（nxGroup）：发给组件 ApiConfig.componentPackage（nxincomponent.{imServerHost}），
 * 带 roomId、fromJID、memberName(b64)、memberIcon(b64)。create: toJID（逗号分隔 JID）、topic(b64)、
 * content(b64)，无 roomId；invite: topic, roomIcon(b64), fromJID, roomId, toJID, content；quit/dismiss:
 * roomId；kick: roomId, toJID, content；update: fromJID, roomId, topic, content；notify/undisturb:
 * fromJID, roomId, content。组件推回的群事件用同样的属性，另可带 code（error 的错误码）、
 * joinConfirm、descUpdateTime、description(b64)、authType、authStatus；invite 推送的 toJID 为
 * "jid:昵称[:头像]" 的逗号列表。群成员收到的消息 fromJID 为发送者，isOwn="true" 表示本人其他终端发出。</li>
 * <li>公众号（nxPublic）：发给公众号 JID，带 publicId。广播（nxBrodcast）：发给 componentName
 * （getTo() 补成 nxincomponent@{imServerHost}），toJID 为逗号分隔的接收者，content(b64)。</li>
 * <li>nxNotify：kick 带 deviceId（与本机不同则下线）；nxData/organize_notice：data(b64 JSON)。</li>
 * <li>回执：收到非离线消息后，接收方发 body=received、&lt;m id="消息id" type="所回执消息的 body 值"/&gt;
 * 给 nxincomponent@{imServerHost}（离线批量回执的 id 为逗号分隔的多个 id）。发送方等待的确认同样是
 * body=received、&lt;m type="原消息 body 值" id="原消息 id"/&gt;，收到后标记成功，30 秒内未收到则标记失败。</li>
 * <li>离线消息带 &lt;delay xmlns="urn:xmpp:delay" stamp=".."/&gt;，按 stamp 计时并批量通知。</li>
 * </ul>
 */
public class NxinMessage extends NxinMessagePacket implements NxinAttributeWriter, PacketExtension {
	private String publicId = "";

	public NxinMessage() {
		this.setBodyStyle(NxinChatMessageBodyStyle.nxPublic);
	}

	public void setPublicId(String _publicId) {
		this.publicId = _publicId;
	}

	public String getPublicId() {
		return this.publicId;
	}

	public void setAccountId(String _accountId) {
		this.setPublicId(_accountId);
	}

	@Override
	public void fillAttributes() {
		attributes.put(NxinMessageKeys.PUBLIC_ID, this.getPublicId());
		super.fillAttributes();
	}
}
