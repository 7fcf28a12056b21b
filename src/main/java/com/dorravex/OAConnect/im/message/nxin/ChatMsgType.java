package com.dorravex.OAConnect.im.message.nxin;

/**
 * 组织架构消息类型（organize_notice 消息 <m type=".."> 的值）
 */
public class ChatMsgType {
	/** 加入组织 **/
	public static final int ORGANIZE_JOIN = 1;
	/** 离开组织 **/
	public static final int ORGANIZE_LEAVE = 2;
	/** 解散组织 **/
	public static final int ORGANIZE_DISSOLVE = 3;
	/** 请离组织 **/
	public static final int ORGANIZE_REMOVE = 4;
	/** 组织已更名 **/
	public static final int ORGANIZE_RENAMED = 5;
	/** 已退出组织 **/
	public static final int ORGANIZE_EXITED = 6;
	/** 组织已解散 **/
	public static final int ORGANIZE_DISSOLVED = 7;
	/** 带公司主页链接的通知 **/
	public static final int COMPANY_HOME_LINK = 8;
}
