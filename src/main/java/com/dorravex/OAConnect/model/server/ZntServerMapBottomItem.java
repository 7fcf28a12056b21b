/*
 * Holds one row of the map's bottom list as five display strings, each starting empty and changed
 * only through its setter. It is Serializable with a fixed version id, so it can be stored or
 * passed as Java serialized data.
 */
package com.dorravex.OAConnect.model.server;

import java.io.Serializable;

/**
 * 地图底部列表中的一项（商品、服务项目）：图片、名称、说明和价格。
 */
public class ZntServerMapBottomItem implements Serializable {
    /**
     * Keep at 1 so copies serialized earlier still deserialize.
     */
    private static final long serialVersionUID = 1L;
    private String image = "";
    private String title = "";
    private String summary = "";
    private String price = "";
    private String url = "";

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
