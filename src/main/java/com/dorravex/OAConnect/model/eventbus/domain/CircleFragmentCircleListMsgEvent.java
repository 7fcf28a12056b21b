/*
 * Event for the circle list screen that can carry one circle_info. The four-argument constructor
 * leaves circleInfo null, and source is set only by direct assignment.
 */
package com.dorravex.OAConnect.model.eventbus.domain;

import com.dorravex.OAConnect.model.circle.circle_info;

import java.util.Date;

public class CircleFragmentCircleListMsgEvent extends MsgEvent{
	/**
	 * Values 5 and 7 coincide with MsgEvent's TYPE_CREATE and TYPE_SHIELD.
	 */
	public static final int TYPE_UPDATE_CIRCLEINFO = 5;

	public static final int TYPE_REFRESH_CIRCLE_LIST = 7;//刷新圈子列表

	public circle_info circleInfo = null;
	public String source;

	public CircleFragmentCircleListMsgEvent(String mid, String content,
			Date datetime, int type) {
		super(mid, content, datetime, type);
	}

	public CircleFragmentCircleListMsgEvent(String mid, String content,
			Date datetime, int type, circle_info circleInfo) {
		super(mid, content, datetime, type);
		this.circleInfo = circleInfo;
	}
}
