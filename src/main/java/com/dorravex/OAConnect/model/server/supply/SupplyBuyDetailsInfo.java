/*
 * Pairs one supply or buy detail record with its image list, and derives parallel string lists of
 * the big or small value of each image, kept in the same order as imgList.
 */
package com.dorravex.OAConnect.model.server.supply;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 供求专辑 详情结构体
 */
public class SupplyBuyDetailsInfo implements Serializable {

    /** 供求详情 <br/> */
    private SupplyBuyInfo detail;

    /** 图片集合 <br/> */
    private List<ZntImageInfo> imgList;

    public SupplyBuyInfo getDetail() {
        return detail;
    }

    public void setDetail(SupplyBuyInfo detail) {
        this.detail = detail;
    }

    public List<ZntImageInfo> getImgList() {
        return imgList;
    }

    public void setImgList(List<ZntImageInfo> imgList) {
        this.imgList = imgList;
    }

    /**
     * 获取大图集合
     */
    public List<String> getBigImages() {
        // Returns null when no image list is set; otherwise it returns one getBig() value per
        // image in list order, so an empty imgList yields an empty list.
        List<String> bigImageList = null;
        if (imgList == null) {
            return null;
        } else {
            bigImageList = new ArrayList<String>();
            for (int i = 0; i < imgList.size(); i++) {
                bigImageList.add(imgList.get(i).getBig());
            }
        }
        return bigImageList;
    }

    /**
     * 获取小图
     */
    public List<String> getSmallImages() {
        List<String> smallImageList = null;
        if (imgList == null) {
            return null;
        } else {
            smallImageList = new ArrayList<String>();
            for (int i = 0; i < imgList.size(); i++) {
                smallImageList.add(imgList.get(i).getSmall());
            }
            // With zero or one small image collected, the method returns the big images instead;
            // for example, a single image gives [its big value], and an empty list gives a new
            // empty list built by getBigImages.
            if (smallImageList.size() <= 1) {
                return getBigImages();
            }
        }
        return smallImageList;
    }
}
