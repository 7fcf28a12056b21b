/*
 * Builds circle_posttype models from the Gson "postTypeList" array; parsePostTypeList walks the
 * array and maps each object through parsePostType.
 */
package com.dorravex.OAConnect.manager.circle.parser;

import com.dorravex.OAConnect.model.circle.circle_posttype;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CirclePostTypeParser {

    static CirclePostTypeParser instance;

    public static CirclePostTypeParser getInstance() {
        if (instance == null) {
            instance = new CirclePostTypeParser();
        }
        return instance;
    }

    /**
     * 解析json集合数据
     *
     * @param jsonObj
     * @return
     * @throws Exception
     */
    public <T> List<T> parsePostTypeList(JsonObject jsonObj) throws Exception {
        List<T> models = new ArrayList<T>();
        JsonObject jsonObjPostType;
        JsonArray jsonPostTypeList;
        T t = null;
        try {
            // A null object gives an empty list. A missing "postTypeList" leaves the array null,
            // and the NullPointerException from size() is not a JSONException, so it reaches the
            // caller.
            if (jsonObj == null) {
                return models;
            }
            jsonPostTypeList =  jsonObj.getAsJsonArray("postTypeList");
            for (int ii = 0; ii < jsonPostTypeList.size(); ii++) {
                circle_posttype model = new circle_posttype();
                jsonObjPostType = jsonPostTypeList.get(ii).getAsJsonObject();
                model= parsePostType(jsonObjPostType);
                // The cast is unchecked: elements are always circle_posttype, so T must be bound
                // to that type or a supertype, or the mismatch surfaces only when elements are
                // read.
                t = (T) model;
                models.add(t);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return models;
    }

    /**
     * 生成 实体结构
     *
     * @param jsonObject
     * @return
     * @throws JSONException
     */
    public circle_posttype parsePostType(JsonElement jsonObject) throws JSONException {
        circle_posttype model = new circle_posttype();
        // A non-object element throws an unchecked exception here, which parsePostTypeList does
        // not catch. Each key below is optional and, when missing, leaves the model's default
        // value.
        JsonObject jsonObj=jsonObject.getAsJsonObject();
        if (jsonObj.has("id"))
            model.setPosttypeid( jsonObj.get("id").getAsString());
        if (jsonObj.has("name"))
            model.setPosttypename( jsonObj.get("name").getAsString());
        if (jsonObj.has("isNative"))
            model.setNative( jsonObj.get("isNative").getAsBoolean());
        if (jsonObj.has("url"))
            model.setUrl( jsonObj.get("url").getAsString());
        return model;

    }
}
