package com.dorravex.OAConnect.im.message.nxin;

/**
 * 消息类型：<m type=".."> 属性的整数值；本地消息表以名称（getName）保存在 msg_msgtype 字段
 */
public enum NxinChatMessageTypeEnum {
	/** 回执（未设置类型时的默认值，回执包不带 type 属性） **/
	received(0),
	/** 文本、表情 **/
	text(1),
	/** 图片 **/
	img(2),
	/** 语音 **/
	audio(3),
	/** 位置 **/
	location(4),
	/** 小视频 **/
	video(5),
	/** JSON（文件、名片、转发、公告、系统消息等） **/
	json(6),
	/** 公众号菜单指令 **/
	command(7),
	/** 公众号菜单更新 **/
	menu(8),
	/** 会话列表中的普通消息类型名 **/
	msg(9),

	/** 创建群 **/
	create(10),
	/** 邀请入群 **/
	invite(11),
	/** 退群 **/
	quit(12),
	/** 踢出群（nxNotify 中为其他终端登录被踢下线） **/
	kick(13),
	/** 解散群 **/
	dismiss(14),
	/** 修改群名称 **/
	update(15),
	/** 群通知 **/
	notify(16),
	/** 群消息免打扰 **/
	undisturb(17),
	/** 群操作错误（code 属性为错误码） **/
	error(18),
	/** 群加入确认设置 **/
	group_joinConfirm(19),
	/** 群描述变更 **/
	group_desc_update(20),
	/** 删除部分群成员 **/
	delete_group_member(21),
	/** 群聊认证信息 **/
	group_auth_info(22),
	/** 入群申请通知 **/
	group_notice(23),

	/** 好友验证请求 **/
	verify(30),
	/** 好友验证请求（用户） **/
	verifyuser(31),
	/** 已通过好友验证 **/
	verified(32),
	/** 删除好友 **/
	delfriend(33),
	/** 推荐人脉 **/
	recommend_contact(34),

	/** 网页端退出 **/
	webqiut(40),
	/** 圈子动态 **/
	circle_trends_data(41);

	private int value;

	NxinChatMessageTypeEnum(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}

	public String getName() {
		return this.toString();
	}

	/**
	 * 是否为聊天内容消息（文本、图片、语音、位置、视频、JSON），此类消息在会话中按 "msg" 类型保存
	 */
	public boolean isMessage() {
		return this == text || this == img || this == audio || this == location || this == video || this == json;
	}

	/**
	 * 根据 type 属性的值取消息类型，未知的值返回 null
	 */
	public static NxinChatMessageTypeEnum setNxinChatMessageType(int value) {
		for (NxinChatMessageTypeEnum item : NxinChatMessageTypeEnum.values()) {
			if (item.getValue() == value) {
				return item;
			}
		}
		return null;
	}

	public static boolean isNxinChatMessageTypeEnum(int value) {
		return setNxinChatMessageType(value) != null;
	}

	/**
	 * 按名称匹配（数据库 msg_msgtype 字段），null 或未知名称返回 null
	 */
	public static NxinChatMessageTypeEnum getEnum(String name) {
		for (NxinChatMessageTypeEnum item : NxinChatMessageTypeEnum.values()) {
			if (item.toString().equals(name)) {
				return item;
			}
		}
		return null;
	}
}
