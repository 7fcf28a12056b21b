package com.dorravex.OAConnect.model.eventbus.domain;

/**
 * 网页事件。type 0 carries a WeChat payment result: result is the payment code (0 success,
 * -2 user cancel, other an error) and errStr the message that came with it.
 */
public class WebviewEvent extends BaseEvent {
    public int result;
    public String errStr;

    public WebviewEvent(int type) {
        super(type);
    }

    public WebviewEvent(int type, int result, String errStr) {
        super(type);
        this.result = result;
        this.errStr = errStr;
    }
}
