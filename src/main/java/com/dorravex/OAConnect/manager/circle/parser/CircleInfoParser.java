/*
 * Turns Gson JSON into circle_info models for circle lists and single circles. parseCircleList
 * pulls the "circleList" array and hands it to parseCircleInfos, which maps each element through
 * parseCircleInfo; parseCircle maps one object directly. Both public wrappers print any exception
 * and return null instead of throwing. One shared instance is created on the first getInstance
 * call and reused after that.
 */
package com.dorravex.OAConnect.manager.circle.parser;

import com.dorravex.OAConnect.model.circle.circle_info;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 圈子 部分 解析类
 */

public class CircleInfoParser {

    static CircleInfoParser instance;

    public static CircleInfoParser getInstance() {
        if (instance == null) {
            instance = new CircleInfoParser();
        }
        return instance;
    }

    /**
     * 解析出圈子列表
     *
     * @param domainsJson
     */
    public List<circle_info> parseCircleList(JsonObject domainsJson) {
        JsonArray paramentPostJsonList;
        List<circle_info> circleListModel = null;
        try {
            // Gson gives null when "circleList" is absent, and parseCircleInfos turns null into an
            // empty list; a value that is not an array throws here instead, and the method returns
            // null.
            paramentPostJsonList = domainsJson.getAsJsonArray("circleList");
            circleListModel = parseCircleInfos(paramentPostJsonList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return circleListModel;
    }

    public circle_info parseCircle(JsonObject domainsJson) {
        circle_info circleListModel = null;
        try {
            circleListModel = parseCircleInfo(domainsJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return circleListModel;

    }

    /**
     * 解析数据成circle_info
     *
     * @param jsonArrayAddUserList 对应json的报文格式
     */
    public <T> List<T> parseCircleInfos(JsonArray jsonArrayAddUserList) throws Exception {
        List<T> models = new ArrayList<T>();
        T t = null;
        try {
            // A null array yields an empty list, not null, so callers can iterate the result
            // directly.
            if (jsonArrayAddUserList == null) {
                return models;
            }
            JsonElement jsonElement;
            for (int i = 0; i < jsonArrayAddUserList.size(); i++) {
                jsonElement= jsonArrayAddUserList.get(i);
                circle_info model = new circle_info();
                // A non-object element makes parseCircleInfo throw an unchecked exception that
                // this JSONException catch does not handle, so it leaves the method and the
                // elements parsed so far are lost.
                model=parseCircleInfo(jsonElement);
                t = (T) model;
                models.add(t);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return models;
    }

    /**
     * 生成 circle_info 类的实体结构
     *
     * @param jsonObject
     * @return
     * @throws JSONException
     */
    public circle_info parseCircleInfo(JsonElement jsonObject) throws JSONException {
        circle_info model = new circle_info();
        JsonObject jsonObj =jsonObject.getAsJsonObject();
        // When both keys of a pair are present the later one wins: {"id":"5","circleId":"7"} gives
        // circleid "7", and name/circleName and subTitle/subtitle follow the same order.
        if (jsonObj.has("id"))
            model.setCircleid(jsonObj.get("id").getAsString());
        if (jsonObj.has("circleId"))
            model.setCircleid(jsonObj.get("circleId").getAsString());
        if (jsonObj.has("name"))
            model.setCirclename(jsonObj.get("name").getAsString());
        if (jsonObj.has("circleName"))
            model.setCirclename(jsonObj.get("circleName").getAsString());
        if (jsonObj.has("subTitle"))
            model.setSubtitle(jsonObj.get("subTitle").getAsString());
        if (jsonObj.has("subtitle"))
            model.setSubtitle(jsonObj.get("subtitle").getAsString());
        if (jsonObj.has("imgUrl"))
            model.setImgUrl(jsonObj.get("imgUrl").getAsString());
        if (jsonObj.has("isJoin"))
            model.setIsadd(jsonObj.get("isJoin").getAsString());
        return model;

    }
}
