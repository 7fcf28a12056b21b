package com.dorravex.OAConnect.model;

/**
 * 启动页广告（表 dbn_Advertisement）。id is the local row id, dataid the server's id; times are epoch
 * milliseconds, adShowTime the seconds the ad stays; isEnable "1" marks an ad in use.
 */
public class AdvertisementModel {
    public int id;
    public int dataid;
    public long adStartTime;
    public long adEndTime;
    public int adShowTime;
    public String adImagePath = "";
    public String adLinkUrl = "";
    public String adType = "";
    public String isEnable = "0";
    public int level1;
    public int level2;

    public int getId() {
        return id;
    }

    public int getDataid() {
        return dataid;
    }

    public long getAdStartTime() {
        return adStartTime;
    }

    public long getAdEndTime() {
        return adEndTime;
    }

    public int getAdShowTime() {
        return adShowTime;
    }

    public String getAdImagePath() {
        return adImagePath;
    }

    public String getAdLinkUrl() {
        return adLinkUrl;
    }

    public String getIsEnable() {
        return isEnable;
    }
}
