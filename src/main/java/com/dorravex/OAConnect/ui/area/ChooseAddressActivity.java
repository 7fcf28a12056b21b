/*
 * Lets the user pick a location from a list built around the device's current position and returns
 * the choice to the caller. Once permission is granted and a location arrives, a city row goes at
 * index 0 of poiItems and the address passed in, if any, goes at index 1. An AMap POI search
 * within 2000 m of the position then appends pages to the same list as the user scrolls to its
 * end. The paging state is pageIndex, query, poiSearch, poiResult, loadingMore and noMoreData, and
 * onPoiSearched only accepts results for the current query object. A tap returns result code 200
 * with the chosen place, and the hide-address row returns 201.
 */
package com.dorravex.OAConnect.ui.area;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.image.AddressAdapter;
import com.dorravex.OAConnect.manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.manager.permissions.PermissionRequests;
import com.dorravex.OAConnect.model.map.LocationInfo;
import com.dorravex.OAConnect.model.map.MapPoiItem;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.thirdparty.location.LocationHelper;
import com.dorravex.OAConnect.ui.BaseActivity;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.view.pullrefreshview.LoadMoreFooterHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：选择地址
 */
public class ChooseAddressActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener {
    private MaterialDialog progressDialog;
    private ListView listView;
    private RelativeLayout hideAddressLayout;
    private View topDivideLineView;
    private LoadMoreFooterHelper loadMoreFooterHelper;
    private ProgressBar loadMoreProgress;
    private TextView loadMoreText;
    /**
     * Backs the adapter: the city row first, then the passed-in address row if one was added, then
     * every accepted POI page in arrival order.
     */
    private List<MapPoiItem> poiItems = new ArrayList<MapPoiItem>();
    private AddressAdapter addressAdapter;
    /**
     * Stays "" when the location has no city; the search then runs with an empty city and the
     * selection and check comparisons skip it.
     */
    private String currentCity = "";

    private ImageView hideAddressCheck;
    /**
     * Set only in onLocation, just before the single call to searchPois, so a search never starts
     * without a centre point.
     */
    private LatLonPoint latLonPoint;
    private PoiSearch poiSearch;
    private PoiSearch.Query query;
    private PoiResult poiResult;
    private double currentLng, currentLat;

    private Intent intent;
    /**
     * Holds the caller's "address" extra; addLocationItem turns null or blank into "" and cuts off
     * anything up to the first "•".
     */
    private String address = "";

    private String province = "",city = "",district="";

    private int pageIndex = 0;

