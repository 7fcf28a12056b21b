/*
 * Search event carrying a DataType, one of the codes 0 to 2 declared below. The constructor always
 * overwrites the field's -1 initializer.
 */
package com.dorravex.OAConnect.model.eventbus.domain;

import java.util.Date;

public class SearchMsgEvent extends MsgEvent {
    public int DataType = -1;
    public static int DataType_Room = 0;
    public static int DataType_Contacts = 1;
    public static int DataType_PublicAccount = 2;
    public SearchMsgEvent(String mid, String content, Date datetime, int type,int DataType) {
        super(mid, content, datetime, type);
        this.DataType = DataType;
    }
}
