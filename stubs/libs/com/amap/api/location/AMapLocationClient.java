// Stand-in for the AMap (Gaode) location SDK class com.amap.api.location.AMapLocationClient. There
// is no device or AMap server: the client reports the position the setting gives (system property
// oaconnect.location = "lat,lng", or "lat,lng;lat,lng;..." walked one point per fix; unset = the
// stand-in's default place; "none" = location fails), with the address of the nearest place in
// the stand-in's PlaceList. Fixes arrive on the main thread: once, or every interval until stopped.
package com.amap.api.location;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PlaceList;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {
    private final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;
    private int fixCount;

    private final Runnable fixTask = new Runnable() {
        @Override
        public void run() {
            if (!started) return;
            AMapLocation fix = makeFix(fixCount++, option.isNeedAddress());
            for (AMapLocationListener l : new ArrayList<AMapLocationListener>(listeners)) {
                l.onLocationChanged(fix);
            }
            if (option.isOnceLocation()) {
                started = false;
            } else if (started) {
                handler.postDelayed(this, option.getInterval());
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) this.option = option;
    }

    public void startLocation() {
        handler.removeCallbacks(fixTask);
        started = true;
        handler.post(fixTask);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(fixTask);
    }

    public void onDestroy() {
        stopLocation();
        listeners.clear();
    }

    /**
     * Fix number n of the setting's positions (the last one repeats), with the address parts of
     * the nearest listed place; errorCode 12 when the setting says "none".
     */
    public static AMapLocation makeFix(int n, boolean withAddress) {
        AMapLocation loc = new AMapLocation("gps");
        List<double[]> positions = PlaceList.settingPositions();
        Bundle extras = loc.getExtras();
        if (positions == null) {
            loc.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
            loc.setErrorInfo("定位失败");
            extras.putInt("errorCode", loc.getErrorCode());
            extras.putString("errorInfo", loc.getErrorInfo());
            return loc;
        }
        double[] p = positions.get(Math.min(n, positions.size() - 1));
        loc.setLatitude(p[0]);
        loc.setLongitude(p[1]);
        loc.setAccuracy(10f);
        loc.setAltitude(50.0);
        loc.setTime(System.currentTimeMillis());
        PlaceList.Place near = PlaceList.nearest(p[0], p[1]);
        if (withAddress && near != null) {
            loc.setProvince(near.province);
            loc.setCity(near.city);
            loc.setDistrict(near.district);
            loc.setStreet(near.address);
            loc.setPoiName(near.name);
            loc.setAddress(near.fullAddress());
        }
        extras.putInt("errorCode", 0);
        extras.putString("errorInfo", "success");
        extras.putInt("locationType", loc.getLocationType());
        extras.putString("Province", loc.getProvince());
        extras.putString("City", loc.getCity());
        extras.putString("District", loc.getDistrict());
        extras.putString("Address", loc.getAddress());
        // the SDK's address description, which the app's screens read from the extras
        extras.putString("desc", loc.getAddress());
        return loc;
    }
}
