// Stand-in for the AMap (Gaode) map SDK class com.amap.api.maps.Projection: converts between
// LatLng and screen pixels of the stand-in map view (Web Mercator, 256-pixel world at zoom 0).
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;

/**
 * Converts with a flat Web Mercator around the camera target and ignores the camera's tilt and
 * bearing, which the AMap SDK's projection does take into account on a tilted or rotated map.
 */
public class Projection {
    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    static double worldSize(float zoom) {
        return 256.0 * Math.pow(2, zoom);
    }

    static double worldX(double lng, float zoom) {
        return (lng + 180.0) / 360.0 * worldSize(zoom);
    }

    static double worldY(double lat, float zoom) {
        double s = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, lat))));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * worldSize(zoom);
    }

    static double longitude(double x, float zoom) {
        return x / worldSize(zoom) * 360.0 - 180.0;
    }

    static double latitude(double y, float zoom) {
        double n = Math.PI - 2 * Math.PI * y / worldSize(zoom);
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }

    public Point toScreenLocation(LatLng p) {
        CameraPosition c = map.getCameraPosition();
        double x = worldX(p.longitude, c.zoom) - worldX(c.target.longitude, c.zoom) + map.width() / 2.0;
        double y = worldY(p.latitude, c.zoom) - worldY(c.target.latitude, c.zoom) + map.height() / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point p) {
        CameraPosition c = map.getCameraPosition();
        double x = worldX(c.target.longitude, c.zoom) + p.x - map.width() / 2.0;
        double y = worldY(c.target.latitude, c.zoom) + p.y - map.height() / 2.0;
        return new LatLng(latitude(y, c.zoom), longitude(x, c.zoom));
    }

    public VisibleRegion getVisibleRegion() {
        int w = map.width(), h = map.height();
        LatLng farRight = fromScreenLocation(new Point(w, 0));
        LatLng nearLeft = fromScreenLocation(new Point(0, h));
        return new VisibleRegion(new LatLngBounds(nearLeft, farRight));
    }
}
