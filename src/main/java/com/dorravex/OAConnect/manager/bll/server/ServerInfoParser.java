/*
 * Turns server-profile JSON text into ZntMyServerModel objects. One method fills the basic profile
 * fields, and another fills the image list, service items and comments from a detail payload,
 * using a shared helper for image arrays. Both entry points return null for null or empty text;
 * otherwise the text must parse to a JSON object or the cast throws. Comment entries are handed
 * one by one to AppraiseParser's shared instance.
 */
package com.dorravex.OAConnect.manager.bll.server;

import android.text.TextUtils;

import com.dorravex.OAConnect.manager.bll.appraise.AppraiseParser;
import com.dorravex.OAConnect.model.appraise.AppraiseInfo;
import com.dorravex.OAConnect.model.server.ZntMyServerImageModel;
import com.dorravex.OAConnect.model.server.ZntMyServerModel;
import com.dorravex.OAConnect.model.server.ZntServerTypeItemModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class ServerInfoParser {

    private static ServerInfoParser instance;

    /**
     * Creates the shared instance on the first call and returns that same one on later calls.
     */
    public static ServerInfoParser getInstance() {
        if (instance == null) {
            instance = new ServerInfoParser();
        }
        return instance;
    }

    /**
     * Every field from sid through longitude is read without a presence check, so a payload
     * lacking any of them makes Gson's get return null and the following getAsString throw.
     * isComment, score and isMore are copied only when present, leaving the model's defaults
     * otherwise.
     */
    public ZntMyServerModel parseServerModel(String jsonArrts) {
        ZntMyServerModel serverModel = null;
        if (!TextUtils.isEmpty(jsonArrts)) {
            JsonParser jsonParser = new JsonParser();
            JsonObject server_obj = (JsonObject) jsonParser.parse(jsonArrts);
            serverModel = new ZntMyServerModel();
            serverModel.setSid(server_obj.get("sid").getAsString());
            serverModel.setJid(server_obj.get("jid").getAsString());
            serverModel.setArchiveId(server_obj.get("archiveId").getAsString());
            serverModel.setHeadIcon(server_obj.get("headIcon").getAsString());
            serverModel.setNickName(server_obj.get("nickName").getAsString());
            serverModel.setPhoneno(server_obj.get("phoneno").getAsString());
            serverModel.setArea(server_obj.get("area").getAsString());
            serverModel.setContact(server_obj.get("contact").getAsString());
            serverModel.setDesc(server_obj.get("desc").getAsString());
            serverModel.setDatetime(server_obj.get("datetime").getAsString());
            serverModel.setAddress(server_obj.get("address").getAsString());
            serverModel.setProvince(server_obj.get("province").getAsString());
            serverModel.setCity(server_obj.get("city").getAsString());
            // The JSON key district is stored through setCountry.
            serverModel.setCountry(server_obj.get("district").getAsString());
            serverModel.setLatitude(server_obj.get("latitude").getAsString());
            serverModel.setLongitude(server_obj.get("longitude").getAsString());
            if (server_obj.has("isComment")) {
                serverModel.setAppraised(server_obj.get("isComment").getAsBoolean());
            }
            if (server_obj.has("score")) {
                serverModel.setScore(server_obj.get("score").getAsFloat());
            }

            if (server_obj.has("isMore")) {
                serverModel.setMore(server_obj.get("isMore").getAsBoolean());
            }

        }
        return serverModel;
    }

    /**
     * Only imgList, items and comments are read here; the profile fields that parseServerModel
     * fills stay unset in this model. Each section is set only when its key exists, and a present
     * but empty array gives an empty list rather than null.
     */
    public ZntMyServerModel parseServerDetail(String jsonDomains) {
        ZntMyServerModel serverModel = null;
        if (!TextUtils.isEmpty(jsonDomains)) {
            serverModel = new ZntMyServerModel();
            JsonParser jsonParser = new JsonParser();
            JsonObject server_obj = (JsonObject) jsonParser.parse(jsonDomains);


            if (server_obj.has("imgList")) {
                JsonArray image_Array = server_obj.getAsJsonArray("imgList");
                serverModel.setImgList(parseImageList(image_Array));
            }

            if (server_obj.has("items")) {
                List<ZntServerTypeItemModel> items = new ArrayList<>();
                JsonArray items_Array = server_obj.getAsJsonArray("items");
                if (items_Array != null && items_Array.size() > 0) {
                    for (int i = 0; i < items_Array.size(); i++) {
                        // Each item needs id, title, price and priceUnit; one missing key throws
                        // and abandons the whole parse, not just that item.
                        JsonObject itemObj = (JsonObject) items_Array.get(i);
                        ZntServerTypeItemModel itemModel = new ZntServerTypeItemModel();
                        itemModel.setId(itemObj.get("id").getAsString());
                        itemModel.setTitle(itemObj.get("title").getAsString());
                        itemModel.setPrice(itemObj.get("price").getAsString());
                        itemModel.setPriceUnit(itemObj.get("priceUnit").getAsString());
                        items.add(itemModel);
                    }
                }
                serverModel.setItems(items);
            }

            if (server_obj.has("comments")) {
                List<AppraiseInfo> appraiseInfos = new ArrayList<>();
                JsonArray appraise_Array = server_obj.getAsJsonArray("comments");
                if (appraise_Array != null && appraise_Array.size() > 0) {
                    for (int i = 0; i < appraise_Array.size(); i++) {
                        JsonObject appraiseObj = (JsonObject) appraise_Array.get(i);
                        // How each comment object maps to AppraiseInfo is decided by
                        // AppraiseParser, not here.
                        AppraiseInfo appraiseInfo = AppraiseParser.getInstance().parseAppraise(appraiseObj);
                        appraiseInfos.add(appraiseInfo);
                    }
                }
                serverModel.setAppraises(appraiseInfos);
            }

        }
        return serverModel;
    }

    /**
     * Null or empty input gives an empty list, never null. Each entry must carry both big and
     * small keys, e.g. an entry with only big throws on the small lookup.
     */
    public List<ZntMyServerImageModel> parseImageList(JsonArray image_Array) {
        List<ZntMyServerImageModel> imgList = new ArrayList<>();
        if (image_Array != null && image_Array.size() > 0) {
            for (int i = 0; i < image_Array.size(); i++) {
                JsonObject imageObj = (JsonObject) image_Array.get(i);
                ZntMyServerImageModel imageModel = new ZntMyServerImageModel();
                imageModel.setBigImage(imageObj.get("big").getAsString());
                imageModel.setSmallImage(imageObj.get("small").getAsString());
                imgList.add(imageModel);
            }
        }
        return imgList;
    }

}
