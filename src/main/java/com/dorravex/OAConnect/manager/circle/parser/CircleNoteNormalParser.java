/*
 * Reads a post's note detail JSON text into a circle_note_normal_model, filling title and content
 * from two alternative keys each.
 */
package com.dorravex.OAConnect.manager.circle.parser;

import com.dorravex.OAConnect.model.circle.circle_note_normal_model;
import com.dorravex.OAConnect.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleNoteNormalParser {
    static CircleNoteNormalParser instance;
    public static CircleNoteNormalParser getInstance(){
        if(instance==null){
            instance=new CircleNoteNormalParser();
        }
        return instance;
    }

    public circle_note_normal_model parseNoteNormal(String jsonStr) throws JSONException {
        JSONObject detailObj = new JSONObject(jsonStr);
        circle_note_normal_model model = new circle_note_normal_model();
        if (detailObj.has("title") && StringUtil.notEmpty(detailObj.getString("title"))) {
            model.setTitle(detailObj.getString("title"));
        }
        // Checked after "title", so a non-empty shareSummary replaces it, while an empty one is
        // skipped; for example {"title":"A","shareSummary":""} keeps the title "A".
        if (detailObj.has("shareSummary") && StringUtil.notEmpty(detailObj.getString("shareSummary"))) {
            model.setTitle(detailObj.getString("shareSummary"));
        }
        if (detailObj.has("content") && StringUtil.notEmpty(detailObj.getString("content"))) {
            model.setContent(detailObj.getString("content"));
        }
        // Same rule for content: a non-empty summary overrides content, and a missing or empty key
        // leaves the earlier value untouched.
        if (detailObj.has("summary") && StringUtil.notEmpty(detailObj.getString("summary"))) {
            model.setContent(detailObj.getString("summary"));
        }
        return model;
    }
}
