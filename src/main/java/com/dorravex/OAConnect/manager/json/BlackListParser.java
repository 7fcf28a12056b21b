package com.dorravex.OAConnect.manager.json;

import com.dorravex.OAConnect.model.BlackListModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析黑名单增减列表
 */
public class BlackListParser {
    private static BlackListParser instance = null;

    public static BlackListParser getInstance() {
        if (instance == null) {
            instance = new BlackListParser();
        }
        return instance;
    }

    /**
     * An entry is either an object with archiveId, jid, headIcon, nickName and fullSpell, or, in a
     * removal list, just the archiveId as a string. Missing keys keep the model's "" defaults, which
     * the blacklist table needs. A null array gives an empty list.
     */
    public List<BlackListModel> parse(JsonArray jsonArray) {
        List<BlackListModel> list = new ArrayList<BlackListModel>();
        if (jsonArray == null) {
            return list;
        }
        for (int i = 0; i < jsonArray.size(); i++) {
            JsonElement element = jsonArray.get(i);
            BlackListModel model = new BlackListModel();
            if (element.isJsonPrimitive()) {
                model.Blacklist_archiveId = element.getAsString();
            } else {
                JsonObject obj = element.getAsJsonObject();
                model.Blacklist_archiveId = getString(obj, "archiveId", model.Blacklist_archiveId);
                model.Blacklist_jid = getString(obj, "jid", model.Blacklist_jid);
                model.Blacklist_headico = getString(obj, "headIcon", model.Blacklist_headico);
                model.Blacklist_nickName = getString(obj, "nickName", model.Blacklist_nickName);
                model.Blacklist_Pinying = getString(obj, "fullSpell", model.Blacklist_Pinying);
            }
            list.add(model);
        }
        return list;
    }

    private String getString(JsonObject obj, String key, String defValue) {
        JsonElement element = obj.get(key);
        return element == null || element.isJsonNull() ? defValue : element.getAsString();
    }
}
