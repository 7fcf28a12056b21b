/*
 * Records a walked field boundary from continuous location updates and reports its area and path
 * length. The map calls activate once it is given this class as its location source, which builds
 * a location client whose results reach onLocationChanged; while recording is on, each rounded
 * position is posted to the main-thread handler. The handler appends the point, redraws the filled
 * polygon, adds the latest segment to the running length and refreshes the labels. The buttons
 * pause recording while a confirmation dialog is open, then resume, reset or submit. Submitting
 * posts a JSON event and marks the result, and onDestroy posts an empty event when nothing was
 * submitted.
 */
package com.dorravex.OAConnect.ui.map;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.manager.permissions.PermissionRequests;
import com.dorravex.OAConnect.model.eventbus.domain.SimpleMsgEvent;
import com.dorravex.OAConnect.model.map.MapGeoAreaLine;
import com.dorravex.OAConnect.model.map.MapLatLng;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.thirdparty.location.AMapLocator;
import com.dorravex.OAConnect.thirdparty.location.area.GeoPoint;
import com.dorravex.OAConnect.thirdparty.location.area.PolygonAreaCalculator;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.ui.GlobalApplication;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.webbrowse.JSFunctionEnum;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the map's location source and as the listener of its own location client, so location
 * results come in through onLocationChanged and are passed on to the map's listener.
 */
