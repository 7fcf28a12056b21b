package com.dorravex.OAConnect.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson helpers: objects to JSON text and back.
 */
public class JsonUtils {

    private static final Gson gson = new Gson();

    public static String object2Json(Object object) {
        return gson.toJson(object);
    }

    /**
     * The object of type clazz that the JSON text describes (fields by name).
     */
    public static <T> T parserJSONObject(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    /**
     * A JSON array text as a list of clazz objects; "" or null gives an empty list.
     */
    public static <T> List<T> jsonToList(String json, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        if (json == null || json.trim().length() == 0) {
            return list;
        }
        JsonArray array = new JsonParser().parse(json).getAsJsonArray();
        for (JsonElement element : array) {
            list.add(gson.fromJson(element, clazz));
        }
        return list;
    }
}
