/*
 * Builds the bottom panel of a selected map point from one JSON object. parse first creates the
 * panel model with empty lists and an empty third label. It then copies the scalar fields, the
 * label_first entries, the label_third object and the items, using getObjects to walk each array
 * and getString to turn missing values into "".
 */
package com.dorravex.OAConnect.manager.json.parser;

import com.dorravex.OAConnect.model.server.ZntServerMapBottom;
import com.dorravex.OAConnect.model.server.ZntServerMapBottomItem;
import com.dorravex.OAConnect.model.server.ZntServerMapBottomLabelListItem;
import com.dorravex.OAConnect.model.server.ZntServerMapBottomLabelThird;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the detail of a service map point (090002) into the bottom panel model. Keys: headImage,
 * title, summary, title_url, more_text, more_url, isSelf, label_first [{type, text, color}],
 * label_third {imgUrl, text, isNavigation}, items [{image, title, summary, price, url}].
 */
public class MapBottomRepository {
    /**
     * Lazily created on the first getInstance call; it keeps no state between parses.
     */
    private static MapBottomRepository instance;

    public static MapBottomRepository getInstance() {
        if (instance == null) {
            instance = new MapBottomRepository();
        }
        return instance;
    }

    /**
     * Never returns null. label_first and items are empty lists and label_third an empty label
     * when the reply has none, because the panel reads them without checks.
     */
    public ZntServerMapBottom parse(JsonObject domains) {
        ZntServerMapBottom bottom = new ZntServerMapBottom();
        List<ZntServerMapBottomLabelListItem> labels = new ArrayList<ZntServerMapBottomLabelListItem>();
        List<ZntServerMapBottomItem> items = new ArrayList<ZntServerMapBottomItem>();
        ZntServerMapBottomLabelThird third = new ZntServerMapBottomLabelThird();
        // Attached before the null check, so a null domains still returns a model carrying them.
        bottom.setLabel_first(labels);
        bottom.setItems(items);
        bottom.setLabel_third(third);
        if (domains == null) {
            return bottom;
        }
        bottom.setHeadImage(getString(domains, "headImage"));
        bottom.setTitle(getString(domains, "title"));
        bottom.setSummary(getString(domains, "summary"));
        bottom.setTitle_url(getString(domains, "title_url"));
        bottom.setMore_text(getString(domains, "more_text"));
        bottom.setMore_url(getString(domains, "more_url"));
        // Only read when present, so the model's default stands otherwise; a JSON null here makes
        // getAsBoolean throw.
        if (domains.has("isSelf")) {
            bottom.setSelf(domains.get("isSelf").getAsBoolean());
        }
        for (JsonObject obj : getObjects(domains, "label_first")) {
            ZntServerMapBottomLabelListItem label = new ZntServerMapBottomLabelListItem();
            label.setType(getString(obj, "type"));
            label.setText(getString(obj, "text"));
            label.setColor(getString(obj, "color"));
            labels.add(label);
        }
        // Taken only when it is an object; any other value leaves third empty.
        if (domains.has("label_third") && domains.get("label_third").isJsonObject()) {
            JsonObject obj = domains.getAsJsonObject("label_third");
            third.setImgUrl(getString(obj, "imgUrl"));
            third.setText(getString(obj, "text"));
            if (obj.has("isNavigation")) {
                third.setNavigation(obj.get("isNavigation").getAsBoolean());
            }
        }
        // Items, like label_first, keep the order of the reply.
        for (JsonObject obj : getObjects(domains, "items")) {
            ZntServerMapBottomItem item = new ZntServerMapBottomItem();
            item.setImage(getString(obj, "image"));
            item.setTitle(getString(obj, "title"));
            item.setSummary(getString(obj, "summary"));
            item.setPrice(getString(obj, "price"));
            item.setUrl(getString(obj, "url"));
            items.add(item);
        }
        return bottom;
    }

    /**
     * A missing key or a non-array value gives an empty list; an entry that is not an object makes
     * getAsJsonObject throw and fails the whole parse.
     */
    private List<JsonObject> getObjects(JsonObject parent, String key) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        if (parent.has(key) && parent.get(key).isJsonArray()) {
            JsonArray array = parent.getAsJsonArray(key);
            for (int i = 0; i < array.size(); i++) {
                list.add(array.get(i).getAsJsonObject());
            }
        }
        return list;
    }

    /**
     * Returns "" instead of null for a missing or JSON-null key, so every text field of the panel
     * is non-null.
     */
    private String getString(JsonObject obj, String key) {
        JsonElement element = obj.get(key);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }
}
