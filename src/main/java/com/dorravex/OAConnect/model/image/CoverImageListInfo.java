/*
 * Wraps one list of cover images; infos stays null when the JSON lacks it.
 */
package com.dorravex.OAConnect.model.image;

import java.util.List;

/**
 * 封面图片列表（Gson 读取 domains）
 */
public class CoverImageListInfo {
    private List<CoverImageInfo> infos;

    public List<CoverImageInfo> getInfos() {
        return infos;
    }
}
