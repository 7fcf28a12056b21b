/*
 * Reads shared-link post detail JSON into a circle_note_url_model.
 */
package com.dorravex.OAConnect.manager.circle.parser;

import com.dorravex.OAConnect.model.circle.circle_note_url_model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 朋友圈链接 解析类
 */
public class CircleNoteUrlParser {
    private static CircleNoteUrlParser instance;

    public static CircleNoteUrlParser getInstance() {
        if (instance == null) {
            instance = new CircleNoteUrlParser();
        }
        return instance;
    }

    public circle_note_url_model parseNoteUrl(String jsonStr) throws JSONException {
        circle_note_url_model model = new circle_note_url_model();
        JSONObject detailObj = new JSONObject(jsonStr);
        // All four keys are required: any missing one makes getString throw JSONException, which
        // reaches the caller with no partial model. The "shareUrl" value is stored through
        // setShareSite.
        model.setShareIcon(detailObj.getString("shareIcon"));
        model.setShareSummary(detailObj.getString("shareSummary"));
        model.setShareSite(detailObj.getString("shareUrl"));
        model.setSummary(detailObj.getString("summary"));
        return model;
    }
}
