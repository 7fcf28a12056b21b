/*
 * Contract that every external-map navigator implements to start navigation for a
 * MapNavigationModel.
 */
package com.dorravex.OAConnect.manager.bll.map.navigation;

import android.content.Context;

import com.dorravex.OAConnect.model.map.MapNavigationModel;

public interface NavigationStrategy {

    /**
     * 打开外部地图进行导航
     */
    void navigate(Context mContext, MapNavigationModel mapNavigationModel);
}
