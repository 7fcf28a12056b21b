/*
 * Event carrying one SupplyDemandModel in a public field, set by the constructor alongside the
 * common MsgEvent fields.
 */
package com.dorravex.OAConnect.model.eventbus.domain;

import com.dorravex.OAConnect.model.server.SupplyDemandModel;

import java.util.Date;

public class SupplyDemandEvent extends MsgEvent {
    public SupplyDemandModel model;
    public SupplyDemandEvent(String mid, String content, Date datetime, int type,SupplyDemandModel model) {
        super(mid, content, datetime, type);
        this.model = model;
    }
}
