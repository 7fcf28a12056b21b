/*
 * Type-only event built on BaseEvent; its one declared code is TYPE_UPDATE_USER_INFO.
 */
package com.dorravex.OAConnect.model.eventbus.domain;

public class UserPerfectInfoMsgEvent extends BaseEvent {
    public static final int TYPE_UPDATE_USER_INFO = 10;
    public UserPerfectInfoMsgEvent(int type){
        super(type);
    }
}
