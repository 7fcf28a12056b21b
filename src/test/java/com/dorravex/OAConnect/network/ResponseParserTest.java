/*
 * Checks the backend's request and reply format and the Base64 body that carries it. buildRequest
 * puts the code under "r", the version under "v", and attrs and domains inside "d". parseResponse
 * turns a reply into an ApiResponse, and StringUtil encodes and decodes the JSON around it.
 */
package com.dorravex.OAConnect.network;

import com.dorravex.OAConnect.util.StringUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The request/reply format of the backend (see ResponseParser) and the Base64 body.
 */
@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {

    @Test
    public void buildRequestPutsCodeVersionAndParts() {
        JsonObject attrs = new JsonObject();
        attrs.addProperty("loginName", "u1");
        JsonObject domains = new JsonObject();
        domains.add("info", new JsonObject());

        JsonObject request = ResponseParser.buildRequest("001017", 3, attrs, domains);

        assertEquals("001017", request.get("r").getAsString());
        assertEquals(3, request.get("v").getAsInt());
        assertEquals("u1", request.getAsJsonObject("d").getAsJsonObject("attrs").get("loginName").getAsString());
        assertTrue(request.getAsJsonObject("d").getAsJsonObject("domains").has("info"));

        // With null attrs and domains, "d" is still there but holds neither key.
        JsonObject bare = ResponseParser.buildRequest("002009", 4, null, null);
        assertFalse(bare.getAsJsonObject("d").has("attrs"));
        assertFalse(bare.getAsJsonObject("d").has("domains"));
        // ZJSXml.buildRequest keeps the same rule: its "r" carries the code passed in.
        assertEquals("ZJS001", ZJSXml.buildRequest("ZJS001", 1, attrs, null).get("r").getAsString());
    }

    @Test
    public void parseResponseReadsCodeMessageAndParts() {
        // A string "r" of "0" is read as the int code 0, and canceled stays false for a parsed
        // reply.
        ApiResponse ok = ResponseParser.parseResponse(
                "{\"r\":\"0\",\"m\":\"成功\",\"d\":{\"attrs\":{\"token\":\"t\"},\"domains\":{\"userInfo\":{\"jid\":\"a@im\"}}}}");
        assertEquals(0, ok.code);
        assertEquals("成功", ok.msg);
        assertEquals("t", ok.attrs.get("token").getAsString());
        assertEquals("a@im", ok.domains.getAsJsonObject("userInfo").get("jid").getAsString());
        assertFalse(ok.canceled);

        // A numeric "r", a message under "msg" instead of "m", and no "d" still parse: the code is
        // 3, the text is kept, and attrs and domains are null.
        ApiResponse failed = ResponseParser.parseResponse("{\"r\":3,\"msg\":\"登录已过期\"}");
        assertEquals(3, failed.code);
        assertEquals("登录已过期", failed.msg);
        assertNull(failed.attrs);
        assertNull(failed.domains);
    }

    @Test
    public void bodyIsBase64OfTheJsonBothWays() {
        JsonObject attrs = new JsonObject();
        attrs.addProperty("nickname", "张三");
        String json = ResponseParser.buildRequest("002014", 1, attrs, null).toString();

        // The body must be one line of Base64 that decodes back to the exact JSON string, and so
        // to an equal parse tree.
        String body = StringUtil.EncodeBase64String(json);
        assertTrue(StringUtil.isBase64Data(body));
        assertFalse(body.contains("\n"));
        assertEquals(json, StringUtil.DeCodeBase64String(body));
        assertEquals(new JsonParser().parse(json), new JsonParser().parse(StringUtil.DeCodeBase64String(body)));

        // A reply travels the other way: decode first, then parse.
        String reply = StringUtil.EncodeBase64String("{\"r\":\"0\",\"m\":\"\",\"d\":{\"attrs\":{\"id\":\"9\"}}}");
        ApiResponse parsed = ResponseParser.parseResponse(StringUtil.DeCodeBase64String(reply));
        assertEquals(0, parsed.code);
        assertEquals("9", parsed.attrs.get("id").getAsString());
        // Plain JSON is not taken for Base64, since braces and quotes lie outside its alphabet.
        assertFalse(StringUtil.isBase64Data("{\"r\":\"0\"}"));
    }
}
