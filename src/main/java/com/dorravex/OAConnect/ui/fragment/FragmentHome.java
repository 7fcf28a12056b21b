/*
 * Shows the home screen for the user's selected label in one of two modes: a WebView for the
 * label's site URL, or native blocks built from a "template" array. initListeners, and
 * refreshOnEvent after label or login events, pick the mode. The native mode either sends home
 * request code 1 or, when offline, renders the copy cached under the product name. networkCallBack
 * receives code 1 (home data) and code 2 (next news page). Both modes rebuild parentLayout from
 * scratch. The location callback fills latitude and longitude, which requestHomeData sends with
 * the request, and the news block and code-2 replies share newsPage.
 */
package com.dorravex.OAConnect.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.bll.label.NetLabelCache;
import com.dorravex.OAConnect.manager.bll.label.UserLabelCache;
import com.dorravex.OAConnect.manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.manager.permissions.PermissionRequests;
import com.dorravex.OAConnect.model.SharePublicAccountModel;
import com.dorravex.OAConnect.model.eventbus.domain.LoginMsgEvent;
import com.dorravex.OAConnect.model.eventbus.domain.MainActivityEvent;
import com.dorravex.OAConnect.model.eventbus.domain.MsgEvent;
import com.dorravex.OAConnect.model.industry.LabelModel;
import com.dorravex.OAConnect.model.map.LocationInfo;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.thirdparty.location.LocationHelper;
import com.dorravex.OAConnect.ui.industry.Industry1Activity;
import com.dorravex.OAConnect.ui.industry.PigNewsListActivity;
import com.dorravex.OAConnect.ui.register.RegisterActivity;
import com.dorravex.OAConnect.ui.search.SearchActivity;
import com.dorravex.OAConnect.util.IndustryUtil;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.ShareUtilService;
import com.dorravex.OAConnect.util.ShareUtilServiceAd;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.UICreator;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.view.CommonEmptyView;
import com.dorravex.OAConnect.view.serviceview.ServiceAdView;
import com.dorravex.OAConnect.view.serviceview.ServiceItemView;
import com.dorravex.OAConnect.view.serviceview.ServiceNewsView;
import com.dorravex.OAConnect.view.serviceview.ServicePriceIndexView;
import com.dorravex.OAConnect.view.serviceview.ServicePriceView;
import com.dorravex.OAConnect.view.serviceview.ServiceWeatherView;
import com.dorravex.OAConnect.webbrowse.WebJsInvoker;
import com.dorravex.OAConnect.webbrowse.WebNavigator;
import com.dorravex.OAConnect.webbrowse.callback.BrowseView;
import com.dorravex.OAConnect.webbrowse.callbacks.WebViewConfigurator;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import de.greenrobot.event.EventBus;

import java.util.Date;

public class FragmentHome extends BaseRefreshFragment {

	/**
	 * Replaces the refresh layout while loading or after an error; tapping it retries
	 * requestHomeData.
	 */
	private CommonEmptyView emptyView;
	/**
	 * Container that renderTemplates and loadSite clear and refill on each rebuild.
	 */
	private LinearLayout parentLayout;
	/**
	 * Kept as a field so refreshOnEvent and onDestroyView can release the current ad block before
	 * it is discarded.
	 */
	private ServiceAdView adView;
	private ServiceItemView itemView;
	private ServiceNewsView newsView;
	private ServicePriceView priceView;
	private ServiceWeatherView weatherView;

	private TextView titleView;
	/**
	 * Page sent by loadNewsPage. It is seeded from the news view when that view is bound, then
	 * replaced by the "page" attr of each successful code-2 reply.
	 */
	private int newsPage;
	private RelativeLayout searchLayout;
	/**
	 * Empty until the location listener fires; requestHomeData sends whatever is held, so a
	 * request made before a fix carries empty coordinates.
	 */
	private String latitude = "", longitude = "";
	private View notLoginLayout;
	private Button registerButton, loginButton;
	private ImageView notLoginImage;
	private TextView notLoginTitle;

