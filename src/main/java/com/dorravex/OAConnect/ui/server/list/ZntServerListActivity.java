/*
 * Shows a paged list of service items fetched from the server, filtered by an area and a service
 * type picked from two pop-up tabs. onCreate reads the launching intent, builds the views and
 * adapter, then sends a list request (code 1) and a version/config request (code 2), and
 * networkCallBack routes each reply by that code. Paging state (pageIndex, noMoreData,
 * lastPageIndex, lastDatetime) is shared by the scroll listener, requestList and
 * handleListResponse. Page 0 replaces the list, and later pages append items requested with the
 * last shown item's datetime. Picking a filter or pulling to refresh resets pageIndex to 0 and
 * noMoreData before requesting again.
 */
package com.dorravex.OAConnect.ui.server.list;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.adapter.server.ZntServerListAdapter;
import com.dorravex.OAConnect.data.ZntServerTypeEnum;
import com.dorravex.OAConnect.manager.bll.VersionNumberStore;
import com.dorravex.OAConnect.manager.bll.server.ServiceTypeCache;
import com.dorravex.OAConnect.manager.json.server.ServerListManager;
import com.dorravex.OAConnect.model.dbn_area_Model;
import com.dorravex.OAConnect.model.server.ZntServerListItem;
import com.dorravex.OAConnect.model.server.ZntServerTypeItemModel;
import com.dorravex.OAConnect.ui.BaseRefreshActivity;
import com.dorravex.OAConnect.ui.control.AreaPopupWindow;
import com.dorravex.OAConnect.ui.control.ServerTypePopupWindow;
import com.dorravex.OAConnect.ui.server.ServiceDetailsActivity;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.view.CommonEmptyView;
import com.dorravex.OAConnect.view.pullrefreshview.LoadMoreFooterHelper;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 服务列表界面
 */
public class ZntServerListActivity extends BaseRefreshActivity implements View.OnClickListener {
	// 所需控件声明
	ListView listView;
	ZntServerListAdapter adapter;
	LinearLayout leftTabLayout, rightTabLayout;
	TextView leftTabText, rightTabText;

	/**
	 * Set by requestList from pageIndex: 1 for the first page, 2 for a following page; sent as
	 * "refrushType".
	 */
	int refreshType = 1;
	/**
	 * Datetime of the last loaded item as a long; 0 means none and is sent as an empty string.
	 */
	long lastDatetime;
	/**
	 * An empty string means no type filter; set from the right-hand pop-up and sent unchanged.
	 */
	String serviceTypeId = "";
	/**
	 * An empty string means no area filter; set from the left-hand pop-up.
	 */
	String areaId = "";

	/**
	 * Set when a page comes back empty and cleared whenever paging restarts from page 0.
	 */
	public boolean noMoreData = false;  //判断是否到最终数据了
	public int pageIndex = 0;   //页数
	/**
	 * Page that came back empty, so the end toast shows once: with lastPageIndex 3, the scroll
	 * that moves pageIndex to 4 toasts, while later scrolls to 5 or 6 stay silent.
	 */
	public int lastPageIndex = -1; //没有更多数据时的页数

	// 每页数据的取得和显示
	private boolean isLoading;
	private LoadMoreFooterHelper loadMoreFooter;
	private ProgressBar loadMoreProgress;
	private TextView loadMoreText;
	private CommonEmptyView emptyView;
	private List<ZntServerListItem> dataList; // 全部数据

	//左边区域菜单选项框
	AreaPopupWindow areaPopupWindow;
	//右边服务类别选择框
	ServerTypePopupWindow serverTypePopupWindow;

