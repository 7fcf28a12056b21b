package com.dorravex.OAConnect.util;

import android.content.pm.PackageManager;
import android.graphics.Point;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.dorravex.OAConnect.ui.GlobalApplication;

import java.util.List;

/**
 * 地图工具: coordinate conversion, how far the camera moved, the centre and zoom that show a set
 * of markers.
 */
public class MapsUtil {

    private static final double X_PI = Math.PI * 3000.0 / 180.0;
    /** a zoom change of this much or more counts as a new view */
    private static final float ZOOM_STEP = 1f;
    /** a pan of this part of the screen or more counts as a new view */
    private static final float MOVE_PART = 1f / 3f;

    /**
     * 高德(GCJ-02) to 百度(BD-09): {lon, lat}.
     */
    public static double[] gaoDeToBaidu(double lon, double lat) {
        double z = Math.sqrt(lon * lon + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lon) + 0.000003 * Math.cos(lon * X_PI);
        return new double[]{z * Math.cos(theta) + 0.0065, z * Math.sin(theta) + 0.006};
    }

    public static boolean isInstallPackage(String packageName) {
        try {
            GlobalApplication.globalContext.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean getZoomABS(float lastZoom, float zoom) {
        return Math.abs(zoom - lastZoom) >= ZOOM_STEP;
    }

    /**
     * Whether the centre moved a third of the screen or more from the last one (always true
     * without a last centre).
     */
    public static boolean getXY(AMap aMap, LatLng center, LatLng lastCenter) {
        if (lastCenter == null || center == null) {
            return true;
        }
        Point now = aMap.getProjection().toScreenLocation(center);
        Point last = aMap.getProjection().toScreenLocation(lastCenter);
        int limit = (int) (Math.min(DeviceUtil.getScreenWidth(), DeviceUtil.getScreenHeight()) * MOVE_PART);
        return Math.abs(now.x - last.x) >= limit || Math.abs(now.y - last.y) >= limit;
    }

    /**
     * The middle of the markers' bounds.
     */
    public static LatLng center(List<Marker> markers) {
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (Marker m : markers) {
            LatLng p = m.getPosition();
            minLat = Math.min(minLat, p.latitude);
            maxLat = Math.max(maxLat, p.latitude);
            minLng = Math.min(minLng, p.longitude);
            maxLng = Math.max(maxLng, p.longitude);
        }
        return new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2);
    }

    /**
     * The zoom level at which the markers' bounds fit the screen (3 to 18; 15 for one marker).
     */
    public static float zoom(List<Marker> markers) {
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (Marker m : markers) {
            LatLng p = m.getPosition();
            minLat = Math.min(minLat, p.latitude);
            maxLat = Math.max(maxLat, p.latitude);
            minLng = Math.min(minLng, p.longitude);
            maxLng = Math.max(maxLng, p.longitude);
        }
        double span = Math.max(maxLat - minLat, maxLng - minLng);
        if (span <= 0) {
            return 15f;
        }
        // at zoom z one screen shows about 360 / 2^z degrees
        float z = (float) (Math.log(360.0 / span) / Math.log(2));
        return Math.max(3f, Math.min(18f, z - 0.5f));
    }
}
