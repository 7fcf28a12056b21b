/*
 * Lets the user choose a position by panning the map: the point under the camera centre is
 * reverse-geocoded each time the map stops moving, and its first POI becomes the result that the
 * title-bar button returns. Once permission is granted, initMyLocation assigns aMap,
 * initSaveButton then registers map listeners on it and creates geocodeSearch, and requestLocation
 * runs last. Each camera stop starts two lookups, the platform Geocoder on a pool thread and the
 * AMap GeocodeSearch asynchronously; both post what 10008 to uiHandler. The province, city,
 * district and address fields are shared, written by the location callback, the reverse-geocode
 * callback and the handler.
 */
package com.dorravex.OAConnect.ui.map;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.manager.permissions.PermissionRequests;
import com.dorravex.OAConnect.manager.threadpool.ThreadPools;
import com.dorravex.OAConnect.manager.threadpool.manager.PoolTask;
import com.dorravex.OAConnect.model.map.LocationInfo;
import com.dorravex.OAConnect.model.map.MapPoiItem;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.thirdparty.location.LocationHelper;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.ToastUtil;

import java.util.List;

/**
 * 地图页 (位置标记)
 */
public class MapPositionMarkActivity extends BaseNetWorkActivity implements View.OnClickListener, AMap.OnCameraChangeListener, AMap.OnMapClickListener,
        AMap.OnMarkerClickListener, AMap.OnMyLocationChangeListener, GeocodeSearch.OnGeocodeSearchListener {
    public AMapLocationClient locationClient;

    public com.amap.api.maps.MapView mapView;

    /**
     * 高德地图对象
     */
    public AMap aMap;

    /**
     * 定位标记
     */
    public Marker centerMarker;
    public TextView addressView;
    /**
     * Null until a reverse-geocode result with at least one POI arrives; the save button then
     * returns code 400 with no data.
     */
    private MapPoiItem selectedPoi;
    private LatLng cameraLatLng;
    /**
     * Set by onMyLocationChange; on a location error it takes the current camera target instead.
     */
    private LatLng myLatLng;
    private GeocodeSearch geocodeSearch;
    private PoolTask locationTask;
    private PoolTask geoTask;

    /**
     * Start empty and are overwritten piecemeal by the location, POI and Geocoder results.
     */
    private String district = "";
    private String province = "";
    private String city = "";
    private String address = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_center_position);
        initTitleBarBtn("位置标记", "确定");
        initViews();
        // Called after initViews, because mapView is only assigned there.
        mapView.onCreate(savedInstanceState);

        PermissionRequests.requestLocationPhoneStorage(this, new PermissionCallback() {
            @Override
            public void onGranted() {
                // Order matters: initSaveButton calls setMapListeners, which uses the aMap that
                // initMyLocation assigns.
                initMyLocation();
                initSaveButton();
                requestLocation();
            }

            @Override
            public void onDenied(String permission) {

            }
        });
    }

    private void initViews() {
        mapView = (MapView) findViewById(R.id.map);
        addressView = (TextView) findViewById(R.id.map_postion_adre);
    }

    /**
     * 初始化保存按钮
     */
    private void initSaveButton() {
        setMapListeners();
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
        bar_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedPoi == null) {
                    // Code 400 means nothing was picked; code 50106 carries the POI fields, with
                    // lat and lon turned into strings by concatenation.
                    setResult(400);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra(MapPoiItem.provinceName, selectedPoi.getProvince());
                    intent.putExtra(MapPoiItem.cityName, selectedPoi.getCity());
                    intent.putExtra(MapPoiItem.countryName, selectedPoi.getCountry());
                    intent.putExtra(MapPoiItem.addressName, selectedPoi.getAddress());
                    intent.putExtra(MapPoiItem.latName, selectedPoi.getLatLonPoint().getLatitude() + "");
                    intent.putExtra(MapPoiItem.lonName, selectedPoi.getLatLonPoint().getLongitude() + "");
                    setResult(50106, intent);
                }
                // Finishes in both cases, so the caller always gets one of the two result codes.
                finish();
            }
        });
    }

    public void setMapListeners() {
        aMap.setOnMapClickListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnCameraChangeListener(this);
    }

    /**
     * 定位
     */
    private void requestLocation() {
        // Hides the address view until there is text to show.
        showAddress("");

        PermissionRequests.requestLocationPhoneStorage(this, new PermissionCallback() {
            @Override
            public void onGranted() {
                LocationHelper.newInstance().startLocation(new LocationHelper.LocationListener() {
                    @Override
                    public void onLocation(LocationInfo info) {
                        province = info.getProvince();
                        city = info.getCity();
                        district = info.getDistrict();
                        // Redisplays the current address, which stays hidden while it is empty, as
                        // it is before the first POI result.
                        showAddress(address);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        MyLogUtil.e("getClientLocation===mappostionmarke===============errorCode[" + errorCode + "]====errorMsg:" + errorMsg);
                    }
                });
            }

            @Override
            public void onDenied(String permission) {

            }
        });

    }

    /**
     * 显示我的位置信息
     */
    public void initMyLocation() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setScaleControlsEnabled(true);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // Type 5 with a 5000 ms interval gives repeated location updates to onMyLocationChange.
        myLocationStyle.myLocationType(5);// 连续定位
        myLocationStyle.interval(5000);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);
        aMap.setOnMyLocationChangeListener(this);

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.setGps(true);
        markerOptions.anchor(0.5F, 0.5F);
        // This marker gets no icon or position here.
        centerMarker = aMap.addMarker(markerOptions);
        aMap.moveCamera(CameraUpdateFactory.zoomTo(11));
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        //		移动地图时或者地图缩放时
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // 镜头位置移动后调用
        cameraLatLng = aMap.getCameraPosition().target;
        regeocodeLatLng(cameraLatLng);

    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    public boolean onMarkerClick(Marker mark) {
        return false;
    }

    // 地理位置转换，查询地点附近的地址和商户信息
    private void regeocodeLatLng(LatLng latLng) {
        LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
        // The helper takes longitude first, matching its parameter order.
        runGeoAddress(latLng.longitude, latLng.latitude);
        // 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 10, "autonavi");
        // The answer arrives in onRegeocodeSearched.
        geocodeSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroy() {
        // Pending pool tasks are removed so they do not run after the activity is destroyed.
        if (mapView != null) {
            mapView.onDestroy();
        }
        if (geoTask != null) {
            ThreadPools.getTaskPool().removeTask(geoTask);
        }
        if (locationTask != null) {
            ThreadPools.getTaskPool().removeTask(locationTask);
        }
        if (locationClient != null) {
            locationClient.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // Only the first POI is used.
        if (regeocodeResult == null || regeocodeResult.getRegeocodeAddress() == null) {
            // A null result leaves selectedPoi and the address as they were.
            return;
        }
        List<PoiItem> poiItems = regeocodeResult.getRegeocodeAddress().getPois();
        if (poiItems.size() > 0) {
            // The display text puts a line break between snippet and title, while the returned POI
            // address joins them with no separator.
            address = poiItems.get(0).getSnippet() + "\n" + poiItems.get(0).getTitle();

            // City and province are replaced only by non-empty POI values; district is never taken
            // from the POI, so it keeps the value from the location or Geocoder result.
            if (StringUtil.notEmpty(poiItems.get(0).getCityName())) {
                city = poiItems.get(0).getCityName();
            }
            if (StringUtil.notEmpty(poiItems.get(0).getProvinceName())) {
                province = poiItems.get(0).getProvinceName();
            }
            // Stored with the POI's own coordinates, which the save button returns instead of the
            // camera target.
            selectedPoi = new MapPoiItem("", poiItems.get(0).getLatLonPoint(), poiItems.get(0).getSnippet() + poiItems.get(0).getTitle(), "", true, province,
                    city, district);

            // Posted with r 1, so the handler writes these same values back and shows the new
            // address.
            Message msg = new Message();
            Bundle bd = new Bundle();
            bd.putInt("r", 1);
            bd.putString("province", province);
            bd.putString("city", city);
            // The "district" key carries the current district, and the handler stores it into
            // district.
            bd.putString("district", district);
            msg.what = 10008;
            msg.setData(bd);
            uiHandler.sendMessage(msg);
        } else {
            // With no POIs the text is hidden, but selectedPoi and address keep their previous
            // values.
            addressView.setVisibility(View.GONE);
        }
    }

    /**
     * 地址信息地图上的显示
     */
    private void showAddress(String adre) {
        // Null or empty text hides the view rather than showing a blank box.
        if (StringUtil.notEmpty(adre)) {
            addressView.setText(adre);
            addressView.setVisibility(View.VISIBLE);
        } else {
            addressView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

    }

    /**
     * 逆地理解析位置信息的异步任务
     */
    private void runGeoAddress(final double longitude, final double latitude) {
        geoTask = new PoolTask();
        geoTask.setTaskName("MapPositionMarkActivity_runGeoAddress");
        geoTask.setOnRunListener(new PoolTask.OnRunListener() {
            @Override
            public void onRun() {
                // Runs on a pool thread because Geocoder.getFromLocation blocks while it looks up
                // the address.
                getAddressFromLocation(mContext, longitude, latitude);
            }
        });
        ThreadPools.getTaskPool().addTask(geoTask);
    }

    /*** 逆地理解析位置信息*/
    public void getAddressFromLocation(Context context, double longitude, double latitude) {
        Geocoder geocoder = new Geocoder(context);
        List<Address> listAddress = null;
        Message msg = new Message();
        Bundle bd = new Bundle();
        try {
            // Asks for up to three matches, latitude first; only the first is used.
            listAddress = geocoder.getFromLocation(latitude, longitude, 3);
            if (listAddress.size() > 0) {
                Address address = listAddress.get(0);
                bd.putInt("r", 1);
                bd.putString("province", address.getAdminArea());
                bd.putString("city", address.getLocality());
                // A null sub-locality becomes an empty string, so the handler stores "" as the
                // district.
                bd.putString("district", address.getSubLocality() == null ? "" : address.getSubLocality());
                MyLogUtil.i("mapPoiItem-getAddress-getCountryName:" + address.getCountryName());
                MyLogUtil.i("mapPoiItem-getAddress-getAdminArea:" + address.getAdminArea());
                MyLogUtil.i("mapPoiItem-getAddress-getLocality:" + address.getLocality());
                MyLogUtil.i("mapPoiItem-getAddress-getSnippet:" + (address.getSubLocality() == null ? "" : address.getSubLocality()));
                MyLogUtil.i("mapPoiItem-getAddress-getThoroughfare:" + (address.getThoroughfare() == null ? "" : address.getThoroughfare()));
                MyLogUtil.i("mapPoiItem-getAddress-getSubThoroughfare:" + (address.getSubThoroughfare() == null ? "" : address.getSubThoroughfare()));
                MyLogUtil.i("mapPoiItem-getAddress-getFeatureName:" + (address.getFeatureName() == null ? "" : address.getFeatureName()));
            } else {
                bd.putInt("r", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MyLogUtil.i("mapPoiItem-getAddress-listAddress-Exception:" + e.toString());
            // Any exception, including an empty or failed lookup, is reported as r 0.
            bd.putInt("r", 0);
        }

        // Always posted; the handler ignores it when r is 0.
        msg.what = 10008;
        msg.setData(bd);
        uiHandler.sendMessage(msg);
    }

    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10008:
                    Bundle bdLoAdre = msg.getData();
                    if (bdLoAdre != null && bdLoAdre.getInt("r") == 1) {
                        // Bundle.getString with a default keeps the old value when the key is
                        // missing or maps to null, so a null admin area from Geocoder leaves
                        // province unchanged.
                        province = bdLoAdre.getString("province", province);
                        city = bdLoAdre.getString("city", city);
                        district = bdLoAdre.getString("district", district);
                        // Only onRegeocodeSearched changes the address text, so a Geocoder result
                        // updates the region fields but not what is shown.
                        showAddress(address);
                    }
                    break;
                case 0:
                    ToastUtil.showToastShort("获取定位信息失败[2]");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 定位
     */
    @Override
    public void onMyLocationChange(Location location) {
        // 定位回调监听
        if (location != null && location.getExtras() != null) {
            Bundle bundle = location.getExtras();
            String errorInfo = bundle.getString("errorInfo");
            bundle.getInt("locationType");
            // An errorCode of 0 means a valid fix; otherwise the camera target is used, which is
            // null before the first camera stop.
            if (bundle.getInt("errorCode") == 0) {
                myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            } else {
                myLatLng = cameraLatLng;
            }
            MyLogUtil.d("MapPositionMark定位信息 errorInfo: " + errorInfo);
        }

    }
}