	/**
	 * Passed to the adapter on every setData call along with the list.
	 */
	private String selectedTypeTitle = ""; //服务类别选择
	int type = 0; //如果页面跳转过来的类别
	/**
	 * Looked up from the intent's type through ZntServerTypeEnum and handed to
	 * ServerTypePopupWindow as its initial type.
	 */
	int typeId = 0; //如果页面跳转过来的类别ID
	private boolean isRefreshing; // 是否正在下拉刷新
	/**
	 * Cleared when the scroll listener sends a next-page request and set back when any list reply
	 * arrives.
	 */
	boolean isRequestDone = true; // 是否执行完第一遍数据，true:是

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: getIntentData sets the title bar, views must exist before the adapter
		// and listeners use them, and the two requests go last.
		super.onCreate(savedInstanceState);
		getIntentData();
		initViews();
		initAdapter();
		initListeners();
		requestList();
		requestProjectVersion();
	}

	/**
	 * 布局id
	 */
	@Override
	public int getLayoutId() {
		return R.layout.zntserver_znt_list_activity;
	}

	/**
	 * 如果从首页点击跳转过来，有一个服务类别的参数传递过来,type
	 */
	private void getIntentData() {
		Intent param = getIntent();
		String title = "";
		if (param != null) {
			// A missing "type" extra falls back to 0, which is still looked up in
			// ZntServerTypeEnum; the title stays empty only when there is no intent.
			type = param.getIntExtra("type", 0);
			typeId = ZntServerTypeEnum.getValueEnum(type).getID();
			title = ZntServerTypeEnum.getValueEnum(type).getName();
		}
		initTitleBar(title, null);
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.zntserver_listview);
		leftTabLayout = (LinearLayout) findViewById(R.id.zntserver_list_left_tab_layout);
		rightTabLayout = (LinearLayout) findViewById(R.id.zntserver_list_right_tab_layout);
		leftTabText = (TextView) findViewById(R.id.zntserver_list_left_tab_textview);
		rightTabText = (TextView) findViewById(R.id.zntserver_list_right_tab_textview);
		emptyView = (CommonEmptyView) findViewById(R.id.ll_empty_view);
		listView.setEmptyView(emptyView);
		// The refresh layout's own load-more is off; paging is driven by the footer added below
		// and the scroll listener.
		getRefreshLayout().setEnableLoadMore(false);      //设置上拉加载是否开启
		View layout = LayoutInflater.from(mContext).inflate(
				R.layout.pull_to_refresh_footer, null, false);
		loadMoreFooter = new LoadMoreFooterHelper(layout.findViewById(R.id.result_footer));

		loadMoreProgress = (ProgressBar) layout.findViewById(R.id.pb_load_more);
		loadMoreText = (TextView) layout.findViewById(R.id.tv_load_more);
		loadMoreText.setText(mContext.getString(R.string.pull_to_loading_more));

		// Adding the footer makes it the row after the last data item, which is why item clicks
		// check position against dataList.size().
		listView.addFooterView(layout, null, true);
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
	}

	private void initAdapter() {
		dataList = new ArrayList<>();
		adapter = new ZntServerListAdapter(mContext);
		adapter.setData(dataList, selectedTypeTitle, false);
		listView.setAdapter(adapter);
		// dataList was just created empty, so pull-to-refresh always starts disabled;
		// handleListResponse enables it once items exist.
		if (dataList.size() != 0) {
			getRefreshLayout().setEnableRefresh(true);
		} else {
			getRefreshLayout().setEnableRefresh(false);
		}
	}

	private void initListeners() {
		leftTabLayout.setOnClickListener(this);
		rightTabLayout.setOnClickListener(this);
		emptyView.setOnClickListener(new CommonEmptyView.OnEmptyClickListener() {
			@Override
			public void onClickCallback() {
				requestList();
				requestProjectVersion();
			}
		});
		//实现listview滑动到底部自动加载更多数据效果
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Largest visible count seen so far; requiring more rows than this keeps a short list
			// that fits on one screen from triggering a load, e.g. 6 rows all visible gives total
			// 6, not more than 6.
			int maxVisibleItemCount = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (visibleItemCount > maxVisibleItemCount) {
					maxVisibleItemCount = visibleItemCount;
				}

				if (isLoading) {
					return;
				}

				// Bottom reached when first plus visible equals total, e.g. first 12 + visible 8
				// == total 20.
				if (visibleItemCount > 0 && totalItemCount > maxVisibleItemCount && totalItemCount == (firstVisibleItem + visibleItemCount)) {
					if (NetworkManager.getInstance().isNetworkAvailable()) {
						// Incremented before noMoreData is checked, so it keeps growing after the
						// last page; the lastPageIndex + 1 comparison below depends on that to
						// toast only on the first extra scroll.
						pageIndex++;
						if (noMoreData == false) {
							loadMoreFooter.startLoading();
							loadMoreProgress.setVisibility(View.VISIBLE);
							MyLogUtil.i("zntserverlist=====================================onScroll");
							requestList();
							if (isRequestDone)
								isRequestDone = false;
						} else { //数据全部加载完，稍后提示一下
							loadMoreFooter.stopLoading();
							if (pageIndex == (lastPageIndex + 1)) {
								ToastUtil.showToastLong(mContext.getString(R.string.pull_to_load_more_complete));
							}
						}
					} else {
						ToastUtil.showToastLong(mContext.getString(R.string.error_network));
					}
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Ignores the footer row, whose position equals dataList.size().
				if (position < dataList.size()) {
					Intent intent = new Intent(ZntServerListActivity.this, ServiceDetailsActivity.class);
					intent.putExtra("serviceId", dataList.get(position).sid);
					intent.putExtra("archiveId", dataList.get(position).archiveId);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 得到服务列表
	 */
	private synchronized void requestList() {
		// Called with the list request's code 1 before posting a new one.
		this.clearTask(1);
		if (pageIndex == 0) {
			refreshType = 1;
			lastDatetime = 0;
		} else {
			refreshType = 2;
			// Follows a non-empty page 0, so lastItem.datetime must be a decimal string for
			// Long.parseLong; with one item or fewer, lastDatetime keeps its previous value.
			if (dataList.size() > 1) {
				ZntServerListItem lastItem = dataList.get(dataList.size() - 1);
				lastDatetime = Long.parseLong(lastItem.datetime);
			}
		}

		JsonObject requestContent = new JsonObject();
		requestContent.addProperty("refrushType", refreshType);
		if (lastDatetime > 0)
			requestContent.addProperty("datetime", "" + lastDatetime);
		else
			requestContent.addProperty("datetime", "");

		requestContent.addProperty("area", "" + areaId);
		requestContent.addProperty("serviceTypeId", "" + serviceTypeId);
		// List request under service code "030006"; its reply comes back to networkCallBack as
		// request code 1.
		httpPost(1, "", ResponseParser.buildRequest("030006", 1, requestContent, null));
	}

	private void requestProjectVersion() {
		// showLoading sets isLoading, which networkCallBack clears when either reply arrives, and
		// the scroll listener ignores scrolling meanwhile.
		showLoading();
		JsonObject requestContent = new JsonObject();
		// Sends the stored version number; handleVersionResponse stores the new one the server
		// returns.
		requestContent.addProperty("ver", "" + VersionNumberStore.getVersionNumber("GetServerProjectVersion"));
		httpPost(2, "", ResponseParser.buildRequest("030001", 1, requestContent, null));
	}

	@Override
	protected void networkCallBack(ResponseEnvelope message) {
		// Code 1 is the list reply and code 2 the version reply; a non-zero response code counts
		// as failure.
		switch (message.requestCode) {
			case 1:
				isRequestDone = true;
				if (message.response.code == 0) {
					handleListResponse(message);
				} else {
					handleListError(message);
				}
				if (isLoading) {
					isLoading = false;
				}
				break;
			case 2:
				if (message.response.code == 0) {
					handleVersionResponse(message);
				} else {
					emptyView.showError();
					ToastUtil.showToastShort(message.response.msg);
				}
				if (isLoading) {
					isLoading = false;
				}
				break;
			default:
				break;
		}
	}

	private void showLoading() {
		emptyView.showLoading();
		isLoading = true;
	}

	private void handleListResponse(ResponseEnvelope message) {
		boolean isDel = false;
		// Only the first page replaces the list; other pages append.
		if (pageIndex == 0)
			isDel = true;
		loadMoreFooter.stopLoading();
		// Shows the no-data message only when the list turns out empty.
		emptyView.showEmpty(getString(R.string.server_list_no_data));
		if (isRefreshing) {
			isRefreshing = false;
			finishRefreshAndLoad();
		}
		// A null parse result leaves dataList as is, though the adapter is still refreshed below.
		List<ZntServerListItem> temp_datalist = ServerListManager.getInstance().parseServerList(message.response.domains);
		if (temp_datalist != null) {
			if (temp_datalist.size() == 0) {
				// An empty page ends paging; on page 0 it also clears old rows, so a filter with
				// no matches shows the empty view.
				noMoreData = true;
				lastPageIndex = pageIndex;  //没有更多数据后，页面不再继续往下延伸
				if (isDel) {
					dataList.clear();
				}
			} else {
				if (isDel) {
					dataList.clear();
				}
				dataList.addAll(temp_datalist);
			}
		}
		if (pageIndex == 0) {
			// Scrolls back to the top after a first-page reload, such as after a filter change.
			listView.setSelection(0);
		}
		adapter.setData(dataList, selectedTypeTitle, false);
		// Pull-to-refresh stays enabled only while there is something to refresh.
		getRefreshLayout().setEnableRefresh(dataList.size() != 0);
	}

	private void handleListError(ResponseEnvelope message) {
		ToastUtil.showToastShort(message.response.msg);
		emptyView.showError();
		if (isRefreshing) {
			isRefreshing = false;
			finishRefreshAndLoad();
		}
		loadMoreFooter.stopLoading();
	}

	/**
	 * 返回缓存到本地中的配置参数
	 */
	public void handleVersionResponse(ResponseEnvelope message) {
		// The config is saved only when domains carries a "service" entry.
		if (StringUtil.notEmpty(message.response.domains) && message.response.domains.has("service")) {
			ServiceTypeCache.getInstance().saveConfig(message.response.domains.toString());
			ServiceTypeCache.getInstance().getServiceList();
		}
		if (StringUtil.notEmpty(message.response.attrs) && message.response.attrs.has("ver")) {
			// "ver" must parse as a long; it becomes the value sent by the next
			// requestProjectVersion.
			VersionNumberStore.setVersionNumber("GetServerProjectVersion", Long.parseLong(message.response.attrs.get("ver").getAsString()));
		}
	}

	/**
	 * 生成箭头小图片,是朝上还是朝下
	 *
	 * @param flage false向下，true向上
	 */
	private Drawable getArrowDrawable(boolean flage) {
		Drawable arrow = null;
		if (flage) {
			arrow = getResources().getDrawable(R.drawable.pull_up);
		} else {
			arrow = getResources().getDrawable(R.drawable.pull_down);
		}
		// setCompoundDrawables draws using the drawable's own bounds, so they are set to its
		// minimum size first.
		arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
		return arrow;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.zntserver_list_left_tab_layout:
				// The up arrow marks the open pop-up; the dismiss listener below turns it back
				// down.
				Drawable arrow = getArrowDrawable(true);
				leftTabText.setCompoundDrawables(null, null, arrow, null);

				// A new pop-up is built on every tap, so the listeners are attached to this
				// instance each time.
				areaPopupWindow = new AreaPopupWindow(mContext,false);
				areaPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				areaPopupWindow.setOnAreaSelectedListener(new AreaPopupWindow.OnAreaSelectedListener() {
					@Override
					public void onAreaSelected(Map<String, Object> SelectMap) {
						areaPopupWindow.dismiss();
						// Resets paging so the new filter loads page 0 and replaces the list.
						pageIndex = 0;
						noMoreData = false;
						dbn_area_Model model = (dbn_area_Model) SelectMap.get("model");
						if (model != null) {
							// Area id 0 is sent as an empty area filter; a null model also clears
							// the filter but keeps the current label.
							if(model.getarea_id() == 0){
								areaId = "";
							}else{
								areaId = "" + model.getarea_id();
							}
							leftTabText.setText(model.getarea_name());
						} else {
							areaId = "";
						}
						requestList();
					}
				});
				areaPopupWindow.show(v);
				areaPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						Drawable arrow = getArrowDrawable(false);
						leftTabText.setCompoundDrawables(null, null, arrow, null);
					}
				});
				break;
			case R.id.zntserver_list_right_tab_layout:
				Drawable nav = getArrowDrawable(true);
				rightTabText.setCompoundDrawables(null, null, nav, null);

				serverTypePopupWindow = new ServerTypePopupWindow(mContext, typeId);
				serverTypePopupWindow.setOnTypeSelectedListener(new ServerTypePopupWindow.OnTypeSelectedListener() {
					@Override
					public void onTypeSelected(Map<String, Object> SelectMap) {
						serverTypePopupWindow.dismiss();
						// The "title" entry must be non-null here, since toString is called on it
						// directly.
						rightTabText.setText(SelectMap.get("title").toString());
						selectedTypeTitle = SelectMap.get("title").toString();
						pageIndex = 0;
						noMoreData = false;
						ZntServerTypeItemModel model = (ZntServerTypeItemModel) SelectMap.get("model");
						if (model != null) {
							// A null model clears the type filter while the label still shows the
							// chosen title.
							serviceTypeId = model.getId();
						} else {
							serviceTypeId = "";
						}
						requestList();
					}
				});
				serverTypePopupWindow.show(v);

				serverTypePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						Drawable arrow = getArrowDrawable(false);
						rightTabText.setCompoundDrawables(null, null, arrow, null);
					}
				});
				break;
			default:
				break;
		}
	}

	@Override
	public void onRefresh(com.scwang.smart.refresh.layout.api.RefreshLayout refreshlayout) {
		super.onRefresh(refreshlayout);
		// Refresh restarts paging from page 0 and sets isRefreshing so the list reply can end the
		// pull state.
		if (NetworkManager.getInstance().isNetworkAvailable()) {
			pageIndex = 0;
			noMoreData = false;
			isRefreshing = true;
			requestList();
		} else {
			ToastUtil.showToastLong(mContext.getString(R.string.error_network));
			// No request is sent without a network, so the pull state is ended right away.
			finishRefreshAndLoad();
		}
	}
}
