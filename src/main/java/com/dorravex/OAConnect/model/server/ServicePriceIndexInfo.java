/*
 * Carries one price index reply as Gson fills it: title, date, current price, change amount and
 * percent, a link and a list of sub indexes. Values are read through getters only, and strings are
 * kept as sent, so nothing here is parsed or computed.
 */
package com.dorravex.OAConnect.model.server;

import java.util.List;

/**
 * 价格指数（Gson 读取）。isIncrease 0 or 1 shows a rise, other values a fall; prices and percents
 * are display text. detail holds up to four sub indexes.
 */
public class ServicePriceIndexInfo {
    private String title;
    private String date;
    private int isIncrease;
    private String currentPrice;
    private String increasePrice;
    private String increasePercent;
    private String linkUrl;
    private List<ServicePirceIndexItemInfo> detail;

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    /**
     * A missing field leaves this at 0, which, like 1, reads as a rise.
     */
    public int getIsIncrease() {
        return isIncrease;
    }

    public String getCurrentPrice() {
        return currentPrice;
    }

    public String getIncreasePrice() {
        return increasePrice;
    }

    public String getIncreasePercent() {
        return increasePercent;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    /**
     * Null when the reply has no detail array, so check it before iterating.
     */
    public List<ServicePirceIndexItemInfo> getDetail() {
        return detail;
    }

    /**
     * 分项指数：名称、数值和单位
     */
    public static class ServicePirceIndexItemInfo {
        private String title;
        private String value;
        private String unit;

        public String getTitle() {
            return title;
        }

        public String getValue() {
            return value;
        }

        public String getUnit() {
            return unit;
        }
    }
}
