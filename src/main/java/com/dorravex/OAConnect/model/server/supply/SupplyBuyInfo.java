/*
 * Holds one supply or demand post as Gson fills it: the poster's identity and contact, the
 * product, quantity and unit price, the text, area code, address, coordinates and post time. Every
 * field is a string read through a getter only, so numbers such as total, unitPrice, lat and lng
 * have to be parsed by the caller.
 */
package com.dorravex.OAConnect.model.server.supply;

import java.io.Serializable;

/**
 * 供求详情（Gson 读取）。area is an area code ("0" none); datetime is epoch milliseconds as text.
 */
public class SupplyBuyInfo implements Serializable {
    /**
     * Fixed version id for Java serialization; changing it makes copies stored earlier unreadable.
     */
    private static final long serialVersionUID = 1L;
    private String jid;
    private String archiveId;
    private String headIcon;
    private String nickname;
    private String phone;
    private String productName;
    private String total;
    private String unitPrice;
    private String content;
    private String area;
    private String address;
    private String lat;
    private String lng;
    /**
     * Epoch milliseconds as text: parse with Long.parseLong before building a Date, and expect
     * null when the field is absent.
     */
    private String datetime;

    public String getJid() {
        return jid;
    }

    public String getArchiveId() {
        return archiveId;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhone() {
        return phone;
    }

    public String getProductName() {
        return productName;
    }

    public String getTotal() {
        return total;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public String getContent() {
        return content;
    }

    public String getArea() {
        return area;
    }

    public String getAddress() {
        return address;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getDatetime() {
        return datetime;
    }
}