public class MapGeoAreaActivity extends BaseNetWorkActivity implements
        View.OnClickListener, AMapLocationListener, LocationSource
{
    private AMap aMap;
    private MapView mapView;
    private TextView zhouchangVal, areaVal;
    private TextView latVal, lngVal;
    private TextView haibaVal;
    private RelativeLayout backButton;
    private TextView finishButton, resetButton;
    protected LatLng ll;
    private Marker locationMarker;
    private ImageView ivLocate;
    /**
     * pointList and polygonPoints grow together with the same points in the same order: pointList
     * drives the duplicate check and the area, polygonPoints drives drawing and the submitted
     * polygon string.
     */
    private List<MapLatLng> pointList = new ArrayList<MapLatLng>();
    private List<LatLng> demoPoints = new ArrayList<LatLng>();
    private List<LatLng> polygonPoints = new ArrayList<LatLng>();
    private List<MapGeoAreaLine> lineList = new ArrayList<MapGeoAreaLine>();
    private Polygon areaPolygon;
    /**
     * Running sum, in metres, of the segments between consecutive accepted points, reset to 0 by
     * resetMeasurement.
     */
    private double zhouChang = 0;
    /**
     * Altitude of the latest reading handled by the handler, whether or not its point was
     * accepted.
     */
    private double haiba = 0;
    private boolean resetFlag = false;
    /**
     * Only while this is true does onLocationChanged forward readings to the handler, so pausing
     * it stops points being added while a dialog is open.
     */
    private boolean recordFlag = false;
    private MaterialDialog gpsDialog;
    /**
     * Set by submitResult so that onDestroy does not post a second, empty event.
     */
    private boolean isResult = false;
    /**
     * True from onCreate until the first reading with coordinates arrives; the GPS waiting dialog
     * is shown only while it is true.
     */
    private boolean isClean = false;
    private AMapLocationClient locationClient;
    /**
     * Listener handed over by the map in activate and cleared in deactivate; onLocationChanged
     * ignores results while it is null.
     */
    private OnLocationChangedListener mListener;
    /**
     * Counts activate calls on an existing client; see startLocation.
     */
    private int reLocateNum = 0;
    private String province = "", city = "", area = "", address = "";

    /**
     * Built as a field while the activity is constructed on the main thread, so handleMessage runs
     * there and may touch the map and the TextViews.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle mBundle = msg.getData();
            switch (msg.what) {
                case AMapLocator.AMAP_LOCATION_RESULT_CODE:

                    if (mBundle != null) {
                        // onLocationChanged always puts r as 1, so every message it sends passes
                        // this check.
                        if (mBundle.getInt("r") == 1) {
                            // The values were stored as doubles and are read back as text, then
                            // parsed again below; for example 39.978049 becomes "39.978049" and
                            // back.
                            String longitude = mBundle.get("longitude")
                                    .toString();
                            String latitude = mBundle.get("latitude").toString();
                            String altitude = mBundle.get("altitude").toString();
                            if (altitude.equals("")) {
                                altitude = "0.00";
                            }
                            if (StringUtil.notEmpty(longitude)
                                    && StringUtil.notEmpty(latitude)) {
                                // The first reading with coordinates closes the waiting dialog,
                                // and clearing isClean keeps onResume from opening it again.
                                dismissGpsDialog();
                                isClean = false;
                            }
                            // haiba is updated before the duplicate check, so a repeated point
                            // still changes the altitude that submitResult reports.
                            haiba = Double.parseDouble(altitude);
                            MapLatLng pointModel = new MapLatLng(
                                    Double.parseDouble(latitude),
                                    Double.parseDouble(longitude));
                            // A point equal to one already in pointList, by MapLatLng.equals, is
                            // dropped; canAddPoint returns true, so this is the only filter here.
                            if (!pointList.contains(pointModel)
                                    && canAddPoint()) {
                                pointList.add(pointModel);
                                LatLng map_latlng = new LatLng(
                                        Double.parseDouble(latitude),
                                        Double.parseDouble(longitude));
                                polygonPoints.add(map_latlng);
                                // A segment needs the previous and the new point, so the first
                                // point only starts the polygon and leaves the labels untouched.
                                if (pointList.size() > 0
                                        && pointList.size() >= 2) {
                                    MapGeoAreaLine LineModel = new MapGeoAreaLine();
                                    LineModel.setStartPoint(pointList
                                            .get(pointList.size() - 2));
                                    LineModel.setEndPoint(pointList
                                            .get(pointList.size() - 1));
                                    // Perimeter, polygon and labels update only when the new point
                                    // differs from the previous one in latitude or
                                    // longitude. The point has already been stored in pointList
                                    // and polygonPoints either way, so the area still includes it.
                                    if (!lineList.contains(LineModel)
                                            && (LineModel.getStartPoint().latitude != LineModel
                                            .getEndPoint().latitude
                                            || LineModel.getStartPoint().longitude != LineModel
                                            .getEndPoint().longitude)) {
                                        LatLng start_point = new LatLng(
                                                LineModel.getStartPoint().latitude,
                                                LineModel.getStartPoint().longitude);
                                        LatLng end_point = new LatLng(
                                                LineModel.getEndPoint().latitude,
                                                LineModel.getEndPoint().longitude);
                                        try {
                                            if (areaPolygon != null) {
                                                // The old polygon is removed before a new one is
                                                // added from the whole point list, so only one
                                                // overlay stays on the map.
                                                areaPolygon.remove();
                                            }
                                            areaPolygon = aMap
                                                    .addPolygon(new PolygonOptions()
                                                            .addAll(polygonPoints)
                                                            .fillColor(
                                                                    getResources()
                                                                            .getColor(
                                                                                    R.color.map_area_surface_green))
                                                            .strokeColor(
                                                                    getResources()
                                                                            .getColor(
                                                                                    R.color.map_measure_green))
                                                            .strokeWidth(1f));
                                            // Only the segment from the previous point to the new
                                            // one is added, so the total is the length of the
                                            // walked path; the edge from the last point back to
                                            // the first is not part of it.
                                            zhouChang += distanceBetween(
                                                    start_point, end_point);
                                            zhouchangVal.setText(roundTo(
                                                    zhouChang, 2)
                                                    + "米");
                                            haibaVal.setText(roundTo(
                                                    Double.parseDouble(altitude),
                                                    2)
                                                    + "米");
                                            // Area comes from pointList via calculatePolygonArea,
                                            // is divided by 666.66 and rounded to 2 places; for
                                            // example 1333.32 becomes 2.0.
                                            areaVal.setText(roundTo(
                                                    SquareMetersToMu(calculatePolygonArea()),
                                                    2)
                                                    + "");
                                            // Coordinates were already rounded to 6 places in
                                            // onLocationChanged and are shown here with 4.
                                            latVal.setText(roundTo(
                                                    Double.parseDouble(latitude),
                                                    4)
                                                    + "°");
                                            lngVal.setText(roundTo(
                                                    Double.parseDouble(longitude),
                                                    4)
                                                    + "°");
                                        } catch (Exception ext) {
                                            // Any failure while drawing or formatting is only
                                            // printed, so the labels keep their earlier values.
                                            ext.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for the whole measurement.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.map_geoarea);
        bindViews();
        // Map setup waits for the permission result; when it is denied nothing is set up and the
        // map stays without location.
        PermissionRequests.requestLocationPhoneStorage(this,
                new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // mapView.onCreate has to run before initMapIfNeeded asks it for the map.
                        mapView.onCreate(savedInstanceState);
                        initMapIfNeeded();
                        // resetMeasurement also turns recordFlag on, so recording starts as soon
                        // as the map is ready.
                        resetMeasurement();
                        checkGpsEnabled();
                    }

                    @Override
                    public void onDenied(String permission) {

                    }
                });
        // Runs before onResume, so the first onResume shows the GPS waiting dialog.
        isClean = true;
    }

    @SuppressLint("WrongViewCast")
    private void bindViews() {
        mapView = (MapView) findViewById(R.id.map);
        backButton = (RelativeLayout) findViewById(R.id.btn1);
        finishButton = (TextView) findViewById(R.id.btn2);
        resetButton = (TextView) findViewById(R.id.btn3);
        backButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        zhouchangVal = (TextView) findViewById(R.id.zhouchang_value);
        haibaVal = (TextView) findViewById(R.id.haiba_value);
        latVal = (TextView) findViewById(R.id.lat_value);
        lngVal = (TextView) findViewById(R.id.lng_value);
        areaVal = (TextView) findViewById(R.id.area_value);
        ivLocate = (ImageView) findViewById(R.id.iv_geo_locate);
        ivLocate.setOnClickListener(this);
        // Labels start at zero values until the first segment is drawn.
        resetLabels();
    }

    private void resetLabels() {
        zhouchangVal.setText("0.00米");
        haibaVal.setText("0.00米");
        latVal.setText("0.000000°");
        lngVal.setText("0.000000°");
        areaVal.setText("0.00");
    }

    private void initMapIfNeeded() {
        // Guards against building the map a second time, since setupMap adds a marker and
        // registers the location source.
        if (aMap == null) {
            aMap = mapView.getMap();
            setupMap();
        }
    }

    private void checkGpsEnabled() {
        // 判断GPS是否打开
        boolean isGPSOpen = DeviceUtil.isGPSOpen(mContext);
        // Offers to open the system GPS settings; declining leaves the activity open and waiting
        // for a location.
        if (!isGPSOpen) {
            DialogHelper
                    .showChoice(mContext, R.string.map_not_open_gps_tips,
                            R.string.dialog_yes, R.string.dialog_no,
                            new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    DeviceUtil.openGPSConfig(mContext);
                                }
                            });
        }
    }

    private void setupMap() {
        // Registering this as the location source, together with setMyLocationEnabled below, is
        // what leads the map to call activate.
        aMap.setLocationSource(this);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);// 禁止旋转

        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(5);
        // 2000 ms, the same interval the location client is given in startLocation.
        myLocationStyle.interval(2000);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.setGps(true);
        markerOptions.anchor(0.5f, 0.5f);
        locationMarker = aMap.addMarker(markerOptions);
        // Starts at zoom level 18; the camera then follows each location through
        // moveToCurrentLocation.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Shows the waiting dialog again on each resume while no location has arrived yet.
        showGpsDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops and releases the location client on every pause; a new client is built the next
        // time activate is called.
        deactivate();
    }

    @Override
    public void onDestroy() {
        // Closes the dialog before the activity's window goes away.
        if (gpsDialog != null) {
            gpsDialog.dismiss();
            gpsDialog = null;
        }
        super.onDestroy();
        mapView.onDestroy();
        // When no result was submitted, an event with an empty payload and type 3 is posted
        // instead of submitResult's type 1.
        if (!isResult) {
            EventBus.getDefault().post(new SimpleMsgEvent(JSFunctionEnum.measureArea.toString(), "",
                    new Date(), 3));
        }
        if (null != locationClient) {
            locationClient.onDestroy();
        }
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {

    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A non-zero error code marks a failed location, which is neither shown nor recorded.
        if (mListener != null && aMapLocation != null
                && aMapLocation.getErrorCode() == 0) {
            mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
            ll = new LatLng(aMapLocation.getLatitude(),
                    aMapLocation.getLongitude());
            // Every successful location recentres the camera, whether or not recording is on.
            moveToCurrentLocation();
            if (recordFlag) {
                Double geoLng = aMapLocation.getLongitude();
                Double geoLat = aMapLocation.getLatitude();
                Double altitude = aMapLocation.getAltitude();
                // Rounding to 6 places makes nearby readings compare equal in the handler's
                // duplicate check; 0.000001 degrees of latitude is about 0.11 m.
                geoLng = roundTo(geoLng, 6);
                geoLat = roundTo(geoLat, 6);
                // Stored for submitResult; these are filled because the client is set to return an
                // address.
                province = aMapLocation.getProvince();
                city = aMapLocation.getCity();
                area = aMapLocation.getDistrict();
                address = aMapLocation.getStreet();
                Bundle locBundle = aMapLocation.getExtras();
                // The result's own extras bundle is reused when present, otherwise an empty one is
                // made, and the coordinates are added to it either way.
                if (locBundle != null) {
                    MyLogUtil.d("location-locBundle not null;geoLng:" + geoLng
                            + ";geoLat:" + geoLat);
                } else {
                    locBundle = new Bundle();
                    MyLogUtil.d("location-locBundle is null;geoLng:" + geoLng
                            + ";geoLat:" + geoLat);
                }
                locBundle.putDouble("longitude", geoLng);
                locBundle.putDouble("latitude", geoLat);
                locBundle.putDouble("altitude", altitude);
                locBundle.putInt("r", 1);
                // The point is added on the handler's thread through a message instead of being
                // handled directly in this callback.
                Message msg = handler.obtainMessage();
                msg.what = AMapLocator.AMAP_LOCATION_RESULT_CODE;
                msg.setData(locBundle);
                handler.sendMessage(msg);
            }

        }
    }

    private double roundTo(double value, int length) {
        // A length of 0 falls back to 2 places.
        if (length == 0) {
            length = 2;
        }
        // BigDecimal(double) keeps the exact binary value, so HALF_UP acts on it: roundTo(1.23456,
        // 2) gives 1.23, but roundTo(2.675, 2) gives 2.67 because 2.675 is stored as slightly
        // less.
        BigDecimal bd = new BigDecimal(value);
        return bd.setScale(length, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        // onLocationChanged passes each good location to this listener so the map can draw its
        // location dot.
        mListener = listener;
        startLocation();
    }

    private void startLocation() {
        // A new client is built with a first call or after deactivate has cleared it.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(
                    GlobalApplication.globalContext);
            AMapLocationClientOption mLocationOption = null;
            // 初始化定位
            // 设置定位回调监听
            locationClient.setLocationListener(this);
            // 初始化AMapLocationClientOption对象
            mLocationOption = new AMapLocationClientOption();
            // 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
            mLocationOption
                    .setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mLocationOption.setGpsFirst(true);
            // HTTP timeout of 10000 ms, location every 2000 ms, continuous rather than single, and
            // with address data needed for province, city, district and street.
            mLocationOption.setHttpTimeOut(10000);
            mLocationOption.setInterval(2000);
            mLocationOption.setNeedAddress(true);
            mLocationOption.setOnceLocation(false);
            mLocationOption.setOnceLocationLatest(false);
            // 设置定位参数
            locationClient.setLocationOption(mLocationOption);
            // 启动定位
            locationClient.startLocation();
        } else {
            // 多次激活后重新启动定位，计数清零
            if(reLocateNum > 3){
                // The counter is 1 after the client is built, so with no deactivate in between the
                // fifth activate call restarts location and the count goes back to 1.
                locationClient.startLocation();
                reLocateNum = 0;
            }

        }
        reLocateNum ++ ;
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Clearing the listener first makes onLocationChanged drop any result that still arrives.
        mListener = null;
        if (null != locationClient) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        // Set to null so startLocation builds a fresh client with its options the next time.
        locationClient = null;
        keepActivityOpen();
        // dismissGpsDialog clears gpsDialog, so a pending 30-second timeout finds nothing and does
        // not close the activity.
        dismissGpsDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn1:
                // Each button turns recording off first, so no points are added while its dialog
                // is open; the cancel actions turn it back on.
                pauseRecording();
                DialogHelper
                        .showChoice(mContext,
                                "您确定退出测量吗？",
                                R.string.confirm,
                                R.string.cancel, new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        // Recording stops before the result is built, so no later
                                        // reading can change the points that get submitted.
                                        stopRecording();
                                        submitResult();
                                        finish();
                                    }
                                }, new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        resumeRecording();
                                    }
                                });
                break;
            case R.id.btn2:
                pauseRecording();
                // The message shows the current area rounded to 2 places; the second button clears
                // the data and, by way of resetMeasurement, turns recording back on.
                DialogHelper
                        .showChoice(
                                mContext,
                                "本次测量结果为"
                                        + roundTo(
                                        SquareMetersToMu(calculatePolygonArea()),
                                        2) + "亩，您确定使用这个结果吗？",
                                R.string.confirm,
                                R.string.map_measure_btn_reset, new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        stopRecording();
                                        submitResult();
                                        finish();
                                    }
                                }, new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        resetMeasurement();
                                    }
                                });

                break;
            case R.id.btn3:
                pauseRecording();
                DialogHelper
                        .showChoice(mContext,
                                "重新测量将清空当前地图数据，您确定重新测量吗？",
                                R.string.confirm,
                                R.string.cancel, new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        // Confirming clears the data and also turns recording back
                                        // on; cancelling only resumes recording.
                                        resetMeasurement();
                                    }
                                }, new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        resumeRecording();
                                    }
                                });

                break;
            case R.id.iv_geo_locate:
                // Does nothing until a first location has set ll.
                moveToCurrentLocation();
                break;
            default:
                break;
        }
    }

    public void moveToCurrentLocation() {
        if (aMap != null && ll != null) {
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(ll));
        }
    }

    private void resetMeasurement() {
        // Resets the length, both point lists, the labels and the drawn polygon, and turns
        // recording on.
        resetFlag = true;
        recordFlag = true;
        zhouChang = 0;
        pointList.clear();
        polygonPoints.clear();
        resetLabels();
        if (areaPolygon != null) {
            areaPolygon.remove();
        }
    }

    private void pauseRecording() {
        recordFlag = false;
    }

    private void resumeRecording() {
        recordFlag = true;
    }

    private void stopRecording() {
        recordFlag = false;
    }

    private void submitResult() {
        // The area is computed before the point lists are cleared below.
        double area = roundTo(SquareMetersToMu(calculatePolygonArea()), 2);
        String strPolygon = "";
        for (int i = 0; i < polygonPoints.size(); i++) {
            // The separator is added only once the string holds something, so a single point
            // yields "120.2,30.1" and two points yield "120.2,30.1;120.3,30.2", longitude first.
            if (!strPolygon.trim().equals("")) {
                strPolygon += ";";
            }
            strPolygon += polygonPoints.get(i).longitude + ","
                    + polygonPoints.get(i).latitude;
        }
        JsonObject DataJson = new JsonObject();
        DataJson.addProperty("area", "" + area);
        DataJson.addProperty("polygon", strPolygon);
        // Altitude and length are sent unrounded, turned into text by string concatenation.
        DataJson.addProperty("altitude", "" + haiba);
        DataJson.addProperty("circumference", "" + zhouChang);
        DataJson.addProperty("province", province);
        DataJson.addProperty("city", city);
        // The local variable area hides the field, so the district is read through this.area.
        DataJson.addProperty("district", this.area);
        DataJson.addProperty("address", address);
        EventBus.getDefault().post(new SimpleMsgEvent(JSFunctionEnum.measureArea.toString(), DataJson.toString(),
                new Date(), 1));
        // The lists are cleared after the event is posted and isResult is set, so onDestroy posts
        // nothing more.
        polygonPoints.clear();
        pointList.clear();
        isResult = true;
    }

    public void initDemoPoints() {
        demoPoints.add(new LatLng(39.978049, 116.316086));
        demoPoints.add(new LatLng(39.978082, 116.316445));
        demoPoints.add(new LatLng(39.977885, 116.316467));
        demoPoints.add(new LatLng(39.977708, 116.316483));
        demoPoints.add(new LatLng(39.977675, 116.316462));
        demoPoints.add(new LatLng(39.977626, 116.316424));
        demoPoints.add(new LatLng(39.977609, 116.316279));
        demoPoints.add(new LatLng(39.977585, 116.316258));
        demoPoints.add(new LatLng(39.977585, 116.316252));
        demoPoints.add(new LatLng(39.977564, 116.316183));
        demoPoints.add(new LatLng(39.977626, 116.316172));
        demoPoints.add(new LatLng(39.977724, 116.316150));
        demoPoints.add(new LatLng(39.977885, 116.316091));
        demoPoints.add(new LatLng(39.977959, 116.316091));
        demoPoints.add(new LatLng(39.978020, 116.316070));
    }

    private double calculatePolygonArea() {
        List<GeoPoint> tempLatLngList = new ArrayList<GeoPoint>();
        // Points go to the calculator in the order they were recorded, latitude first.
        for (int i = 0; i < pointList.size(); i++) {
            tempLatLngList.add(new GeoPoint(pointList.get(i).latitude,
                    pointList.get(i).longitude));
        }
        return PolygonAreaCalculator.calculateArea(tempLatLngList);
    }

    private double SquareMetersToMu(double m) {
        return m / 666.66;
    }

    /**
     * Great-circle distance in metres by the haversine formula, with an Earth radius of
     * 6371 km. Example: two points 0.001 degrees of latitude apart on the same meridian give
     * 6371000 × 0.001 × π / 180 ≈ 111.2 m.
     */
    public double distanceBetween(LatLng start, LatLng end) {
        double radLat1 = start.latitude * (Math.PI / 180);
        double radLat2 = end.latitude * (Math.PI / 180);
        double radLong1 = start.longitude * (Math.PI / 180);
        double radLong2 = end.longitude * (Math.PI / 180);
        // r is in kilometres, so the expression below gives kilometres and the return multiplies
        // by 1000; Math.min(1, ...) keeps asin's argument in its domain when rounding pushes it
        // just past 1.
        double r = 6371; // km 地球半径大约6371km
        // The haversine form stays accurate for points that are very close together.
        double distance = 2 * Math.asin(Math.min(1, Math.sqrt(
                Math.pow(Math.sin((radLat2 - radLat1) / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2)
                * Math.pow(Math.sin((radLong2 - radLong1) / 2), 2))))
                * r;
        return distance * 1000;
    }

    public boolean canAddPoint() {
        {
            // Always true, so the handler's add check depends only on the duplicate test.
            return true;
        }
    }

    /**
     * Attached to the non-cancelable GPS dialog: releasing the back key opens the exit
     * confirmation, and returning false leaves the key event unconsumed.
     */
    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode,
                             KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_UP)
                showExitConfirm();
            return false;
        }
    };

    private void showGpsDialog() {
        if (!isFinishing()) {
            // The first branch creates the dialog when none exists; the second recreates it when a
            // reference exists but the dialog is no longer showing.
            if (gpsDialog == null && isClean) {
                gpsDialog = DialogHelper.showMessage(mContext, "GPS定位中....");
                gpsDialog.setCancelable(false);
                gpsDialog.setOnKeyListener(keyListener);
                // 30s GPS定位不成功 强制结束页面
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (gpsDialog != null) {
                            dismissGpsDialog();
                            MapGeoAreaActivity.this.finish();
                        }
                    }
                }, 30000);
            } else if (gpsDialog != null) {
                if (!gpsDialog.isShowing() && isClean) {
                    gpsDialog = DialogHelper.showMessage(mContext, "GPS定位中....");
                    gpsDialog.setCancelable(false);
                    gpsDialog.setOnKeyListener(keyListener);
                    // 30s GPS定位不成功 强制结束页面
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (gpsDialog != null) {
                                dismissGpsDialog();
                                MapGeoAreaActivity.this.finish();
                            }
                        }
                    }, 30000);
                }
            }
        }
    }

    private void dismissGpsDialog() {
        // While finishing, the reference is kept, and onDestroy dismisses the dialog instead.
        if (!isFinishing()) {
            if (gpsDialog != null) {
                gpsDialog.dismiss();
            }
            gpsDialog = null;
        }
    }

    public void showExitConfirm() {
        if (!isFinishing()) {
            DialogHelper.showChoice(mContext,
                    getResources().getString(R.string.reg_alert_dialog_content),
                    R.string.confirm, R.string.cancel, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Confirming submits whatever has been measured so far and closes the
                            // activity.
                            stopRecording();
                            submitResult();
                            finish();
                        }
                    }, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            keepActivityOpen();
                        }
                    });
        }
    }

    private void keepActivityOpen() {
        if (isFinishing()) {
            return;
        }
    }
}
