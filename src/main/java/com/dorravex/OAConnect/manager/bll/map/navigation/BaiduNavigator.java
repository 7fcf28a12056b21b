/*
 * Hands a driving route to the Baidu Map app. It converts the start and end coordinates with
 * MapsUtil.gaoDeToBaidu and writes the results back into the model. It then builds an intent URI
 * and starts it only when the Baidu Map package is installed; otherwise it just logs. Any
 * exception is printed and swallowed.
 */
package com.dorravex.OAConnect.manager.bll.map.navigation;

import android.content.Context;
import android.content.Intent;

import com.dorravex.OAConnect.model.map.MapNavigationModel;
import com.dorravex.OAConnect.util.MapsUtil;
import com.dorravex.OAConnect.util.MyLogUtil;

public class BaiduNavigator implements NavigationStrategy {
    @Override
    public void navigate(Context mContext, MapNavigationModel mapNavigationModel) {
        try {
            // Each conversion takes longitude first; index 0 of the result is used as longitude
            // and index 1 as latitude.
            double[] b_end = MapsUtil.gaoDeToBaidu(mapNavigationModel.getEndlon(), mapNavigationModel.getEndlat());
            double[] b_start = MapsUtil.gaoDeToBaidu(mapNavigationModel.getStartlon(), mapNavigationModel.getStartlat());
            // A result shorter than two values aborts before the model is changed or anything is
            // launched.
            if (b_end.length < 2 || b_start.length < 2) {
                return;
            }
            // The caller's model now holds the converted coordinates instead of the originals.
            mapNavigationModel.setEndlon(b_end[0]);
            mapNavigationModel.setEndlat(b_end[1]);
            mapNavigationModel.setStartlon(b_start[0]);
            mapNavigationModel.setStartlat(b_start[1]);

            // Origin and destination are written as latitude then longitude, and the description
            // is trimmed to become the destination name.
            String myLocation_latlng = "intent://map/direction?" +
                    "origin=latlng:" + mapNavigationModel.getStartlat() + "," + mapNavigationModel.getStartlon() + "|name:" + "我的位置" +        //起点
                    "&destination=latlng:" + mapNavigationModel.getEndlat() + "," + mapNavigationModel.getEndlon() + "|name:" + mapNavigationModel.getDescrible().trim() +         //终点
                    "&mode=driving" +          //导航路线方式
                    "&src=examplevendor|exampleapp" +
                    "#Intent;scheme=bdapp;" +
                    "package=com.baidu.BaiduMap;end";
            MyLogUtil.i("myLocation_latlng-" + myLocation_latlng);
            Intent intent = Intent.getIntent(myLocation_latlng);
            // Without the Baidu Map package the intent is built but never started.
            if (MapsUtil.isInstallPackage("com.baidu.BaiduMap")) {
                mContext.startActivity(intent); //启动调用
                MyLogUtil.e("GasStation-百度地图客户端已经安装");
            } else {
                MyLogUtil.e("GasStation-没有安装百度地图客户端");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
