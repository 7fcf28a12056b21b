package com.dorravex.OAConnect.thirdparty.location.area;

import java.util.List;

/**
 * 多边形面积计算（球面）
 * The outline is closed implicitly: the last point is joined back to the first. Each edge adds
 * its spherical excess term (Chamberlain and Duquette, "Some algorithms for polygons on a
 * sphere"), so the result is the area on a sphere of the WGS84 equatorial radius, in square
 * metres, whatever the direction the points were walked in.
 */
public class PolygonAreaCalculator {

    /**
     * 地球半径（米）
     */
    private static final double EARTH_RADIUS = 6378137.0;

    /**
     * 计算面积，单位：平方米。少于3个点时返回0。
     */
    public static double calculateArea(List<GeoPoint> points) {
        if (points == null || points.size() < 3) {
            return 0;
        }
        int size = points.size();
        double total = 0;
        for (int i = 0; i < size; i++) {
            GeoPoint p1 = points.get(i);
            GeoPoint p2 = points.get((i + 1) % size);
            double lng1 = Math.toRadians(p1.longitude);
            double lng2 = Math.toRadians(p2.longitude);
            double lat1 = Math.toRadians(p1.latitude);
            double lat2 = Math.toRadians(p2.latitude);
            total += (lng2 - lng1) * (2 + Math.sin(lat1) + Math.sin(lat2));
        }
        return Math.abs(total * EARTH_RADIUS * EARTH_RADIUS / 2.0);
    }
}
