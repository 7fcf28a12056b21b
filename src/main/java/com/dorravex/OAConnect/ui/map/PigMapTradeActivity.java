/*
 * Runs the map trading screen built on PigMapActivity. Launch JSON from the intent's "data" extra
 * fills the inherited position, zoom, area and URL fields, and the camera either moves there or
 * starts device location. Each server call goes through httpPost with a request code, and
 * networkCallBack routes the reply by that code: 1 map markers, 3 search hints, 4 hint clearing, 5
 * keyword suggestions, 6 keyword search, 7 farm details, 8 picker option lists, 9 paged goods.
 * Category "25" uses the paged goods list with area, manufacturer and weight filters. Other
 * categories place markers inside the visible map region. Shared flags (isTyping,
 * isSearchLocation, mapReady) and paging state (pageNum, noMoreData, lastPageNum) decide when
 * input, camera moves and scrolling trigger a new request.
 */
package com.dorravex.OAConnect.ui.map;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.pig.PigGoodsAdapter;
import com.dorravex.OAConnect.adapter.pig.PigSpinnerAdapter;
import com.dorravex.OAConnect.manager.dao.VersionDAO;
import com.dorravex.OAConnect.manager.json.parser.PigDataParser;
import com.dorravex.OAConnect.model.Version_Model;
import com.dorravex.OAConnect.model.eventbus.domain.PigMapTradeEvent;
import com.dorravex.OAConnect.model.pig.PigFarmInfo;
import com.dorravex.OAConnect.model.pig.PigMapJingJiaGoodsInfo;
import com.dorravex.OAConnect.model.pig.PigMapJingJiaSpinerInfo;
import com.dorravex.OAConnect.model.pig.PigMapMarkLocation;
import com.dorravex.OAConnect.model.pig.PigSearchModel;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ZJSXml;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.util.DateUtil;
import com.dorravex.OAConnect.util.MapsUtil;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.view.dialog.ChangeAddressDialog;
import com.dorravex.OAConnect.view.dialog.JingjiaTipDialog;
import com.dorravex.OAConnect.view.dialog.LoadingDialog;
import com.dorravex.OAConnect.view.dialog.PickerDialog;
import com.dorravex.OAConnect.view.dialog.PigFarmBottomDialog;
import com.dorravex.OAConnect.view.dialog.PigSearchPopup;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AdapterView.OnItemClickListener for onItemClick near the end, which copies a
 * suggestion title into the search box.
 */
public class PigMapTradeActivity extends PigMapActivity implements AdapterView.OnItemClickListener{

    /**
     * Default text for the daily tip dialog. handleIntent replaces it with "auction_dialog_tips"
     * from the launch JSON. When that key is present but empty, the text stored under
     * jingjiaVersionName is used instead.
     */
    String auctionDialogTips = "每日竞价时间\n上午09:00-10:00";

    /**
     * Record name used with VersionDAO for the tip dialog. On that record, versionUrl holds the
     * tip text, version_number holds the time of the last showing, and version_force counts the
     * showings.
     */
    String jingjiaVersionName = "System_Jingjia";

    protected LoadingDialog loadingDialog;

    /**
     * Popup for keyword suggestions from request 5. It is separate from the inherited searchPopup,
     * which lists the hints from request 3. It is created lazily in showSearchResults and set to
     * null by dismissDialogs, so the next use builds a new one.
     */
    protected PigSearchPopup suggestDialog;


    protected PigGoodsAdapter goodsAdapter;
    protected JingjiaTipDialog tipDialog;

    /**
     * Set true only in afterTextChanged and cleared by every other search path. A delayed
     * suggestion request is sent only if this is still true when its timer fires.
     */
    protected boolean isTyping = false;
    /**
     * When true, addPigMarkers frames all returned markers instead of only goods markers. It is
     * cleared again after framing and on every map change.
     */
    protected boolean isSearchLocation = false;
    /**
     * Set from the map change callback and on a category switch.
     */
    protected boolean needRefresh = true;

    protected PigMapMarkLocation markLocation = null;

    /**
     * Copy of the intent's areaId. requestMapGoods clears areaId itself after sending it once, and
     * this copy keeps the value.
     */
    protected String selectedAreaId = "";
    /**
     * Option lists for the area and manufacturer pickers. They are filled from the request 8 reply
     * and start empty, so the pickers open nothing until that reply arrives.
     */
    protected List<PigMapJingJiaSpinerInfo> areaList = new ArrayList<>();
    protected List<PigMapJingJiaSpinerInfo> manuList = new ArrayList<>();

    /**
     * manuId of the most recent farm details request.
     */
    protected String selectedManuId = "";

    /**
     * Auction goods filters, sent as adrId, prodId and weight. An empty value leaves that
     * parameter out of the request.
     */
    String areaFilterValue = "";
    String manuFilterValue = "";
    String weightFilterValue = "";

    /**
     * Opts this screen into the event bus. onEventMainThread below handles PigMapTradeEvent.
     */
    @Override
    public boolean isOpenEventBus() {
        return true;
    }

