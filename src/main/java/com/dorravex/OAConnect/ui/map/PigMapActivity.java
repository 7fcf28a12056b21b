/*
 * Abstract base for the pig-trade map screen. It inflates the layout, prepares the map, binds the
 * header, category tabs, map buttons and the auction list, and routes map and list events to
 * subclass hooks. onCreate sets up the map; findViews binds the views and must run before
 * parseMapData or selectCategory; onPostCreate then runs initData once. parseMapData builds the
 * category tabs and selects one, and selectCategory switches between the map and the auction list
 * before telling categoryListener. Camera, marker and map-click events update shared fields such
 * as the visible region and selectedMarker, then call mapChangeListener or markerListener.
 */
package com.dorravex.OAConnect.ui.map;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.VisibleRegion;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.pig.PigGoodsAdapter;
import com.dorravex.OAConnect.data.config.ApiConfig;
import com.dorravex.OAConnect.manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.manager.permissions.PermissionRequests;
import com.dorravex.OAConnect.model.map.LocationInfo;
import com.dorravex.OAConnect.model.pig.PigMapJingJiaGoodsInfo;
import com.dorravex.OAConnect.model.pig.PigMapMarkLocation;
import com.dorravex.OAConnect.thirdparty.location.LocationHelper;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.view.dialog.PigFarmBottomDialog;
import com.dorravex.OAConnect.view.dialog.PigSearchPopup;
import com.dorravex.OAConnect.webbrowse.WebNavigator;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 猪交易地图基类：地图、分类标签、搜索栏、底部按钮和竞价列表
 * The page that opens the map hands over one JSON ("data" extra); the subclass reads it in
 * initData, which runs once after its onCreate (onPostCreate). Requests go to the ZJS host.
 * Category "25" (竞价) shows the paged list instead of the map.
 */
