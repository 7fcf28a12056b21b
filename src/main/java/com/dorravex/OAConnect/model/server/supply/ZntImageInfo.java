/*
 * Holds one image's big and small URLs, read-only and filled by deserialization; both stay null
 * when absent.
 */
package com.dorravex.OAConnect.model.server.supply;

import java.io.Serializable;

/**
 * 图片：大图与小图地址
 */
public class ZntImageInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String big;
    private String small;

    public String getBig() {
        return big;
    }

    public String getSmall() {
        return small;
    }
}
