/*
 * An event that carries only a type code; it adds no fields to BaseEvent.
 */
package com.dorravex.OAConnect.model.eventbus.domain;

public class IndustryEvent extends BaseEvent {
    public IndustryEvent(int type) {
        super(type);
    }
}
