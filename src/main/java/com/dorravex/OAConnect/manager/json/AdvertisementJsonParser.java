package com.dorravex.OAConnect.manager.json;

import com.dorravex.OAConnect.model.AdvertisementModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析启动页广告（010002 的 domains）："adList" 的每一项为一条广告。
 */
public class AdvertisementJsonParser {
    private static AdvertisementJsonParser instance = null;

    public static AdvertisementJsonParser getInstance() {
        if (instance == null) {
            instance = new AdvertisementJsonParser();
        }
        return instance;
    }

    /**
     * Keys of an ad: id (the server's, stored as dataid), startTime and endTime (epoch
     * milliseconds), showTime (seconds), imagePath, linkUrl, type, isEnable ("1" in use), level1
     * and level2. An ad without id is skipped, since rows are replaced by it. A null domains or a
     * missing list gives an empty list.
     */
    public List<AdvertisementModel> parseList(JsonObject domainsJson) {
        List<AdvertisementModel> list = new ArrayList<AdvertisementModel>();
        if (domainsJson == null || !domainsJson.has("adList") || !domainsJson.get("adList").isJsonArray()) {
            return list;
        }
        JsonArray array = domainsJson.getAsJsonArray("adList");
        for (int i = 0; i < array.size(); i++) {
            JsonObject obj = array.get(i).getAsJsonObject();
            if (!hasValue(obj, "id")) {
                continue;
            }
            AdvertisementModel model = new AdvertisementModel();
            model.dataid = obj.get("id").getAsInt();
            if (hasValue(obj, "startTime"))
                model.adStartTime = obj.get("startTime").getAsLong();
            if (hasValue(obj, "endTime"))
                model.adEndTime = obj.get("endTime").getAsLong();
            if (hasValue(obj, "showTime"))
                model.adShowTime = obj.get("showTime").getAsInt();
            model.adImagePath = getString(obj, "imagePath", model.adImagePath);
            model.adLinkUrl = getString(obj, "linkUrl", model.adLinkUrl);
            model.adType = getString(obj, "type", model.adType);
            model.isEnable = getString(obj, "isEnable", model.isEnable);
            if (hasValue(obj, "level1"))
                model.level1 = obj.get("level1").getAsInt();
            if (hasValue(obj, "level2"))
                model.level2 = obj.get("level2").getAsInt();
            list.add(model);
        }
        return list;
    }

    private String getString(JsonObject obj, String key, String defValue) {
        JsonElement element = obj.get(key);
        return element == null || element.isJsonNull() ? defValue : element.getAsString();
    }

    private boolean hasValue(JsonObject obj, String key) {
        JsonElement element = obj.get(key);
        return element != null && !element.isJsonNull();
    }
}
