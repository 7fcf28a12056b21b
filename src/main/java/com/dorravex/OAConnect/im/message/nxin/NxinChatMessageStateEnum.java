/*
 * Maps the msg_state integers to send states. setNxinChatMessageType scans the values in order, so
 * an unknown state such as 5 yields null rather than an exception.
 */
package com.dorravex.OAConnect.im.message.nxin;

/**
 * 消息发送状态，与消息表 msg_state 字段取值一致：0 成功（初始），1 失败，2 发送中
 */
public enum NxinChatMessageStateEnum {
	Success(0),
	Failure(1),
	Sending(2);

	private int value;

	NxinChatMessageStateEnum(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}

	/**
	 * 根据 msg_state 的值取状态，未知的值返回 null
	 */
	public static NxinChatMessageStateEnum setNxinChatMessageType(int state) {
		for (NxinChatMessageStateEnum item : NxinChatMessageStateEnum.values()) {
			if (item.getValue() == state) {
				return item;
			}
		}
		return null;
	}
}
