/*
 * Immutable latitude/longitude pair in degrees; PolygonAreaCalculator reads the public fields
 * directly and converts them to radians itself.
 */
package com.dorravex.OAConnect.thirdparty.location.area;

/**
 * 经纬度点（单位：度），供面积计算使用
 */
public class GeoPoint {

    public final double latitude;
    public final double longitude;

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
