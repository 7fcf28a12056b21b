/*
 * Carries a single flag to event subscribers; no type code is passed to BaseEvent.
 */
package com.dorravex.OAConnect.model.eventbus.domain.im;

import com.dorravex.OAConnect.model.eventbus.domain.BaseEvent;

/**
 * 群认证申请已提交
 */
public class GroupAuthEvent extends BaseEvent {
    public boolean updateAuth;

    public GroupAuthEvent(boolean updateAuth) {
        this.updateAuth = updateAuth;
    }
}
