package com.dorravex.OAConnect.model.server;

import java.io.Serializable;

/**
 * 地图底部标题后的标签。type "1" is an image (text holds its URL), "2" outlined text, "3" filled text;
 * color is the label colour such as "#ff4e4e".
 */
public class ZntServerMapBottomLabelListItem implements Serializable {
    private static final long serialVersionUID = 1L;
    public String type = "";
    private String text = "";
    private String color = "";

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
