package com.dorravex.OAConnect.network;

/**
 * A reply handed to networkCallBack: the caller's request code and the parsed response.
 */
public class ResponseEnvelope {
    public int requestCode;
    public ApiResponse response;
}
