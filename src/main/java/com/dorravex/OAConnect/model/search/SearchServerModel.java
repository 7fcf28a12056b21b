/*
 * Models the server's grouped search reply as Gson fills it: a list of groups, each with its type
 * key, title, total count and one page of items. There are only getters, so all values come from
 * deserialization, and any field missing from the JSON stays null, or 0 for count.
 */
package com.dorravex.OAConnect.model.search;

import java.util.List;

/**
 * 服务端搜索结果（Gson 读取）：按类型分组，每组有名称、总数和本页数据。
 */
public class SearchServerModel {
    private List<InfosBean> infos;

    public List<InfosBean> getInfos() {
        return infos;
    }

    /**
     * 一组结果。type is the group key ("contact", "news", "answer", "disease"...), label its title,
     * count the server's total for the group.
     */
    public static class InfosBean {
        private String type;
        private String label;
        private int count;
        private List<DataBean> data;

        public String getType() {
            return type;
        }

        public String getLabel() {
            return label;
        }

        public int getCount() {
            return count;
        }

        /**
         * Holds only the current page, so its size can be smaller than getCount().
         */
        public List<DataBean> getData() {
            return data;
        }

        /**
         * One result item with icon and link URLs, a title and a summary; like its parents it is
         * read-only and filled by Gson.
         */
        public static class DataBean {
            private String icon;
            private String title;
            private String summary;
            private String url;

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
        }
    }
}
