/*
 * Base activity for map screens: it configures the map's UI controls, follows the device location
 * and forwards lifecycle events to the MapView. Subclasses call initMapView after setting their
 * layout and then initLocation. Each location change lands in onMyLocationChange, which keeps the
 * latest successful fix for moveToMyLocation. Lifecycle forwarding is skipped while mapView is
 * still null.
 */
package com.dorravex.OAConnect.ui.map;

import android.location.Location;
import android.os.Bundle;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.ui.BaseActivity;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.ToastUtil;

/**
 * 地图页基类：地图控件、我的位置和地图生命周期
 * The layout must hold a MapView with id map. initMapView binds it; initLocation turns on the
 * location layer, whose fixes are kept in myLatLng.
 */
public class MapBaseActivity extends BaseActivity implements AMap.OnMyLocationChangeListener {

    public MapView mapView;
    public AMap aMap;
    /**
     * 我的位置，定位成功前为null
     */
    public LatLng myLatLng;

    /**
     * 绑定地图控件
     */
    protected void initMapView() {
        mapView = (MapView) findViewById(R.id.map);
        // aMap is fetched once and reused, so a second call only reapplies the UI settings.
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        // Hides the built-in location and zoom buttons and turns off rotation; only the scale bar
        // stays.
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setScaleControlsEnabled(true);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
    }

    /**
     * 显示我的位置（连续定位）
     */
    protected void initLocation() {
        // mapView must already be bound, so initMapView has to run first.
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // Type 5 keeps locating without moving the camera to each fix.
        myLocationStyle.myLocationType(5);
        // Interval in milliseconds, so a new fix arrives roughly every 5 seconds.
        myLocationStyle.interval(5000);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);
        aMap.setOnMyLocationChangeListener(this);
    }

    /**
     * 移动到我的位置
     */
    protected void moveToMyLocation() {
        // myLatLng is null until the first successful fix, so before that the user only gets an
        // error toast.
        if (myLatLng != null) {
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(myLatLng));
        } else {
            ToastUtil.showToastShort(getString(R.string.map_nav_gaode_location_error));
        }
    }

    @Override
    public void onMyLocationChange(Location location) {
        // errorCode 0 in the extras marks a successful fix.
        if (location != null && location.getExtras() != null) {
            Bundle bundle = location.getExtras();
            // A failed fix only logs its errorInfo; myLatLng keeps the last good position.
            if (bundle.getInt("errorCode") == 0) {
                myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            } else {
                MyLogUtil.d(initTag() + "定位信息 errorInfo: " + bundle.getString("errorInfo"));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onDestroy() {
        // The map view is destroyed before the activity's own teardown.
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }
}
