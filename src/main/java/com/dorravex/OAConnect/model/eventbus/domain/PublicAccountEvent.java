/*
 * Event that adds an int position, set in the constructor and left public for receivers to read.
 */
package com.dorravex.OAConnect.model.eventbus.domain;

import java.util.Date;

public class PublicAccountEvent extends MsgEvent {
    public PublicAccountEvent(String mid, String content, Date datetime, int type, int position) {
        super(mid, content, datetime, type);
        this.position = position;
    }
    public int position;
}
