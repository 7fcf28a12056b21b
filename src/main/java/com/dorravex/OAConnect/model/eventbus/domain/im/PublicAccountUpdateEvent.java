package com.dorravex.OAConnect.model.eventbus.domain.im;

import com.dorravex.OAConnect.model.eventbus.domain.BaseEvent;

/**
 * 公共号更新。isUpdateAll asks for the whole conversation list to be reloaded; type (10 clear
 * the messages, 12 close) is used when constructed with a code.
 */
public class PublicAccountUpdateEvent extends BaseEvent {
    public boolean isUpdateAll;

    public PublicAccountUpdateEvent(boolean isUpdateAll) {
        this.isUpdateAll = isUpdateAll;
    }

    public PublicAccountUpdateEvent(int type) {
        super(type);
    }
}
