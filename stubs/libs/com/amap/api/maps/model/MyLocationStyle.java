// Stand-in for the AMap (Gaode) map SDK class com.amap.api.maps.model.MyLocationStyle: how the map
// shows and follows my location.
package com.amap.api.maps.model;

public class MyLocationStyle {
    public static final int LOCATION_TYPE_SHOW = 0;
    public static final int LOCATION_TYPE_LOCATE = 1;
    public static final int LOCATION_TYPE_LOCATION_ROTATE = 4;

    private int myLocationType = LOCATION_TYPE_LOCATION_ROTATE;
    private long interval = 1000;
    private int radiusFillColor = 0x303A7BD5;

    public MyLocationStyle myLocationType(int type) { myLocationType = type; return this; }
    public int getMyLocationType() { return myLocationType; }
    public MyLocationStyle interval(long interval) { this.interval = interval < 1000 ? 1000 : interval; return this; }
    public long getInterval() { return interval; }
    public int getRadiusFillColor() { return radiusFillColor; }
}
