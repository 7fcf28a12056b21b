package com.dorravex.OAConnect.model.eventbus.domain;

/**
 * 企联网事件。jsonStr stays null when the sender passes only the type.
 */
public class QLWEvent extends BaseEvent {
    public String jsonStr;

    public QLWEvent(int type) {
        super(type);
    }

    public QLWEvent(int type, String jsonStr) {
        super(type);
        this.jsonStr = jsonStr;
    }
}
