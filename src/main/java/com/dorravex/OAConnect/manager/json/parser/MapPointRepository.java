package com.dorravex.OAConnect.manager.json.parser;

import com.dorravex.OAConnect.model.server.function.ZntServerFunctionMapPoint;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the points of the service map (090001) from the reply's "pointList". Keys: id, sid,
 * origin, lat, lng, tips, icon, head, url, clickType.
 */
public class MapPointRepository {
    private static MapPointRepository instance;

    public static MapPointRepository getInstance() {
        if (instance == null) {
            instance = new MapPointRepository();
        }
        return instance;
    }

    /**
     * Never returns null. Points without lat or lng cannot be drawn and are left out; a point
     * without origin takes the category it was requested for, and one without clickType loads
     * its detail (1).
     */
    public List<ZntServerFunctionMapPoint> parse(JsonObject domains, String categoryType) {
        List<ZntServerFunctionMapPoint> points = new ArrayList<ZntServerFunctionMapPoint>();
        if (domains == null || !domains.has("pointList") || !domains.get("pointList").isJsonArray()) {
            return points;
        }
        JsonArray array = domains.getAsJsonArray("pointList");
        for (int i = 0; i < array.size(); i++) {
            JsonObject obj = array.get(i).getAsJsonObject();
            String lat = getString(obj, "lat", "");
            String lng = getString(obj, "lng", "");
            if (lat.length() == 0 || lng.length() == 0) {
                continue;
            }
            ZntServerFunctionMapPoint point = new ZntServerFunctionMapPoint();
            point.setLat(lat);
            point.setLng(lng);
            point.setId(getString(obj, "id", ""));
            point.setSid(getString(obj, "sid", ""));
            point.setOrigin(getString(obj, "origin", categoryType));
            point.setTips(getString(obj, "tips", ""));
            point.setIcon(getString(obj, "icon", ""));
            point.setHead(getString(obj, "head", ""));
            point.setUrl(getString(obj, "url", ""));
            if (obj.has("clickType")) {
                point.setClickType(obj.get("clickType").getAsInt());
            }
            points.add(point);
        }
        return points;
    }

    private String getString(JsonObject obj, String key, String defValue) {
        JsonElement element = obj.get(key);
        return element == null || element.isJsonNull() ? defValue : element.getAsString();
    }
}
