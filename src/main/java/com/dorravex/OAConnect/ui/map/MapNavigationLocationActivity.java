/*
 * Shows a destination passed in the launching Intent as a pin and caption on the map, and hands
 * navigation to an external Gaode or Baidu map app. onCreate builds the app list, the views and
 * the data first, and only sets up location, click listeners and the marker after permissions are
 * granted. Picking a dialog row posts its position to navHandler, which reads index 0 as Gaode and
 * index 1 as Baidu because of the order initNavList adds them. navModel is shared: initData fills
 * in the end point and description, and the handler adds the start point and app type just before
 * launching.
 */
package com.dorravex.OAConnect.ui.map;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.data.MapNavigationTypeEnum;
import com.dorravex.OAConnect.manager.bll.map.navigation.NavigationLauncher;
import com.dorravex.OAConnect.manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.manager.permissions.PermissionRequests;
import com.dorravex.OAConnect.model.map.MapNavigationListModel;
import com.dorravex.OAConnect.model.map.MapNavigationModel;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.view.dialog.MapNavigationDialog;
import com.dorravex.OAConnect.webbrowse.WebNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * 导航详情页
 */
public class MapNavigationLocationActivity extends MapBaseActivity implements View.OnClickListener {

    private ImageView locateView;
    private ImageView addressIconView;
    private TextView addressView;

    private NavigationLauncher navManager;
    private MapNavigationModel navModel;

    private List<MapNavigationListModel> navList;
    private MapNavigationDialog navDialog;
    /**
     * Stays null when the lat or lon extra is empty, so no pin is drawn.
     */
    private LatLng destLatLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_navigation_location);
        initTitleBar("位置信息", null);
        initMapView();
        mapView.onCreate(savedInstanceState);

        // Must run before initViews, because the dialog is built around navList.
        initNavList();
        initViews();
        // Runs after initViews, because setAddressText writes into addressView.
        initData();

        PermissionRequests.requestLocationPhoneStorage(this, new PermissionCallback() {
            @Override
            public void onGranted() {
                initLocation();
                bindListeners();
                // The destination pin is drawn only once permission is granted, and only when
                // initData could read both coordinates.
                if (destLatLng != null) {
                    showLocation(destLatLng);
                }
            }

            @Override
            public void onDenied(String permission) {

            }
        });
    }

    private void initData() {
        Intent tmpIntent = getIntent();
        // Coordinates arrive as strings under the keys "lat" and "lon", next to a display name
        // under "poiname".
        Bundle data = tmpIntent.getExtras();
        String poiname = data.getString("poiname");
        String lat = data.getString("lat");
        String lon = data.getString("lon");
        navManager = new NavigationLauncher();
        navModel = new MapNavigationModel();

        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
            // A non-numeric string here makes Double.parseDouble throw NumberFormatException.
            navModel.setEndlat(Double.parseDouble(lat));
            navModel.setEndlon(Double.parseDouble(lon));
            destLatLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
        }
        // The description and caption are set even when the coordinates were missing.
        navModel.setDescrible(poiname);
        setAddressText(poiname);
    }

    /**
     * 初始化导航列表
     */
    private void initNavList() {
        // Both rows start with the same download hint; an empty hint marks an app that is already
        // installed.
        String bidu_downlaod_title = getResources().getString(R.string.map_download_title);
        String gaode_downlaod_title = getResources().getString(R.string.map_download_title);

        if (Utils.isInstallPackage(mContext, getResources().getString(R.string.map_nav_baidu_package))) {
            bidu_downlaod_title = "";
        }

        if (Utils.isInstallPackage(mContext, getResources().getString(R.string.map_nav_gaode_package))) {
            gaode_downlaod_title = "";
        }

        // 构建导航列表
        navList = new ArrayList<>();
        // Order matters: Gaode must stay at index 0 and Baidu at index 1 to match the what values
        // navHandler checks.
        navList.add(new MapNavigationListModel(R.drawable.map_navgation_gaode, getResources().getString(R.string.map_nav_gaode_title), gaode_downlaod_title, "gaode"));
        navList.add(new MapNavigationListModel(R.drawable.map_navgation_baidu, getResources().getString(R.string.map_nav_baidu_title), bidu_downlaod_title, "baidu"));
    }

    private void initViews() {
        addressView = (TextView) findViewById(R.id.map_postion_adre);
        addressIconView = (ImageView) findViewById(R.id.map_postion_adre_icon);
        locateView = (ImageView) findViewById(R.id.iv_map_locate);

        navDialog = new MapNavigationDialog(mContext, getResources().getString(R.string.map_nav_dialog_title),
                navList, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position becomes the message's what value, so the list order drives the
                // handler's choice.
                navHandler.sendEmptyMessage(position);
            }
        });
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        // Bound only after permissions are granted, so taps before that do nothing.
        addressView.setOnClickListener(this);
        addressIconView.setOnClickListener(this);
        locateView.setOnClickListener(this);
    }

    /**
     * 设置地址信息
     */
    private void setAddressText(String adre) {
        addressView.setText(adre);
    }

    public void showLocation(LatLng latLng) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.setGps(true);
        // Anchoring at 0.5, 0.5 centres the pin icon on the coordinate.
        markerOptions.anchor(0.5F, 0.5F);
        markerOptions.icon(BitmapDescriptorFactory
                .fromResource(R.drawable.red_pin));
        markerOptions.title("");
        markerOptions.position(latLng);
        markerOptions.visible(true);
        markerOptions.draggable(false);
        aMap.addMarker(markerOptions);
        // Zoom level 11 frames the destination at city scale.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                latLng, 11));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_map_locate:// 定位
                moveToMyLocation();
                break;
            case R.id.map_postion_adre_icon:// 跳转到导航
                // 打开导航选择弹窗
                initNavList();
                navDialog.updateData(navList);
                navDialog.show();
                break;
            default:
                break;
        }
    }

    Handler navHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Gaode needs no start point: if the app is installed it is launched with the model,
            // otherwise its download URL opens in the browser.
            if (msg.what == 0) {// 高德地图的回调
                if (Utils.isInstallPackage(mContext, getResources().getString(R.string.map_nav_gaode_package))) {//已安装直接调用外部APP
                    navModel.setMapNavigationTypeEnum(MapNavigationTypeEnum.gaode_external);
                    navManager.launch(mContext, navModel);
                } else {
                    WebNavigator.openUrlInBrowser(getResources().getString(R.string.map_nav_gaode_url), mContext);
                }
            } else if (msg.what == 1) {// 百度地图的回调
                // Baidu needs the current position, and only coordinates with both latitude and
                // longitude above zero pass; a null myLatLng or (0, 0) shows the error toast
                // instead.
                if (myLatLng != null && myLatLng.latitude > 0 && myLatLng.longitude > 0) {
                    navModel.setStartlat(myLatLng.latitude);
                    navModel.setStartlon(myLatLng.longitude);
                    // 跳转到百度地图
                    if (Utils.isInstallPackage(mContext, getResources().getString(R.string.map_nav_baidu_package))) {//已安装直接调用外部APP
                        navModel.setMapNavigationTypeEnum(MapNavigationTypeEnum.baidu_external);
                        navManager.launch(mContext, navModel);
                    } else {
                        WebNavigator.openUrlInBrowser(getResources().getString(R.string.map_nav_baidu_url), mContext);
                    }
                } else {
                    ToastUtil.showToastShort(getString(R.string.map_nav_gaode_location_error));
                }

            }
            super.handleMessage(msg);
        }
    };
}