    /**
     * When it is either of the two activity names tested in initViews, the hide-address row and
     * its divider are hidden.
     */
    private String source;
    /**
     * Starts true so onScroll cannot request another page before the first search result arrives.
     * A result for the current query or a failed search clears it.
     */
    private boolean loadingMore = true;
    /**
     * Set when a page comes back empty or the last page was already loaded; onScroll then only
     * hides the footer.
     */
    private boolean noMoreData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ciecle_choose_address);
        intent = getIntent();
        address = intent.getStringExtra("address");
        source = intent.getStringExtra("source");
        initViews();
        setListeners();
        // Stays up while waiting for the location and the first search result.
        progressDialog = DialogHelper.showMessage(mContext, getString(R.string.choose_foot_tips));
        // The dialog cannot be cancelled by the user. It is dismissed by the location error
        // callback, by a denied permission, by any search callback, by back and by onDestroy.
        progressDialog.setCancelable(false);
        PermissionRequests.requestLocationPhoneStorage(this, new PermissionCallback() {
            @Override
            public void onGranted() {
                LocationHelper.newInstance().requestLocation(new LocationHelper.LocationListener() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // Dismisses and toasts only while the dialog still shows, so a late error
                        // after a search result shows no toast.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            ToastUtil.showToastShort("定位失败");
                        }
                    }

                    @Override
                    public void onLocation(LocationInfo info) {
                        province = info.getProvince();
                        city = info.getCity();
                        district = info.getDistrict();
                        // Double.parseDouble throws on a null or non-numeric coordinate string.
                        double longitude = Double.parseDouble(info.getLongitude());
                        double latitude = Double.parseDouble(info.getLatitude());
                        latLonPoint = new LatLonPoint(latitude, longitude);
                        if (StringUtil.notEmpty(city)) {
                            currentCity = city;
                        }
                        // Marks the city row as selected only when the caller's address equals the
                        // located city, for example both "Hangzhou".
                        boolean ischeck = false;
                        if (!TextUtils.isEmpty(currentCity) && !TextUtils.isEmpty(address)) {
                            if (currentCity.equals(address))
                                ischeck = true;
                        }
                        MapPoiItem poitem = new MapPoiItem("", latLonPoint, currentCity, "", ischeck, province, city, district);
                        // Whether a duplicate is caught depends on MapPoiItem equality; inserting
                        // at 0 keeps the city row first.
                        if (!poiItems.contains(poitem))
                            poiItems.add(0, poitem);
                        // Must run after the city row exists, because addLocationItem inserts at
                        // index 1.
                        addLocationItem();
                        searchPois(currentCity);
                    }
                });
            }

            @Override
            public void onDenied(String permission) {
                // With permission denied no location or search runs, so the list stays empty and
                // only the hide-address row acts.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });

    }

    private void initViews() {
        initTitleBar(getResources().getString(R.string.address_tips), null);
        listView = (ListView) findViewById(R.id.circle_fragment_listview);
        hideAddressLayout = (RelativeLayout) findViewById(R.id.rlMale);
        topDivideLineView = findViewById(R.id.top_divide_line_view);
        View footer = LayoutInflater.from(mContext).inflate(R.layout.pull_to_refresh_footer, null, false);
        loadMoreFooterHelper = new LoadMoreFooterHelper(footer.findViewById(R.id.result_footer));
        loadMoreProgress = (ProgressBar) footer.findViewById(R.id.pb_load_more);
        loadMoreText = (TextView) footer.findViewById(R.id.tv_load_more);
        loadMoreText.setText(getResources().getString(R.string.choose_foot_tips));
        hideAddressCheck = (ImageView) findViewById(R.id.imvMale);
        hideAddressCheck.setVisibility(View.GONE);
        // The footer is added before setAdapter and hidden until a page load starts.
        listView.addFooterView(footer);
        loadMoreFooterHelper.hide();
        if (!TextUtils.isEmpty(source) && ("MyServiceActivity".equals(source) || "IssueServiceActivity".equals(source))) {
            hideAddressLayout.setVisibility(View.GONE);
            topDivideLineView.setVisibility(View.GONE);
        }

        addressAdapter = new AddressAdapter(mContext, poiItems);
        listView.setAdapter(addressAdapter);
    }

    private void setListeners() {

        hideAddressLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                Intent in = new Intent();
                // An empty intent with code 201 tells the caller that no address was chosen.
                setResult(201, in);
                finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position at or past poiItems.size(), such as the footer row, sets no result,
                // but the screen still finishes.
                if (poiItems != null && poiItems.size() > 0) {
                    if (position < poiItems.size()) {
                        MapPoiItem mapItem = poiItems.get(position);
                        Intent in = new Intent();
                        in.putExtra("lng", "" + mapItem.getLatLonPoint().getLongitude());
                        in.putExtra("lat", "" + mapItem.getLatLonPoint().getLatitude());
                        // Prefixes the city unless the row is the city row itself, for example
                        // city "Hangzhou" and title "West Lake" give "Hangzhou•West Lake";
                        // addLocationItem strips that prefix again when the value comes back in.
                        if (!currentCity.equals(mapItem.getTitle()))
                            in.putExtra("address", currentCity + "•" + mapItem.getTitle());
                        else
                            in.putExtra("address", mapItem.getTitle());
                        in.putExtra("province",mapItem.getProvince());
                        in.putExtra("city",mapItem.getCity());
                        in.putExtra("country",mapItem.getCountry());
                        setResult(200, in);
                    }
                }
                finish();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Grows to the largest visible count seen. With 8 rows visible and 8 in total nothing
            // loads; with 25 in total and the last one visible, the next page loads.
            int maxVisible = 4;

            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {

            }

            @Override
            public void onScroll(AbsListView arg0, int firstVisible, int visibleCount, int totalCount) {
                if (visibleCount > maxVisible) {
                    maxVisible = visibleCount;
                }
                // Fires only when no load is running, the list overflows the screen and its last
                // row, counting the footer, is visible.
                if (!loadingMore && visibleCount > 0 && totalCount > maxVisible && totalCount == firstVisible + visibleCount) {
                    // When offline, nothing happens and the footer stays as it was.
                    if (NetworkManager.getInstance().isNetworkAvailable()) {
                        if (!noMoreData) {
                            loadMoreFooterHelper.show();
                            loadMoreProgress.setVisibility(View.VISIBLE);
                            loadMoreText.setText(mContext.getString(R.string.pull_to_loading_more));
                            loadNextPage();
                        } else {
                            loadMoreFooterHelper.hide();
                        }
                    }
                }
            }
        });

    }

    private void addLocationItem() {

        String lng = intent.getStringExtra("lng");
        String lat = intent.getStringExtra("lat");
        // A null or blank address clears it to "" and shows the hide-address check mark. A
        // non-blank address without both coordinates adds no row.
        if (address != null && !address.trim().equals("")) {
            if (StringUtil.notEmpty(lng) && StringUtil.notEmpty(lat)) {
                currentLng = Double.parseDouble(lng);
                currentLat = Double.parseDouble(lat);
                // For example "Hangzhou•West Lake" becomes "West Lake".
                if (address.contains("•"))
                    address = address.substring(address.indexOf("•") + 1);
                // When the address equals the city, no row is added, because the city row already
                // carries the check.
                if (!address.equals(currentCity))
                    poiItems.add(1, new MapPoiItem("", new LatLonPoint(currentLat, currentLng), address, "", true));
            }
            hideAddressCheck.setVisibility(View.GONE);
        } else {
            address = "";
            hideAddressCheck.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 以定位点为中心搜索周边POI，半径2000米
     */
    private void searchPois(String city) {
        // Each new search restarts at page 0 with a fresh query object. Results whose getQuery() differs
        // from this query are ignored.
        pageIndex = 0;
        query = new PoiSearch.Query("", "商务住宅|餐饮服务", city);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示城市名
        query.setPageSize(20);// 设置每页最多返回多少条poiitem
        query.setPageNum(pageIndex);// 设置查第一页
        // Without a centre point no PoiSearch is created, so loadNextPage stays a no-op because
        // poiSearch is null.
        if (latLonPoint != null) {
            poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
            poiSearch.setBound(new PoiSearch.SearchBound(latLonPoint, 2000, true));
            poiSearch.searchPOIAsyn();
        }
    }

    private void loadNextPage() {
        // poiResult is null until the first accepted result, so scrolls before then do nothing.
        if (query != null && poiSearch != null && poiResult != null) {
            // pageIndex only advances while poiResult.getPageCount() - 1 exceeds it. With getPageCount() returning 3,
            // loads go from 0 to 1 and from 1 to 2, then noMoreData is set.
            if (poiResult.getPageCount() - 1 > pageIndex) {
                loadingMore = true;
                pageIndex++;
                query.setPageNum(pageIndex);
                // Reuses the same query object with only its page number changed, so the result
                // still equals query in onPoiSearched.
                poiSearch.searchPOIAsyn();
            } else {
                noMoreData = true;
                loadMoreFooterHelper.hide();
                ToastUtil.showToastShort(R.string.no_result);
            }
        }
    }

    @Override
    public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Every callback, paging results included, dismisses the dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (rCode == 0) {
            if (result != null && result.getQuery() != null) {
                // Results for a query that a later searchPois replaced are dropped, and the flags
                // stay as they are.
                if (result.getQuery().equals(query)) {
                    poiResult = result;
                    List<MapPoiItem> mData = convertPoiItems(poiResult.getPois());
                    if (mData != null && mData.size() > 0) {
                        noMoreData = false;
                        poiItems.addAll(mData);
                        // Hands the adapter the whole list, not just the new page.
                        addressAdapter.setAddresses(poiItems);
                    } else {
                        noMoreData = true;
                        loadMoreFooterHelper.hide();
                        ToastUtil.showToastShort(R.string.no_result);
                    }
                    // Also clears the initial true, which enables scroll loading after the first
                    // result.
                    if (loadingMore) {
                        loadingMore = false;
                        loadMoreProgress.setVisibility(View.GONE);
                        loadMoreText.setText(getString(R.string.choose_foot_tips));
                    }
                }
            } else {
                ToastUtil.showToastShort(R.string.no_result);
            }
        } else if (rCode == 27) {
            ToastUtil.showToastShort(R.string.error_network);
        } else if (rCode == 32) {
            ToastUtil.showToastShort(R.string.error_key);
        } else {
            ToastUtil.showToastShort(getString(R.string.error_other) + rCode);
        }
        // For example, a failed load of page 2 puts pageIndex back to 1. A failed first search
        // only clears loadingMore, and loadNextPage stays a no-op because poiResult is null.
        if (rCode != 0 && loadingMore) {
            // A failed next page restores the previous page index so the next scroll retries it.
            if (pageIndex > 0 && query != null) {
                pageIndex--;
                query.setPageNum(pageIndex);
            }
            loadingMore = false;
            loadMoreProgress.setVisibility(View.GONE);
            loadMoreText.setText(getString(R.string.choose_foot_tips));
        }
    }

    private List<MapPoiItem> convertPoiItems(List<PoiItem> datalist) {
        List<MapPoiItem> mData = new ArrayList<MapPoiItem>();
        for (final PoiItem item : datalist) {
            // Province and city come from each POI, but district is the located one for every row.
            MapPoiItem tempItem = new MapPoiItem("", item.getLatLonPoint(), item.getTitle(), item.getSnippet(), false, item.getProvinceName(), item.getCityName(), district);
            // Skips POIs whose title equals the passed-in address, since that place already sits
            // at index 1.
            if (StringUtil.notEmpty(address)) {
                if (!address.equals(item.getTitle())) {
                    mData.add(tempItem);
                }
            } else {
                mData.add(tempItem);
            }

        }
        return mData;
    }

    @Override
    public void onBackPressed() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Nulling it makes the callbacks' null checks skip the dialog after the screen is
            // destroyed.
            progressDialog = null;
        }
        super.onDestroy();
    }
}
