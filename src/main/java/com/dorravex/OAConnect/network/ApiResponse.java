package com.dorravex.OAConnect.network;

import com.google.gson.JsonObject;

/**
 * One parsed reply of the backend (see ResponseParser for the wire format). A new instance, as
 * built after a network or parse failure, has code -1 and no attrs/domains.
 */
public class ApiResponse {
    /**
     * 结果码: 0 success, 3 session expired (the base classes log out), others are failures.
     */
    public int code = -1;
    /**
     * 提示信息 of the reply, shown to the user on failure.
     */
    public String msg = "";
    /**
     * Scalar results of the reply (ids, tokens, flags, version stamps...).
     */
    public JsonObject attrs;
    /**
     * Structured results of the reply (userInfo, lists, details...).
     */
    public JsonObject domains;
    /**
     * Set when the call was cancelled through clearTask; the reply is then not delivered.
     */
    public boolean canceled = false;
}
