/*
 * Starts navigation in the AMap app toward the model's end point, using only the end latitude and
 * longitude. If AMap navigation throws AMapException, it calls getLatestAMapApp instead, and every
 * other exception is printed and swallowed.
 */
package com.dorravex.OAConnect.manager.bll.map.navigation;

import android.content.Context;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.NaviPara;
import com.dorravex.OAConnect.model.map.MapNavigationModel;
import com.dorravex.OAConnect.ui.GlobalApplication;

public class AmapNavigator implements NavigationStrategy {
    @Override
    public void navigate(Context mContext, MapNavigationModel mapNavigationModel) {
        try {
            NaviPara para = new NaviPara();
            // LatLng takes latitude first, then longitude.
            LatLng end = new LatLng(
                    mapNavigationModel.getEndlat(),
                    mapNavigationModel.getEndlon());
            para.setTargetPoint(end);
            para.setNaviStyle(4);
            try {
                // Uses the application-wide context rather than the mContext parameter.
                AMapUtils.openAMapNavi(para, GlobalApplication.globalContext);
            } catch (AMapException e) {
                e.printStackTrace();
                AMapUtils.getLatestAMapApp(GlobalApplication.globalContext);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
