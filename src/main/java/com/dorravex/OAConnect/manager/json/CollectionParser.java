/*
 * Converts server JSON into CollectionModel objects and turns one model back into a forwarding
 * JSON string. parseCollectionList reads a Gson array of collection records, marks each one as
 * synced and keeps its raw "data" object as JSON text. parseCollection later expands that text
 * into model fields, reading chat-message fields when type is 4 and flat link-style fields
 * otherwise. buildForwardJson reads content1, content2, imgUrl and siteUrl, which are the fields
 * the non-4 branch fills, and parseCollectionIds wraps bare ID strings in models. Callers share
 * one instance through getInstance.
 */
package com.dorravex.OAConnect.manager.json;

import android.content.Context;
import android.text.TextUtils;

import com.dorravex.OAConnect.model.collection.CollectionModel;
import com.dorravex.OAConnect.ui.GlobalApplication;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.StringUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CollectionParser {
    /**
     * Stays null until the first getInstance call creates it.
     */
    private static CollectionParser instance = null;
    Context context = GlobalApplication.globalContext;

    /**
     * 单例操作
     */
    public static CollectionParser getInstance() {
        // The first call creates the instance and every later call returns that same object.
        if (instance == null) {
            instance = new CollectionParser();
        }
        return instance;
    }

    /**
     * Builds one CollectionModel per array element and casts each to T. The cast is unchecked, so
     * a mismatched T only fails where the caller reads an element. Any exception ends the loop and
     * the models built so far are returned. For example, if element 2 is not an object,
     * getAsJsonObject throws, the catch runs, and the list holds elements 0 and 1.
     */
    public <T> List<T> parseCollectionList(JsonArray jsonArrayRoomList) {
        List<T> objs = null;
        try {
            objs = new ArrayList<T>();
            // A null array gives an empty list, never null.
            if (jsonArrayRoomList == null) {
                return objs;
            }
            for (int i = 0; i < jsonArrayRoomList.size(); i++) {
                JsonObject jsonObj = jsonArrayRoomList.get(i).getAsJsonObject();
                CollectionModel model = new CollectionModel();
                // Every key in this loop is optional, and a missing key leaves that field at the
                // model's default.
                if (jsonObj.has("collectID"))
                    model.collectID = jsonObj.get("collectID").getAsString();
                if (jsonObj.has("collectType"))
                    model.collectType = (jsonObj.get("collectType").getAsInt());
                if (jsonObj.has("datetime"))
                    model.datetime = jsonObj.get("datetime").getAsString();
                if (jsonObj.has("originId"))
                    model.originId = jsonObj.get("originId").getAsString();
                if (jsonObj.has("originImg"))
                    model.originImg = jsonObj.get("originImg").getAsString();
                if (jsonObj.has("originName"))
                    model.originName = jsonObj.get("originName").getAsString();
                // Stores the nested object as serialized JSON text for parseCollection to expand
                // later. A "data" value that is not an object throws here and stops the loop.
                if (jsonObj.has("data"))
                    model.data = (jsonObj.get("data").getAsJsonObject().toString());
                // Every record read from the server list is flagged with isSync 1.
                model.isSync = 1;
                objs.add((T) model);
            }
        } catch (Exception e) {
            // After logging, execution falls through so the partly filled list is still returned.
            e.printStackTrace();
        }
        return objs;
    }

    /**
     * Expands a stored data string into a new model. A null or empty string returns a blank model.
     * There is no catch here: malformed JSON, or a required key missing under type 4, throws to
     * the caller.
     */
    public CollectionModel parseCollection(int type, String dataJson) {
        CollectionModel model = new CollectionModel();
        MyLogUtil.i("dataJson--------------" + dataJson);
        if (!TextUtils.isEmpty(dataJson)) {
            JsonParser jsonParser = new JsonParser();
            JsonElement element = jsonParser.parse(dataJson);
            JsonObject data = element.getAsJsonObject();
            // For type 4 the payload sits under "data", and msgType selects which of its keys are
            // read.
            if (type == 4) {
                int msgType = data.get("msgType").getAsInt();
                JsonObject msgData = data.get("data").getAsJsonObject();
                model.msgType = msgType;
                // Cases 1 to 4 read their keys without checking them, so a missing key makes
                // Gson's get return null and the getAsString call throw. Case 5 checks every key
                // with has first. An unknown msgType leaves only msgType set.
                switch (msgType) {
                    case 1://文本
                        model.text = (msgData.get("text").getAsString());
                        break;
                    case 2://语音
                        model.url = (msgData.get("url").getAsString());
                        model.time = (msgData.get("time").getAsString());
                        break;
                    case 3://图片
                        model.url = (msgData.get("url").getAsString());
                        break;
                    case 4://位置
                        model.lat = (msgData.get("lat").getAsString());
                        model.lng = (msgData.get("lng").getAsString());
                        model.address = (msgData.get("address").getAsString());
                        break;
                    case 5://文件
                        if (msgData.has("property"))
                            model.time = (msgData.get("property").getAsString());
                        if (msgData.has("url"))
                            model.url = (msgData.get("url").getAsString());
                        if (msgData.has("preImg")) {
                            model.preImg = (msgData.get("preImg").getAsString());
                        }
                        if (msgData.has("size"))
                            model.size = (msgData.get("size").getAsString());
                        if (msgData.has("ratio")) {
                            model.ratio = (msgData.get("ratio").getAsString());
                        }
                        if (msgData.has("path")) {
                            model.path = (msgData.get("path").getAsString());
                        }
                        break;
                    default:
                        break;
                }
            } else {
                if (data.has("content1")) model.content1 = (data.get("content1").getAsString());
                if (data.has("content2")) model.content2 = (data.get("content2").getAsString());
                if (data.has("imgUrl")) model.imgUrl = (data.get("imgUrl").getAsString());
                // resourceId is set only when "id" exists and passes StringUtil.notEmpty both as a
                // JSON element and as a string.
                if (data.has("id") &&
                        StringUtil.notEmpty(data.get("id")) &&
                        StringUtil.notEmpty(data.get("id").getAsString())) {
                    model.resourceId = data.get("id").getAsString();
                }
                if (data.has("siteUrl")) model.siteUrl = (data.get("siteUrl").getAsString());
            }
        }
        return model;
    }

    /**
     * Each element must be a JSON primitive. getAsString on an object or array throws, which ends
     * the loop, and the IDs read so far are returned.
     */
    public List<CollectionModel> parseCollectionIds(JsonArray jsonArrayRoomList) {
        List<CollectionModel> objs = null;
        try {
            objs = new ArrayList<CollectionModel>();
            if (jsonArrayRoomList == null) {
                return objs;
            }
            for (int i = 0; i < jsonArrayRoomList.size(); i++) {
                CollectionModel model = new CollectionModel();
                model.collectID = jsonArrayRoomList.get(i).getAsString();
                objs.add(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return objs;
    }

    /**
     * Builds {"type":"forwarding","data":{title,content,imgurl,url}} by string concatenation. A
     * null model gives four empty strings. JSONObject.quote adds the quotes and escaping for title
     * and content, and String.valueOf turns a null content1 into the text null, giving
     * "title":"null". imgUrl and siteUrl are placed between quote characters as they are.
     */
    public String buildForwardJson(CollectionModel model) {
        StringBuilder msg = new StringBuilder("");
        msg.append("{");
        msg.append("\"type\": \"forwarding\",");
        msg.append("\"data\": {");
        if (model != null) {
            msg.append("\"title\":" + JSONObject.quote(String.valueOf(model.content1)) + ",");
        } else {
            msg.append("\"title\":\"\",");
        }
        if (model != null) {
            msg.append("\"content\": " + JSONObject.quote(String.valueOf(model.content2)) + ",");
        } else {
            msg.append("\"content\": \"\",");
        }
        if (model != null) {
            msg.append("\"imgurl\":\"" + model.imgUrl + "\",");
        } else {
            msg.append("\"imgurl\":\"\",");
        }
        if (model != null) {
            msg.append("\"url\":\"" + model.siteUrl + "\"");
        } else {
            msg.append("\"url\":\"\"");
        }
        msg.append("}");
        msg.append("}");
        return msg.toString();
    }

    /**
     * Returns the same reference it receives, with no copy made.
     */
    public CollectionModel passThrough(CollectionModel collectionModel) {
        return collectionModel;
    }
}
