package com.dorravex.OAConnect.im.message.nxin;

/**
 * 消息体类型：XMPP消息的 <body> 只携带此值（整数文本），用于区分消息的处理通道
 */
public enum NxinChatMessageBodyStyle {
	/** 单聊 **/
	nxChat(1),
	/** 群聊（发往组件 componentPackage，带 roomId） **/
	nxGroup(2),
	/** 公众账号 **/
	nxPublic(3),
	/** 系统通知（多端登录踢下线、网页退出、圈子动态） **/
	nxNotify(4),
	/** 普通消息（好友验证、删除好友、推荐人脉、群通知） **/
	nxNormal(5),
	/** 广播消息（群发） **/
	nxBrodcast(6),
	/** 组织架构、异构系统消息 **/
	nxData(7),
	/** 组织架构变动消息 **/
	organize_notice(8),
	/** 回执消息 **/
	received(9);

	private int value;

	NxinChatMessageBodyStyle(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}

	public String getName() {
		return this.toString();
	}
}
