/*
 * Adds no state; the constructor only forwards its four arguments to MsgEvent.
 */
package com.dorravex.OAConnect.model.eventbus.domain;

import java.util.Date;

public class SimpleMsgEvent extends MsgEvent {

	public SimpleMsgEvent(String mid, String content,
			Date datetime, int type) {
		super(mid, content, datetime, type);
	}
}
