package com.dorravex.OAConnect.adapter.factory;

import android.view.View;

import com.dorravex.OAConnect.model.circle.circle_list_model;

/**
 * Builds or rebinds one list row for a post; convertView is null or a recycled row.
 */
public interface ItemViewFactory {
    /**
     * 创建Item的View
     * @param convertView      convertView
     * @param model            Bean
     * @param circleId         圈子的Id
     * @param position         Item所属的Position
     * @return View
     */
    View createItemView(View convertView, circle_list_model model, String circleId, int position);
}
