/*
 * Base screen that shows server-supplied points for one service category on an AMap map, with a
 * tab bar of sub-categories, a floating left button, a right-side menu and a bottom detail panel.
 * onCreate reads the intent, builds the toolbar and views, then asks for location permission; on
 * grant a handler message lets the subclass load its data and refresh markers before initMap wires
 * the map listeners back to this activity. Map-loaded and camera-finish events update the visible
 * region and call refreshCallback while needRefresh is set. A debounced nearby request (request
 * code 1) is parsed and drawn on a queued pool task. A marker click highlights it and asks for its
 * detail (request code 2), which is handed to bottomDialogCallback. State shared across these
 * paths: needRefresh, selectedMarker, the zoom and region fields, and the 30-slot marker and
 * bitmap arrays.
 */
package com.dorravex.OAConnect.ui.server.map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.VisibleRegion;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.server.ZntServerFunctionSubTypePagerAdapter;
import com.dorravex.OAConnect.manager.json.parser.MapBottomRepository;
import com.dorravex.OAConnect.manager.json.parser.MapPointRepository;
import com.dorravex.OAConnect.manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.manager.permissions.PermissionRequests;
import com.dorravex.OAConnect.manager.threadpool.ThreadPools;
import com.dorravex.OAConnect.manager.threadpool.constant.ThreadPoolTypeEnum;
import com.dorravex.OAConnect.manager.threadpool.manager.PoolTask;
import com.dorravex.OAConnect.model.server.ZntServerMapBottom;
import com.dorravex.OAConnect.model.server.function.ZntServerFunction;
import com.dorravex.OAConnect.model.server.function.ZntServerFunctionMapPoint;
import com.dorravex.OAConnect.model.server.function.ZntServerFunctionNearbySearch;
import com.dorravex.OAConnect.model.server.function.ZntServerFunction_Item;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.ui.LoginActivity;
import com.dorravex.OAConnect.ui.area.AreaChoiceProvinceActivity;
import com.dorravex.OAConnect.ui.server.MarkerPoint;
import com.dorravex.OAConnect.util.MapMarkerUtil;
import com.dorravex.OAConnect.util.MapsUtil;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.UMengUtil;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.util.image.GlideUtils;
import com.dorravex.OAConnect.view.ZntServerMapBottomTopView;
import com.dorravex.OAConnect.view.ZntServerMapFunctionRightMenuView;
import com.dorravex.OAConnect.view.slidingtab.SlidingTabLayout;
import com.dorravex.OAConnect.webbrowse.WebNavigator;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses implement onBottomClosed, refreshMarkers and loadFunctionData. They may also set
 * refreshCallback, bottomDialogCallback, markerViewFactory and bottomRefreshCallback. Without
 * markerViewFactory, showMarkers adds no markers.
 */
