package com.dorravex.OAConnect.adapter.factory;

import android.view.View;

import com.dorravex.OAConnect.model.circle.circle_trends_list_model;

/**
 * 关于我本人发布的指定的 Item View的工厂类
 */
public interface TrendsViewFactory {
    /**
     * 创建Item的View
     * @param convertView convertView
     * @param model Bean
     * @return View
     */
    View createTrendsView(View convertView, circle_trends_list_model model);
}
