/*
 * Describes one cover image offer with only getters and no setters, so instances are filled
 * reflectively, as in the Gson read of the list wrapper.
 */
package com.dorravex.OAConnect.model.image;

import java.io.Serializable;

/**
 * 封面图片。price is in integral points (0 free); status 0 not owned, 1 owned, 2 in use.
 */
public class CoverImageInfo implements Serializable {
    /**
     * Fixed at 1L, so serialized instances stay readable after changes that keep the fields
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    private String id;
    private String title;
    private String imageUrl;
    private int price;
    private int status;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getPrice() {
        return price;
    }

    public int getStatus() {
        return status;
    }
}
