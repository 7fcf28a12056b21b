package com.dorravex.System.sms.smsradar;

/**
 * 一条短信: sender/receiver, text, time (ms) and whether it was received or sent.
 */
public class Sms {

    private final String address;
    private final String msg;
    private final long date;
    private final boolean received;

    public Sms(String address, String msg, long date, boolean received) {
        this.address = address;
        this.msg = msg;
        this.date = date;
        this.received = received;
    }

    public String getMsg() {
        return msg;
    }
}
