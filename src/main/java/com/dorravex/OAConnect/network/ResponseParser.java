package com.dorravex.OAConnect.network;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Builds the requests of the backend (ApiConfig.servicesUrl, zntServices.action) and parses its
 * replies. The same format serves the ZJS host (ZJSXml) and the upload server's replies.
 *
 * Transport: HTTP POST, body = Base64 (UTF-8) of the request JSON text, no media type; header
 * User-Agent = app version; the session travels in cookies (stored after the login codes, see
 * ApiConfig.isReservedCode). The reply body is Base64 of the reply JSON text.
 *
 * Request JSON:
 * <pre>
 * {"r": "001002",                 request code (string, always present)
 *  "v": 3,                        version of that request (int)
 *  "d": {"attrs":   {...},        scalar parameters (left out when null)
 *        "domains": {...}}}       structured parameters: lists, objects (left out when null)
 * </pre>
 * Reply JSON:
 * <pre>
 * {"r": "0",                      result code, string or number: 0 success, 3 session expired,
 *                                 any other value a failure ("msg" says why)
 *  "m": "...",                    message shown to the user ("msg" is read when "m" is absent)
 *  "d": {"attrs":   {...},        scalar results -> ApiResponse.attrs (ids, token, flags...)
 *        "domains": {...}}}       structured results -> ApiResponse.domains (userInfo, lists...)
 * </pre>
 * A part that is absent stays null in ApiResponse.
 */
public class ResponseParser {

    public static JsonObject buildRequest(String code, int version, JsonObject attrs, JsonObject domains) {
        JsonObject request = new JsonObject();
        request.addProperty("r", code);
        request.addProperty("v", version);
        JsonObject d = new JsonObject();
        if (attrs != null) {
            d.add("attrs", attrs);
        }
        if (domains != null) {
            d.add("domains", domains);
        }
        request.add("d", d);
        return request;
    }

    /**
     * @param text the decoded reply JSON text
     * @throws RuntimeException when the text is not a JSON object
     */
    public static ApiResponse parseResponse(String text) {
        JsonObject reply = new JsonParser().parse(text).getAsJsonObject();
        ApiResponse response = new ApiResponse();
        JsonElement r = reply.get("r");
        if (r != null && !r.isJsonNull()) {
            response.code = r.getAsInt();
        }
        JsonElement m = reply.has("m") ? reply.get("m") : reply.get("msg");
        if (m != null && !m.isJsonNull()) {
            response.msg = m.getAsString();
        }
        JsonElement d = reply.get("d");
        if (d != null && d.isJsonObject()) {
            JsonObject data = d.getAsJsonObject();
            if (data.has("attrs") && data.get("attrs").isJsonObject()) {
                response.attrs = data.getAsJsonObject("attrs");
            }
            if (data.has("domains") && data.get("domains").isJsonObject()) {
                response.domains = data.getAsJsonObject("domains");
            }
        }
        return response;
    }
}
