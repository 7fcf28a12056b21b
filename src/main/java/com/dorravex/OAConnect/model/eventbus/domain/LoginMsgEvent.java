/*
 * Login state event using its own codes 997 to 1000. The constructor supplies an empty mid and
 * content, and the current time.
 */
package com.dorravex.OAConnect.model.eventbus.domain;

import java.util.Date;

public class LoginMsgEvent extends MsgEvent {
    public LoginMsgEvent(int type){
        super("","",new Date(),type);
    }
    public static final int TYPE_FINISH = 997;
    public static final int webLoginState = 998;
    public static final int TYPE_LOGIN = 999;
    public static final int TYPE_LOGOUT = 1000;
}
