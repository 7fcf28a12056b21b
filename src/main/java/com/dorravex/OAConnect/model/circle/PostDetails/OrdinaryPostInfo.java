package com.dorravex.OAConnect.model.circle.PostDetails;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ordinary post details; a post that shares a link also has shareUrl, shareIcon and shareSummary. Every field starts as an empty string, so getters return "" rather than
 * null until the object is parsed or set.
 */
public class OrdinaryPostInfo extends BasePostInfo {
    private String content = "";
    private String title = "";
    private String shareIcon = "";
    private String shareSummary = "";
    private String shareUrl = "";

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShareIcon() {
        return shareIcon;
    }

    public void setShareIcon(String shareIcon) {
        this.shareIcon = shareIcon;
    }

    public String getShareSummary() {
        return shareSummary;
    }

    public void setShareSummary(String shareSummary) {
        this.shareSummary = shareSummary;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    /**
     * Fills this object in place from a JSON string and returns it for chaining. Keys are read in
     * the order below. The first missing key throws and is logged; that field and every later one
     * keep their previous values.
     */
    public OrdinaryPostInfo getPostJsonObject(String jsonStr){
        try {
            JSONObject detailJsonObjs = new JSONObject(jsonStr);
            content = detailJsonObjs.getString("content");
            title = detailJsonObjs.getString("title");
            shareIcon = detailJsonObjs.getString("shareIcon");
            shareSummary = detailJsonObjs.getString("shareSummary");
            shareUrl = detailJsonObjs.getString("shareUrl");
            summary = detailJsonObjs.getString("summary");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }
}
