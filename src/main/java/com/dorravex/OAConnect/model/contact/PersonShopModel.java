/*
 * Mirrors the shop object inside a contact card: a header of url, icon, title and summary, a
 * Location, and Goods split into supply and purchase lists of ImageItem, each with a link to the
 * full list. Every class has getters only, so values come only from Gson. Each nested object is
 * null when its key is absent, so with no goods key, getGoods() returns null before getSupply()
 * can be called.
 */
package com.dorravex.OAConnect.model.contact;

import java.util.List;

/**
 * 个人店铺（名片中的 shop 对象，Gson 读取）：店铺信息、位置，以及供应和求购商品。
 */
public class PersonShopModel {
    private String url;
    private String icon;
    private String title;
    private String summary;
    private Location location;
    private Goods goods;

    public String getUrl() {
        return url;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public Location getLocation() {
        return location;
    }

    public Goods getGoods() {
        return goods;
    }

    public static class Location {
        /**
         * lng and lat stay as strings. Double.parseDouble turns "30.5" into 30.5 but throws on ""
         * or null.
         */
        private String lng;
        private String lat;
        private String address;

        public String getLng() {
            return lng;
        }

        public String getLat() {
            return lat;
        }

        public String getAddress() {
            return address;
        }
    }

    public static class Goods {
        private Supply supply;
        private Purchase purchase;

        public Supply getSupply() {
            return supply;
        }

        public Purchase getPurchase() {
            return purchase;
        }
    }

    /**
     * 供应商品；moreUrl opens the full list.
     */
    public static class Supply {
        private List<ImageItem> items;
        private String moreUrl;

        public List<ImageItem> getItems() {
            return items;
        }

        public String getMoreUrl() {
            return moreUrl;
        }
    }

    /**
     * 求购商品；moreUrl opens the full list.
     */
    public static class Purchase {
        private List<ImageItem> items;
        private String moreUrl;

        public List<ImageItem> getItems() {
            return items;
        }

        public String getMoreUrl() {
            return moreUrl;
        }
    }
}
