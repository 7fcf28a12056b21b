/*
 * Holds one picture item with a title, image, link, optional native screen code and hint. All
 * fields start null. tips has only a getter, so it is filled only by reflection-based reading,
 * such as the Gson parsing of a shop's goods.
 */
package com.dorravex.OAConnect.model.contact;

/**
 * 图文项：名片功能格子、店铺商品。nativeCode names an in-app screen ("suishouji"), tips is a goods'
 * discount hint.
 */
public class ImageItem {
    private String title;
    private String image;
    private String url;
    private String nativeCode;
    private String tips;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getNativeCode() {
        return nativeCode;
    }

    public void setNativeCode(String nativeCode) {
        this.nativeCode = nativeCode;
    }

    public String getTips() {
        return tips;
    }
}
