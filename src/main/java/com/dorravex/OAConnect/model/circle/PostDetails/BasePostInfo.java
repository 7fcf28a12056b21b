package com.dorravex.OAConnect.model.circle.PostDetails;

/**
 * Base of the post detail models. summary is the short text the server makes from a post's
 * content; it starts as "" until a subclass parses it.
 */
public class BasePostInfo {
    protected String summary = "";

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
