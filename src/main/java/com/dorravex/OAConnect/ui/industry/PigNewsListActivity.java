/*
 * Shows the pig-market news list. It first fills the list from rows cached through MarketInfoDAL,
 * then requests page 1, so cached items appear before the reply. Pull-to-refresh and load-more
 * from the refresh layout set pageIndex and call loadNews, and networkCallBack turns the "data"
 * array into MarketInfo rows. A page-1 reply replaces both the cache and the list, while later
 * pages are appended.
 */
package com.dorravex.OAConnect.ui.industry;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.NewsAdapter;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.manager.dao.MarketInfoDAL;
import com.dorravex.OAConnect.model.MarketInfo;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.ui.BaseRefreshActivity;
import com.dorravex.OAConnect.ui.WebViewActivity;
import com.dorravex.OAConnect.util.IndustryUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.view.CommonEmptyView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 猪市行情资讯列表
 */
public class PigNewsListActivity extends BaseRefreshActivity {
	private ListView listView;
	private CommonEmptyView emptyView;
	private NewsAdapter adapter;
	private List<MarketInfo> newsList;

	/**
	 * 1-based page sent as "page". onRefresh resets it and onLoadMore advances it.
	 */
	private int pageIndex = 1;
	/**
	 * Set when the last reply was short or failed. onLoadMore checks it to skip a request.
	 */
	private boolean noMoreData = false;

	@Override
	public int getLayoutId() {
		return R.layout.pig_news_list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();

		newsList = new ArrayList<>();
		// Cached rows are shown first. The page-1 reply clears them, so they are not duplicated.
		newsList.addAll(MarketInfoDAL.getInstance().getAll());
		adapter = new NewsAdapter(PigNewsListActivity.this, newsList);
		listView.setAdapter(adapter);
		loadNews();
	}

	private void initViews() {
		initTitleBar("行情资讯", null);
		listView = (ListView) findViewById(R.id.listview);
		emptyView = (CommonEmptyView) findViewById(R.id.ll_empty_view);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, WebViewActivity.class);
				intent.putExtra("url", newsList.get(position).linkUrl);
				// When the user is logged in, the nickname and logo path from LoginConfigStore go
				// along with the URL.
				intent.putExtra("from", 2);
				if(isLogin()){
					intent.putExtra("originName", LoginConfigStore.load().getNickname());
					intent.putExtra("originImg", LoginConfigStore.load().getUserLogoPath());
				}
				startActivity(intent);
			}
		});

		emptyView.setOnClickListener(new CommonEmptyView.OnEmptyClickListener() {
			@Override
			public void onClickCallback() {
				// Retries with the current pageIndex after the error view was shown.
				loadNews();
			}
		});
	}

	@Override
	public void onRefresh(RefreshLayout refreshlayout) {
		super.onRefresh(refreshlayout);
		pageIndex = 1;
		loadNews();
	}

	@Override
	public void onLoadMore(RefreshLayout refreshlayout) {
		super.onLoadMore(refreshlayout);
		if(!noMoreData) {
			pageIndex++;
			loadNews();
		} else {
			// With nothing to fetch, the load-more animation is closed after 500 ms and a toast
			// tells the user there is no more.
			listView.postDelayed(new Runnable() {
				@Override
				public void run() {
					finishRefreshAndLoad();
					ToastUtil.showToastShort(getString(R.string.no_loading_public));
				}
			}, 500);
		}
	}

	private void loadNews() {
		// Reset on every request, so the flag reflects only the latest response. An empty array
		// also sets it.
		noMoreData = false;
		JsonObject attrsObj = new JsonObject();
		attrsObj.addProperty("page", pageIndex);
		attrsObj = IndustryUtil.addProperty(attrsObj);

		// A request still in flight is cancelled, so the reply that arrives is for pageIndex.
		clearTask(1);
		httpPost(1, null, ResponseParser.buildRequest("060002", 2, attrsObj, null));
	}

	@Override
	protected void networkCallBack(ResponseEnvelope message) {
		switch (message.requestCode) {
			case 1:
				if(message.response.code == 0){
					JsonArray jsonArray = message.response.domains.get("data").getAsJsonArray();
					List<MarketInfo> data = new ArrayList<>();
					// Pages hold 20 rows. A shorter or empty page is the last one.
					if(jsonArray == null || jsonArray.size() < 20) {
						noMoreData = true;
					}
					if(jsonArray != null && jsonArray.size() > 0){
						for (int i = 0; i < jsonArray.size(); i++) {
							JsonObject object = jsonArray.get(i).getAsJsonObject();
							data.add(new MarketInfo(object.get("imgUrl").getAsString(), object.get("infoId").getAsString(), object.get("infoTitle").getAsString(), object.get("linkUrl").getAsString()));
						}
					}

					// Page 1 is a fresh load: the stored cache is swapped for this page, and the
					// list is emptied so that the refresh replaces rows rather than appending
					// them.
					if(pageIndex == 1){
						MarketInfoDAL.getInstance().deleteAll();
						MarketInfoDAL.getInstance().saveAll(data);
						newsList.clear();
					}
					emptyView.setVisibility(View.GONE);
					newsList.addAll(data);
					adapter.notifyDataSetChanged();
					finishRefreshAndLoad();
				} else {
					// A failure also blocks load-more until the next loadNews resets the flag.
					noMoreData = true;
					finishRefreshAndLoad();
					// With nothing on screen the error view stands in for the list. Otherwise the
					// rows already shown are kept and only a toast reports the error.
					if(newsList.size() == 0){
						emptyView.setVisibility(View.VISIBLE);
						emptyView.showErrorView();
					} else {
						ToastUtil.showToastLong(getString(R.string.net_error));
						return;
					}
				}
			break;
		}
	}
}
