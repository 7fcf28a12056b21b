/*
 * Builds the message-list activity ads from one reply: parse walks the activity array in order and
 * copies each present field into a model through its setters. getString tells a missing or null
 * value apart from a real one. The reply's attrs only supply a fallback state.
 */
package com.dorravex.OAConnect.manager.json;

import com.dorravex.OAConnect.model.chat.ChatMessageListAdvertisementModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析消息列表顶部的活动广告（004001）：domains 的 "activityList"。
 */
public class AdvertisementParser {
    private static AdvertisementParser instance = null;

    public static AdvertisementParser getInstance() {
        if (instance == null) {
            instance = new AdvertisementParser();
        }
        return instance;
    }

    /**
     * Each activity gives imageUrl, url and state ("0" hides the ad). An activity without state
     * takes the reply's attrs "state" when there is one, else keeps the model's "0".
     */
    public List<ChatMessageListAdvertisementModel> parse(JsonObject attrs, JsonArray array) {
        List<ChatMessageListAdvertisementModel> list = new ArrayList<ChatMessageListAdvertisementModel>();
        if (array == null) {
            return list;
        }
        // Read once before the loop; getString returns null when attrs itself is null, so attrs
        // may be absent. Example: attrs state "1" and an activity without state give the model
        // "1", while an activity with "0" keeps "0".
        String defaultState = getString(attrs, "state");
        for (int i = 0; i < array.size(); i++) {
            JsonObject obj = array.get(i).getAsJsonObject();
            ChatMessageListAdvertisementModel model = new ChatMessageListAdvertisementModel();
            String image = getString(obj, "imageUrl");
            if (image != null)
                model.setImageURL(image);
            String url = getString(obj, "url");
            if (url != null)
                model.setURL(url);
            String state = getString(obj, "state");
            if (state == null)
                state = defaultState;
            if (state != null)
                model.setState(state);
            list.add(model);
        }
        return list;
    }

    /**
     * A null object, a missing key and a JSON null all give null, which the caller treats as no
     * value to set.
     */
    private String getString(JsonObject obj, String key) {
        if (obj == null) {
            return null;
        }
        JsonElement element = obj.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