public abstract class PigMapActivity extends BaseNetWorkActivity implements OnRefreshListener,
        AMap.OnCameraChangeListener, AMap.OnMarkerClickListener, AMap.OnMapClickListener {

    /**
     * 竞价分类，显示列表
     */
    protected static final String CATEGORY_AUCTION = "25";

    /**
     * aMap is taken from mapView and reused; several methods fetch it again if it is still null.
     */
    public MapView mapView;
    public AMap aMap;

    //标题区
    protected TextView areaNameText;
    protected TextView cartNumText;
    protected EditText searchInput;
    protected View clearButton;
    protected View searchButton;
    protected View rightMenu;
    /**
     * Holds one tab per category; each tab's tag is its category id, which selectCategory compares
     * against.
     */
    protected LinearLayout categoryLayout;
    //地图区
    protected View mapLayout;
    protected View listModeButton;
    protected View dszButton, mddzButton, mjzxButton;
    protected View buyButton, rechargeButton, sellingButton;
    //竞价列表区
    protected View auctionLayout;
    protected View auctionMyButton, auctionNoticeButton;
    /**
     * Pull-to-refresh calls onRefresh; load-more on this layout is switched off, and the list
     * footer is used instead.
     */
    protected SmartRefreshLayout refreshLayout;
    protected ListView goodsListView;
    protected View retryView;
    protected TextView emptyText;
    /**
     * Footer helpers and views are assigned only in findViews, so they stay null until it runs.
     */
    protected FooterLoadingView footerLoadingView;
    protected ProgressBar footerProgress;
    protected TextView loadMoreText;
    private ListLayout listLayout;

    protected PigFarmBottomDialog farmDialog;
    protected PigSearchPopup searchPopup;
    protected PigGoodsAdapter pigGoodsAdapter;
    protected List<PigMapJingJiaGoodsInfo> goodsList;

    /**
     * Not assigned in this class; each is null-checked before use, so an unset listener means that
     * event is dropped.
     */
    protected CategoryListener categoryListener;
    protected MarkerListener markerListener;
    protected MapChangeListener mapChangeListener;
    /**
     * Set on any marker tap, and cleared by a map tap or by clearMarkers.
     */
    protected Marker selectedMarker;
    /**
     * Every marker made by addMarker, so that clearMarkers can remove them all from the map.
     */
    protected List<Marker> markerList = new ArrayList<>();

    /**
     * Filled by updateVisibleRegion after each finished camera move; null before the first one.
     */
    protected LatLng centerLatLng, bottomLeftLatLng, topRightLatLng;

    //页面传入的数据
    protected String areaName = "", cartNum = "", areaId = "", intentCategoryId = "";
    /**
     * level and levelText default to "10", matching zoomLevel, the zoom used by initMap and by
     * each moveToLocation call here.
     */
    protected String lon = "", lat = "", level = "10", levelText = "10";
    protected float zoomLevel = 10f;
    protected String isRole = "", filter = "", publicId = "", isArea = "", isCloseMap = "";
    /**
     * Fallback position used when locating fails or permission is denied; if either value is
     * empty, the camera is not moved.
     */
    protected String locateFailLon = "", locateFailLat = "";
    protected String currentCategoryId = "";
    protected String filterJson = "";
    protected String logistics = "", markBegDate = "", markEndDate = "", beginPrice = "", endPrice = "";
    protected String isFace = "", isMargin = "", isMember = "";
    //页面地址
    protected String areaChooseUrl = "", buyUrl = "", listModeUrl = "", rechargeUrl = "", bottomDszUrl = "",
            bottomMddzUrl = "", bottomMjzxUrl = "", sellingUrl = "", buyUrlAlt = "", goodsLoadUrl = "",
            insertAddrUrl = "", updateAddrUrl = "", auctionUrl = "", auctionMyUrl = "", auctionNoticeUrl = "",
            shopUrl = "", auctionHallUrl = "";

    //列表分页
    protected String pageSize = "10";
    /**
     * Paging state for the auction list; in this class only FooterLoadingView.startLoading writes
     * any of it (isLoadingMore).
     */
    protected int pageNum = 1;
    protected int lastPageNum = 0;
    protected boolean noMoreData = false;
    protected boolean isLoadingMore = false;
    protected boolean isRefreshing = false;

    /**
     * isMarkerClick is true after a tap on a marker whose location has no manuId; see
     * onMarkerClick.
     */
    protected boolean mapReady = false;
    protected boolean isMarkerClick = false;

    /**
     * Guards initData so it runs once per activity instance.
     */
    private boolean dataInitialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_pig_trade);
        mapView = (MapView) findViewById(R.id.map);
        // The MapView gets onCreate with the saved state before its map is used, so initMap
        // follows it.
        mapView.onCreate(savedInstanceState);
        initMap();
    }

    /**
     * The subclass has bound its views and listeners in its onCreate by now, so the page data can
     * be applied.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (!dataInitialized) {
            dataInitialized = true;
            initData();
        }
    }

    /**
     * Hook for subclasses to read the page data; it is empty by default and runs only after the
     * subclass's onCreate has returned.
     */
    public void initData() {
    }

    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setScaleControlsEnabled(true);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        // The camera starts at zoomLevel (10) before any location is known.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
        // This activity receives the camera, marker and map-click events and forwards them to the
        // listener fields.
        aMap.setOnCameraChangeListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnMapClickListener(this);
    }

    /**
     * 绑定控件
     */
    protected void findViews() {
        findViewById(R.id.pig_map_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        areaNameText = (TextView) findViewById(R.id.tv_pig_map_area);
        cartNumText = (TextView) findViewById(R.id.tv_pig_map_cart_num);
        searchInput = (EditText) findViewById(R.id.et_pig_map_search);
        clearButton = findViewById(R.id.iv_pig_map_search_clear);
        searchButton = findViewById(R.id.tv_pig_map_search);
        rightMenu = findViewById(R.id.pig_map_right_menu);
        categoryLayout = (LinearLayout) findViewById(R.id.ll_pig_map_category);

        mapLayout = findViewById(R.id.rl_pig_map_layout);
        listModeButton = findViewById(R.id.tv_pig_map_list_mode);
        dszButton = findViewById(R.id.tv_pig_map_dsz);
        mddzButton = findViewById(R.id.tv_pig_map_mddz);
        mjzxButton = findViewById(R.id.tv_pig_map_mjzx);
        buyButton = findViewById(R.id.ll_pig_map_cart);
        rechargeButton = findViewById(R.id.tv_pig_map_recharge);
        sellingButton = findViewById(R.id.tv_pig_map_selling);

        auctionLayout = findViewById(R.id.ll_pig_auction_layout);
        auctionMyButton = findViewById(R.id.tv_pig_auction_my);
        auctionNoticeButton = findViewById(R.id.tv_pig_auction_notice);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        // Only pull-down refresh is active; further pages are signalled through the list footer.
        refreshLayout.setEnableLoadMore(false);
        goodsListView = (ListView) findViewById(R.id.lv_pig_auction_goods);
        retryView = findViewById(R.id.ll_pig_auction_empty);
        emptyText = (TextView) findViewById(R.id.tv_pig_auction_empty);
        listLayout = new ListLayout();

        View footer = LayoutInflater.from(this).inflate(R.layout.map_pig_auction_footer, null, false);
        footerProgress = (ProgressBar) footer.findViewById(R.id.pb_pig_auction_load_more);
        loadMoreText = (TextView) footer.findViewById(R.id.tv_pig_auction_load_more);
        footerLoadingView = new FooterLoadingView(footer);
        // Added as a non-selectable footer with no data object.
        goodsListView.addFooterView(footer, null, false);

        // A failed page turns the empty view into a retry button (handleGoodsError).
        retryView.setClickable(false);
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks repeat taps while the reload runs, shows the loading text and calls the
                // refresh hook directly.
                retryView.setClickable(false);
                emptyText.setText(R.string.loading);
                onRefresh(refreshLayout);
            }
        });
        retryView.setClickable(false);

        // url() is read at click time, so page URLs filled in later by initData still apply;
        // guests are sent to login instead.
        buyButton.setOnClickListener(new LoginUrlClick() {
            @Override
            String url() {
                return buyUrl;
            }
        });
        rechargeButton.setOnClickListener(new LoginUrlClick() {
            @Override
            String url() {
                return rechargeUrl;
            }
        });
        sellingButton.setOnClickListener(new LoginUrlClick() {
            @Override
            String url() {
                return sellingUrl;
            }
        });
        rightMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter value is opened as a web page; openUrl does nothing when it is empty.
                openUrl(filter);
            }
        });
    }

    /**
     * 读取分类标签：data 的 "categoryList" 数组，每项 {"categoryId","categoryName"}
     * The tab of the page's categoryId (or the first) is selected, which loads its data.
     */
    protected void parseMapData(String data) throws JSONException {
        // Throws JSONException if data is not a JSON object or if categoryList is not an array.
        JSONObject object = new JSONObject(data);
        if (!object.has("categoryList")) {
            // Without a tab list, the page's category is still applied if it gave one; no tabs are
            // built, so no tab is highlighted.
            if (StringUtil.notEmpty(intentCategoryId)) {
                selectCategory(intentCategoryId);
            }
            return;
        }
        // Tabs are rebuilt on each call.
        categoryLayout.removeAllViews();
        JSONArray array = object.getJSONArray("categoryList");
        String selected = "";
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            // optString gives "" for a missing categoryId, so such a tab carries an empty tag.
            final String id = item.optString("categoryId");
            TextView tab = (TextView) LayoutInflater.from(this).inflate(R.layout.map_pig_category_item, categoryLayout, false);
            tab.setText(item.optString("categoryName"));
            tab.setTag(id);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectCategory(id);
                }
            });
            categoryLayout.addView(tab);
            // The first tab is the default, replaced by any tab whose id equals intentCategoryId;
            // for example, ids 21, 25 and 30 with intent 25 select 25, and with intent 99 they
            // select 21.
            if (i == 0 || id.equals(intentCategoryId)) {
                selected = id;
            }
        }
        // An empty array leaves selected empty, so nothing is selected and categoryListener is not
        // called.
        if (StringUtil.notEmpty(selected)) {
            selectCategory(selected);
        }
    }

    /**
     * 切换分类：竞价分类显示列表，其余显示地图
     */
    protected void selectCategory(String categoryId) {
        for (int i = 0; i < categoryLayout.getChildCount(); i++) {
            View tab = categoryLayout.getChildAt(i);
            tab.setSelected(categoryId.equals(tab.getTag()));
        }
        // Only category "25" shows the auction list; every other id shows the map.
        if (CATEGORY_AUCTION.equals(categoryId)) {
            mapLayout.setVisibility(View.GONE);
            auctionLayout.setVisibility(View.VISIBLE);
        } else {
            auctionLayout.setVisibility(View.GONE);
            mapLayout.setVisibility(View.VISIBLE);
        }
        if (categoryListener != null) {
            categoryListener.onCategoryChanged(categoryId);
        }
    }

    /**
     * 定位当前位置；失败时使用页面给的备用位置
     */
    protected void initLocationManager() {
        // After the permission request is granted, one location request follows; a denial or a
        // location error both fall back to locateFailLat and locateFailLon.
        PermissionRequests.requestLocationPhoneStorage(this, new PermissionCallback() {
            @Override
            public void onGranted() {
                LocationHelper.newInstance().requestLocation(new LocationHelper.LocationListener() {
                    @Override
                    public void onLocation(LocationInfo location) {
                        // A fix with an empty latitude or longitude is ignored: the camera stays
                        // where it is and the fallback is not used.
                        if (StringUtil.notEmpty(location.getLatitude()) && StringUtil.notEmpty(location.getLongitude())) {
                            moveToLocation(new LatLng(Double.parseDouble(location.getLatitude()),
                                    Double.parseDouble(location.getLongitude())), zoomLevel);
                        }
                    }

                    @Override
                    public void onError(int type, String message) {
                        MyLogUtil.i("pig_map_location_error:" + type + ";" + message);
                        moveToFailLocation();
                    }
                });
            }

            @Override
            public void onDenied(String permission) {
                moveToFailLocation();
            }
        });
    }

    private void moveToFailLocation() {
        // Both fallback coordinates must be present, otherwise the camera stays put.
        if (StringUtil.notEmpty(locateFailLat) && StringUtil.notEmpty(locateFailLon)) {
            moveToLocation(new LatLng(Double.parseDouble(locateFailLat), Double.parseDouble(locateFailLon)), zoomLevel);
        }
    }

    public void moveToLocation(LatLng latLng, float zoom) {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        // Moves at once, without animation, to the point at the given zoom.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
    }

    /**
     * 刷新可见区域的四角和中心
     */
    protected void updateVisibleRegion() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        // southwest and northeast of the visible bounds become the bottom-left and top-right
        // corners; the center is the camera target, not the midpoint of the bounds.
        VisibleRegion visibleRegion = aMap.getProjection().getVisibleRegion();
        LatLngBounds latLngBounds = visibleRegion.latLngBounds;
        bottomLeftLatLng = latLngBounds.southwest;
        topRightLatLng = latLngBounds.northeast;
        centerLatLng = aMap.getCameraPosition().target;
    }

    public Marker addMarker(LatLng latLng, PigMapMarkLocation model) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pig_marker));
        markerOptions.position(latLng);
        markerOptions.visible(true);
        markerOptions.draggable(false);
        // Needs aMap, which initMap sets in onCreate. The model is stored on the marker so that
        // onMarkerClick can read it back.
        Marker marker = aMap.addMarker(markerOptions);
        marker.setObject(model);
        markerList.add(marker);
        return marker;
    }

    /**
     * Removes only markers made by addMarker, and drops the selection, since the selected marker
     * may be among them.
     */
    public void clearMarkers() {
        for (Marker marker : markerList) {
            marker.remove();
        }
        markerList.clear();
        selectedMarker = null;
    }

    protected void openUrl(String url) {
        if (StringUtil.notEmpty(url)) {
            WebNavigator.openWebPage(url, mContext);
        }
    }

    /**
     * 交易地图的请求发往ZJS服务器
     */
    @Override
    public void httpPost(int requestCode, String progressDesc, JsonObject jsonObject) {
        // Every three-argument request from the map pages goes to ApiConfig.znPathUrl through the
        // base class's overload that takes a URL.
        httpPost(ApiConfig.znPathUrl, requestCode, progressDesc, jsonObject);
    }

    protected ListLayout getListLayout() {
        return listLayout;
    }

    protected void finishRefresh() {
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
    }

    /**
     * Empty by default; both pull-to-refresh and the retry view call it, so the list reloads only
     * if a subclass overrides it.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Corners and center are refreshed before the listener runs, so it can build its request
        // from them; needRefresh is always true from here.
        updateVisibleRegion();
        if (mapChangeListener != null) {
            mapChangeListener.onMapChanged(true);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Every marker tap becomes the selection, whether the marker is a cluster or not.
        selectedMarker = marker;
        Object object = marker.getObject();
        // A cluster (no farm id) zooms in; the goods found there are then fitted into view.
        isMarkerClick = object instanceof PigMapMarkLocation && StringUtil.empty(((PigMapMarkLocation) object).manuId);
        if (markerListener != null) {
            markerListener.onMarkerClick(marker);
        }
        // Returning true marks the tap as handled here, so the map does not apply its own
        // marker-click behaviour.
        return true;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Tapping empty map clears the selection before the listener runs.
        selectedMarker = null;
        if (markerListener != null) {
            markerListener.onMapClick();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lifecycle calls are forwarded to the MapView only once it is bound.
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
        // The MapView is destroyed before the activity's own onDestroy.
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * 竞价列表：有数据显示列表，否则显示空页面
     */
    protected class ListLayout {
        /**
         * Exactly one of the list and the empty/retry view is visible at a time.
         */
        public void setHasData(boolean hasData) {
            goodsListView.setVisibility(hasData ? View.VISIBLE : View.GONE);
            retryView.setVisibility(hasData ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 列表底部加载更多
     */
    protected class FooterLoadingView {
        private View footer;

        FooterLoadingView(View footer) {
            this.footer = footer;
        }

        public void startLoading() {
            isLoadingMore = true;
            footer.setVisibility(View.VISIBLE);
        }

        public void stopLoading() {
            footerProgress.setVisibility(View.GONE);
        }
    }

    /**
     * 需要登录的页面按钮
     */
    private abstract class LoginUrlClick implements View.OnClickListener {
        abstract String url();

        @Override
        public void onClick(View v) {
            if (!isLogin()) {
                toLoginActivity();
            } else {
                openUrl(url());
            }
        }
    }
}