public abstract class BaseMainServerMapActivity extends BaseNetWorkActivity
        implements View.OnClickListener, AMap.OnCameraChangeListener, AMap.OnMapClickListener,
        AMap.OnMapLoadedListener, AMap.OnMarkerClickListener, AMap.OnMyLocationChangeListener  {

    /**
     * A zero-length array used only as the monitor that recycleBitmaps holds while it walks the
     * bitmap arrays.
     */
    private final byte[]                    bitmapLock           = new byte[0];
    private RelativeLayout                  rightBar, leftBar;
    private TextView                        locationText, titleText;
    private ImageView                       locationButton, zoomInButton, zoomOutButton;
    private ViewPager                       viewPager;
    private List<ZntServerFunction_Item>    subItems;
    private Marker                          selectedMarker;
    protected ZntServerMapFunctionRightMenuView  rightMenuView;
    /**
     * Once locationFixed is true, onMyLocationChange ignores every later fix, so the camera
     * recentres only on the first successful fix. needRefresh starts true so the first onMapLoaded
     * or camera finish calls refreshCallback.
     */
    private boolean                         locationFixed, needRefresh = true;
    private String                          currentCity;
    protected ImageView                     leftFloatIcon;
    protected LinearLayout                  bottomLayout;
    protected LinearLayout                  bottomCloseLayout;
    protected LinearLayout                  goodsListLayout;
    protected TextView                      notDataText;
    protected TextView                      shopUrlText;
    protected TextView                      rl3TitleText;
    protected View                          bottomTopLine;
    protected ZntServerMapBottomTopView     bottomTopView;
    public    MapView                       mapView;//地图控件
    public    AMap                          aMap;
    public    MarkerInfoWindowAdapter       markerViewFactory;
    ZntServerFunction                       function;
    /**
     * Sent as the type of nearby and detail requests and passed to MapPointRepository when
     * parsing. requestMarkerDetail runs it through Integer.parseInt, so it must hold an integer
     * string by the time a marker is clicked.
     */
    protected String                        categoryType = "";//驱动去区分请求什么数据和显示内容
    /**
     * Threshold for random label positions: lists of at most this many points get an empty
     * position list; longer lists get Utils.getRandomNumber(randomCount, displayCount).
     */
    protected int                           randomCount = 8;
    /**
     * showMarkers resets this to 20 and caps it at the list size, e.g. 12 points give 12 and 45
     * points give 20.
     */
    protected int                           displayCount = 20;
    /**
     * Together with selectedId, this is set when a detail request is made, so onMarkerClick can
     * tell a second click on the already highlighted marker.
     */
    protected String                        selectedSid = "";
    protected String                        selectedId = "";
    /**
     * centerLatLng, southwestLatLng and northeastLatLng are rewritten by updateVisibleRegion and
     * sent with each nearby request. lastCenter is the centre at the last refresh.
     */
    public LatLng                           centerLatLng;
    public LatLng                           southwestLatLng;
    public LatLng                           northeastLatLng;
    public LatLng                           myLatLng;
    public LatLng                           lastCenter;
    /**
     * Current camera zoom, written by updateVisibleRegion and moveCamera. It decides whether
     * marker icons get a merged text label.
     */
    float                                   zoom = 0;
    float                                   defaultZoom = 10;
    ZntServerFunction_Item currentItem;
    /**
     * Holds the icon bitmap of marker i for indices below 30. recycleBitmaps recycles and clears
     * these slots.
     */
    public Bitmap[]                         markerBitmaps = new Bitmap[30];//用于图片被回收问题
    public Bitmap[]                         secondaryBitmaps = new Bitmap[30];
    /**
     * False while the bottom detail panel was last shown and true after it was last hidden.
     */
    boolean                                 bottomDismissed = true;
    boolean                                 subtypeTabsReady = false;
    /**
     * Tab selected at start when an item is passed in the intent; read from the "i3" extra,
     * default 0.
     */
    int                                     defaultTabIndex = 0;
    /**
     * Zoom at the last refresh, compared with zoom through MapsUtil.getZoomABS in
     * onCameraChangeFinish.
     */
    float                                   lastZoom;
    /**
     * The most recently built marker-drawing task. onDestroy removes it from the pool so a queued
     * draw does not run after the map is destroyed.
     */
    PoolTask                                nearbyTask;
    /**
     * First point of the last drawn list. A new response whose first point equals it is not
     * redrawn; it is null after an empty list.
     */
    ZntServerFunctionMapPoint               firstPoint;
    MapBottomInfoWindowListener             bottomRefreshCallback;
    /**
     * MarkerPoint for marker index i, kept only for indices below 30. clearMarkers recycles these
     * markers' icons and destroys them.
     */
    private MarkerPoint[]                   markers = new MarkerPoint[30];//用户保存markerPoint，用于图片被回收时调用，属于备份数据
    protected MapRefreshCallback            refreshCallback;

    /**
     * Called when the map first loads or after a camera move that MapsUtil reports as large
     * enough, while needRefresh is set.
     */
    interface MapRefreshCallback {
        void onMapStateChanged();
    }

    public LinearLayout                     funcButtonLayout;//这是用来更新切换下面侧边栏的按钮区域

    /**
     * shouldShowBottom is asked on a repeat click of the highlighted marker. onBottomShown
     * receives the parsed detail. onBottomHidden is called by hideBottomInfo and by the close
     * button.
     */
    public interface BottomDialogCallback {
        boolean shouldShowBottom();
        void onBottomShown(ZntServerMapBottom model, MapBottomInfoWindowListener bottomRefreshCallback);
        void onBottomHidden();
    }

    public BottomDialogCallback bottomDialogCallback;

    public abstract void onBottomClosed();
    public abstract void refreshMarkers();
    public abstract void loadFunctionData();

    /**
     * True until the first nearby request is sent. Until then tab changes only flag a refresh, and
     * that first request shows a progress message.
     */
    private boolean firstLoad = true;
    protected static final int MSG_TOP_EVENT = 0;
    /**
     * Created without a Looper, so it runs on the thread that builds the activity. onDestroy
     * removes its messages and the pending nearbyRunnable.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Order matters: subclass data and markers are prepared first, then initMap sets
                // the zoom, registers listeners and starts location updates.
                case MSG_TOP_EVENT:
                    loadFunctionData();
                    refreshMarkers();
                    initMap();
                    break;
            }
        }
    };
//============================================================Override方法 BEGIN============================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // readIntentExtras must run before initViews, which reads function and currentItem.
        // initToolbar must run before it too, because initViews writes into titleText, which
        // initToolbar looks up.
        setContentView(R.layout.zntserver_map_function);
        readIntentExtras();
        initToolbar();
        initViews(savedInstanceState);
        // Map setup waits for this permission; on denial only a toast is shown.
        requestLocationPermission();
    }

    @Override
    public void onResume() {
        super.onResume();
        // AMap's MapView has to receive the activity lifecycle calls; the null check covers a
        // lifecycle call arriving before initViews assigned it.
        if(mapView != null){
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mapView != null){
            mapView.onPause();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroy() {
        // Drop pending messages and the debounced nearby runnable first, so no request or map
        // setup runs against a destroyed map.
        handler.removeCallbacksAndMessages(null);
        if (nearbyTask != null) {
            ThreadPools.getTaskPool().removeTask(nearbyTask);
        }
        if(mapView != null) {
            mapView.onDestroy();
        }
        if(aMap != null) {
            aMap.clear();
        }
        // Recycle cached icon bitmaps after the map has been cleared and destroyed.
        recycleBitmaps();
        System.gc();
        super.onDestroy();
    }

    // 定位回调
    @Override
    public void onMyLocationChange(Location location) {
        // Only fixes that carry extras are handled, and only until one succeeds. A non-zero
        // errorCode disables the location button and leaves locationFixed false, so the next
        // update, every 2000 ms as set in initMap, is tried again.
        if (location != null && location.getExtras() != null && !locationFixed ) {
            Bundle infoBundle = location.getExtras();
            String errorInfo = infoBundle.getString("errorInfo");
            int errorCode = infoBundle.getInt("errorCode");
            if (errorCode == 0) {
                myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                currentCity = infoBundle.getString("City");
                if (!TextUtils.isEmpty(currentCity)) {
                    locationText.setText(currentCity);
                }
                // The camera move below will end in onCameraChangeFinish; setting needRefresh
                // makes that call refresh points around the new position.
                needRefresh = true;
                locationButton.setEnabled(true);
                locationFixed = true;
                if(aMap != null) {
                    aMap.moveCamera(CameraUpdateFactory.newLatLng(myLatLng));
                }
                MyLogUtil.d(initTag() + "地图定位 errorInfo: " + errorInfo + ",city:" + currentCity);
            } else {
                MyLogUtil.d(initTag() + "地图定位:" + errorCode + ",errorInfo: " + errorInfo);
                locationButton.setEnabled(false);
            }
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        MyLogUtil.d(initTag() + "----onCameraChangeFinish---");
        // Exact comparison with the map's zoom limits: at the maximum the zoom-in button is
        // disabled and shows its limit image, and likewise for zoom-out at the minimum.
        if (cameraPosition.zoom == aMap.getMaxZoomLevel()) {
            zoomInButton.setImageResource(R.drawable.map_zoom_in_enable);
            zoomInButton.setEnabled(false);
        } else {
            zoomInButton.setImageResource(R.drawable.map_zoom_in_normal);
            zoomInButton.setEnabled(true);
        }
        if (cameraPosition.zoom == aMap.getMinZoomLevel()) {
            zoomOutButton.setImageResource(R.drawable.map_zoom_out_enable);
            zoomOutButton.setEnabled(false);
        } else {
            zoomOutButton.setImageResource(R.drawable.map_zoom_out_normal);
            zoomOutButton.setEnabled(true);
        }

        // This must come before the checks below, because it loads the current zoom and
        // centerLatLng that they compare.
        updateVisibleRegion();

        // A refresh is flagged when getZoomABS reports a zoom change from lastZoom, or else when
        // getXY reports a centre shift from lastCenter.
        if (MapsUtil.getZoomABS(lastZoom, zoom)) {
            needRefresh = true;
        } else if (MapsUtil.getXY(aMap, centerLatLng, lastCenter)) {
            needRefresh = true;
        }

        // The snapshot is taken only when a refresh actually fires, so later moves are measured
        // from the last refresh. If refreshCallback is null the flag stays set and the snapshot is
        // not updated.
        if (refreshCallback != null && needRefresh) {
            refreshCallback.onMapStateChanged();
            needRefresh = false;
            lastCenter = centerLatLng;
            lastZoom = zoom;
        }
        // Any finished camera move closes the bottom detail panel.
        hideBottomInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_map_location: //当前位置
                // aMap is fetched here if initMap has not run yet, for example while permission is
                // still pending.
                if(aMap == null && mapView != null) {
                    aMap = mapView.getMap();
                }
                // Recentres on myLatLng from the first successful fix, or from the centre that
                // requestNearbyMarkers put there when no fix had arrived.
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(myLatLng));
                locationText.setText(currentCity);
                break;

            case R.id.iv_map_zoom_in: //放大
                if(aMap == null && mapView != null) {
                    aMap = mapView.getMap();
                }
                aMap.animateCamera(CameraUpdateFactory.zoomIn(), 400, null);
                break;

            case R.id.iv_map_zoom_out: //缩小
                if(aMap == null && mapView != null) {
                    aMap = mapView.getMap();
                }
                aMap.animateCamera(CameraUpdateFactory.zoomOut(), 400, null);
                break;

            case R.id.map_left_float_iv:
                // The button acts on the first left entry of the current item. It opens the login
                // screen when that entry requires login and the user is not logged in; otherwise
                // it opens its URL when the URL is non-empty.
                if (currentItem != null) {
                    if (currentItem.getFunc().getLeft().get(0).isLogin()) {
                        if(!isLogin()) {
                            toLoginActivity();
                            return;
                        }
                    }
                    String url = currentItem.getFunc().getLeft().get(0).getUrl();
                    if(!StringUtil.empty(url)) {
                        WebNavigator.openWebPage(currentItem.getFunc().getLeft().get(0).getUrl(), mContext);
                    }
                }
                break;
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // hideMarkerInfoWindow also sets needRefresh, so the next camera finish refreshes markers.
        hideMarkerInfoWindow();
        hideBottomInfo();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Clearing the flag means a camera finish after this click refreshes only if MapsUtil
        // reports a real zoom or position change.
        needRefresh = false;
        // The point object was attached by addMarkerWithIcon or addDefaultMarker.
        ZntServerFunctionMapPoint model = (ZntServerFunctionMapPoint)marker.getObject();
        MyLogUtil.d(initTag() + "---onMarkerClick--login:" + currentItem.isPoiLogin() + "----user--login:" + isLogin());
        if (currentItem.isPoiLogin()) {
            if(!isLogin()) {
                toLoginActivity();
                return true;
            }
        }
        // clickType -1 does nothing, 1 highlights the marker and asks for its detail, 2 opens the
        // point's URL. Returning true tells AMap the click is handled.
        if(model.getClickType() == -1) {//不做出任何动作
            return true;
        }
        if(model.getClickType() == 1) {//打开http操作

            boolean isShowBottomDialog = bottomDialogCallback == null || bottomDialogCallback.shouldShowBottom();
            // For a repeat click on the highlighted marker, detail is requested again only when
            // the callback exists and says not to show the bottom panel. Any other click
            // re-renders the previous and new markers, then requests detail.
            if (selectedSid.equals(model.getSid()) && selectedId.equals(model.getId()) && model.isState()) {
                if (!isShowBottomDialog) {
                    requestMarkerDetail(model.getId(), model.getSid(), model.getOrigin(), categoryType);
                }
            } else {
                setMarkerState(true, marker);
                requestMarkerDetail(model.getId(), model.getSid(), model.getOrigin(), categoryType);
            }
        }

        if(model.getClickType() == 2) {//打开web action
            WebNavigator.openWebPage(model.getUrl(), mContext);
        }

        return true;
    }
//============================================================Override方法 END============================================================
//============================================================功能方法 BEGIN============================================================
    //读取传入的功能及子项
    public void readIntentExtras() {
        // The extras may be missing, leaving function or currentItem null. initViews uses
        // currentItem in the non-tabbed branch and function in both branches.
        function = (ZntServerFunction) getIntent().getSerializableExtra("i1");
        currentItem = (ZntServerFunction_Item) getIntent().getSerializableExtra("i2");
        defaultTabIndex = getIntent().getIntExtra("i3", 0);
    }

    /**
     * 初始化View
     * @param savedInstanceStateMap 是否保存数据
     */
    private void initViews(Bundle savedInstanceStateMap) {
        // 地图部分初始化 BEGIN
        mapView = (MapView) findViewById(R.id.map);
        // The MapView must get onCreate with the saved state before getMap is called in initMap.
        mapView.onCreate(savedInstanceStateMap);
        locationButton = (ImageView) findViewById(R.id.iv_map_location);
        zoomInButton = (ImageView) findViewById(R.id.iv_map_zoom_in);
        zoomOutButton = (ImageView) findViewById(R.id.iv_map_zoom_out);
        rightMenuView = (ZntServerMapFunctionRightMenuView) findViewById(R.id.RightMenuView);
        leftFloatIcon = (ImageView) findViewById(R.id.map_left_float_iv);
        funcButtonLayout = (LinearLayout) findViewById(R.id.map_func_button);//作为外层View, 也是用于显示和隐藏的控件!
        // 地图部分初始化 END

        // 上方分类部分初始化 BEGIN
        LinearLayout zntserver_map_subtype_bar_layout = (LinearLayout) findViewById(R.id.zntserver_map_subtype_bar_layout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        SlidingTabLayout tabs = (SlidingTabLayout) findViewById(R.id.tabs);
        // The sub-type bar starts hidden; only the tabbed branch with more than one item shows it.
        zntserver_map_subtype_bar_layout.setVisibility(View.GONE);
        // Tabbed branch for a public function with a list of sub-items. The else branch treats
        // currentItem as the only category and needs both currentItem and function to be non-null.
        if (function != null && function.isPublic()) {
            findViewById(R.id.zntserver_map_bar_tab_line).setVisibility(View.VISIBLE);
            titleText.setText(function.getTitle());
            subItems = new ArrayList<>();
            subItems = function.getData();

            viewPager.setAdapter(new ZntServerFunctionSubTypePagerAdapter(getSupportFragmentManager(), subItems));
            tabs.setCustomTabView(R.layout.slidingtab_tab_text, R.id.text1);
            tabs.setSelectedIndicatorColors( // 选择项蓝条颜色
                    getResources().getColor(R.color.theme));
            tabs.setDistributeEvenly(false);
            tabs.setListSize(subItems.size());
            tabs.setViewPager(viewPager);
            tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                // On a tab change, currentItem is switched, the bottom panel is hidden and the
                // change is tracked. If login is required and missing, the login screen opens and
                // categoryType, the menu and the left icon keep their previous values.
                public void onPageSelected(int position) {
                    currentItem = subItems.get(position);
                    hideBottomInfo();
                    trackEvent(function.getTitle() + "_" + currentItem.getTitle());
                    MyLogUtil.i("map---------------------i[" + position + "]name[" + currentItem.getTitle() + "]id[" + currentItem.getId() + "]");
                    if (currentItem.isLogin()) {
                        if(currentItem.isLogin() && !BaseMainServerMapActivity.this.isLogin()) {
                            toLoginActivity();
                            return;
                        }
                    }
                    viewPager.setCurrentItem(position);
                    categoryType = currentItem.getId();
                    rightMenuView.setMenu(currentItem.getFunc(), categoryType); // 更新右侧/下侧的方法栏
                    showItemLeftIcon(currentItem);
                    // Before the first nearby request a tab change only flags a refresh. After it,
                    // the change schedules a debounced reload for the new category.
                    if(!firstLoad) {
                        scheduleNearbyLoad();
                    } else {
                        needRefresh = true;
                    }
                }

                public void onPageScrollStateChanged(int state) {
                }
            });
            subtypeTabsReady = true;
            // An item from the intent selects the tab given by defaultTabIndex. Otherwise the
            // first sub-item becomes current, so an empty data list cannot be used here.
            if (currentItem != null) {
                categoryType = currentItem.getId();
                rightMenuView.setMenu(currentItem.getFunc(), categoryType);
                tabs.setDefalutTable(defaultTabIndex);
            } else {
                categoryType = subItems.get(0).getId();
                rightMenuView.setMenu(subItems.get(0).getFunc(), categoryType);
                currentItem = subItems.get(0);
            }

            // With a single sub-item the bar stays hidden and the title shows that item's title.
            if (function.getData().size() > 1) {
                // 如果子函数只有一个, 说明上方显示框已经不需要了
                zntserver_map_subtype_bar_layout.setVisibility(View.VISIBLE);
            } else {
                titleText.setText(currentItem.getTitle());
            }
            showItemLeftIcon(currentItem); // 项目左侧icon

        } else {
            titleText.setText(currentItem.getTitle());
            ZntServerFunctionNearbySearch zntServerNearbySearch = new ZntServerFunctionNearbySearch("090001");
            zntServerNearbySearch.setType(currentItem.getId());
            categoryType = currentItem.getId();
            rightMenuView.setMenu(currentItem.getFunc(), categoryType);
            showItemLeftIcon(currentItem);
            // Event label is "functionTitle_itemTitle", or just the item title when the function
            // title is empty.
            trackEvent((StringUtil.notEmpty(function.getTitle()) ? function.getTitle() + "_" : "") + currentItem.getTitle());
        }
        // 上方分类部分初始化 END

        // 下方信息框部分初始化 BEGIN
        bottomLayout = (LinearLayout) findViewById(R.id.server_bottom);
        bottomCloseLayout = (LinearLayout) findViewById(R.id.zntserver_map_bottom_dialog_close);
        bottomTopView = (ZntServerMapBottomTopView) findViewById(R.id.zntserver_map_bottom_top_layout);
        goodsListLayout = (LinearLayout) findViewById(R.id.zntserver_map_bottom_goodslist_layout);
        notDataText = (TextView) findViewById(R.id.map_pig_bottom_shop_not_data);
        shopUrlText = (TextView) findViewById(R.id.map_pig_bottom_shop_url_go);
        rl3TitleText = (TextView) findViewById(R.id.rl3_title);
        bottomTopLine = findViewById(R.id.zntserver_map_bottom_top_line);
        notDataText.setVisibility(View.GONE);
        shopUrlText.setVisibility(View.GONE);
        // The close button only notifies the callback; bottomDismissed is left unchanged here.
        bottomCloseLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (bottomDialogCallback != null) {
                    bottomDialogCallback.onBottomHidden(); // 隐藏
                }

            }
        });
        // 下方信息框部分初始化 END

        locationButton.setOnClickListener(this);
        zoomInButton.setOnClickListener(this);
        zoomOutButton.setOnClickListener(this);
    }

    /**
     * Toolbar初始化
     */
    protected void initToolbar() {
        // Both bars are clickable: the left one closes the screen and the right one opens the area
        // picker, whose result onActivityResult handles.
        rightBar = (RelativeLayout) findViewById(R.id.bar_right);
        leftBar = (RelativeLayout) findViewById(R.id.bar_left);
        locationText = (TextView) findViewById(R.id.bar_left_location_textview);
        titleText = (TextView) findViewById(R.id.bar_main_znt_server_common_title);
        titleText.setSingleLine();
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setLines(1);

        leftBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        rightBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, AreaChoiceProvinceActivity.class);
                intent.putExtra("source", "BaseServerFragment");
                // onActivityResult checks the result code 10101, not this request code.
                startActivityForResult(intent, 200);
            }
        });
        setTitleColor();
    }

    /**
     * 每次子项目变化时更新左侧image
     */
    public void showItemLeftIcon(ZntServerFunction_Item itemModel) {
        // A null item falls back to the first sub-item, which exists only when the tabbed branch
        // of initViews filled subItems.
        if (itemModel == null) {
            itemModel = subItems.get(0);
        }

        // When login is required and missing, this returns before touching the icon, so the icon
        // keeps its previous visibility and image.
        if (itemModel.isLogin()) {//判断用户是否需要登陆
            if(!isLogin()) {
                toLoginActivity();
                return;
            }
        }

        //如果非空说明有浮动按钮
        if (itemModel.getFunc().getLeft() != null) {
            leftFloatIcon.setVisibility(View.VISIBLE);
            leftFloatIcon.setOnClickListener(this);
            String icon = itemModel.getFunc().getLeft().get(0).getIcon();
            if (!StringUtil.empty(icon)) {
                GlideUtils.loadImage(icon, leftFloatIcon);
            }
        } else {
            leftFloatIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 申请定位权限, 通过后初始化数据和地图
     */
    public void requestLocationPermission() {
        // The grant callback goes through the handler, so loadFunctionData, refreshMarkers and
        // initMap run as one message on the handler's thread.
        PermissionRequests.requestLocation(this, new PermissionCallback() {
            @Override
            public void onGranted() {
                handler.sendEmptyMessage(MSG_TOP_EVENT);
            }

            @Override
            public void onDenied(String permission) {
                ToastUtil.showToastShort(R.string.Permissons_Not_Location);
            }
        });
    }

    /**
     * 地图部分初始化
     * map.onCreate调用在Activity.onCreate中
     * map.onResume调用在Activity.onResume中
     * map.onPause调用在Activity.onPause中
     * map.onSaveInstanceState调用在Activity.onSaveInstanceState中
     * map.onDestroy()调用在Activity.onDestroy()中
     */
    public void initMap() {

        // aMap may already have been fetched by onClick or moveCamera.
        if (aMap == null) {
            aMap = mapView.getMap();
        }

        aMap.getUiSettings().setMyLocationButtonEnabled(false);//设置默认定位按钮是否显示
        aMap.getUiSettings().setZoomControlsEnabled(false);//设置地图默认的缩放按钮是否显示
        aMap.getUiSettings().setScaleControlsEnabled(true);//显示比例尺
        aMap.getUiSettings().setRotateGesturesEnabled(false);//禁止地图转动
        // Set before the listeners are registered, so this initial zoom does not go through
        // onCameraChangeFinish.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(defaultZoom));

        // Every map event is routed back to this activity's overrides, so map clicks, marker
        // clicks, camera finishes and load completion all run here.
        aMap.setOnMapClickListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnCameraChangeListener(this);
        aMap.setOnMapLoadedListener(this);

        MyLocationStyle myLocationStyle = new MyLocationStyle();
        //设置定位蓝点的Style
        myLocationStyle.myLocationType(5);
        // 定位间隔
        myLocationStyle.interval(2000);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);
        aMap.setOnMyLocationChangeListener(this);
    }

    public void moveToArea(String zoom, String lat, String lng) {
        MyLogUtil.d(initTag() + "--map---zoom:" + zoom + ";lat==" + lat + ";lng===" + lng);
        // When a latitude is given without a zoom, zoom 10 is used, e.g. ("", "30.5", "114.3")
        // moves to that point at zoom 10. If latitude or longitude is empty, nothing moves. A
        // non-numeric zoom or coordinate throws NumberFormatException.
        if (StringUtil.notEmpty(lat) && StringUtil.empty(zoom)) {
            zoom = "10";
        }
        if (StringUtil.notEmpty(lat) && StringUtil.notEmpty(lng)) {
            Float f_zoom = Float.parseFloat(zoom);
            // Flags a refresh so the camera finish from this move reloads points for the chosen
            // area.
            needRefresh = true;
            moveCamera(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)), f_zoom);
        }
    }

    public void moveCamera(LatLng latlng, float zoom) {
        // Returns without moving when there is no map or no target. The zoom field is set at once;
        // updateVisibleRegion overwrites it with the camera's actual zoom on the next camera
        // finish.
        if (aMap == null && mapView != null) {
            aMap = mapView.getMap();
        }
        if(latlng == null || aMap == null) {
            return;
        }
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, zoom));
        this.zoom = zoom;
    }

    /**
     * add marker ---with icon
     *
     * @param latlng
     * @param markerObj
     * @param bitmap
     */
    public MarkerPoint addMarkerWithIcon(LatLng latlng, ZntServerFunctionMapPoint markerObj, Bitmap bitmap) {
        // If creating the descriptor from the bitmap throws, the default location drawable is
        // used. The point object is attached to the marker so click handling can read its id, sid,
        // origin and clickType back.
        MarkerPoint map_marker = new MarkerPoint(latlng.latitude, latlng.longitude);
        MarkerOptions markerOptions = new MarkerOptions();
        BitmapDescriptor bitmapDescriptor = null;

        try {
            bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
            markerOptions.icon(bitmapDescriptor);
        } catch (Exception e) {
            e.printStackTrace();
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.zntserver_map_location1));
        }

        markerOptions.title(markerObj.getTips());
        markerOptions.position(latlng);
        markerOptions.visible(true);
        markerOptions.draggable(false);
        Marker marker = aMap.addMarker(markerOptions);
        marker.setObject(markerObj);
        map_marker.marker = marker;
        return map_marker;
    }

    /**
     * add MarkerPoint default
     *
     * @param latlng
     * @param markerObj
     */
    public MarkerPoint addDefaultMarker(LatLng latlng, ZntServerFunctionMapPoint markerObj) {
        // Same as addMarkerWithIcon but always uses the default location drawable; showMarkers
        // uses it when building a custom icon fails.
        MarkerPoint map_marker = new MarkerPoint(latlng.latitude, latlng.longitude);
        MarkerOptions markerOptions = new MarkerOptions();

        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.zntserver_map_location1));
        markerOptions.title(markerObj.getTips());
        markerOptions.position(latlng);
        markerOptions.visible(true);
        markerOptions.draggable(false);
        Marker marker = aMap.addMarker(markerOptions);
        marker.setObject(markerObj);
        map_marker.marker = marker;
        return map_marker;
    }

    public void clearMarkers() {
        // Cached bitmaps are recycled right after the map is cleared. Then every tracked marker
        // has its icon bitmaps and descriptors recycled, is destroyed, and has its slot nulled, so
        // the arrays start empty for the next showMarkers.
        aMap.clear(false);
        recycleBitmaps();

        for (int i = 0; i < markers.length; i++) {
            if (markers[i] != null) {
                if (markers[i].marker != null) {
                    if (markers[i].marker.getIcons().size() > 0) {
                        for (int r = 0; r < markers[i].marker.getIcons().size(); r++) {
                            markers[i].marker.getIcons().get(r).getBitmap().recycle();
                            markers[i].marker.getIcons().get(r).recycle();
                        }
                    }
                    markers[i].marker.getIcons().clear();
                    markers[i].marker.destroy();
                    markers[i].marker = null;
                    markers[i] = null;
                }
            }
        }
    }

    /**
     * @param view
     * @return bitmap
     */
    private Bitmap captureViewBitmap(View view) {
        // Measuring with UNSPECIFIED specs lets the view take its natural size. It is then laid
        // out at that size so the drawing cache has content. The bitmap is created before the
        // cache is disabled.
        view.setDrawingCacheEnabled(true);
        // 这个方法测量这个视图需要的，这取决于该视图的父数据，必须为了给这一站测量和布置。各方面的工作
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache(true);
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        if (bitmap == null) {
            MyLogUtil.e(initTag() + "---convertViewToBitmap---bitmap--3---is null");
        }
        return bitmap;
    }

    /**
     * 隐藏windowInfo
     */
    public void hideMarkerInfoWindow() {
        // Besides hiding the info window, this flags a refresh for the next camera finish.
        if (selectedMarker != null) {
            selectedMarker.hideInfoWindow();
        }
        needRefresh = true;
    }

    /**
     * 请求附近的标记点
     *
     */
    public synchronized void requestNearbyMarkers(ZntServerFunctionNearbySearch zntServerNearbySearch) {
        // Before any fix, the visible centre stands in for the user's position. Nothing is sent
        // while centerLatLng is null, i.e. before updateVisibleRegion has run once.
        if (myLatLng == null) {
            myLatLng = centerLatLng;
        }
        if(centerLatLng != null) {
            zntServerNearbySearch.setMylocation_latlng(myLatLng);
            zntServerNearbySearch.setZoomLevel(zoom);
            zntServerNearbySearch.setCenter_latlng(centerLatLng);
            zntServerNearbySearch.setNortheast_latlng(northeastLatLng);
            zntServerNearbySearch.setSouthwest_latlng(southwestLatLng);
            String progressContent = "";
            // Only the first request shows a progress message and clears firstLoad; later requests
            // post an empty message.
            if (firstLoad) {
                progressContent = getString(R.string.progress_load);
                firstLoad = false;
            }
            zntServerNearbySearch.setVersion(2);
            // Request code 1 routes the reply to case 1 of networkCallBack.
            httpPost(1, progressContent, ResponseParser.buildRequest("090001", zntServerNearbySearch.getVersion(), zntServerNearbySearch.getAttre(), zntServerNearbySearch.getDomains()));
            MyLogUtil.d(initTag() + ResponseParser.buildRequest("090001", zntServerNearbySearch.getVersion(), zntServerNearbySearch.getAttre(), zntServerNearbySearch.getDomains()));
        }
    }

    public void requestMarkerDetail(String id, String sid, String origin, String type ) {
        // Without a network only a toast is shown; selectedSid and selectedId keep their old
        // values.
        if(!NetworkManager.getInstance().isNetworkAvailable()) {
            ToastUtil.showToastShort(R.string.notNetTitle);
            return;
        }
        if (type.equals("-1")) {
        }
        if (type.equals("-2")) {
        }
        JsonObject attre = new JsonObject();
        // type and origin are sent as integers, e.g. type "3" and origin "1" give
        // {"type":3,"id":…,"sid":…,"origin":1}. A non-numeric string throws before the request is
        // sent.
        attre.addProperty("type", Integer.parseInt(type));
        attre.addProperty("id", id);
        attre.addProperty("sid", sid);
        // The ids are recorded before the reply arrives, so a quick second click on the same
        // marker is already treated as a repeat.
        selectedSid = sid;
        selectedId = id;
        attre.addProperty("origin", Integer.parseInt(origin));
        httpPost(2, "", ResponseParser.buildRequest("090002", 2, attre, null));
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        switch (message.requestCode){
            case 1:
                if (message.response.code == 0) {
                    // Points are parsed for the current categoryType. Clearing and redrawing run
                    // together on a queued pool task rather than inline.
                    final List<ZntServerFunctionMapPoint> markerModelList = MapPointRepository.getInstance().parse(message.response.domains, categoryType);
                    nearbyTask = new PoolTask(ThreadPoolTypeEnum.THREAD_TYPE_QUEUE);
                    nearbyTask.setTaskName("BaseMapFragment_REQUEST_CODE_1");
                    nearbyTask.setOnRunListener(new PoolTask.OnRunListener() {
                        @Override
                        public void onRun() {
                            clearMarkers();
                            showMarkers(markerModelList);
                        }
                    });
                    //防止响应的markers列表是同一页
                    if (markerModelList.size() <= 0 || firstPoint == null || !firstPoint.equals(markerModelList.get(0))) {
                        ThreadPools.getTaskPool().addTask(nearbyTask);
                    }
                } else {
                    // A non-zero response code removes all markers directly.
                    clearMarkers();
                }
                break;
            case 2:
                if (message.response.code == 0) {
                    ZntServerMapBottom zntServerMapBottom = MapBottomRepository.getInstance().parse(message.response.domains);
                    // The detail is given the position of the highlighted marker, if any, before
                    // the bottom panel is shown.
                    if (selectedMarker != null) {
                        zntServerMapBottom.setPosition(selectedMarker.getPosition());
                    }
                    showBottomInfo(zntServerMapBottom);
                } else {
                    ToastUtil.showToastShort(R.string.map_server_data_error_info_toast);
                }
                break;
        }
    }

    public void showMarkers(List<ZntServerFunctionMapPoint> markerModelList) {
        // An empty list only resets firstPoint, so the next response is never treated as a
        // duplicate page.
        if (markerModelList.size() <= 0) {
            firstPoint = null;
            return;
        }
        firstPoint = markerModelList.get(0);
        // Forgets the highlighted marker, since the markers it referred to have been cleared.
        selectedMarker = null;
        displayCount = 20;
        if (markerModelList.size() < displayCount) {
            displayCount = markerModelList.size();
        }
        ArrayList<Integer> randomNumberList;
        // Example: 6 points give displayCount 6 and, being at most 8, an empty position list. 40
        // points give displayCount 20 and Utils.getRandomNumber(8, 20).
        if (markerModelList.size() <= randomCount) { //从size~number随机显示个数
            randomNumberList = new ArrayList<>();
        } else {
            randomNumberList = Utils.getRandomNumber(randomCount, displayCount);
        }
        int mQuadrant = 0;
        LatLng latlng;

        // Points are added from last to first, so point 0 is added last.
        for (int i = markerModelList.size() - 1; i >= 0; i--) {
            ZntServerFunctionMapPoint model = markerModelList.get(i);

            try {
                // A latitude or longitude that does not parse throws here, and the outer catch
                // skips that point.
                latlng = new LatLng(Double.parseDouble(model.getLat()), Double.parseDouble(model.getLng()));
                model.setInfoPostion(randomNumberList);
                model.setIndex(i);
                model.setSize(markerModelList.size());
                boolean isShow = ZntServerMapUtil.isShowInfo(model);

                if (markerViewFactory != null) {
                    // Quadrants cycle 1 to 4 in drawing order, e.g. with 6 points indices
                    // 5,4,3,2,1,0 get 1,2,3,4,1,2. The same quadrant is stored on the model for
                    // setMarkerState to reuse.
                    if (++mQuadrant > 4) {
                        mQuadrant = 1;
                    }
                    try {
                        model.setQuadrant(mQuadrant);
                        View mapMarkerView = markerViewFactory.getInfoWindow(model, false);
                        Bitmap bitmap1 = captureViewBitmap(mapMarkerView);
                        MarkerPoint mapMarklatLng;
                        if (isShow) {
                            // For points chosen by isShowInfo, the tips text is merged into the
                            // icon at size 12 unless isZoomMin(zoom) holds. If the merge throws,
                            // the plain icon is used.
                            if (ZntServerMapUtil.isZoomMin(zoom)) {
                                mapMarklatLng = addMarkerWithIcon(latlng, model, bitmap1);
                            } else {
                                try {
                                    Bitmap bitmap2 = MapMarkerUtil.createTextViewBitmap((Activity) mContext, model.getTips(), 12);
                                    bitmap1 = MapMarkerUtil.combination(bitmap1, bitmap2, mQuadrant);
                                    mapMarklatLng = addMarkerWithIcon(latlng, model, bitmap1);
                                    bitmap2.recycle();
                                } catch (Exception ext) {
                                    ext.printStackTrace();
                                    mapMarklatLng = addMarkerWithIcon(latlng, model, bitmap1);
                                }
                            }
                            if (markerBitmaps.length > i) markerBitmaps[i] = bitmap1;
                        } else {
                            mapMarklatLng = addMarkerWithIcon(latlng, model, bitmap1);
                            if (markerBitmaps.length > i) markerBitmaps[i] = bitmap1;
                        }
                        // Markers at index 30 or above are on the map but not tracked, so
                        // clearMarkers does not destroy them one by one.
                        if (markers.length > i) {
                            markers[i] = mapMarklatLng;
                        }
                        bitmap1.recycle();
                    } catch (Exception ext) {
                        ext.printStackTrace();
                        // A failure while rendering the custom icon falls back to the default
                        // marker, which is not stored in markers.
                        addDefaultMarker(latlng, model);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    /**
     * 回收bitmap
     */
    private void recycleBitmaps() {
        // Each non-null slot of both arrays is recycled and nulled under bitmapLock. clearMarkers
        // and onDestroy call this.
        synchronized (bitmapLock) {
            if (markerBitmaps != null) {
                for (int i = 0; i < markerBitmaps.length; i++) {
                    if (markerBitmaps[i] != null) {
                        markerBitmaps[i].recycle();
                        markerBitmaps[i] = null;
                    }
                }
            }
            if (secondaryBitmaps != null) {
                for (int i = 0; i < secondaryBitmaps.length; i++) {
                    if (secondaryBitmaps[i] != null) {
                        secondaryBitmaps[i].recycle();
                        secondaryBitmaps[i] = null;
                    }
                }
            }
        }
    }

    /**
     * 显示下方信息框
     * @param zntServerMapBottom
     */
    private void showBottomInfo(ZntServerMapBottom zntServerMapBottom) {
        // The panel's contents and visibility are left to bottomDialogCallback; without one only
        // the flag changes.
        bottomDismissed = false;



        if (bottomDialogCallback != null) {
            bottomDialogCallback.onBottomShown(zntServerMapBottom, bottomRefreshCallback);
        }
    }

    /**
     * 隐藏下方信息框
     *
     */
    public void hideBottomInfo() {
        // Called on map taps, tab changes and every camera finish, so a camera move always closes
        // the panel.
        bottomDismissed = true;
        if (bottomDialogCallback != null) {
            bottomDialogCallback.onBottomHidden();
        }
    }
//============================================================功能方法 END============================================================

    /**
     * 更新选中的marker，选中或取消marker的物理状态
     * @param state
     * @param showCurrentMarker
     */
    private synchronized void setMarkerState(boolean state, Marker showCurrentMarker) {
        // First the previously highlighted marker is re-rendered with the opposite state. It uses
        // the same rules as showMarkers: label size 12, merged only for points chosen by
        // isShowInfo and when isZoomMin is false. Then the new marker is rendered with the given
        // state and, when it has tips, a size-15 label whatever the zoom. Any exception is caught
        // and printed, so selectedMarker is updated only if rendering finished.
        try {
            if (selectedMarker != null) {
                ZntServerFunctionMapPoint model = (ZntServerFunctionMapPoint) selectedMarker.getObject();
                // onMarkerClick passes state true, so the old marker's state becomes false and it
                // shows as unselected.
                model.setState(!state);
                View mapMarkerView = markerViewFactory.getInfoWindow(model, !state);
                Bitmap bitmap1 = captureViewBitmap(mapMarkerView);

                if (ZntServerMapUtil.isShowInfo(model)) {
                    if (ZntServerMapUtil.isZoomMin(zoom)) {
                        selectedMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap1));
                    } else {
                        if (StringUtil.notEmpty(model.getTips())) {
                            Bitmap bitmap2 = MapMarkerUtil.createTextViewBitmap((Activity) mContext, model.getTips(), 12);
                            if (bitmap2 == null) {
                                MyLogUtil.e(initTag() + "----setMarkerState---bitmap2-----is null");
                            }
                            if (bitmap1 == null) {
                                MyLogUtil.e(initTag() + "---setMarkerState--bitmap1-----is null");
                            }
                            Bitmap bitmap = MapMarkerUtil.combination(bitmap1, bitmap2, model.getQuadrant());
                            selectedMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                            bitmap2.recycle();
                            bitmap1.recycle();

                        } else {
                            selectedMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap1));
                            bitmap1.recycle();
                        }
                    }
                } else {
                    selectedMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap1));
                }
            }

            if (showCurrentMarker != null) {
                ZntServerFunctionMapPoint model = (ZntServerFunctionMapPoint) showCurrentMarker.getObject();
                model.setState(state);
                if (model != null) {
                    if (model.getInfoPostion() == null) {
                        MyLogUtil.d(initTag() + "---setMarkerState---getInfoPostion is null");
                    }
                    if (model.getTips() == null) {
                        MyLogUtil.d(initTag() + "---setMarkerState---getTips is null");
                    }
                    View mapMarkerView = markerViewFactory.getInfoWindow(model, state);
                    Bitmap bitmap1 = captureViewBitmap(mapMarkerView);

                    if (StringUtil.notEmpty(model.getTips())) {
                        Bitmap bitmap2 = MapMarkerUtil.createTextViewBitmap((Activity) mContext, model.getTips(), 15);
                        Bitmap bitmap = MapMarkerUtil.combination(bitmap1, bitmap2, model.getQuadrant());
                        showCurrentMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                        bitmap2.recycle();
                        bitmap1.recycle();
                    } else {
                        showCurrentMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap1));
                        bitmap1.recycle();
                    }

                }
                // The clicked marker becomes the one the next call will restore.
                selectedMarker = showCurrentMarker;
            }
        } catch (Exception ext) {
            ext.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result with an area id and result code 10101 is handled, whatever the request code.
        if(data == null)
            return;
        if (resultCode ==  10101 && StringUtil.notEmpty(data.getStringExtra("areaID"))) {
            //获取省市区id和名称
            String areaName = data.getStringExtra("areaName");
            String lng = "" + data.getStringExtra("lng");
            String lat = data.getStringExtra("lat");
            String zoom = data.getStringExtra("zoom");
            MyLogUtil.d(initTag() + "选择定位：" + zoom);
            // The map moves before the label changes; moveToArea flags a refresh for the new area.
            moveToArea(zoom, lat, lng);
            // Long names are cut to 6 characters plus "...", e.g. an 8-character name shows its
            // first 6 characters followed by "...".
            if (areaName.length() > 6) {
                areaName = areaName.substring(0, 6) + "...";
            }
            locationText.setText(areaName);
        }
    }

    public synchronized void scheduleNearbyLoad() {
        // Debounce: clearAllTask runs, any pending runnable is removed, and a new one is posted
        // 1000 ms later. Tab changes at 0 s and 0.6 s give a single request at about 1.6 s.
        if(!NetworkManager.getInstance().isNetworkAvailable()) {
            ToastUtil.showToastShort(R.string.notNetTitle);
            return;
        }
        this.clearAllTask();
        this.handler.removeCallbacks(this.nearbyRunnable);
        this.handler.postDelayed(this.nearbyRunnable, 1000L);
        MyLogUtil.d(initTag() + "runnable");
    }

    /**
     * Runs on the handler's thread and reads categoryType when it fires, so the latest selected
     * tab wins.
     */
    private Runnable nearbyRunnable = new Runnable() {
        @Override
        public void run() {
            // The search is built fresh each time with the current categoryType.
            // requestNearbyMarkers fills in position, zoom and bounds.
            ZntServerFunctionNearbySearch zntServerNearbySearch = new ZntServerFunctionNearbySearch("090001");
            if (categoryType.equals("-1")) {
            }
            if (categoryType.equals("-2")) {
            }
            zntServerNearbySearch.setType(categoryType);
            requestNearbyMarkers(zntServerNearbySearch);
        }
    };

    @Override
    public void toLoginActivity() {
        // This activity stays on the back stack, so closing the login screen returns to the map.
        startActivity(new Intent(mContext, LoginActivity.class));
    }

    public void trackEvent(String content) {
        // Records one event key, fw_home_click, with the given label.
        UMengUtil.umengEvent(mContext, "fw_home_click", content);
    }


    @Override
    public void onMapLoaded() {
        // Usually the first refresh: needRefresh starts true, so once the map has loaded and the
        // region is read, refreshCallback runs and the snapshot for later camera comparisons is
        // taken.
        MyLogUtil.d(initTag() + "地图加载完成-onMapLoaded--zoom_now:" + aMap.getCameraPosition().zoom);
        updateVisibleRegion();
        if (refreshCallback != null && needRefresh) {
            refreshCallback.onMapStateChanged();
            lastCenter = centerLatLng;
            lastZoom = zoom;
            needRefresh = false;
        }
    }

    private void updateVisibleRegion() {
        // Requires aMap to be set. It reads the visible bounds corners and the camera target and
        // zoom into the fields sent with nearby requests and compared for refreshes.
        VisibleRegion visibleRegion = aMap.getProjection().getVisibleRegion();
        LatLngBounds latLngBounds = visibleRegion.latLngBounds;
        northeastLatLng = latLngBounds.northeast;
        southwestLatLng = latLngBounds.southwest;
        centerLatLng = aMap.getCameraPosition().target;
        zoom = aMap.getCameraPosition().zoom;
    }
}
