/*
 * Describes the go button on the right of the map's bottom panel through an image URL, a label and
 * one flag. The strings start empty and isNavigation starts false until its setter changes it.
 */
package com.dorravex.OAConnect.model.server;

import java.io.Serializable;

/**
 * 地图底部右侧的前往按钮：图片、文字，以及点击是否导航到该点。
 */
public class ZntServerMapBottomLabelThird implements Serializable {
    private static final long serialVersionUID = 1L;
    private String imgUrl = "";
    private String text = "";
    private boolean isNavigation = false;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Bean-style getter, following the is-prefix naming for boolean fields.
     */
    public boolean isNavigation() {
        return isNavigation;
    }

    public void setNavigation(boolean isNavigation) {
        this.isNavigation = isNavigation;
    }
}
