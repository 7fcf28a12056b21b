/*
 * Models the service page data as Gson reads it from cached domains: a list of shops and a list of
 * function groups. Each shop carries display text, a link, a login flag, a location, its latest
 * news and a goods block holding items and a more link. Everything is read through getters only.
 * Any part missing from the JSON stays null, or false for the login flag, so callers must
 * null-check nested objects such as location, news and goods before using them.
 */
package com.dorravex.OAConnect.model.server.function;

import java.util.List;

/**
 * 服务页数据（Gson 读取缓存的 domains）：店铺列表 shopList 与功能分组 infos。
 */
public class ZntServerInfo {
    private List<ShopInfo> shopList;
    private List<ZntServerFunction> infos;

    public List<ShopInfo> getShopList() {
        return shopList;
    }

    public List<ZntServerFunction> getInfos() {
        return infos;
    }

    /**
     * 店铺。isLogin tells whether opening the shop needs a logged-in user; news is its latest
     * activity, goods the goods row under it.
     */
    public static class ShopInfo {
        private String icon;
        private String title;
        private String summary;
        private String url;
        private boolean isLogin;
        private ShopLocation location;
        private ShopNews news;
        private ShopGoodsEntity goods;

        public String getIcon() {
            return icon;
        }

        public String getTitle() {
            return title;
        }

        public String getSummary() {
            return summary;
        }

        public String getUrl() {
            return url;
        }

        /**
         * Named isIsLogin after the isLogin field, and reads false when the JSON lacks it.
         */
        public boolean isIsLogin() {
            return isLogin;
        }

        public ShopLocation getLocation() {
            return location;
        }

        public ShopNews getNews() {
            return news;
        }

        public ShopGoodsEntity getGoods() {
            return goods;
        }

        /**
         * Shop position, with lng and lat kept as text exactly as sent, plus a display address.
         */
        public static class ShopLocation {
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

        /**
         * The shop's latest activity: a caption and the link it opens.
         */
        public static class ShopNews {
            private String title;
            private String url;

            public String getTitle() {
                return title;
            }

            public String getUrl() {
                return url;
            }
        }

        /**
         * 店铺商品；moreUrl opens the full list.
         */
        public static class ShopGoodsEntity {
            private List<ShopGoodsInfo> items;
            private String moreUrl;

            /**
             * Null when the JSON has no items array.
             */
            public List<ShopGoodsInfo> getItems() {
                return items;
            }

            public String getMoreUrl() {
                return moreUrl;
            }

            /**
             * 商品：图片、名称、优惠提示和链接。
             */
            public static class ShopGoodsInfo {
                private String image;
                private String title;
                private String tips;
                private String url;

                public String getImage() {
                    return image;
                }

                public String getTitle() {
                    return title;
                }

                public String getTips() {
                    return tips;
                }

                public String getUrl() {
                    return url;
                }
            }
        }
    }
}
