/*
 * Callback that selectCategory invokes with the chosen category id.
 */
package com.dorravex.OAConnect.ui.map;

/**
 * 交易地图分类切换
 */
public interface CategoryListener {
    void onCategoryChanged(String category_id);
}
