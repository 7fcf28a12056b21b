/*
 * Lists server functions, first from ServerInfoCache and then from a location-based request.
 * initListeners shows any cached shops and infos at once, then asks for location, phone and
 * storage permissions. Both grant and denial lead to requestLocation, which fetches a fix only
 * while latitude or longitude is empty and then posts the list request. The reply is saved to
 * ServerInfoCache and read back by refreshList, so the cache is the list's single source.
 * Pull-to-refresh and the empty view repeat the same path, and item taps open the map screen,
 * sending guests to login where needed.
 */
package com.dorravex.OAConnect.ui.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.ListView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.server.ZntServerFunctionListAdapter;
import com.dorravex.OAConnect.adapter.server.item.ZntServerFunctionListener;
import com.dorravex.OAConnect.manager.bll.server.ServerInfoCache;
import com.dorravex.OAConnect.manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.manager.permissions.PermissionRequests;
import com.dorravex.OAConnect.model.map.LocationInfo;
import com.dorravex.OAConnect.model.server.function.ZntServerFunction;
import com.dorravex.OAConnect.model.server.function.ZntServerFunction_Item;
import com.dorravex.OAConnect.model.server.function.ZntServerInfo;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.thirdparty.location.LocationHelper;
import com.dorravex.OAConnect.ui.server.map.MainServerMapActivity;
import com.dorravex.OAConnect.util.IndustryUtil;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.view.CommonEmptyView;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class FragmentServer extends BaseRefreshFragment {
    private ListView listView;
    private CommonEmptyView emptyView;
    private ZntServerFunctionListAdapter adapter;
    private ZntServerInfo serverInfo;
    private List<Object> dataList;

    /**
     * Empty until the first successful fix; once both are set, later refreshes reuse them without
     * locating again.
     */
    private String latitude = "";
    private String longitude = "";

    @Override
    public int getLayoutId() {
        return R.layout.fragment_server;
    }

    @Override
    public void initViews() {
        setTitleColor();
        listView = (ListView) view.findViewById(R.id.listview);
        // Only pull-to-refresh is used; the list has no paging.
        getRefreshLayout().setEnableLoadMore(false);

        emptyView = (CommonEmptyView) view.findViewById(R.id.ll_empty_view);
        emptyView.setOnClickListener(new CommonEmptyView.OnEmptyClickListener() {
            @Override
            public void onClickCallback() {
                requestLocation();
            }
        });

        // The list shows the empty view whenever the adapter has no rows.
        listView.setEmptyView(emptyView);

        adapter = new ZntServerFunctionListAdapter<>(mContext);
        adapter.setListener(new ZntServerFunctionListener() {
            @Override
            public void onItemClick(ZntServerFunction functionModel, ZntServerFunction_Item itemModel, int postion, int index) {
                // Items with id "-1" or "-2" always require login. Other items require it only
                // when their own isLogin is true, so an item with isLogin false opens for guests.
                if (itemModel.getId().equals("-1") || itemModel.getId().equals("-2")) {
                    if (isLogin()) {
                        Intent intent = new Intent(mContext, MainServerMapActivity.class);
                        intent.putExtra("i1", functionModel);
                        intent.putExtra("i2", itemModel);
                        intent.putExtra("i3", index);
                        startActivity(intent);
                    } else {
                        toLoginActivity();
                    }
                } else {
                    if (!itemModel.isLogin() || (itemModel.isLogin() && isLogin())) {
                        Intent intent = new Intent(mContext, MainServerMapActivity.class);
                        intent.putExtra("i1", functionModel);
                        intent.putExtra("i2", itemModel);
                        intent.putExtra("i3", index);
                        startActivity(intent);
                    } else {
                        toLoginActivity();
                    }
                }
            }
        });
        listView.setAdapter(adapter);
    }

    @Override
    public void initListeners() {
        dataList = new ArrayList<>();

        serverInfo = ServerInfoCache.getServerInfo();
        if (serverInfo != null) {
            // Shop entries are placed before info entries in the combined list.
            if (serverInfo.getShopList() != null && serverInfo.getShopList().size() > 0) {
                dataList.addAll(serverInfo.getShopList());
            }
            if (serverInfo.getInfos() != null && serverInfo.getInfos().size() > 0) {
                dataList.addAll(serverInfo.getInfos());
            }
        }

        // Cached data is shown only when present; otherwise the adapter stays empty and the empty
        // view appears.
        if (dataList.size() > 0) {
            adapter.setFunctionList(dataList);
        }

        PermissionRequests.requestLocationPhoneStorage(mContext, new PermissionCallback() {
            @Override
            public void onGranted() {
                requestLocation();
            }

            @Override
            public void onDenied(String permission) {
                // A denied permission is only logged and the location request still runs, so the
                // list is fetched either way.
                MyLogUtil.e(initTag() + "---getLocationPermisson---onDenied");
                requestLocation();
            }
        });
    }

    private void requestLocation() {
        if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
            LocationHelper.newInstance().requestLocation(new LocationHelper.LocationListener() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    MyLogUtil.e(initTag() + "---getClientLocation-errorCode[" + errorCode + "]-----errorMsg:" + errorMsg);
                    // A location error still posts the list request, with whatever coordinates are
                    // stored, which are empty strings if no fix ever succeeded.
                    requestServerList();
                }

                @Override
                public void onLocation(LocationInfo info) {
                    latitude = info.getLatitude();
                    longitude = info.getLongitude();
                    requestServerList();
                }
            });
        } else {
            requestServerList();
        }
    }

    private void requestServerList() {
        JsonObject attrs = new JsonObject();
        // IndustryUtil.addProperty returns the object to use, and the coordinates are added to it
        // afterwards.
        attrs = IndustryUtil.addProperty(attrs);
        attrs.addProperty("lat", latitude);
        attrs.addProperty("lng", longitude);
        httpPost(1, "", ResponseParser.buildRequest("101002", 2, attrs, null));
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        requestLocation();
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        switch (message.requestCode) {
            case 1:
                if (message.response.code == 0) {
                    // Saving before refreshList matters because refreshList reads only from the
                    // cache.
                    ServerInfoCache.saveDomain(message.response.domains);
                    refreshList();
                } else {
                    // On an error code the current rows are kept and only the empty view switches
                    // to its error state.
                    emptyView.showError();
                }

                // The refresh indicator is stopped on both success and error.
                if (getRefreshLayout().isRefreshing()) {
                    getRefreshLayout().finishRefresh();
                }
                break;
        }
    }

    /**
     * The shared dataList is cleared and refilled from the cache. When the cache yields nothing,
     * the empty message is set and the adapter still gets the empty list, which clears the old
     * rows.
     */
    private void refreshList() {
        dataList.clear();
        serverInfo = ServerInfoCache.getServerInfo();
        if (serverInfo != null) {
            if (serverInfo.getShopList() != null && serverInfo.getShopList().size() > 0) {
                dataList.addAll(serverInfo.getShopList());
            }
            if (serverInfo.getInfos() != null && serverInfo.getInfos().size() > 0) {
                dataList.addAll(serverInfo.getInfos());
            }
        }

        if (dataList.size() == 0) {
            emptyView.showEmpty(getString(R.string.map_server_data_not_info_toast));
        }

        adapter.setFunctionList(dataList);
    }
}
