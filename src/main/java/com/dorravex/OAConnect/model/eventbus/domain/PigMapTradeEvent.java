/*
 * An event that carries only a type code, given at construction; it adds no fields to BaseEvent.
 */
package com.dorravex.OAConnect.model.eventbus.domain;

public class PigMapTradeEvent extends BaseEvent {
    public PigMapTradeEvent(int type) {
        super(type);
    }
}
