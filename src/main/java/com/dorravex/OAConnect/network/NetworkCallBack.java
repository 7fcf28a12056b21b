package com.dorravex.OAConnect.network;

/**
 * Receives the replies of a RequestHelper on the UI thread.
 */
public interface NetworkCallBack {
    void networkCallBack(ResponseEnvelope message);
}
