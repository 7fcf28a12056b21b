/*
 * Parses the trade map's replies, with each public method handling one request code and reading
 * from attrs, domains or both. Every method builds its models field by field through getString,
 * which yields null for a missing key or a null object. Arrays are walked through getObjects,
 * which yields nothing for a null parent, a missing key or a non-array value. Farm info and marker
 * lists combine both halves of a reply: attrs supplies the farm details or a default zoom, and
 * domains supplies the list.
 */
package com.dorravex.OAConnect.manager.json.parser;

import com.dorravex.OAConnect.model.pig.PigFarmGoods;
import com.dorravex.OAConnect.model.pig.PigFarmInfo;
import com.dorravex.OAConnect.model.pig.PigMapJingJiaGoodsInfo;
import com.dorravex.OAConnect.model.pig.PigMapJingJiaSpinerInfo;
import com.dorravex.OAConnect.model.pig.PigMapMarkLocation;
import com.dorravex.OAConnect.model.pig.PigSearchModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the trade map's (ZJS) replies into models. Lists: markers under "markList", hints under
 * "hintList" (attrs), suggestions under "suggestList", auction goods and farm goods under
 * "goodsList", filter options under the key the caller names. A null object or a missing list
 * gives an empty list; a missing key leaves the field null.
 */
public class PigDataParser {
    /**
     * Lazily created by getInstance; it holds no parse state.
     */
    private static PigDataParser instance;

    public static PigDataParser getInstance() {
        if (instance == null) {
            instance = new PigDataParser();
        }
        return instance;
    }

    /**
     * ZJS001: area markers that carry no zoom of their own take attrs' "zoom".
     */
    public List<PigMapMarkLocation> parseMarkLocations(JsonObject attrs, JsonObject domains) {
        List<PigMapMarkLocation> list = parseMarkLocationList(domains);
        // attrs may be null; getString then gives null and no marker is changed.
        String zoom = getString(attrs, "zoom");
        if (zoom != null) {
            for (PigMapMarkLocation model : list) {
                // Only markers whose own zoom key was missing or null take the shared one; e.g.
                // attrs zoom "12" with markers carrying zoom "9" and none gives "9" and "12".
                if (model.zoom == null) {
                    model.zoom = zoom;
                }
            }
        }
        return list;
    }

    public List<PigMapMarkLocation> parseMarkLocationList(JsonObject domains) {
        List<PigMapMarkLocation> list = new ArrayList<PigMapMarkLocation>();
        // Marker fields stay strings as sent, including coordinates and count; no number parsing
        // happens here.
        for (JsonObject obj : getObjects(domains, "markList")) {
            PigMapMarkLocation model = new PigMapMarkLocation();
            model.addrLat = getString(obj, "addrLat");
            model.addrLon = getString(obj, "addrLon");
            model.manuId = getString(obj, "manuId");
            model.goodsId = getString(obj, "goodsId");
            model.areaId = getString(obj, "areaId");
            model.zoom = getString(obj, "zoom");
            model.title = getString(obj, "title");
            model.count = getString(obj, "count");
            list.add(model);
        }
        return list;
    }

    /**
     * ZJS003: the user's recent search words, from attrs.
     */
    public List<PigSearchModel> parseSearchHints(JsonObject attrs) {
        // Same {title, count} shape as the suggestions, but read from attrs rather than domains.
        return parseSearchModels(attrs, "hintList");
    }

    /**
     * ZJS005: suggestions for the typed keyword.
     */
    public List<PigSearchModel> parseKeywordSuggestions(JsonObject domains) {
        return parseSearchModels(domains, "suggestList");
    }

