/*
 * Adds nothing to MsgEvent; it only passes its four constructor arguments through unchanged.
 */
package com.dorravex.OAConnect.model.eventbus.domain;

import java.util.Date;

public class BasicMsgEvent extends MsgEvent {

	public BasicMsgEvent(String mid, String content,
						 Date datetime, int type) {
		super(mid, content, datetime, type);
	}
}
