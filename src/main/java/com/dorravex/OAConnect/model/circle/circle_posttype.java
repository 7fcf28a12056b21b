package com.dorravex.OAConnect.model.circle;

import java.io.Serializable;

/**
 * 帖子类型。isNative tells whether the type is posted from the app's own screen or from the web page
 * at url.
 */
public class circle_posttype implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id = 0;
    private String posttypeid = "";
    private String posttypename = "";
    private boolean isNative = false;
    private String url = "";

    public circle_posttype() {
    }

    /**
     * A built-in type: posted from the app's own screen, so isNative is true and url stays "".
     */
    public circle_posttype(String posttypeid, String posttypename) {
        this.posttypeid = posttypeid;
        this.posttypename = posttypename;
        this.isNative = true;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPosttypeid() {
        return posttypeid;
    }

    public void setPosttypeid(String posttypeid) {
        this.posttypeid = posttypeid;
    }

    public String getPosttypename() {
        return posttypename;
    }

    public void setPosttypename(String posttypename) {
        this.posttypename = posttypename;
    }

    public boolean isNative() {
        return isNative;
    }

    public void setNative(boolean isNative) {
        this.isNative = isNative;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
