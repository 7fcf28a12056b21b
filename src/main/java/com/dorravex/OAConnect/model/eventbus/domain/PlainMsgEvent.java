/*
 * Adds no state; its constructor passes all four arguments straight to MsgEvent.
 */
package com.dorravex.OAConnect.model.eventbus.domain;

import java.util.Date;

public class PlainMsgEvent extends MsgEvent {

	public PlainMsgEvent(String mid, String content,
						 Date datetime, int type) {
		super(mid, content, datetime, type);
	}
}
