/*
 * Holds the image string of one circular-menu item, set by the constructor or the setter and
 * returned unchanged by getImage.
 */
package com.dorravex.OAConnect.view.cricularmenu;

/**
 * 圆形菜单项：图标地址
 */
public class CircleMenuModel {

    private String image;

    public CircleMenuModel() {
    }

    public CircleMenuModel(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
