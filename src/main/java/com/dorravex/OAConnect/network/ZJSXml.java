package com.dorravex.OAConnect.network;

import com.google.gson.JsonObject;

/**
 * Requests of the trade map's ZJS host (ApiConfig.znPathUrl, codes ZJS001...). They travel in the
 * same envelope as the backend's (see ResponseParser): {"r": "ZJS001", "v": 1, "d": {"attrs":
 * ..., "domains": ...}}, and their replies are read by ResponseParser.parseResponse.
 */
public class ZJSXml {

    public static JsonObject buildRequest(String code, int version, JsonObject attrs, JsonObject domains) {
        return ResponseParser.buildRequest(code, version, attrs, domains);
    }
}
