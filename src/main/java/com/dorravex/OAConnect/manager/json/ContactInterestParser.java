/*
 * Parses a response whose "data" array holds contact-interest entries into ContactInterestModel
 * objects, one per element. parseContactInterests walks the array and hands each object to
 * parseContactInterest, which copies id, icon and name only when the key exists and passes
 * StringUtil.notEmpty. Callers share one instance through getInstance.
 */
package com.dorravex.OAConnect.manager.json;

import com.dorravex.OAConnect.model.ContactInterestModel;
import com.dorravex.OAConnect.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactInterestParser {

    // 单例
    static ContactInterestParser instance;

    // 单例操作
    public static ContactInterestParser getInstance() {
        // The first call creates the instance and every later call returns that same object.
        if (instance == null) {
            instance = new ContactInterestParser();
        }
        return instance;
    }

    /**
     * A JSONException is caught, so malformed text or a missing "data" array gives an empty list.
     * A failure at element k returns the models for elements before k.
     */
    public List<ContactInterestModel> parseContactInterests(String strResult)
            throws Exception {
        List<ContactInterestModel> modelList = new ArrayList<ContactInterestModel>();
        try {
            JSONObject jsonResult = new JSONObject(strResult);
            JSONArray jsonObjList = jsonResult.getJSONArray("data");
            for (int i = 0; i < jsonObjList.length(); i++) {
                modelList.add(parseContactInterest(jsonObjList.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return modelList;
    }

    public ContactInterestModel parseContactInterest(JSONObject jsonObj)
            throws JSONException {
        // Each key is read twice, once for the check and once for the setter, and a skipped key
        // leaves that setter uncalled.
        ContactInterestModel model = new ContactInterestModel();
        //id
        if (jsonObj.has("id") && StringUtil.notEmpty(jsonObj.getString("id")))
            model.setUserId(jsonObj.getString("id"));
        //头像
        if (jsonObj.has("icon") && StringUtil.notEmpty(jsonObj.getString("icon")))
            model.setUserIcon(jsonObj.getString("icon"));
        //姓名
        if (jsonObj.has("name") && StringUtil.notEmpty(jsonObj.getString("name")))
            model.setUserName(jsonObj.getString("name"));
        return model;
    }

}
