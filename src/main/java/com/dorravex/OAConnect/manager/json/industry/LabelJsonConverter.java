package com.dorravex.OAConnect.manager.json.industry;

import com.dorravex.OAConnect.model.industry.LabelModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts a label node and its whole subtree between LabelModel and the JSON of the label list
 * ("infos" of the navigation reply) and of the stored user label. Keys: id, label, product, site,
 * desktopUrl, iconSelect, iconUnselect, isLogin, children.
 */
public class LabelJsonConverter {

    /**
     * A missing or null key keeps the model's default (""), so a node without "children" is a leaf.
     */
    public static LabelModel fromJson(JsonObject jsonObject) {
        LabelModel model = new LabelModel();
        model.setId(getString(jsonObject, "id"));
        model.setLabel(getString(jsonObject, "label"));
        model.setProduct(getString(jsonObject, "product"));
        model.setSite(getString(jsonObject, "site"));
        model.setDesktopUrl(getString(jsonObject, "desktopUrl"));
        model.setIconSelect(getString(jsonObject, "iconSelect"));
        model.setIconUnselect(getString(jsonObject, "iconUnselect"));
        JsonElement login = jsonObject.get("isLogin");
        model.setLogin(login != null && !login.isJsonNull() && login.getAsBoolean());
        List<LabelModel> children = new ArrayList<LabelModel>();
        if (jsonObject.has("children") && jsonObject.get("children").isJsonArray()) {
            JsonArray array = jsonObject.getAsJsonArray("children");
            for (int i = 0; i < array.size(); i++) {
                children.add(fromJson(array.get(i).getAsJsonObject()));
            }
        }
        model.setChildren(children);
        return model;
    }

    /**
     * The inverse of fromJson; children is always written, empty for a leaf.
     */
    public static JsonObject toJson(LabelModel model) {
        JsonObject obj = new JsonObject();
        obj.addProperty("id", model.getId());
        obj.addProperty("label", model.getLabel());
        obj.addProperty("product", model.getProduct());
        obj.addProperty("site", model.getSite());
        obj.addProperty("desktopUrl", model.getDesktopUrl());
        obj.addProperty("iconSelect", model.getIconSelect());
        obj.addProperty("iconUnselect", model.getIconUnselect());
        obj.addProperty("isLogin", model.isLogin());
        JsonArray array = new JsonArray();
        if (model.getChildren() != null) {
            for (LabelModel child : model.getChildren()) {
                array.add(toJson(child));
            }
        }
        obj.add("children", array);
        return obj;
    }

    private static String getString(JsonObject jsonObject, String key) {
        JsonElement element = jsonObject.get(key);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }
}
