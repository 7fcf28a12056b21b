package com.dorravex.OAConnect.manager.json.server;

import com.dorravex.OAConnect.model.server.ZntServerListItem;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析服务列表（030006）：domains 中 "serverList" 的每一项为一个服务。
 */
public class ServerListManager {
    private static ServerListManager instance;

    public static ServerListManager getInstance() {
        if (instance == null) {
            instance = new ServerListManager();
        }
        return instance;
    }

    /**
     * Returns null when the reply has no domains, so the caller leaves its list as it is; an
     * empty list when the page holds no service. Keys: sid, headIcon, nickName, desc, area,
     * datetime, archiveId, score, distance; a missing key keeps the model's default.
     */
    public List<ZntServerListItem> parseServerList(JsonObject domains) {
        if (domains == null) {
            return null;
        }
        List<ZntServerListItem> list = new ArrayList<ZntServerListItem>();
        if (!domains.has("serverList") || !domains.get("serverList").isJsonArray()) {
            return list;
        }
        JsonArray array = domains.getAsJsonArray("serverList");
        for (int i = 0; i < array.size(); i++) {
            JsonObject obj = array.get(i).getAsJsonObject();
            ZntServerListItem item = new ZntServerListItem();
            item.sid = getString(obj, "sid", item.sid);
            item.headIcon = getString(obj, "headIcon", item.headIcon);
            item.nickName = getString(obj, "nickName", item.nickName);
            item.desc = getString(obj, "desc", item.desc);
            item.area = getString(obj, "area", item.area);
            item.datetime = getString(obj, "datetime", item.datetime);
            item.archiveId = getString(obj, "archiveId", item.archiveId);
            item.distance = getString(obj, "distance", item.distance);
            if (obj.has("score") && !obj.get("score").isJsonNull()) {
                item.score = obj.get("score").getAsFloat();
            }
            list.add(item);
        }
        return list;
    }

    private String getString(JsonObject obj, String key, String defValue) {
        JsonElement element = obj.get(key);
        return element == null || element.isJsonNull() ? defValue : element.getAsString();
    }
}
