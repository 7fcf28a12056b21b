/*
 * Turns a friend-verification JSON array into models: parseList builds one model per entry in
 * array order and fills each field through getString, which falls back to the value the fresh
 * model already holds. The parser keeps no state besides its lazily made single instance.
 */
package com.dorravex.OAConnect.manager.json;

import com.dorravex.OAConnect.model.dbn_AddFriends_Model;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析好友验证列表（"verifyList"）
 */
public class AddFriendsJsonParser {
    private static AddFriendsJsonParser instance = null;

    public static AddFriendsJsonParser getInstance() {
        if (instance == null) {
            instance = new AddFriendsJsonParser();
        }
        return instance;
    }

    /**
     * Keys of an entry: verifyId, archiveId, jid, nickName, headIcon, mainUrl, verifyMessage,
     * state ("1" friends, "0" asked, "-1" refused), datetime, fromArchiveId. A missing key keeps
     * the model's default. A null array gives an empty list.
     */
    public List<dbn_AddFriends_Model> parseList(JsonArray jsonArray) {
        List<dbn_AddFriends_Model> list = new ArrayList<dbn_AddFriends_Model>();
        if (jsonArray == null) {
            return list;
        }
        for (int i = 0; i < jsonArray.size(); i++) {
            // Each entry must be a JSON object; getAsJsonObject throws for any other element,
            // which aborts the whole list.
            JsonObject obj = jsonArray.get(i).getAsJsonObject();
            dbn_AddFriends_Model model = new dbn_AddFriends_Model();
            model.addfriends_verifyId = getString(obj, "verifyId", model.addfriends_verifyId);
            model.addfriends_archiveId = getString(obj, "archiveId", model.addfriends_archiveId);
            model.addfriends_jid = getString(obj, "jid", model.addfriends_jid);
            model.addfriends_nickname = getString(obj, "nickName", model.addfriends_nickname);
            model.addfriends_heard_icon = getString(obj, "headIcon", model.addfriends_heard_icon);
            model.addfriends_main_url = getString(obj, "mainUrl", model.addfriends_main_url);
            model.addfriends_verifymessage = getString(obj, "verifyMessage", model.addfriends_verifymessage);
            model.addfriends_state = getString(obj, "state", model.addfriends_state);
            // The reply's datetime key goes into the model's datetimer field.
            model.datetimer = getString(obj, "datetime", model.datetimer);
            model.addfriends_fromArchiveId = getString(obj, "fromArchiveId", model.addfriends_fromArchiveId);
            list.add(model);
        }
        return list;
    }

    /**
     * A missing key or a JSON null yields defValue; any primitive is read as text, so a numeric
     * state of -1 becomes "-1", while an array or object value makes getAsString throw.
     */
    private String getString(JsonObject obj, String key, String defValue) {
        JsonElement element = obj.get(key);
        return element == null || element.isJsonNull() ? defValue : element.getAsString();
    }
}
