package com.dorravex.OAConnect.model.eventbus.domain;

/**
 * Base of the events that carry only a type code (plus whatever their subclass adds). The
 * no-argument constructor leaves type at 0.
 */
public class BaseEvent {
    public int type;

    public BaseEvent() {
    }

    public BaseEvent(int type) {
        this.type = type;
    }
}
