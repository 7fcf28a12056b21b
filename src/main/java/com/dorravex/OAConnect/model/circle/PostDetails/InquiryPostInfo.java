package com.dorravex.OAConnect.model.circle.PostDetails;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inquiry (问诊) and technology question post details. Every field starts as an empty string, so getters return "" rather than
 * null until the object is parsed or set.
 */
public class InquiryPostInfo extends BasePostInfo {
    private String title = "";
    private String content = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Fills this object in place from a JSON string and returns it for chaining. Keys are read in
     * the order below. The first missing key throws and is logged; that field and every later one
     * keep their previous values.
     */
    public InquiryPostInfo getPostJsonObject(String jsonStr){
        try {
            JSONObject detailJsonObjs = new JSONObject(jsonStr);
            title = detailJsonObjs.getString("title");
            content = detailJsonObjs.getString("content");
            summary = detailJsonObjs.getString("summary");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }
}