    /**
     * ZJS011: the farm from attrs, its goods from domains' "goodsList".
     */
    public PigFarmInfo parseFarmInfo(JsonObject attrs, JsonObject domains) {
        PigFarmInfo model = new PigFarmInfo();
        // A null attrs leaves every farm field null, while goods are still read from domains.
        model.manuId = getString(attrs, "manuId");
        model.shopId = getString(attrs, "shopId");
        model.shopName = getString(attrs, "shopName");
        model.manuName = getString(attrs, "manuName");
        String authSign = getString(attrs, "authSign");
        // Unlike the other fields, authSign is assigned only when present, so PigFarmInfo's own
        // initial value stays otherwise.
        if (authSign != null) {
            model.authSign = authSign;
        }
        model.goods_url = getString(attrs, "goods_url");
        // Each goods object is appended to the model's framGoodsList in reply order.
        for (JsonObject obj : getObjects(domains, "goodsList")) {
            PigFarmGoods goods = new PigFarmGoods();
            goods.goodsId = getString(obj, "goodsId");
            goods.goodsName = getString(obj, "goodsName");
            goods.goodsNum = getString(obj, "goodsNum");
            goods.weight = getString(obj, "weight");
            goods.price = getString(obj, "price");
            goods.sellDate = getString(obj, "sellDate");
            goods.source = getString(obj, "source");
            model.framGoodsList.add(goods);
        }
        return model;
    }

    /**
     * ZJS012: one filter's options ("areaList", "manuList"), each {text, value}.
     */
    public List<PigMapJingJiaSpinerInfo> parseSpinnerList(JsonObject domains, String key) {
        List<PigMapJingJiaSpinerInfo> list = new ArrayList<PigMapJingJiaSpinerInfo>();
        // key is chosen by the caller, so one method serves every filter; an unknown key gives an
        // empty list.
        for (JsonObject obj : getObjects(domains, key)) {
            PigMapJingJiaSpinerInfo info = new PigMapJingJiaSpinerInfo();
            info.text = getString(obj, "text");
            info.value = getString(obj, "value");
            list.add(info);
        }
        return list;
    }

    /**
     * ZJS013: one page of auction goods.
     */
    public List<PigMapJingJiaGoodsInfo> parseJingjiaGoods(JsonObject domains) {
        List<PigMapJingJiaGoodsInfo> list = new ArrayList<PigMapJingJiaGoodsInfo>();
        // Same goodsList key as the farm goods, but each entry also gets an image, manufacturer,
        // address and status.
        for (JsonObject obj : getObjects(domains, "goodsList")) {
            PigMapJingJiaGoodsInfo info = new PigMapJingJiaGoodsInfo();
            info.goodsId = getString(obj, "goodsId");
            info.goodsName = getString(obj, "goodsName");
            info.goodsImg = getString(obj, "goodsImg");
            info.manuName = getString(obj, "manuName");
            info.address = getString(obj, "address");
            info.goodsNum = getString(obj, "goodsNum");
            info.weight = getString(obj, "weight");
            info.price = getString(obj, "price");
            info.sellDate = getString(obj, "sellDate");
            info.status = getString(obj, "status");
            list.add(info);
        }
        return list;
    }

    private List<PigSearchModel> parseSearchModels(JsonObject parent, String key) {
        List<PigSearchModel> list = new ArrayList<PigSearchModel>();
        for (JsonObject obj : getObjects(parent, key)) {
            PigSearchModel model = new PigSearchModel();
            model.title = getString(obj, "title");
            model.count = getString(obj, "count");
            list.add(model);
        }
        return list;
    }

    /**
     * The objects of parent's array under key; entries that are not objects are skipped.
     */
    private List<JsonObject> getObjects(JsonObject parent, String key) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        // A null parent, an absent key or a value that is not an array all give an empty list, so
        // callers never check for null.
        if (parent != null && parent.has(key) && parent.get(key).isJsonArray()) {
            JsonArray array = parent.getAsJsonArray(key);
            for (int i = 0; i < array.size(); i++) {
                // Non-object entries, such as strings or nulls, are dropped instead of throwing.
                if (array.get(i).isJsonObject()) {
                    list.add(array.get(i).getAsJsonObject());
                }
            }
        }
        return list;
    }

    private String getString(JsonObject obj, String key) {
        if (obj == null) {
            return null;
        }
        JsonElement element = obj.get(key);
        // getAsString also converts numbers and booleans, so a numeric count such as 5 becomes
        // "5".
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
