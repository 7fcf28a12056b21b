/*
 * Runs a service map screen by filling inherited fields with callbacks and adapters:
 * refreshCallback, markerViewFactory, bottomDialogCallback and bottomRefreshCallback. Marker
 * bubbles are built per point from the marker style of currentItem. Downloaded icons are cached in
 * secondaryBitmaps, keyed by the point's index. The bottom panel shows a header and a list of rows
 * for one marker. A click on the header or a row goes to bottomInfoListener and then hides the
 * panel. Showing the panel sets the bottom margin of funcButtonLayout to 1dp, and hiding it sets
 * the margin back to 35dp. onBottomShown opens the panel or shows a toast, based on flags that the
 * two binding methods set just before.
 */
package com.dorravex.OAConnect.ui.server.map;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.model.server.ZntServerMapBottom;
import com.dorravex.OAConnect.model.server.ZntServerMapBottomItem;
import com.dorravex.OAConnect.model.server.function.ZntServerFunctionMapPoint;
import com.dorravex.OAConnect.model.server.function.ZntServerFunction_Item_Menu_Mode;
import com.dorravex.OAConnect.ui.server.ServiceDetailsActivity;
import com.dorravex.OAConnect.ui.server.list.ZntServerListActivity;
import com.dorravex.OAConnect.util.AnimPublicUtil;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.RegexURLUtil;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.image.ImageUtil;
import com.dorravex.OAConnect.view.ZntServerMapBottomListItemView;
import com.dorravex.OAConnect.view.ZntServerMapBottomTopView;
import com.dorravex.OAConnect.view.ZntServerMapFunctionRightMenuView;
import com.dorravex.OAConnect.webbrowse.WebNavigator;

public class MainServerMapActivity extends BaseMainServerMapActivity {

    /**
     * Replaced on each onBottomShown call. Header and row clicks call it only when it is non-null,
     * so before the first show they do nothing and the panel stays open.
     */
    MapBottomInfoWindowListener bottomInfoListener;
    /**
     * Starts true. bindBottomTopView sets it to false only when the header has nothing to show.
     * onBottomShown reads it together with hasBottomItems.
     */
    private boolean hasBottomInfo = true;
    /**
     * Set by showBottomInfo from the size of the item list. The panel is skipped in favour of a
     * toast only when this flag and hasBottomInfo are both false.
     */
    private boolean hasBottomItems = true;

    /**
     * Installs listeners rather than drawing anything: the map-change callback, the bottom-panel
     * callbacks and the right-menu click handler.
     */
    @Override
    public void refreshMarkers() {

        // Each onMapStateChanged call schedules a nearby load, so every camera change can queue a
        // fresh fetch.
        refreshCallback = new MapRefreshCallback() {
            @Override
            public void onMapStateChanged() {
                MyLogUtil.i("BaseMapFragment===========mapChanagListener===========CameraChangeFinish");
               scheduleNearbyLoad();
            }
        };

        // Installs bottomDialogCallback and bottomRefreshCallback.
        initBottomCallbacks();

        // The menu listener is attached only when the view exists. If rightMenuView is null, menu
        // clicks are not handled here.
        if (rightMenuView != null) {
            rightMenuView.setMenuItemListener(new ZntServerMapFunctionRightMenuView.MenuItemListener() {
                @Override
                public void onItemClick(ZntServerFunction_Item_Menu_Mode menu_model) {
                    //login
                    if (!menu_model.isLogin() || (menu_model.isLogin() && isLogin())) {
                        // Only the url values "-2" and "-1" are copied into strType. These values
                        // are passed as the list type; any other url passes 0, the list's default.
                        String strType = "0";
                        if (menu_model.getUrl().equals("-2")) {
                            strType = "-2";
                        } else if (menu_model.getUrl().equals("-1")) {
                            strType = "-1";
                        }

                        // The icon string picks where to go. "server" opens service details with
                        // the url as the service id, "list" opens the list screen, and any other
                        // value opens the url as a web page. getUrl and getIcon must be non-null,
                        // because equals is called on them.
                        if (menu_model.getIcon().equals("server")) {
                            // The archive id comes from the stored login config. A user who passes
                            // the login check still needs a loaded config here.
                            LoginConfig loginConfig = LoginConfigStore.load();
                            Intent intent = new Intent(mContext, ServiceDetailsActivity.class);
                            intent.putExtra("serviceId", menu_model.getUrl());
                            intent.putExtra("archiveId", loginConfig.getArchiveId());
                            startActivity(intent);
                        } else if (menu_model.getIcon().equals("list")) {
                            Intent intent = new Intent(mContext, ZntServerListActivity.class);
                            // parseInt cannot fail here, because strType is only ever "0", "-1" or
                            // "-2".
                            intent.putExtra("type", Integer.parseInt(strType));
                            startActivity(intent);
                        } else {
                            WebNavigator.openWebPage(menu_model.getUrl(), mContext);
                        }

                    } else {
                        toLoginActivity();
                    }
                }
            });
        }
    }