	/**
	 * Recreated on every loadSite call, with the previous instance destroyed first; set to null in
	 * onDestroyView so queued bridge loads skip it.
	 */
	private WebView webView;
	/**
	 * These three are read from home response attrs and persist across responses; the label cache
	 * is updated only once all three are non-empty.
	 */
	private String productName;
	private String iconSelect;
	private String iconUnselect;

	/**
	 * Set to 0 by onReceivedError so that onPageFinished, which still runs after a failed load,
	 * keeps the error view instead of hiding it.
	 */
	private  int webState = 1;// 1:正在加载 0:加载出错

	@Override
	public int getLayoutId() {
		return R.layout.fragment_home;
	}

	@Override
	public boolean isOpenEventBus() {
		return true;
	}

	@Override
	public void initViews() {
		initViews2();
	}

	/**
	 * Chooses the first content: a label with a site loads the web page; otherwise online shows
	 * the spinner and requests data, and offline falls back to the cache. With no user label
	 * nothing is loaded and the title stays unset.
	 */
	@Override
	public void initListeners() {
		if (UserLabelCache.getUserLabel() != null) {
			setTitle(UserLabelCache.getUserLabel().getProduct()); // 初始化title
			if (!TextUtils.isEmpty(UserLabelCache.getUserLabel().getSite())) {
				loadSite(UserLabelCache.getUserLabel().getSite(), UserLabelCache.getUserLabel().isLogin());
			} else {
				if (NetworkManager.getInstance().isNetworkAvailable()) {
					showLoading();
					requestHomeData();
				} else {
					showCachedData();
				}
			}
		}

	}

