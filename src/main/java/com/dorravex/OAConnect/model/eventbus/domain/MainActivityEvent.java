/*
 * Event for the main screen that carries a MainActivityEventType beside the int type from
 * MsgEvent, and optionally any object payload. Only the four-argument constructor sets the
 * payload; the other constructor leaves it null.
 */
package com.dorravex.OAConnect.model.eventbus.domain;

import java.util.Date;

public class MainActivityEvent extends MsgEvent {

    public enum MainActivityEventType{
        FinishMain(-1),SyncDataEvent(1),TokenLoginEvent(2),Verifyuser(3),verified(4),CircleTrendNumber(5),ServerFragment(6),ShowBottomMenu(7),RefaceMainHomeIcon(8),ServerIsNullFragment(9),ShowServiceDialog(10),SendCarAddLog(11);

        private int _value;

        MainActivityEventType(int value) {
            this._value = value;
        }

        public int getValue() {
            return this._value;
        }

        /**
         * Scans the values in declaration order and returns the first with a matching number,
         * falling back to SyncDataEvent. For example, getEnum(5) gives CircleTrendNumber and
         * getEnum(-1) gives FinishMain, while getEnum(42) gives SyncDataEvent, the same as
         * getEnum(1).
         */
        public static MainActivityEventType getEnum(int value) {
            MainActivityEventType[] lst = values();
            for (MainActivityEventType eTmp : lst) {
                if (eTmp.getValue() == value)
                    return eTmp;
            }
            return SyncDataEvent;
        }
    }

    public MainActivityEventType getEventType() {
        return eventType;
    }

    private MainActivityEventType eventType;

    public Object getObject() {
        return object;
    }

    private Object object;


    public MainActivityEvent(String mid, String content, Date datetime, int type, MainActivityEventType EventType) {
        super(mid, content, datetime, type);
        this.eventType = EventType;
    }

    public MainActivityEvent(Date datetime, int type, MainActivityEventType EventType, Object object) {
        super("","",datetime, type);
        this.eventType = EventType;
        this.object = object;
    }




}