    @Override
    public void loadFunctionData() {

        // Each getInfoWindow call inflates a new view. Only the bitmap cache in secondaryBitmaps
        // carries over between calls.
        markerViewFactory = new MarkerInfoWindowAdapter() {

            @Override
            public View getInfoWindow(Object object, final boolean state) {

                // The object must be a ZntServerFunctionMapPoint, or this cast throws a
                // ClassCastException.
                ZntServerFunctionMapPoint model = (ZntServerFunctionMapPoint) object;

                View mapWindowsView = null;
                // Marker style 2 uses the head bubble layout. Every other style uses the plain
                // bubble.
                if (currentItem.getMarker_style() == 2) {
                    mapWindowsView = View.inflate(mContext, R.layout.zntserver_map_marker_new_bubble_head, null);
                } else {
                    mapWindowsView = View.inflate(mContext, R.layout.zntserver_map_marker_new_bubble, null);
                }

                RelativeLayout marker_icon1 = (RelativeLayout) mapWindowsView.findViewById(R.id.marker_icon1);
                RelativeLayout marker_icon2 = (RelativeLayout) mapWindowsView.findViewById(R.id.marker_icon2);
                RelativeLayout marker_icon3 = (RelativeLayout) mapWindowsView.findViewById(R.id.marker_icon3);

                ImageView marker_icon2_v_img = (ImageView) mapWindowsView.findViewById(R.id.marker_icon2_v_img);
                ImageView marker_icon3_v_img = (ImageView) mapWindowsView.findViewById(R.id.marker_icon3_v_img);
                ImageView marker_icon2_center_img = (ImageView) mapWindowsView.findViewById(R.id.marker_icon2_center_img);
                ImageView marker_icon3_center_img = (ImageView) mapWindowsView.findViewById(R.id.marker_icon3_center_img);

                // Everything is hidden first, so at most one of the three containers ends up
                // visible below.
                marker_icon2_v_img.setVisibility(View.GONE);
                marker_icon3_v_img.setVisibility(View.GONE);

                marker_icon1.setVisibility(View.GONE);
                marker_icon2.setVisibility(View.GONE);
                marker_icon3.setVisibility(View.GONE);
                // The small v_img images are shown only when the point has no icon of its own.
                if (TextUtils.isEmpty(model.getIcon())) {
                    marker_icon2_v_img.setVisibility(View.VISIBLE);
                    marker_icon3_v_img.setVisibility(View.VISIBLE);
                }
                if (StringUtil.notEmpty(model.getIcon())) {
                    marker_icon2_v_img.setVisibility(View.GONE);
                    marker_icon3_v_img.setVisibility(View.GONE);
                }
                String iconMarker = "";

                // Finds the icon source. Style 1 always uses the item's marker icon. Style 2
                // prefers the point's head image and falls back to the marker icon. Any other
                // style leaves the string empty, so no image is set at all.
                if (currentItem.getMarker_style() == 1) {
                    iconMarker = currentItem.getMarker_icon();
                } else if (currentItem.getMarker_style() == 2) {
                    iconMarker = model.getHead();
                    if (!StringUtil.notEmpty(iconMarker)) {
                        iconMarker = currentItem.getMarker_icon();
                    }
                }

                if(StringUtil.notEmpty(iconMarker)) {
                    try {
                        Bitmap markerIconBitmap = null;
                        MyLogUtil.i(initTag()+"---setMapMarkerIcon--"+model.getIndex()+"---MarkerHeadBitmapList[model.getIndex()]:"
                                +(model.getIndex() < secondaryBitmaps.length ? secondaryBitmaps[model.getIndex()] : null));
                        // Looks up the cache by point index. An index at or past the array length
                        // skips the cache, so that icon is fetched again on every call and never
                        // stored.
                        if (secondaryBitmaps.length > model.getIndex() && secondaryBitmaps[model.getIndex()] != null) {
                            markerIconBitmap = secondaryBitmaps[model.getIndex()];
                        } else {
                            if (RegexURLUtil.IsHttp(iconMarker)) {
                                // get() blocks until Glide returns the bitmap. In this Glide API,
                                // Integer.MIN_VALUE asks for the original size, and the result is
                                // then scaled to 100x100.
                                markerIconBitmap = Glide.with(mContext).load(iconMarker).asBitmap().dontAnimate().into(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                                if (markerIconBitmap != null) {
                                    markerIconBitmap = ImageUtil.zoomBitmap(markerIconBitmap, 100, 100);
                                }
                            } else {
                                // A non-http icon is read as a numeric drawable resource id. A
                                // string that is not a number throws NumberFormatException, which
                                // the catch below turns into the gray fill for style 2.
                                int resID = Integer.parseInt(iconMarker);
                                marker_icon2_center_img.setImageResource(resID);
                                marker_icon3_center_img.setImageResource(resID);
                            }
                        }

                        // For http icons, a bitmap that is non-null (cached or new) is shown and
                        // written back to its slot. A null result leaves style 2 with a gray fill
                        // and other styles with no image.
                        if (RegexURLUtil.IsHttp(iconMarker)) {
                            if (markerIconBitmap != null) {
                                marker_icon2_center_img.setImageBitmap(markerIconBitmap);
                                marker_icon3_center_img.setImageBitmap(markerIconBitmap);
                                if (model.getIndex() < secondaryBitmaps.length) {
                                    secondaryBitmaps[model.getIndex()] = markerIconBitmap;
                                }
                            } else {
                                if (currentItem.getMarker_style() == 2) {
                                    marker_icon2_center_img.setImageResource(R.color.cl_line_gray3);
                                    marker_icon3_center_img.setImageResource(R.color.cl_line_gray3);
                                }
                            }
                        }

                    } catch (Exception ext) {
                        // Download, parse and resource failures all end here. The bubble is still
                        // returned, so one bad icon does not break the marker.
                        MyLogUtil.e("ext=" + ext.toString());
                        ext.printStackTrace();
                        if (currentItem.getMarker_style() == 2) {
                            marker_icon2_center_img.setImageResource(R.color.cl_line_gray3);
                            marker_icon3_center_img.setImageResource(R.color.cl_line_gray3);
                        }
                    }
                } else {
                    if (currentItem.getMarker_style() == 2) {
                        marker_icon2_center_img.setImageResource(R.color.cl_line_gray3);
                        marker_icon3_center_img.setImageResource(R.color.cl_line_gray3);
                    }
                }

                // When state is true, marker_icon3 always shows. Otherwise isShowInfo picks the
                // full bubble marker_icon2 or the smaller marker_icon1.
                boolean isShow = ZntServerMapUtil.isShowInfo(model);

                if (isShow) {
                    if (state) {
                        marker_icon3.setVisibility(View.VISIBLE);
                    } else {
                        marker_icon2.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (state) {
                        marker_icon3.setVisibility(View.VISIBLE);
                    } else {
                        marker_icon1.setVisibility(View.VISIBLE);
                    }
                }

                return mapWindowsView;
            }

            @Override
            public View getInfoContents() {
                return null;
            }
        };
    }

    @Override
    public void onBottomClosed() {
        // Builds the same bubbles as loadFunctionData, with one difference: points whose index is
        // above displayCount get no visible container.
        markerViewFactory = new MarkerInfoWindowAdapter() {

            @Override
            public View getInfoWindow(Object object, final boolean state) {

                ZntServerFunctionMapPoint model = (ZntServerFunctionMapPoint) object;

                View mapWindowsView = null;
                // Style 2 picks the head layout, as in loadFunctionData.
                if (currentItem.getMarker_style() == 2) {
                    mapWindowsView = View.inflate(mContext, R.layout.zntserver_map_marker_new_bubble_head, null);
                } else {
                    mapWindowsView = View.inflate(mContext, R.layout.zntserver_map_marker_new_bubble, null);
                }
                RelativeLayout marker_icon1 = (RelativeLayout) mapWindowsView.findViewById(R.id.marker_icon1);
                RelativeLayout marker_icon2 = (RelativeLayout) mapWindowsView.findViewById(R.id.marker_icon2);
                RelativeLayout marker_icon3 = (RelativeLayout) mapWindowsView.findViewById(R.id.marker_icon3);

                ImageView marker_icon2_v_img = (ImageView) mapWindowsView.findViewById(R.id.marker_icon2_v_img);
                ImageView marker_icon3_v_img = (ImageView) mapWindowsView.findViewById(R.id.marker_icon3_v_img);
                ImageView marker_icon2_center_img = (ImageView) mapWindowsView.findViewById(R.id.marker_icon2_center_img);
                ImageView marker_icon3_center_img = (ImageView) mapWindowsView.findViewById(R.id.marker_icon3_center_img);

                // Everything starts hidden. That hidden state is what a point past displayCount
                // returns.
                marker_icon2_v_img.setVisibility(View.GONE);
                marker_icon3_v_img.setVisibility(View.GONE);

                marker_icon1.setVisibility(View.GONE);
                marker_icon2.setVisibility(View.GONE);
                marker_icon3.setVisibility(View.GONE);
                if (TextUtils.isEmpty(model.getIcon())) {
                    marker_icon2_v_img.setVisibility(View.VISIBLE);
                    marker_icon3_v_img.setVisibility(View.VISIBLE);
                }
                if (StringUtil.notEmpty(model.getIcon())) {
                    marker_icon2_v_img.setVisibility(View.GONE);
                    marker_icon3_v_img.setVisibility(View.GONE);
                }
                String iconMarker = "";

                // Uses the same icon source rules as loadFunctionData: style 1 takes the marker
                // icon, and style 2 takes the head image and falls back to the marker icon.
                if (currentItem.getMarker_style() == 1) {
                    iconMarker = currentItem.getMarker_icon();
                } else if (currentItem.getMarker_style() == 2) {
                    iconMarker = model.getHead();
                    if (!StringUtil.notEmpty(iconMarker)) {
                        iconMarker = currentItem.getMarker_icon();
                    }
                }

                if (StringUtil.notEmpty(iconMarker)) {
                    try {
                        Bitmap markerIconBitmap = null;
                        // Shares the secondaryBitmaps cache with the loadFunctionData factory, so
                        // icons fetched by either one are reused by the other.
                        if (secondaryBitmaps.length > model.getIndex() && secondaryBitmaps[model.getIndex()] != null) {
                            markerIconBitmap = secondaryBitmaps[model.getIndex()];
                        } else {
                            if (RegexURLUtil.IsHttp(iconMarker)) {
                                markerIconBitmap = Glide.with(mContext).load(iconMarker).asBitmap().dontAnimate().into(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                                if (markerIconBitmap != null) {
                                    markerIconBitmap = ImageUtil.zoomBitmap(markerIconBitmap, 100, 100);
                                }
                            } else {
                                // A non-numeric value throws here, and the catch below handles it.
                                int resID = Integer.parseInt(iconMarker);
                                marker_icon2_center_img.setImageResource(resID);
                                marker_icon3_center_img.setImageResource(resID);
                            }
                        }

                        if (RegexURLUtil.IsHttp(iconMarker)) {
                            if (markerIconBitmap != null) {
                                marker_icon2_center_img.setImageBitmap(markerIconBitmap);
                                marker_icon3_center_img.setImageBitmap(markerIconBitmap);
                                if (model.getIndex() < secondaryBitmaps.length) {
                                    secondaryBitmaps[model.getIndex()] = markerIconBitmap;
                                }
                            } else {
                                if (currentItem.getMarker_style() == 2) {
                                    marker_icon2_center_img.setImageResource(R.color.cl_line_gray3);
                                    marker_icon3_center_img.setImageResource(R.color.cl_line_gray3);
                                }
                            }
                        }

                    } catch (Exception ext) {
                        // After a failure, style 2 gets the gray fill and the bubble is still
                        // returned.
                        MyLogUtil.e("map----ext=" + ext.toString());
                        ext.printStackTrace();
                        if (currentItem.getMarker_style() == 2) {
                            marker_icon2_center_img.setImageResource(R.color.cl_line_gray3);
                            marker_icon3_center_img.setImageResource(R.color.cl_line_gray3);
                        }
                    }
                } else {
                    if (currentItem.getMarker_style() == 2) {
                        marker_icon2_center_img.setImageResource(R.color.cl_line_gray3);
                        marker_icon3_center_img.setImageResource(R.color.cl_line_gray3);
                    }
                }

                // The bound is inclusive. With displayCount 5, index 5 still shows a container,
                // while index 6 returns a view with all three containers GONE.
                if (model.getIndex() <= displayCount) {
                    boolean isShow = ZntServerMapUtil.isShowInfo(model);
                    MyLogUtil.i("map-------------isShow:" + isShow + ";");
                    if (isShow) {
                        if (state) {
                            marker_icon3.setVisibility(View.VISIBLE);
                        } else {
                            marker_icon2.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (state) {
                            marker_icon3.setVisibility(View.VISIBLE);
                        } else {
                            marker_icon1.setVisibility(View.VISIBLE);
                        }
                    }
                }

                return mapWindowsView;
            }

            @Override
            public View getInfoContents() {
                return null;
            }
        };
    }

    private void showBottomInfo(ZntServerMapBottom model) {
        // Clears the previous marker's rows and link text before binding, so nothing from the last
        // selection lingers.
        goodsListLayout.removeAllViews();
        shopUrlText.setVisibility(View.GONE);
        notDataText.setVisibility(View.GONE);
        // getItems must be non-null. An empty list sets the flag false, and with an empty header
        // that leads to the toast.
        hasBottomItems = model.getItems().size() > 0;
        if (StringUtil.notEmpty(model.getMore_text())) {
            shopUrlText.setText(model.getMore_text());
            shopUrlText.setVisibility(View.VISIBLE);
        }
        // The link listener is replaced or cleared on each bind, so an old URL never stays
        // attached to the text.
        if (StringUtil.notEmpty(model.getMore_url())) {
            shopUrlText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebNavigator.openWebPage(model.getMore_url(), mContext);
                    hideBottomPanel();
                }
            });
        } else {
            shopUrlText.setOnClickListener(null);
        }
        //Bottom Items
        for (int i = 0; i < model.getItems().size(); i++) {
            final ZntServerMapBottomItem item_model = model.getItems().get(i);

            ZntServerMapBottomListItemView itemView = new ZntServerMapBottomListItemView(mContext, null);
            itemView.setData(item_model);
            // A row click passes the whole panel model to the listener, not item_model, and then
            // hides the panel.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bottomInfoListener != null) {
                        bottomInfoListener.onItemClicked(model);
                        hideBottomPanel();
                    }
                }
            });
            goodsListLayout.addView(itemView);
        }
    }

    /**
     * Binds the header, sets hasBottomInfo and attaches the click and navigation listeners. The
     * listeners are attached even when the header is hidden.
     */
    private void bindBottomTopView(final ZntServerMapBottom model) {
        //如果什么都没有，隐藏头部
        if (!StringUtil.notEmpty(model.getTitle()) && !StringUtil.notEmpty(model.getHeadImage()) && !StringUtil.notEmpty(model.getSummary())) {
            bottomTopView.setVisibility(View.GONE);
            bottomTopLine.setVisibility(View.GONE);
            hasBottomInfo = false;
        } else {
            bottomTopView.setData(model);
            bottomTopView.setVisibility(View.VISIBLE);
            bottomTopLine.setVisibility(View.VISIBLE);
            hasBottomInfo = true;
        }

        // A header click forwards the model and then closes the panel. With no listener set, the
        // click does nothing.
        bottomTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomInfoListener != null) {
                    bottomInfoListener.onTopClicked(model);
                    hideBottomPanel();
                }
            }
        });
        // Navigation here only closes the panel.
        bottomTopView.setNavigationListener(new ZntServerMapBottomTopView.NavigationListener() {
            @Override
            public void onNavigate() {
                hideBottomPanel();
            }
        });
    }


    public void initBottomCallbacks() {
        // onBottomShown stores the listener, binds the content and then either shows the panel or
        // shows a toast. onBottomHidden hides the panel.
        bottomDialogCallback = new BottomDialogCallback() {
            @Override
            public void onBottomHidden() {
                MyLogUtil.e("main------------ZntServerMapBottom---hidden");
                hideBottomPanel();
            }

            @Override
            public void onBottomShown(final ZntServerMapBottom model, MapBottomInfoWindowListener mapBottomInfoWindowListener) {
                bottomInfoListener = mapBottomInfoWindowListener;
                // Both binding calls must run before the flag check below, because they set
                // hasBottomItems and hasBottomInfo.
                showBottomInfo(model);
                bindBottomTopView(model);

                MyLogUtil.e("main------------ZntServerMapBottom---show");
                // With no rows and an empty header, only a toast appears. If the panel is already
                // visible, the content is rebound in place without animating again or changing the
                // margin.
                if(!hasBottomItems && !hasBottomInfo) {
                    ToastUtil.showToastShort(R.string.map_server_data_not_info_toast);
                } else if (bottomLayout.getVisibility() == View.GONE) {
                    AnimPublicUtil.showAnimation(mContext, bottomLayout);

                    // Moves the function buttons to 1dp from the bottom while the panel shows. The
                    // layout params of funcButtonLayout must be MarginLayoutParams for this to
                    // work.
                    ViewGroup.LayoutParams params = funcButtonLayout.getLayoutParams();
                    ViewGroup.MarginLayoutParams marginParams = null;
                    if (params instanceof ViewGroup.MarginLayoutParams) {
                        marginParams = (ViewGroup.MarginLayoutParams) params;
                    }
                    marginParams.setMargins(DeviceUtil.dp2px(10), 0, 0, DeviceUtil.dp2px(1));
                    funcButtonLayout.setLayoutParams(marginParams);
                }
            }

            @Override
            public boolean shouldShowBottom() {
                // A null bottomLayout counts as shown.
                return isBottomPanelShown();
            }
        };

        // Both handlers apply the same rule to header clicks and row clicks.
        bottomRefreshCallback = new MapBottomInfoWindowListener() {
            @Override
            public void onTopClicked(final ZntServerMapBottom model) {
                // For category "-1" or "-2", opens service details for selectedSid, passing isSelf
                // from the model. Other categories open title_url when it is non-empty and
                // otherwise do nothing.
                if (categoryType.equals("-1") || categoryType.equals("-2")) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, ServiceDetailsActivity.class);
                    intent.putExtra("serviceId", selectedSid);
                    intent.putExtra("isSelf", model.isSelf());
                    startActivity(intent);
                } else {
                    if (StringUtil.notEmpty(model.getTitle_url())) {
                        WebNavigator.openWebPage(model.getTitle_url(), mContext);
                    }
                }
            }

            @Override
            public void onItemClicked(final ZntServerMapBottom model) {
                // Same routing as onTopClicked. A row click does not pick the service by row,
                // since selectedSid is used.
                if (categoryType.equals("-1") || categoryType.equals("-2")) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, ServiceDetailsActivity.class);
                    intent.putExtra("serviceId", selectedSid);
                    intent.putExtra("isSelf", model.isSelf());
                    startActivity(intent);
                } else {
                    if (StringUtil.notEmpty(model.getTitle_url())) {
                        WebNavigator.openWebPage(model.getTitle_url(), mContext);
                    }
                }
            }
        };
    }

    private void hideBottomPanel() {
        // Does nothing unless the panel is visible, so repeated calls do not animate or reset the
        // margin again.
        if (bottomLayout != null && bottomLayout.getVisibility() == View.VISIBLE) {
            AnimPublicUtil.hiddenAnimation(mContext, bottomLayout);

            ViewGroup.LayoutParams params = funcButtonLayout.getLayoutParams();
            ViewGroup.MarginLayoutParams marginParams = null;
            if (params instanceof ViewGroup.MarginLayoutParams) {
                marginParams = (ViewGroup.MarginLayoutParams) params;
            }
            // Puts the buttons back at 35dp once the panel is gone.
            marginParams.setMargins(DeviceUtil.dp2px(10), 0, 0, DeviceUtil.dp2px(35));
            funcButtonLayout.setLayoutParams(marginParams);
        }
    }

    private boolean isBottomPanelShown() {
        // Returns true when bottomLayout is null, so a missing panel reports as shown.
        return bottomLayout == null || bottomLayout.getVisibility() == View.VISIBLE;
    }

}