	/**
	 * Binds the title bar, search, not-logged-in panel and empty view, and starts the location
	 * permission request.
	 */
	private void initViews2() {
		titleView = (TextView) view.findViewById(R.id.bar_main_business_common_title);
		searchLayout = (RelativeLayout) view.findViewById(R.id.search_layout);
		parentLayout = (LinearLayout) view.findViewById(R.id.Parent_ScrollViewY_Layout);
		getRefreshLayout().setEnableLoadMore(false);
		setTitleColor();
		RelativeLayout change_left = (RelativeLayout) view.findViewById(R.id.change_left);
		setTitlePressColor(change_left);
		// In an industry app the label-switch button appears only when the current level-1 label
		// has child labels; otherwise it is always visible.
		if (IndustryUtil.isIndustryApp()) {
			LabelModel level1Model = NetLabelCache.getLevel1Model(UserLabelCache.getUserLabel().getLevel1());
			if (level1Model.hasChildren()) {
				change_left.setVisibility(View.VISIBLE);
			} else {
				change_left.setVisibility(View.GONE);
			}
		} else {
			change_left.setVisibility(View.VISIBLE); // 首页左侧返回键
		}
		change_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.onEventClick(mContext, "yy_hxy");
				startActivity(new Intent(mContext, Industry1Activity.class));
			}
		});
		// The listener is registered only after permission is granted. Its errors are ignored,
		// leaving the coordinates at their previous values.
		PermissionRequests.requestLocationPhoneStorage(this, new PermissionCallback() {
			@Override
			public void onGranted() {
				LocationHelper.newInstance().setListener(new LocationHelper.LocationListener() {
					@Override
					public void onError(int code, String text) {

					}

					@Override
					public void onLocation(LocationInfo locationInfo) {
						longitude = locationInfo.getLongitude();
						latitude = locationInfo.getLatitude();
					}
				});
			}

			@Override
			public void onDenied(String permission) {
				ToastUtil.showToastShort(R.string.Permissons_Not_Location);
			}
		});
		notLoginLayout = view.findViewById(R.id.chat_msg_list_not_login_layout);
		registerButton = (Button) notLoginLayout.findViewById(R.id.registor_sumit_btn);
		loginButton = (Button) notLoginLayout.findViewById(R.id.login_sumit_btn);
		notLoginImage = (ImageView) view.findViewById(R.id.login_not_imageview);
		notLoginTitle = (TextView) view.findViewById(R.id.login_not_title);

		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 注册
				Intent reg_intent = new Intent(mContext, RegisterActivity.class);
				startActivity(reg_intent);
			}
		});
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 登陆
				toLoginActivity();
			}
		});
		notLoginImage.setImageResource(R.drawable.qlw_no_login_icon);
		notLoginTitle.setText("可以体验更多功能");

		emptyView = (CommonEmptyView) view.findViewById(R.id.ll_empty_view);
		// Retry goes straight to requestHomeData, which shows the error state again if the network
		// is still down.
		emptyView.setOnClickListener(new CommonEmptyView.OnEmptyClickListener() {
			@Override
			public void onClickCallback() {
				requestHomeData();
			}
		});

		// 标题栏按钮按压效果
		setTitlePressColor(change_left);

		searchLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentSearch = new Intent(mContext, SearchActivity.class);
				// The extras tell the search screen its caller and the comma-separated categories
				// to search across.
				intentSearch.putExtra("from", "SEARCH_ALL_FROM_HOME");
				intentSearch.putExtra("i1", "product,shop,answer,expert,disease,news");
				startActivity(intentSearch);
			}
		});
	}

	@Override
	public void onRefresh(RefreshLayout refreshlayout) {
		super.onRefresh(refreshlayout);
		if (NetworkManager.getInstance().isNetworkAvailable()) {
			if (UserLabelCache.getUserLabel()==null||TextUtils.isEmpty(UserLabelCache.getUserLabel().getSite())) {
				requestHomeData();
			} else {
				getRefreshLayout().postDelayed(new Runnable() {
					@Override
					public void run() {
						finishRefreshAndLoadMore();
					}
				}, 500);
			}
		} else {
			getRefreshLayout().postDelayed(new Runnable() {
				@Override
				public void run() {
					finishRefreshAndLoadMore();
				}
			}, 500);
		}
	}

	/**
	 * The cache key is the product name, so an empty product or a missing entry leads to the error
	 * view. This needs a non-null user label, which every caller checks first.
	 */
	private void showCachedData() {
		String data = "";
		if (!TextUtils.isEmpty(UserLabelCache.getUserLabel().getProduct())) {
			data = ShareUtilService.getString(UserLabelCache.getUserLabel().getProduct(), "");
		}
		if (!TextUtils.isEmpty(data)) {
			getRefreshLayout().setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			JsonParser p = new JsonParser();
			JsonObject object = p.parse(data).getAsJsonObject();
			renderTemplates(object);
		} else {
			showEmpty();
		}
	}

	private void showLoading() {
		getRefreshLayout().setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		emptyView.showLoading();
	}

	private void showEmpty() {
		getRefreshLayout().setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		emptyView.showError();
	}

	/**
	 * Maps each element of "template" to a block by its "type", in array order; unknown types add
	 * no block. An empty or missing array leaves the current views in place, since removeAllViews
	 * runs only when there is at least one element.
	 */
	private void renderTemplates(JsonObject root) {
		MyLogUtil.i(initTag() + "----getInfoData--object1:" + root);
		if (root != null && root.has("template")) {
			JsonArray jsonArray = root.get("template").getAsJsonArray();

			if (jsonArray != null && jsonArray.size() > 0) {
				parentLayout.removeAllViews();
				for (int i = 0; i < jsonArray.size(); i++) {
					JsonObject object = jsonArray.get(i).getAsJsonObject();
					if (object.has("type")) {
						String type = object.get("type").getAsString();
						if ("x_ad".equals(type)) {
							addAdView(object.toString());
						} else if ("x_funtion".equals(type)) {
							addFunctionView(object.toString());
						} else if ("x_index".equals(type)) {
							// The index block is given only the element's "data" object, not the
							// whole element as the other types are.
							if (object.has("data")) {
								JsonObject indexObject = object.getAsJsonObject("data");
								if (indexObject != null && !TextUtils.isEmpty(indexObject.toString())) {
									addPriceIndexView(indexObject.toString());
								}
							}
						} else if ("x_price".equals(type)) {
							addPriceView(object.toString());
						} else if ("x_news".equals(type)) {
							addNewsView(object.toString());
						} else if ("x_weather".equals(type)) {
							addWeatherView(object.toString());
						}
						// A spacer follows every element except the last whose "data" is still
						// non-empty after removing "[]" and "{}". Data [] becomes "" and gets no
						// spacer; {"a":[]} becomes {"a":} and does get one. The check runs for
						// unknown types as well.
						if (i != jsonArray.size() - 1) {
							if (object.has("data")) {
								String data = object.get("data").toString().replace("[]", "").replace("{}","");
								if (!TextUtils.isEmpty(data)) {
									parentLayout.addView(UICreator.createPigFilterSpace2());
								}
							}
						}
					}
				}
			}
		}
	}

	private void addAdView(String data) {
		adView = new ServiceAdView(mContext);
		adView.setData(data);
		parentLayout.addView(adView);
	}

	/**
	 * The item block is bound with the current login state, so it must be rebuilt after login
	 * changes, which refreshOnEvent does.
	 */
	private void addFunctionView(String data) {
		itemView = new ServiceItemView(mContext);
		parentLayout.addView(itemView);
		itemView.bindData(isLogin(), data);
	}

	private void addPriceIndexView(String priceIndexJsonStr) {
		ServicePriceIndexView mPriceIndexView = new ServicePriceIndexView(mContext);
		parentLayout.addView(mPriceIndexView.createView(priceIndexJsonStr));
	}

	private void addPriceView(String data) {
		priceView = new ServicePriceView(mContext);
		parentLayout.addView(priceView);
		priceView.setData(data);
	}

	private void addWeatherView(String data) {
		weatherView = new ServiceWeatherView(mContext);
		parentLayout.addView(weatherView);
		weatherView.setData(data);
	}

	/**
	 * The "change" button requests the next news batch, and its reply arrives as request code 2.
	 * The "more" button opens the full news list.
	 */
	private void addNewsView(String data) {
		newsView = new ServiceNewsView(mContext);
		parentLayout.addView(newsView);
		newsView.bindData(data, isLogin());
		newsPage = newsView.getPage();
		newsView.setBottomListener(new ServiceNewsView.BottomListener() {
			@Override
			public void onMoreClick() {
				Intent intent = new Intent(mContext, PigNewsListActivity.class);
				startActivity(intent);
			}

			@Override
			public void onChangeClick() {
				if (NetworkManager.getInstance().isNetworkAvailable()) {
					loadNewsPage();
				} else {
					ToastUtil.showToastShort(getString(R.string.net_error));
				}
			}
		});
	}

	private void setTitle(String title) {
		titleView.setText(title);
	}

	/**
	 * Stops a running refresh animation when the fragment is hidden, so it is not still spinning
	 * when shown again.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		if (hidden && getRefreshLayout() != null) {
			finishRefreshAndLoadMore();
		}
		super.onHiddenChanged(hidden);
	}

	/**
	 * Sends the news request with request code 2, which networkCallBack uses to route the reply to
	 * the news block.
	 */
	private void loadNewsPage() {
		JsonObject attars = new JsonObject();
		attars = IndustryUtil.addProperty(attars);
		attars.addProperty("page", Integer.valueOf(newsPage));

		httpPost(2, null, ResponseParser.buildRequest("060001", 2, attars, null));
	}

	/**
	 * Sends request code 1 with the current coordinates; offline it shows the error view instead
	 * of sending.
	 */
	private void requestHomeData() {
		if (NetworkManager.getInstance().isNetworkAvailable()) {
			JsonObject attrsObj = new JsonObject();
			attrsObj = IndustryUtil.addProperty(attrsObj);
			attrsObj.addProperty("latitude", latitude);
			attrsObj.addProperty("longitude", longitude);
			httpPost(1, null, ResponseParser.buildRequest("101001", 1, attrsObj, null));
		} else {
			showEmpty();
		}
	}

	/**
	 * Repeats the initListeners decision after a label or login change. In native mode it also
	 * hides the not-logged-in panel and clears old blocks before loading.
	 */
	private void refreshOnEvent() {
		if (adView != null) {
			adView.release();
		}
		if (UserLabelCache.getUserLabel() != null) {
			setTitle(UserLabelCache.getUserLabel().getProduct());
			if (!TextUtils.isEmpty(UserLabelCache.getUserLabel().getSite())) {
				loadSite(UserLabelCache.getUserLabel().getSite(), UserLabelCache.getUserLabel().isLogin());
			} else {
				notLoginLayout.setVisibility(View.GONE);
				parentLayout.removeAllViews();
				if (NetworkManager.getInstance().isNetworkAvailable()) {
					showLoading();
					requestHomeData();
				} else {
					showCachedData();
				}
			}
		}
	}

	// 加载站点URL
	private void loadSite(String url, boolean isLogin) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.plant_layout, null);
		parentLayout.removeAllViews();
		// 添加自定义的xml布局文件
		parentLayout.addView(view);
		final CommonEmptyView web_empty = (CommonEmptyView) view.findViewById(R.id.webview_empty);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout);
		// Destroying the previous WebView before replacing the reference releases the one loaded
		// by an earlier call.
		if (webView != null) {
			webView.destroy();
		}
		webState = 1;
		webView = new WebView(mContext);
		layout.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// 加载回调结果
		final WebJsInvoker jsInvoker = new WebJsInvoker(mContext, webView);
		WebViewConfigurator.getInstance().initWebView(webView, mContext);

		web_empty.setOnClickListener(new CommonEmptyView.OnEmptyClickListener() {
			@Override
			public void onClickCallback() {
				webState = 1;
				// Offline, a retry only shows the error again without reloading; webState is reset
				// first so a later successful load can hide the view.
				if (!NetworkManager.getInstance().isNetworkAvailable()) {
					web_empty.showError();
				} else {
					webView.reload();
				}
			}
		});
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				web_empty.showLoading();
			}

			// Every navigation is loaded inside the same WebView after syncing cookies for the
			// target URL. Returning true stops the system from opening it elsewhere.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				WebNavigator.syncCookies(url);
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Lets images load once the page has finished loading.
				webView.getSettings().setBlockNetworkImage(false);
				if(webState == 0){
					web_empty.showError();
				}else{
					web_empty.setVisibility(View.GONE);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				webState = 0;
				web_empty.setVisibility(View.VISIBLE);
				web_empty.showError();
			}
		});

		// The configurator's return value replaces the field, so later code works on whatever
		// instance it hands back.
		webView = WebViewConfigurator.getInstance().setupWebView(webView, url, jsInvoker);
		webView.loadUrl(url);

		// JS 调用java 代码
		jsInvoker.setJsBridge(new BrowseView() {
			@Override
			public void showMessage(int what, String message) {

			}

			@Override
			public void showDialog(int what, String tip, String title) {

			}

			@Override
			public void hideLoading() {

			}

			@Override
			public void showLoading() {

			}

			@Override
			public void showShareAccount(SharePublicAccountModel model) {

			}

			@Override
			public void onActivityResult(int requestCode, Intent data) {

			}

			@Override
			public void openIntent(Intent intent) {

			}

			@Override
			public void reload() {

			}

			@Override
			public void notifyChanged(int operation, Object ret) {

			}

			@Override
			public void setProgress(int newProgress) {

			}

			// Of all the bridge callbacks, only loadUrl acts. It posts the load onto the WebView's
			// thread and rechecks the field there, because onDestroyView may have nulled it in the
			// meantime.
			@Override
			public void loadUrl(String url) {
				try {
					if (webView != null && StringUtil.notEmpty(url) && StringUtil.notEmpty(url)) {
						final String sweburl = url;
						webView.post(new Runnable() {
							public void run() {
								synchronized (this) {
									if (webView != null && sweburl != null) {
										webView.loadUrl(sweburl);
									}
								}
							}
						});
					}

				} catch (Exception ext) {
					ext.printStackTrace();
				}
			}

			@Override
			public void handleJsonResult(JsonObject jsonObject) {


			}
		});

		// 若不为登陆页面 展示页面
		if (isLogin()) {
			getRefreshLayout().setVisibility(View.VISIBLE);
			notLoginLayout.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
		} else {
			if (isLogin) {
				getRefreshLayout().setVisibility(View.GONE);
				notLoginLayout.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			} else {
				getRefreshLayout().setVisibility(View.VISIBLE);
				notLoginLayout.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
			}

		}
	}

	@Override
	public void onDestroyView() {
		if (adView != null) {
			adView.release();
		}
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		super.onDestroyView();
	}

	/**
	 * Only type 1 with mid "lable", matched exactly as spelled, rebuilds the page.
	 */
	public void onEventMainThread(MsgEvent event) {
		if (event.type == 1 && "lable".equals(event.mid)) {
			refreshOnEvent();
		}
	}

	/**
	 * Types 999 and 1000 both trigger a rebuild so blocks that depend on login are rebound.
	 */
	public void onEventMainThread(LoginMsgEvent event) {
		if (event.type == 999 || event.type == 1000) {
			// 登录或者注销及身份切换后就需要刷新
			// 更新这个页面
			refreshOnEvent();
		}
	}

	@Override
	protected void networkCallBack(ResponseEnvelope message) {
		switch (message.requestCode) {
			case 2:
				if (message.response.code == 0) {
					// Stores the server's page for the next "change" click; the news view is
					// rebound only if one exists on screen.
					newsPage = message.response.attrs.get("page").getAsInt();

					if (newsView != null) {
						newsView.removeAllViews();
						newsView.bindData(message.response.domains.toString(), isLogin());
					}
				}
				break;
			case 1:
				if (message.response.code == 0) {
					try {
						// A reply can arrive while the loading view is showing, so the content
						// layout is restored before rendering.
						if (getRefreshLayout().getVisibility() == View.GONE) {
							getRefreshLayout().setVisibility(View.VISIBLE);
							emptyView.setVisibility(View.GONE);
						}
						JsonObject attars = message.response.attrs;
						if (attars.has("product")) {
							setTitle(attars.get("product").getAsString());
							productName = attars.get("product").getAsString();
						}
						if (attars.has("iconSelect")) {
							iconSelect = attars.get("iconSelect").getAsString();
						}
						if (attars.has("iconUnselect")) {
							iconUnselect = attars.get("iconUnselect").getAsString();
						}
						// Product and icons are updated in the label cache together, and an event
						// is posted so the main screen refreshes its home icon.
						if (!TextUtils.isEmpty(productName) && !TextUtils.isEmpty(iconSelect)
								&& !TextUtils.isEmpty(iconUnselect)) {
							UserLabelCache.updateSelectedLabelInfo(productName, iconSelect, iconUnselect);
							EventBus.getDefault().post(new MainActivityEvent("", "", new Date(), 2, MainActivityEvent.MainActivityEventType.RefaceMainHomeIcon));
						}
						JsonObject domain = message.response.domains;

						// The refresh spinner is closed before rendering, so the gesture ends even
						// if rendering is slow.
						finishRefreshAndLoadMore();

						renderTemplates(domain);
						// Only the first "x_ad_popup" element is used. It is stored under level1
						// followed by level2, e.g. levels 3 and 12 give key "312", and then posted
						// as a dialog event; the loop stops there.
						JsonArray jsonArray = domain.get("template").getAsJsonArray();
						if (jsonArray != null && jsonArray.size() > 0) {
							for (int i = 0; i < jsonArray.size(); i++) {
								JsonObject object = jsonArray.get(i).getAsJsonObject();
								if (object.has("type") && object.get("type").getAsString().equals("x_ad_popup")) {
									//存键名
									ShareUtilServiceAd.setString(""+UserLabelCache.getUserLabel().getLevel1()+UserLabelCache.getUserLabel().getLevel2(),object.toString());
									EventBus.getDefault().post(new MainActivityEvent("", object.toString(), new Date(), 2, MainActivityEvent.MainActivityEventType.ShowServiceDialog));
									break;

								}
							}
						}
						// The raw domain object is saved under the product name so that
						// showCachedData can render it offline.
						if (UserLabelCache.getUserLabel()!=null&&!TextUtils.isEmpty(UserLabelCache.getUserLabel().getProduct())) {
							ShareUtilService.setString(UserLabelCache.getUserLabel().getProduct(),domain.toString());
						}
					} catch (Exception e) {
						e.printStackTrace();
						showCachedData();
					}
				} else {
					// A non-zero response code ends the refresh and shows the cached copy, or the
					// error view if none is stored.
					finishRefreshAndLoadMore();
					showCachedData();
				}
				break;
		}

	}

}
