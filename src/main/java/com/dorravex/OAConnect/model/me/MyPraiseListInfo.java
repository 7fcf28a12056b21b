package com.dorravex.OAConnect.model.me;

import java.util.List;

/**
 * 我的点赞列表一页（016003 的 domains，Gson 读取）：count is the total of the tab, praiseList the page.
 */
public class MyPraiseListInfo {
    private int count;
    private List<PraiseListInfo> praiseList;

    /**
     * 一条点赞。anonymous "1" marks an anonymous praise; date is the text shown.
     */
    public static class PraiseListInfo {
        private String archiveId;
        private String name;
        private String headIcon;
        private String remark;
        private String date;
        private String anonymous;

        public String getArchiveId() {
            return archiveId;
        }

        public String getName() {
            return name;
        }

        public String getHeadIcon() {
            return headIcon;
        }

        public String getRemark() {
            return remark;
        }

        public String getDate() {
            return date;
        }

        public String getAnonymous() {
            return anonymous;
        }
    }

    public int getCount() {
        return count;
    }

    public List<PraiseListInfo> getPraiseList() {
        return praiseList;
    }
}
