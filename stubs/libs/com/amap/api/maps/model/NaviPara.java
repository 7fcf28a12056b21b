// Stand-in for the AMap (Gaode) map SDK class com.amap.api.maps.model.NaviPara: what
// AMapUtils.openAMapNavi asks the AMap app to navigate to.
package com.amap.api.maps.model;

public class NaviPara {
    public static final int DRIVING_DEFAULT = 4;

    private LatLng targetPoint;
    private int naviStyle = DRIVING_DEFAULT;

    public void setTargetPoint(LatLng targetPoint) { this.targetPoint = targetPoint; }
    public LatLng getTargetPoint() { return targetPoint; }
    public void setNaviStyle(int naviStyle) { this.naviStyle = naviStyle; }
    public int getNaviStyle() { return naviStyle; }
}
