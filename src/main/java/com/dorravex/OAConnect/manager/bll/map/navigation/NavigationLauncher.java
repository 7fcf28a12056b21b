/*
 * Chooses a navigation strategy from the model's type: baidu_external uses BaiduNavigator and
 * gaode_external uses AmapNavigator. The two znt types, and any other value, leave strategy null,
 * and nothing happens.
 */
package com.dorravex.OAConnect.manager.bll.map.navigation;

import android.content.Context;

import com.dorravex.OAConnect.data.MapNavigationTypeEnum;
import com.dorravex.OAConnect.model.map.MapNavigationModel;

public class NavigationLauncher {

    public void launch(Context mContext, MapNavigationModel model) {
        NavigationStrategy strategy = null;
        // equals is called on the model's type, so a null type throws NullPointerException here.
        if (model.getMapNavigationTypeEnum().equals(MapNavigationTypeEnum.baidu_external)) {
            strategy = new BaiduNavigator();
        } else if (model.getMapNavigationTypeEnum().equals(MapNavigationTypeEnum.baidu_znt)) {
            // 暂无对应的导航方式
        } else if (model.getMapNavigationTypeEnum().equals(MapNavigationTypeEnum.gaode_external)) {
            strategy = new AmapNavigator();
        } else if (model.getMapNavigationTypeEnum().equals(MapNavigationTypeEnum.gaode_znt)) {
            // 暂无对应的导航方式
        }
        // A new strategy object is created on each call; unmatched types end here without any
        // action.
        if (strategy != null) {
            strategy.navigate(mContext, model);
        }
    }
}
