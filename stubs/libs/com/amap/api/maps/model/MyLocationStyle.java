// Stand-in for the AMap (Gaode) map SDK class com.amap.api.maps.model.MyLocationStyle: how the map
// shows and follows my location.
package com.amap.api.maps.model;

public class MyLocationStyle {
    public static final int LOCATION_TYPE_SHOW = 0;
    public static final int LOCATION_TYPE_LOCATE = 1;
    public static final int LOCATION_TYPE_FOLLOW = 2;
    public static final int LOCATION_TYPE_MAP_ROTATE = 3;
    public static final int LOCATION_TYPE_LOCATION_ROTATE = 4;
    public static final int LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER = 5;
    public static final int LOCATION_TYPE_FOLLOW_NO_CENTER = 6;
    public static final int LOCATION_TYPE_MAP_ROTATE_NO_CENTER = 7;

    private int myLocationType = LOCATION_TYPE_LOCATION_ROTATE;
    private long interval = 1000;
    private BitmapDescriptor myLocationIcon;
    private int strokeColor = 0xFF3A7BD5, radiusFillColor = 0x303A7BD5;
    private float strokeWidth = 1f;
    private boolean showMyLocation = true;

    public MyLocationStyle myLocationType(int type) { myLocationType = type; return this; }
    public int getMyLocationType() { return myLocationType; }
    public MyLocationStyle interval(long interval) { this.interval = interval < 1000 ? 1000 : interval; return this; }
    public long getInterval() { return interval; }
    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) { myLocationIcon = icon; return this; }
    public BitmapDescriptor getMyLocationIcon() { return myLocationIcon; }
    public MyLocationStyle strokeColor(int color) { strokeColor = color; return this; }
    public int getStrokeColor() { return strokeColor; }
    public MyLocationStyle radiusFillColor(int color) { radiusFillColor = color; return this; }
    public int getRadiusFillColor() { return radiusFillColor; }
    public MyLocationStyle strokeWidth(float width) { strokeWidth = width; return this; }
    public float getStrokeWidth() { return strokeWidth; }
    public MyLocationStyle showMyLocation(boolean show) { showMyLocation = show; return this; }
    public boolean isMyLocationShowing() { return showMyLocation; }
}
