package com.dorravex.OAConnect.model.server;

import java.io.Serializable;
import java.util.List;

/**
 * 服务（评价）图片。bigImage and smallImage are one picture's big and small URLs; the two lists hold a
 * whole set of pictures, index by index.
 */
public class ZntMyServerImageModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private String bigImage = "";
    private String smallImage = "";
    private List<String> bigImgList;
    private List<String> smallImgList;

    public String getBigImage() {
        return bigImage;
    }

    public void setBigImage(String bigImage) {
        this.bigImage = bigImage;
    }

    public String getSmallImage() {
        return smallImage;
    }

    public void setSmallImage(String smallImage) {
        this.smallImage = smallImage;
    }

    public List<String> getBigImgList() {
        return bigImgList;
    }

    public void setBigImgList(List<String> bigImgList) {
        this.bigImgList = bigImgList;
    }

    public List<String> getSmallImgList() {
        return smallImgList;
    }

    public void setSmallImgList(List<String> smallImgList) {
        this.smallImgList = smallImgList;
    }
}
