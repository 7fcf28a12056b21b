/*
 * General-purpose bus event that only passes its four arguments to MsgEvent and adds no state.
 */
package com.dorravex.OAConnect.model.eventbus.domain;

import java.util.Date;

/**
 *
 *    eventBus用到的通用类
 */

public class GenericMsgEvent extends MsgEvent {

    public GenericMsgEvent(String mid, String content, Date datetime, int type) {
        super(mid, content, datetime, type);
    }
}