    /**
     * The view lookups in findViews must run before the listener and list set-up calls, because
     * all of those dereference the views. initMapChangeListener installs the callback that later
     * triggers reloads on camera moves.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        findViews();
        setViewListeners();
        initMapChangeListener();
        initGoodsList();
        initGoodsListListeners();
        initFilter();
        pageSize = "10";

    }

    /**
     * Parses the intent first, so position and URLs are set before any request. initSpinners runs
     * here with the still-empty option lists. It runs again when the request 8 reply fills them.
     */
    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        if(intent != null)
            handleIntent(intent);
        requestSpinnerData();
        initSpinners();

    }

    /**
     * A relaunch with a new intent repeats the same parsing, so dialogs, markers and the camera
     * position are reset from the new JSON.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent != null)
            handleIntent(intent);
    }

    /**
     * Steps run in this order: close dialogs, clear markers, read the basic fields and URLs, then
     * the inherited parseMapData, then the tip text. A JSONException in the later steps leaves the
     * fields set by parseIntentData in place.
     */
    private void handleIntent(Intent intent){
        dismissDialogs();
        clearMarkers();
        String data = intent.getStringExtra("data");
        parseIntentData(data);
        try {
            parseMapData(data);
            JSONObject jsonObjParent = new JSONObject(data);
            // The tip record is created only when none exists yet. An existing record keeps its
            // stored text, even when the intent carries different non-empty text.
            if (jsonObjParent.has("auction_dialog_tips")) {
                auctionDialogTips = jsonObjParent.getString("auction_dialog_tips");

                if(StringUtil.notEmpty(auctionDialogTips)){
                    Version_Model model = VersionDAO.getInstance().findLatestByName(jingjiaVersionName);
                    if (model == null) {
                        Version_Model new_version_model = new Version_Model();
                        new_version_model.setversion_name(jingjiaVersionName);
                        // A version number of 1 is positive, so showJingjiaTips takes the date
                        // comparison path for a new record instead of treating it as never shown.
                        new_version_model.setversion_number(1L);
                        //url 存储弹框内容
                        new_version_model.setversionUrl(auctionDialogTips);
                        VersionDAO.getInstance().save(new_version_model);
                    }
                }else {
                    // The key is present but empty, so the text stored by an earlier launch is
                    // used. If no record exists, auctionDialogTips stays empty, and
                    // showJingjiaTips then shows nothing.
                    Version_Model model = VersionDAO.getInstance().findLatestByName(jingjiaVersionName);
                    if (model != null) {
                        auctionDialogTips = model.getversionUrl();
                    }
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A new bottom dialog is built for each farm details reply. dismissDialogs sets the previous
     * one to null.
     */
    private void initFarmDialog(){
        farmDialog = new PigFarmBottomDialog(mContext);
        farmDialog.initView();
    }

    /**
     * The same list instance is held by goodsList and by the adapter. handleGoodsResult changes it
     * in place and then calls setData. With no items, the layout starts in its empty state.
     */
    private void initGoodsList(){
        goodsList = new ArrayList<>();
        pigGoodsAdapter = new PigGoodsAdapter(mContext,goodsList);
        pigGoodsAdapter.setData(goodsList);
        goodsListView.setAdapter(pigGoodsAdapter);

        getListLayout().setHasData(goodsList.size() == 0 ? false : true);

    }

    /**
     * Every key is optional. A missing key leaves the inherited field as it was, which may be a
     * value from an earlier intent. The search box is emptied so an old keyword is not sent with
     * the new position.
     */
    private void parseIntentData(String data){
        try {
            MyLogUtil.i("PigMapTradeActivity---getIntentData:" + data);
            dismissDialogs();
            searchInput.setText("");

            JSONObject jsonObjParent = new JSONObject(data);

            if(jsonObjParent.has("areaName")){
                areaName = jsonObjParent.getString("areaName");
                areaNameText.setText(areaName);
            }
            if(jsonObjParent.has("cartNum")){
                cartNum = jsonObjParent.getString("cartNum");
                cartNumText.setText(" "+cartNum+" ");
            }


            if(jsonObjParent.has("areaId")){
                areaId = jsonObjParent.getString("areaId");
                selectedAreaId = areaId;
            }

            if(jsonObjParent.has("categoryId")) {
                intentCategoryId = jsonObjParent.getString("categoryId");
            }

            // A coordinate of exactly "0.0" is ignored and the previous value is kept. If that
            // previous value is empty, the check further down falls back to locating the device.
            if(jsonObjParent.has("lon")){
                if(!jsonObjParent.getString("lon").equals("0.0"))
                    lon = jsonObjParent.getString("lon");
            }

            if(jsonObjParent.has("lat")){
                if(!jsonObjParent.getString("lat").equals("0.0"))
                    lat = jsonObjParent.getString("lat");
            }

            // An empty level keeps the previous level, levelText and zoomLevel. A non-empty level
            // sets all three, for example "12" gives zoomLevel 12.0.
            if(jsonObjParent.has("level")){
                if(StringUtil.notEmpty(jsonObjParent.getString("level"))) {
                    level = jsonObjParent.getString("level");
                    levelText = level;
                    zoomLevel = Float.parseFloat(levelText);
                }
                MyLogUtil.i("pig--config---level:"+level);
            }

            if(jsonObjParent.has("isRole")){
                isRole = jsonObjParent.getString("isRole");
            }

            if(jsonObjParent.has("filter")){
                filter = jsonObjParent.getString("filter");

            }

            if(jsonObjParent.has("publicId")){
                publicId = jsonObjParent.getString("publicId");
            }
            // When the key is absent, isArea is derived from areaId. An empty areaId or "0" gives
            // "0", anything else gives "1". For example, areaId "35" gives "1". areaId may itself
            // be left over from an earlier intent.
            if(jsonObjParent.has("isArea")){
                isArea = jsonObjParent.getString("isArea");
            }else {
                isArea = "1";
                if(StringUtil.empty(areaId)){
                    isArea = "0";
                }else {
                    if(areaId.equals("0")){
                        isArea = "0";
                    }
                }
            }

            if(jsonObjParent.has("isCloseMap")){
                isCloseMap = jsonObjParent.getString("isCloseMap");
            }
            if(jsonObjParent.has("urls")){
                JSONObject dataUrls = jsonObjParent.getJSONObject("urls");
                parseUrls(dataUrls);
            }

            if(jsonObjParent.has("locate_fail_lon")){
                locateFailLon = jsonObjParent.getString("locate_fail_lon");
            }

            if(jsonObjParent.has("locate_fail_lat")){
                locateFailLat = jsonObjParent.getString("locate_fail_lat");
            }
            MyLogUtil.i("map---locate_fail-lon:"+locateFailLon+";lat:"+locateFailLat);

            // The camera moves only when both coordinates are non-empty and parse above zero. For
            // example, lat "30.2" and lon "120.1" move there at the parsed level, while lon "-1"
            // or an empty lat starts the location manager instead.
            if(StringUtil.notEmpty(lon) && Double.parseDouble(lon) > 0
                    && StringUtil.notEmpty(lat) && Double.parseDouble(lat) > 0) {
                MyLogUtil.i("pig_map_getIntentData-lon-:" + lon + ";lat:" + lat);
                moveToLocation(new LatLng(Double.parseDouble(lat), Double.parseDouble(lon)), Float.parseFloat(level));
            }else{
                MyLogUtil.i("pig_map_initAMapLocationManager-lon:" + lon + ";lat:" + lat);
                initLocationManager();
            }

        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Copies each URL that is present into its inherited field. Absent keys keep earlier values,
     * so a relaunch can update some URLs and leave the rest. The "buy" key fills both buyUrl and
     * buyUrlAlt, and the insert-address URL is read under the key spelled "inserAddrUrl".
     */
    private void parseUrls(JSONObject dataUrls) throws JSONException {

        if(dataUrls.has("areaChoose")){
            areaChooseUrl = dataUrls.getString("areaChoose");
        }
        if(dataUrls.has("buy")){
            buyUrl = dataUrls.getString("buy");
        }

        if(dataUrls.has("listMode")){
            listModeUrl = dataUrls.getString("listMode");
        }

        if(dataUrls.has("recharge")){
            rechargeUrl = dataUrls.getString("recharge");
        }

        if(dataUrls.has("bottom_dsz")){
            bottomDszUrl = dataUrls.getString("bottom_dsz");
        }

        if(dataUrls.has("bottom_mddz")){
            bottomMddzUrl = dataUrls.getString("bottom_mddz");
        }

        if(dataUrls.has("bottom_mjzx")){
            bottomMjzxUrl = dataUrls.getString("bottom_mjzx");
        }

        if(dataUrls.has("selling")){
            sellingUrl = dataUrls.getString("selling");
        }

        if(dataUrls.has("buy")){
            buyUrlAlt = dataUrls.getString("buy");
        }

        if(dataUrls.has("goodsLoad")){
            goodsLoadUrl = dataUrls.getString("goodsLoad");
        }

        if(dataUrls.has("inserAddrUrl")){
            insertAddrUrl = dataUrls.getString("inserAddrUrl");
        }

        if(dataUrls.has("updateAddrUrl")){
            updateAddrUrl = dataUrls.getString("updateAddrUrl");
        }
        if(dataUrls.has("auctionURL")){
            auctionUrl = dataUrls.getString("auctionURL");
        }
        if(dataUrls.has("auctionMy")){
            auctionMyUrl = dataUrls.getString("auctionMy");
        }
        if(dataUrls.has("auctionNotice")){
            auctionNoticeUrl = dataUrls.getString("auctionNotice");
        }
        if(dataUrls.has("shopUrl")){
            shopUrl = dataUrls.getString("shopUrl");
        }
        if(dataUrls.has("auctionHallURL")){
            auctionHallUrl = dataUrls.getString("auctionHallURL");
        }
        MyLogUtil.i("URL_auctionURL:"+auctionUrl);
        MyLogUtil.i("URL_auctionMy:"+auctionMyUrl);
        MyLogUtil.i("URL_auctionNotice:"+auctionNoticeUrl);
        MyLogUtil.i("shopUrl:"+shopUrl);

    }

    /**
     * Sets click and text handlers on the search area, the bottom buttons and the auction buttons.
     * It also assigns the categoryListener and markerListener fields.
     */
    private void setViewListeners(){
        // A search from the button marks the next marker reply as a search result, so
        // addPigMarkers frames all of its markers. An empty box only shows a toast.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(StringUtil.notEmpty(searchInput.getText().toString())){
                    isTyping = false;
                    isSearchLocation = true;
                    requestKeywordSearch(searchInput.getText().toString());
                }else{
                    ToastUtil.showToastShort(R.string.map_pig_search_not_data_toast);
                }
            }
        });

        MyLogUtil.i("pig_map:setViewListener");
        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyLogUtil.i("pig_search_edittext:setOnClickListener");
                // Hints are requested 500 ms after the tap. requestKeywordHint sends only when the
                // box is still empty at that moment.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        MyLogUtil.i("pig_search_edittext:setOnClickListener-RequestData3");
                        requestKeywordHint();

                    }
                }, 500);
            }
        });

        // Each keystroke posts its own 1 s timer that holds the text as it was at that keystroke.
        // beforeTextChanged and onTextChanged clear isTyping, and afterTextChanged sets it again.
        // A timer sends its suggestion request only if nothing cleared the flag in between, such
        // as a search, an editor action or a suggestion reply.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                isTyping = false;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isTyping = false;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0)
                    clearButton.setVisibility(View.VISIBLE);
                else
                    clearButton.setVisibility(View.GONE);
                isTyping = true;
                final String content = s.toString();
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        if(isTyping)
                            requestKeywordSuggest(content);
                    }
                }, 1000);
            }
        });

        // The Go action sends the suggestion request at once. Clearing isTyping stops the pending
        // keystroke timers from sending duplicates. Other actions are not consumed.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    Utils.hideSoftInput(mContext);
                    isTyping = false;
                    requestKeywordSuggest(searchInput.getText().toString());
                    result = true;
                }else{
                    isTyping = false;
                }
                return result;
            }
        });

        // Each of the three bottom buttons sends a logged-out user to login instead of opening its
        // URL.
        dszButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isLogin()){
                    toLoginActivity();
                }else {
                    openUrl(bottomDszUrl);
                }
            }
        });

        mddzButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isLogin()){
                    toLoginActivity();
                }else {
                    openUrl(bottomMddzUrl);
                }
            }
        });

        mjzxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isLogin()){
                    toLoginActivity();
                }else {
                    openUrl(bottomMjzxUrl);
                }
            }
        });

        listModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isLogin()){
                    toLoginActivity();
                }else {
                    // The map centre is appended only when it is known. For example, category "21"
                    // with centre 30.1,120.2 opens listModeUrl + "?pigType=21&xy=30.1,120.2".
                    String xy = "";
                    if(centerLatLng != null){
                        xy = "&xy="+centerLatLng.latitude+","+centerLatLng.longitude;
                    }
                    openUrl(listModeUrl+"?pigType="+currentCategoryId+xy);
                }
            }
        });

        areaNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins with "&" when the URL already has a "?" after its first character, and
                // with "?" otherwise. areaChooseUrl itself is left as it is.
                openUrl(areaChooseUrl + (areaChooseUrl.indexOf("?") > 0 ? "&" : "?") + "categoryId=" + currentCategoryId);
            }
        });

        // Picking the current category again skips the reset and only calls showJingjiaTips. A new
        // category closes dialogs, clears markers and the keyword, and cancels pending requests
        // before new ones are sent. This keeps replies for the old category from drawing markers
        // or filling the list.
        categoryListener = new CategoryListener(){
            @Override
            public void onCategoryChanged(String category_id) {
                if (!currentCategoryId.equals(category_id)) {
                    dismissDialogs();
                    clearMarkers();
                    needRefresh = true;
                    searchInput.setText("");
                    currentCategoryId = category_id;
                    clearAllTask();
                    // Category "25" reloads the picker option lists and page 1 of the goods list.
                    // Every other category reloads markers.
                    if (category_id.equals("25")) {
                        requestSpinnerData();
                        requestAuctionGoods("1");
                    } else {
                        reloadData();
                    }
                    updateFilterMenu();
                }
                // Called on every category pick, but it acts only for "25".
                showJingjiaTips(category_id);
            }

        };

        // A marker whose model has a manuId opens farm details. Any other marker zooms in toward
        // its location and then reloads markers.
        markerListener = new MarkerListener() {
            @Override
            public void onMarkerClick(Marker marker) {
                dismissDialogs();

                PigMapMarkLocation model = (PigMapMarkLocation)marker.getObject();

                if(StringUtil.notEmpty(model.manuId)){
                    requestFarmInfo(model.manuId);
                }else {
                    LatLng latLng = new LatLng(Double.parseDouble(model.addrLat), Double.parseDouble(model.addrLon));

                    // If model.zoom parses as a float, the camera goes exactly to that zoom.
                    // Otherwise the parse exception is caught and the zoom becomes current plus
                    // one. For example, "13" gives 13, and a null or bad value at current zoom 9
                    // gives 10.
                    float currentZoom = aMap.getCameraPosition().zoom;
                    float step = 1.0f;
                    try{
                        float modelZoom = Float.parseFloat(model.zoom);
                        currentZoom = modelZoom;
                        step = 0.0f;
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    moveToLocation(latLng, currentZoom+step);
                    // After 100 ms, the inherited selectedMarker decides the request. When it is
                    // set and its model has an areaId but no goodsId, the areaId is added to the
                    // filters. When no marker is selected, the default filters are used.
                    new Handler().postDelayed(new Runnable(){
                        public void run() {
                            if (selectedMarker != null) {
                                JsonObject attrsObj = new JsonObject();
                                PigMapMarkLocation model = (PigMapMarkLocation) selectedMarker.getObject();
                                if(model != null && !StringUtil.notEmpty(model.goodsId) && StringUtil.notEmpty(model.areaId)){
                                    attrsObj.addProperty("areaId",model.areaId);
                                }
                                addFilterParams(attrsObj);
                            } else {
                                requestDefaultGoods();
                            }
                        }
                    }, 100);
                }
            }

            @Override
            public void onMapClick() {
                dismissDialogs();
            }

        };

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
            }
        });

        auctionMyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(auctionMyUrl);
            }
        });

        auctionNoticeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(auctionNoticeUrl);
            }
        });

    }

    /**
     * The first call only sets mapReady, so the first camera change reloads nothing. Later calls
     * reload. addPigMarkers sets mapReady false before its own framing, so the camera move it
     * causes skips one reload instead of looping.
     */
    private void initMapChangeListener(){
        mapChangeListener = new MapChangeListener(){
            @Override
            public void onMapChanged(boolean _needRefresh) {
                needRefresh = _needRefresh;
                if (mapReady) {
                    reloadData();
                }
                mapReady = true;
                isSearchLocation = false;
            }
        };
    }

    private void initGoodsListListeners() {
        goodsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // The largest visible row count seen so far, starting at 4. Loading more requires the
            // total to exceed it, so a list that fits on one screen never pages.
            int maxVisibleCount = 4;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (visibleItemCount > maxVisibleCount)
                    maxVisibleCount = visibleItemCount;
                // Triggers when the last row is visible. For example, with firstVisibleItem 4,
                // visibleItemCount 6 and totalItemCount 10, the sum 10 equals the total and the
                // next page is requested.
                if (!isLoadingMore && visibleItemCount > 0 && totalItemCount > maxVisibleCount
                        && totalItemCount == (firstVisibleItem + visibleItemCount)){
                    if (NetworkManager.getInstance().isNetworkAvailable()) {
                        // pageNum is incremented even when noMoreData is already set. This lets
                        // the "complete" toast fire only on the first scroll past the last page.
                        // For example, lastPageNum 3 gives pageNum 4 and a toast, while pageNum 5
                        // and later stay silent.
                        pageNum++;

                        if(!noMoreData){
                            footerLoadingView.startLoading();
                            footerProgress.setVisibility(View.VISIBLE);
                            loadMoreText.setText(mContext.getString(R.string.pull_to_loading_more));
                            //Start loading
                            requestAuctionGoods(""+pageNum);
                        }else{
                            footerLoadingView.stopLoading();
                            if(pageNum == (lastPageNum+1)){
                                ToastUtil.showToastLong(mContext.getString(R.string.pull_to_load_more_complete));
                            }
                        }

                    } else {
                        ToastUtil.showToastLong(mContext.getString(R.string.error_network));
                    }
                }

            }
        });

        goodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's goodsId is appended directly to auctionUrl to form the page
                // opened.
                openUrl(auctionUrl+goodsList.get(position).goodsId);
            }
        });
    }

    /**
     * Cancels pending requests first, so replies for an older view are not shown. For category
     * "25" it loads page 1. Otherwise it resends the saved filter JSON with categoryId replaced by
     * the current one, or the default filters when no filter JSON was saved.
     */
    private void reloadData(){

        clearAllTask();
        if(currentCategoryId.equals("25")){
            requestAuctionGoods("1");
        }else {
            if(StringUtil.notEmpty(filterJson)){
                JsonParser parser=new JsonParser();
                JsonObject jsonObject = (JsonObject)parser.parse(filterJson);
                jsonObject.remove("categoryId");
                jsonObject.addProperty("categoryId", currentCategoryId);
                requestMapGoods(jsonObject);
            }else {
                requestDefaultGoods();
            }
        }
    }

    private void requestDefaultGoods(){
        JsonObject attrsObj = new JsonObject();
        addFilterParams(attrsObj);
    }

    /**
     * Adds each inherited filter field only when it is non-empty, so unset filters are left out of
     * the request rather than sent blank. Any keys already in attrsObj, such as areaId from a
     * marker tap, are kept.
     */
    private void addFilterParams(JsonObject attrsObj){

        if (StringUtil.notEmpty(currentCategoryId)) {
            attrsObj.addProperty("categoryId", currentCategoryId);
        }

        if (StringUtil.notEmpty(logistics)) {
            attrsObj.addProperty("logistics", logistics);
        }

        if (StringUtil.notEmpty(markBegDate)) {
            attrsObj.addProperty("markBegDate", markBegDate);
        }

        if (StringUtil.notEmpty(markEndDate)) {
            attrsObj.addProperty("markEndDate", markEndDate);
        }

        if (StringUtil.notEmpty(beginPrice)) {
            attrsObj.addProperty("beginPrice", beginPrice);
        }

        if (StringUtil.notEmpty(endPrice)) {
            attrsObj.addProperty("endPrice", endPrice);
        }

        if (StringUtil.notEmpty(isFace)) {
            attrsObj.addProperty("isFace", isFace);
        }

        if (StringUtil.notEmpty(isMargin)) {
            attrsObj.addProperty("isMargin", isMargin);
        }

        if (StringUtil.notEmpty(isMember)) {
            attrsObj.addProperty("isMember", isMember);
        }

        requestMapGoods(attrsObj);
    }

    /**
     * The map is fetched lazily when aMap is still null. updateVisibleRegion refreshes the corner
     * and centre points that are read below.
     */
    private void requestMapGoods(JsonObject attrsObj) {
        if (aMap == null) {
            aMap = mapView.getMap();
        }

        updateVisibleRegion();

        if (StringUtil.notEmpty(searchInput.getText().toString())) {
            attrsObj.addProperty("keyword", searchInput.getText().toString());
        }

        // If any of the three region points is still null, the method returns without sending
        // anything. The caller gets no error, and the map stays as it was.
        if (bottomLeftLatLng != null) {
            attrsObj.addProperty("mapdownlan", bottomLeftLatLng.latitude);
            attrsObj.addProperty("mapdownlon", bottomLeftLatLng.longitude);
        } else
            return;
        if (topRightLatLng != null) {
            attrsObj.addProperty("maprighlan", topRightLatLng.latitude);
            attrsObj.addProperty("maprighlon", topRightLatLng.longitude);
        } else
            return;
        if (centerLatLng != null) {
            attrsObj.addProperty("mapCenlan", centerLatLng.latitude);
            attrsObj.addProperty("mapCenlon", centerLatLng.longitude);
        } else
            return;

        // areaId is sent once and then cleared, so later map moves are not limited to the launch
        // area. selectedAreaId keeps the value.
        if(StringUtil.notEmpty(areaId)){
            attrsObj.addProperty("areaId",areaId);
            areaId = "";
        }

        // The zoom is sent as a string, for example "11.5".
        attrsObj.addProperty("level",""+aMap.getCameraPosition().zoom);
        httpPost(1, "", ZJSXml.buildRequest("ZJS001", 1, attrsObj, null));

        MyLogUtil.i(ZJSXml.buildRequest("ZJS001", 1, attrsObj, null).toString());
    }

    /**
     * Hints are fetched only for an empty box. Once text is typed, suggestions come from
     * requestKeywordSuggest instead.
     */
    private void requestKeywordHint(){
        updateVisibleRegion();
        if (StringUtil.empty(searchInput.getText().toString())) {
            JsonObject attrsObj = new JsonObject();
            httpPost(3, "", ZJSXml.buildRequest("ZJS003", 1, attrsObj, null));
            MyLogUtil.i(ZJSXml.buildRequest("ZJS003", 1, attrsObj, null).toString());
        }
    }


    /**
     * The reply (code 4) closes suggestDialog.
     */
    private void requestClearKeywordHint(){
        dismissDialogs();
        JsonObject attrsObj = new JsonObject();
        httpPost(4, "", ZJSXml.buildRequest("ZJS004", 1, attrsObj, null));
    }

    /**
     * An empty keyword sends nothing. The keyword is sent untrimmed here, while
     * requestKeywordSearch trims it.
     */
    private void requestKeywordSuggest(String keyword) {
        updateVisibleRegion();
        if (StringUtil.notEmpty(keyword)) {
            JsonObject attrsObj = new JsonObject();
            attrsObj.addProperty("keyword", keyword);
            if (StringUtil.notEmpty(currentCategoryId)) {
                attrsObj.addProperty("categoryId", currentCategoryId);
            }
            httpPost(5, "", ZJSXml.buildRequest("ZJS005", 1, attrsObj, null));
        }
    }

    /**
     * Markers and pending requests are cleared before the empty check, so even an empty keyword
     * clears the map.
     */
    private void requestKeywordSearch(String keyword) {
        updateVisibleRegion();
        Utils.hideSoftInput(mContext);
        clearMarkers();
        clearAllTask();
        if (StringUtil.notEmpty(keyword)) {
            JsonObject attrsObj = new JsonObject();
            attrsObj.addProperty("keyword", keyword.trim());
            if (StringUtil.notEmpty(currentCategoryId)) {
                attrsObj.addProperty("categoryId", currentCategoryId);
            }
            httpPost(6, "", ZJSXml.buildRequest("ZJS006", 1, attrsObj, null));

            MyLogUtil.i(ZJSXml.buildRequest("ZJS006", 1, attrsObj, null).toString());
        }
    }

    /**
     * Remembers the manuId so it is known which farm the code 7 reply belongs to.
     */
    private void requestFarmInfo(String manuId){
        JsonObject attrsObj = new JsonObject();
        attrsObj.addProperty("categoryId", currentCategoryId);
        attrsObj.addProperty("manuId", manuId);
        selectedManuId = manuId;
        httpPost(7, "", ZJSXml.buildRequest("ZJS011", 1, attrsObj, null));

        MyLogUtil.i(ZJSXml.buildRequest("ZJS011", 1, attrsObj, null).toString());
    }

    private void requestSpinnerData(){
        JsonObject attrsObj = new JsonObject();

        httpPost(8, "", ZJSXml.buildRequest("ZJS012", 1, attrsObj, null));
        MyLogUtil.i(ZJSXml.buildRequest("ZJS012", 1, attrsObj, null).toString());
    }

    /**
     * Does nothing outside category "25". The page is passed as a string. An empty value is sent
     * as "1", and "1" also resets pageNum and noMoreData so paging starts over.
     */
    private void requestAuctionGoods(String currPageNumm){

        if(currentCategoryId.equals("25")) {
            if ("1".equals(currPageNumm)) {
                pageNum = 1;
                noMoreData = false;
                // A later page still in flight would be read as page 1, so it is cancelled.
                clearTask(9);
            }
            JsonObject attrsObj = new JsonObject();

            attrsObj.addProperty("currPageNum", !StringUtil.notEmpty(currPageNumm) ? "1" : currPageNumm);

            // The filter values come from the area and manufacturer pickers and the weight range
            // dialog. Each one is sent only when it has been chosen.
            if(StringUtil.notEmpty(areaFilterValue)){
                attrsObj.addProperty("adrId",areaFilterValue);
            }

            if(StringUtil.notEmpty(manuFilterValue)){
                attrsObj.addProperty("prodId",manuFilterValue);
            }

            if(StringUtil.notEmpty(weightFilterValue)){
                attrsObj.addProperty("weight",weightFilterValue);
            }

            httpPost(9, "", ZJSXml.buildRequest("ZJS013", 1, attrsObj, null));
        }
    }

    /**
     * A positive response code is an error and stops here, so no case below runs. For category
     * "21", codes 200038 and 200039 show a choice dialog that opens the insert-address or
     * update-address URL, and other positive codes are ignored. For other categories the message
     * is shown as a toast.
     */
    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        if (message.response.code > 0){
            if(currentCategoryId.equals("21")){
                if(message.response.code == 200038){
                    DialogHelper.showChoice(mContext, message.response.msg, R.string.confirm, R.string.cancel, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            openUrl(insertAddrUrl);
                        }
                    });
                }else if(message.response.code == 200039){
                    DialogHelper.showChoice(mContext, message.response.msg, R.string.confirm, R.string.cancel, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            openUrl(updateAddrUrl);
                        }
                    });
                }
            }else {
                if(StringUtil.notEmpty(message.response.msg))
                    ToastUtil.showToastShort(message.response.msg);
            }
            return;
        }
        // A zero or negative code falls through to the handler for the request code. The server
        // message is shown first if there is one. Cases 5, 6, 8 and 9 also check for code 0 before
        // using the data.
        if(StringUtil.notEmpty(message.response.msg))
            ToastUtil.showToastShort(message.response.msg);

        switch (message.requestCode) {

            case 1:


                // Marker replies are parsed from both attrs and domains and replace the markers on
                // the map.
                List<PigMapMarkLocation> temp_data_list = PigDataParser.getInstance().parseMarkLocations(message.response.attrs,message.response.domains);

                addPigMarkers(temp_data_list);

                break;
            case 2:
                addPigMarkers(PigDataParser.getInstance().parseMarkLocationList(message.response.domains));
                break;
            case 3:
                showSearchSuggest(PigDataParser.getInstance().parseSearchHints(message.response.attrs));
                break;

            case 4:
                if(suggestDialog!=null){
                    suggestDialog.dismiss();
                }

                break;


            case 5:
                if(message.response.code == 0)
                    showSearchResults(PigDataParser.getInstance().parseKeywordSuggestions(message.response.domains), searchInput.getText().toString());
                // Cleared whether or not suggestions were shown, so any keystroke timers still
                // pending do not send another request.
                isTyping = false;
                break;

            case 6:
                if(message.response.code == 0) {
                    // An empty domains string means no matches. A toast is shown and the existing
                    // markers stay on the map.
                    if(StringUtil.notEmpty(message.response.domains))
                        addPigMarkers(PigDataParser.getInstance().parseMarkLocationList(message.response.domains));
                    else
                        ToastUtil.showToastShort(getResources().getString(R.string.map_pig_not_data));
                }

                if(suggestDialog!=null){
                    suggestDialog.dismiss();
                }
                break;

            case 7:
                // The bottom dialog gets the farm data together with the current category and
                // three URLs for its own buttons. Tapping outside it closes it.
                initFarmDialog();
                PigFarmInfo farmInfo = PigDataParser.getInstance().parseFarmInfo(message.response.attrs,message.response.domains);
                farmDialog.setData(farmInfo, currentCategoryId, auctionUrl, shopUrl, goodsLoadUrl);
                farmDialog.show();
                farmDialog.setCanceledOnTouchOutside(true);

                break;

            case 8:
                if(message.response.code == 0){
                    // Both lists come from the same domains payload under different keys.
                    // initSpinners then rebuilds the adapters and popups around the new lists.
                    areaList = PigDataParser.getInstance().parseSpinnerList(message.response.domains,"areaList");
                    manuList = PigDataParser.getInstance().parseSpinnerList(message.response.domains,"manuList");

                    initSpinners();
                }

                break;

            case 9:
                if(message.response.code == 0){

                    // On success the page is merged into the list. On failure the empty view
                    // switches to tap-to-retry.
                    handleGoodsResult(message);

                }else {
                    handleGoodsError();
                }
                // Resets the footer only if a load-more was flagged as running.
                if(isLoadingMore){
                    isLoadingMore = false;
                    footerProgress.setVisibility(View.GONE);
                    loadMoreText.setText(mContext.getString(R.string.pull_to_load_more));
                }
                break;

            default:
                break;
        }
    }

    // auto search suggestion
    private void showSearchSuggest(List<PigSearchModel> datalist){
        // Keeps the hint list in searchResults. suggestDialog is closed so only one popup is
        // showing. A null list does nothing, and an empty list only refocuses the input.
        searchResults = datalist;

        if(suggestDialog != null)
            suggestDialog.dismiss();

        if (datalist != null) {
            if (datalist.size() > 0) {
                if (searchPopup == null) {
                    searchPopup = new PigSearchPopup(mContext);
                    searchPopup.initView();
                    searchPopup.refreshHeader();
                }

                searchPopup.setFocusable(false);

                // The listener is replaced on every call. Picking a hint puts it in the box and
                // asks for suggestions at once. Clearing sends request 4.
                searchPopup.setItemClickListener(new PigSearchPopup.ItemClickListener() {
                    @Override
                    public void onItemClick(String title) {
                        searchInput.setText(title);
                        searchPopup.dismiss();
                        focusSearchInput();
                        isTyping = false;
                        requestKeywordSuggest(title);
                    }

                    @Override
                    public void onClear() {
                        requestClearKeywordHint();

                    }
                });

                // The count unit shown in the popup is one string for category "21" and another
                // for all other categories.
                String Units = "头";
                if(currentCategoryId.equals("21")) {
                    Units = "种";
                }
                searchPopup.showWithUnit(searchInput, searchResults, Units);

            }

            focusSearchInput();
        }
    }

    /**
     * The suggestion popup closes the hint popup first. It is created once without a header and
     * reused until dismissDialogs sets it to null.
     */
    private void showSearchResults(List<PigSearchModel> datalist, String keyworks){

        if (searchPopup != null)
            searchPopup.dismiss();

        if (datalist != null) {
            if (datalist.size() > 0) {
                if (suggestDialog == null) {
                    suggestDialog = new PigSearchPopup(mContext);
                    suggestDialog.initView();
                    suggestDialog.removeHeader();
                    suggestDialog.setFocusable(false);
                }
                // Picking a suggestion runs a full keyword search with isSearchLocation set, so
                // the map frames all of the results.
                suggestDialog.setItemClickListener(new PigSearchPopup.ItemClickListener() {
                    @Override
                    public void onItemClick(String title) {
                        searchInput.setText(title);
                        suggestDialog.dismiss();
                        focusSearchInput();
                        isTyping = false;
                        isSearchLocation = true;
                        requestKeywordSearch(searchInput.getText().toString());
                    }

                    @Override
                    public void onClear() {

                    }
                });

                String Units = "头";
                if(currentCategoryId.equals("21")) {
                    Units = "种";
                }

                suggestDialog.showWithKeyword(searchInput, datalist, keyworks,Units);
            }

            focusSearchInput();
        }
    }

    /**
     * A null list changes nothing. An empty list keeps the old markers but still closes both
     * popups. A non-empty list replaces all markers.
     */
    private void addPigMarkers(List<PigMapMarkLocation> datalist){
        MyLogUtil.e("map_pig_data=============addPigMarker===zoom");

        if (datalist != null) {
            if(datalist.size()<=0){
                MyLogUtil.e("map_pig_not_data=============addPigMarker");
            }else {
                clearMarkers();
            }

            if (suggestDialog != null)
                suggestDialog.dismiss();
            if (searchPopup != null)
                searchPopup.dismiss();

            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            List<Marker> location_marker = new ArrayList<>();
            List<Marker> location_info_marker = new ArrayList<>();
            for (int i = 0; i < datalist.size(); i++) {
                PigMapMarkLocation model = datalist.get(i);
                // The coordinates are parsed from the model's strings. addrLat is the latitude and
                // addrLon the longitude.
                LatLng location = new LatLng(Double.parseDouble(model.addrLat), Double.parseDouble(model.addrLon));


                Marker locationMarker = addMarker(location, model);
                location_marker.add(locationMarker);
                // Markers with a goodsId are also collected separately. That list only decides
                // whether to frame the camera in the normal case.
                if(StringUtil.notEmpty(model.goodsId)){
                    location_info_marker.add(locationMarker);
                }
            }

            MyLogUtil.i("isSearchLocation---------"+isSearchLocation+"---------isMarkerClick-------"+isMarkerClick);
            // After a search or a marker tap, the camera frames all new markers. Otherwise it
            // frames them only when at least one has a goodsId. In both cases mapReady is set
            // false, so the framing move does not start another reload.
            if(isSearchLocation || isMarkerClick) {

                if(location_marker.size() > 0){
                    MapsUtil.center(location_marker);
                    MapsUtil.zoom(location_marker);
                    mapReady = false;
                }

                isSearchLocation = false;
                isMarkerClick = false;

            }else{
                if(location_info_marker.size() > 0) {

                    MapsUtil.center(location_marker);
                    MapsUtil.zoom(location_marker);
                    mapReady = false;
                }
            }
        }

    }

    /**
     * Makes the search box focusable and focused again, so typing continues after a popup has
     * shown.
     */
    private void focusSearchInput() {
        searchInput.setClickable(true);
        searchInput.requestFocus();
        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(PigMapTradeEvent event) {
        if (event.type == 1) {
            finish();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 300 carries filter JSON under the extra "i1". It is kept in filterJson, so
        // reloadData keeps using it on later map moves. Its categoryId is replaced with the
        // current one before markers are requested, and the filter button turns orange.
        if(resultCode == 300){
            filterJson = data.getStringExtra("i1");

            JsonParser parser=new JsonParser();

            JsonObject jsonObject = (JsonObject)parser.parse(filterJson);
            jsonObject.remove("categoryId");
            jsonObject.addProperty("categoryId", currentCategoryId);

            clearMarkers();
            requestMapGoods(jsonObject);

            updateFilterMenu();

        }else if(resultCode == 301){
            // Result 301 carries a chosen area. The camera moves there at the integer level given.
            // areaId is then sent with the next marker request.
            areaName = data.getStringExtra("areaName");
            areaId = data.getStringExtra("areaId");
            lon = data.getStringExtra("lon");
            lat = data.getStringExtra("lat");
            level = data.getStringExtra("level");
            moveToLocation(new LatLng(Double.parseDouble(lat),Double.parseDouble(lon)),Integer.parseInt(level));

        }
        // The superclass is called for every result code, including 300 and 301.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Dialogs are closed before the superclass tears down the activity.
        dismissDialogs();
        super.onDestroy();
    }


    /**
     * Each dialog is closed and set to null, so the next use builds a new one instead of reusing a
     * closed one. The soft keyboard is hidden as well.
     */
    private void dismissDialogs() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (farmDialog != null) {
            farmDialog.dismiss();
            farmDialog = null;
        }
        if (tipDialog != null) {
            tipDialog.dismiss();
            tipDialog = null;
        }
        if (suggestDialog != null) {
            suggestDialog.dismiss();
            suggestDialog = null;
        }
        if (searchPopup != null) {
            searchPopup.dismiss();
            searchPopup = null;
        }
        Utils.hideSoftInputEditText(mContext, searchInput);
    }

    /**
     * The filter button is orange while saved filter JSON exists and gray otherwise.
     */
    private void updateFilterMenu(){
        if(StringUtil.notEmpty(filterJson)){
            rightMenu.setBackgroundResource(R.drawable.bg_map_pig_right_menu_backgroup_organge);
        }else {
            rightMenu.setBackgroundResource(R.drawable.bg_map_pig_right_menu_backgroup_gray);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Puts the title at that position of suggestionList into the search box. The text watcher
        // then schedules a suggestion request.
        searchInput.setText(suggestionList.get(position).title);
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        super.onRefresh(refreshlayout);
        MyLogUtil.i(initTag()+"---onRefresh--");
        //Network Available
        if(NetworkManager.getInstance().isNetworkAvailable()){
            pageNum = 1;
            noMoreData = false;
            isRefreshing = true;
            requestAuctionGoods(""+pageNum);
        }else{
            finishRefresh();
        }

    }

    /**
     * isDel is true for page 1, so that page replaces the list while later pages append. For
     * example, page 1 with 10 items gives 10, page 2 with 4 gives 14, and an empty page 3 sets
     * noMoreData and lastPageNum 3 but keeps the 14.
     */
    private void handleGoodsResult(ResponseEnvelope message){
        boolean isDel = false;

        if(pageNum <=1){
            isDel = true;
        }
            footerLoadingView.stopLoading();
        emptyText.setText(R.string.pig_jingjia_not_data);
        if (isRefreshing) {
            isRefreshing = false;
            finishRefresh();
        }
        List<PigMapJingJiaGoodsInfo> temp_datalist = PigDataParser.getInstance().parseJingjiaGoods(message.response.domains);
        if (temp_datalist != null){
            if (temp_datalist.size() == 0) {
                noMoreData = true;
                lastPageNum = pageNum;
                // An empty first page clears the list, so the empty state shows instead of the
                // previous filter's goods.
                if (isDel) {
                    goodsList.clear();
                }
            }else {
                if (isDel) {
                    goodsList.clear();
                }

                goodsList.addAll(temp_datalist);

            }
        }
        if(pageNum == 0)
            goodsListView.setSelection(0);

        // The adapter gets the same list after the change, and the empty view is shown only when
        // it holds no items.
        pigGoodsAdapter.setData(goodsList);

        getListLayout().setHasData(goodsList.size() == 0 ? false : true);

    }

    /**
     * The empty text becomes a tap-to-retry prompt, and the refresh and footer indicators are
     * stopped so they do not keep spinning.
     */
    private void handleGoodsError(){
        emptyText.setText(R.string.click_to_refresh);
        retryView.setClickable(true);

        if (isRefreshing) {
            isRefreshing = false;
            finishRefresh();
        }
        footerLoadingView.stopLoading();
    }
    private void initFilter(){
    }

    RelativeLayout spinnerManu;
    RelativeLayout spinnerAddress;
    TextView areaValueText;
    TextView manuValueText;
    TextView addressValueText;
    PickerDialog areaDialog;
    PickerDialog manuDialog;
    private SpinnerPopupWindow areaPopup;
    private SpinnerPopupWindow manuPopup;

    private PigSpinnerAdapter areaAdapter;
    private PigSpinnerAdapter manuAdapter;

    /**
     * Holds the most recent hint list given to searchPopup.
     */
    private List<PigSearchModel> searchResults;
    private List<PigSearchModel> suggestionList;
    RelativeLayout spinnerArea;

    /**
     * Called again after each request 8 reply, and each call builds new adapters and popups around
     * the current lists. Views spinner1, spinner2 and spinner3 open the area, manufacturer and
     * weight pickers.
     */
    public void initSpinners(){
        spinnerArea = (RelativeLayout) findViewById(R.id.spinner1);
        areaValueText = (TextView) findViewById(R.id.tv_value1);
        areaAdapter = new PigSpinnerAdapter(mContext,areaList);
        areaAdapter.setData(areaList,0);
        areaPopup = new SpinnerPopupWindow(mContext);
        areaPopup.setAdapter(areaAdapter);

        // A popup pick shows the option's text and stores its value as the area filter, then
        // reloads page 1.
        areaPopup.setOnPositionClickListener(new PigSpinnerAdapter.OnPositionClickListener() {
            @Override
            public void onPositionClick(int pos) {
                areaValueText.setText(areaList.get(pos).text);
                areaFilterValue = areaList.get(pos).value;

                requestAuctionGoods("1");
            }
        });

        spinnerArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAreaPicker();
            }
        });


        spinnerManu = (RelativeLayout) findViewById(R.id.spinner2);
        manuValueText = (TextView) findViewById(R.id.tv_value2);
        manuAdapter = new PigSpinnerAdapter(mContext,manuList);
        manuAdapter.setData(manuList,0);
        manuPopup = new SpinnerPopupWindow(mContext);
        manuPopup.setAdapter(manuAdapter);

        manuPopup.setOnPositionClickListener(new PigSpinnerAdapter.OnPositionClickListener() {
            @Override
            public void onPositionClick(int pos) {
                manuValueText.setText(manuList.get(pos).text);
                manuFilterValue = manuList.get(pos).value;

                requestAuctionGoods("1");
            }
        });

        spinnerManu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showManuPicker();
            }
        });

        spinnerAddress = (RelativeLayout) findViewById(R.id.spinner3);
        addressValueText = (TextView) findViewById(R.id.tv_value3);
        spinnerAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWeightPicker();
            }
        });

    }

    /**
     * Does nothing until the area list has loaded. The picker gets text/value maps. The chosen
     * text is mapped back to a value, which becomes the area filter, and page 1 is reloaded.
     */
    private void showAreaPicker(){

        if(areaList.size()>0) {
            ArrayList<HashMap<String,String>> area_data_List = new ArrayList<HashMap<String, String>>();
            for (int i=0;i<areaList.size();i++){
                HashMap<String,String> hashMap = new HashMap<>();
                hashMap.put("text",areaList.get(i).text);
                hashMap.put("value",areaList.get(i).value);
                area_data_List.add(hashMap);
            }
             areaDialog = new PickerDialog(mContext,area_data_List,"产地");
            areaDialog.setOnValueClickListener(new PickerDialog.OnValueClickListener() {
                @Override
                public void onClick(String value) {

                    areaFilterValue = getValueByText(areaList,value);
                    areaValueText.setText(value);

                    requestAuctionGoods("1");
                }
            });

            areaDialog.show();
        }
    }

    /**
     * Returns the text of the first option whose value matches, or "" when none does.
     */
    private String getTextByValue(List<PigMapJingJiaSpinerInfo> infoList, String value){
        String text = "";
        for (int i=0;i<infoList.size();i++){
            if(infoList.get(i).value.equals(value)){
                text = infoList.get(i).text;
                return  text;
            }
        }
        return  text;
    }

    /**
     * Matches by display text and returns the first hit's value. Duplicate texts resolve to the
     * first option. No match gives "", so the filter is then left out of the request.
     */
    private String getValueByText(List<PigMapJingJiaSpinerInfo> infoList, String text){
        String value = "";
        for (int i=0;i<infoList.size();i++){
            if(infoList.get(i).text.equals(text)){
                value = infoList.get(i).value;
                return  value;
            }
        }
        return  value;
    }

    /**
     * Same flow as showAreaPicker, over the manufacturer list, setting the manufacturer filter.
     */
    private void showManuPicker(){
        if(manuList.size()>0) {
            ArrayList<HashMap<String,String>> manu_data_List = new ArrayList<HashMap<String, String>>();
            for (int i=0;i<manuList.size();i++){
                HashMap<String,String> hashMap = new HashMap<>();
                hashMap.put("text",manuList.get(i).text);
                hashMap.put("value",manuList.get(i).value);
                manu_data_List.add(hashMap);
            }
           manuDialog = new PickerDialog(mContext,manu_data_List,"生产商");
            manuDialog.setOnValueClickListener(new PickerDialog.OnValueClickListener() {
                @Override
                public void onClick(String value) {
                    manuFilterValue = getValueByText(manuList,value);
                    manuValueText.setText(value);
                    requestAuctionGoods("1");
                }
            });

            manuDialog.show();
        }
    }

    /**
     * The range dialog is opened with bounds "80" and "200". A pick such as 90 and 150 is shown
     * and sent as "90-150", and page 1 is reloaded.
     */
    private void showWeightPicker() {

        ChangeAddressDialog mChangeAddressDialog = new ChangeAddressDialog(mContext);
        String minWeight = "80";
        String maxWeight = "200";
        mChangeAddressDialog.setRange(minWeight, maxWeight);
        mChangeAddressDialog.show();

        mChangeAddressDialog.setOnAddressClickListener(new ChangeAddressDialog.OnAddressClickListener() {
            @Override
            public void onClick(String _minWeight, String _maxWeight) {
                addressValueText.setText(_minWeight+"-"+_maxWeight);
                weightFilterValue = _minWeight+"-"+_maxWeight;
                requestAuctionGoods("1");
            }
        });

    }
    /**
     * Acts only for category "25" when tip text exists. The tip record is read, or created in
     * memory, and is written back on every pass through this branch.
     */
    private void showJingjiaTips(String category_id) {

        if(category_id.equals("25")){
            if(StringUtil.notEmpty(auctionDialogTips)){
                Version_Model model = VersionDAO.getInstance().findLatestByName(jingjiaVersionName);
                // The dialog stops after the fourth showing. version_force counts showings, so
                // values 0 through 3 still qualify.
                if (model == null || (model != null && model.getversion_force() < 4)) {
                    if (model == null) {
                        model = new Version_Model();
                        model.setversion_name(jingjiaVersionName);
                    }

                    String nowDate = DateUtil.getCurDateStr("yyyy-MM-dd");

                    String showJingjiaDialogDate = "";

                    // A zero timestamp leaves the stored day empty, so it never equals today and
                    // the dialog shows.
                    if(model.getversion_number()>0){
                        showJingjiaDialogDate = DateUtil.getDay(model.getversion_number());
                    }

                    // The dialog shows only when today's yyyy-MM-dd string differs from the day of
                    // the last showing. Each showing stores the current time and adds one to the
                    // count. For example, a count of 0 shown today is saved as 1, and returning to
                    // this category the same day shows nothing.
                    if(!nowDate.equals(showJingjiaDialogDate)){
                        tipDialog = new JingjiaTipDialog(mContext, R.style.PhotoSelectDialog);
                        tipDialog.setTips(auctionDialogTips);
                        tipDialog.show();
                        model.setversion_number(System.currentTimeMillis());
                        model.setversion_force(model.getversion_force()+1);
                    }

                    VersionDAO.getInstance().save(model);
                }
            }
        }

    }
}
