/*
 * Base of most events here, with four public fields set by the constructor. The type field holds
 * one of the codes 0 to 7 below or a subclass's own code. Subclass codes reuse these values, so
 * type must be read together with the event's class.
 */
package com.dorravex.OAConnect.model.eventbus.domain;

import java.util.Date;

public class MsgEvent {
	/**
	 * 刷新
	 */
	public static final int TYPE_REFRUSH = 0;
	/**
	 * 新增
	 */
	public static final int TYPE_NEW = 1;
	/**
	 * 修改
	 */
	public static final int TYPE_UPDATE = 2;
	/**
	 * 删除
	 */
	public static final int TYPE_DELETE = 3;
	/**
	 * 移除
	 */
	public static final int TYPE_REMOVE = 4;
	/**
	 * 创建
	 */
	public static final int TYPE_CREATE = 5;
	/**
	 * 返回
	 */
	public static final int TYPE_BACK = 6;
	/**
	 * 屏蔽
	 */
	public static final int TYPE_SHIELD = 7;

	public Date datetime;
	public String mid;
	public String content;
	public int type;

	public MsgEvent(String mid, String content, Date datetime, int type) {
		this.mid = mid;
		this.content = content;
		this.datetime = datetime;
		this.type = type;
	}
}
