/*
 * Shows a paged list of market info items for the column code passed in the launching intent, and
 * opens an item's link in a web page when it is tapped. loadMarketInfos posts request code 1 for
 * the current pageIndex, and networkCallBack sends the reply to showMarketInfos or showLoadError.
 * Scrolling to the bottom fetches the next page, and pull-to-refresh goes back to page 1. The
 * flags loading, refreshing and noMoreData are shared between the scroll listener, the refresh
 * handler and the reply handlers, and they decide whether a request goes out and whether the list
 * is cleared.
 */
package com.dorravex.OAConnect.ui.industry;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.NewsAdapter;
import com.dorravex.OAConnect.model.MarketInfo;
import com.dorravex.OAConnect.model.industry.MarketInfoModel;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.ui.BaseRefreshActivity;
import com.dorravex.OAConnect.util.JsonUtils;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.view.pullrefreshview.LoadMoreFooterHelper;
import com.dorravex.OAConnect.webbrowse.WebNavigator;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class MarketInfoListActivity extends BaseRefreshActivity {
    private ListView listView;
    private NewsAdapter adapter;
    private List<MarketInfo> marketInfos;
    private boolean noMoreData = false;
    /**
     * 1-based page number sent as "page". The scroll listener raises it before each next-page
     * request, onRefresh resets it to 1, and showLoadError lowers it again after a failed
     * next-page request.
     */
    public int pageIndex = 1;
    /**
     * The empty default is replaced by the "i2" extra when an intent exists, so it is null if that
     * extra is absent.
     */
    private String columnCode = "";
    private LoadMoreFooterHelper pullFooter;
    private ProgressBar progressBar;// 正在加载的动画
    private TextView loadMoreText;
    /**
     * Set by loadMarketInfos and cleared by networkCallBack after either outcome, so the scroll
     * listener cannot start a second request while one is pending.
     */
    private boolean loading;// 是否正在加载
    /**
     * Set only by onRefresh, so the next reply, success or error, ends the refresh animation, and
     * a successful reply empties the list before new rows are added.
     */
    private boolean refreshing;// 是否正在刷新

    @Override
    public int getLayoutId() {
        return R.layout.market_info_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setupAdapter, because the first request reads columnCode.
        loadIntentData();
        initViews();
        setListeners();
        setupAdapter();
    }

    /**
     * 加载所传的值
     */
    private void loadIntentData(){
        Intent intent = getIntent();
        if (intent != null) {
            String title = intent.getStringExtra("i1");
            columnCode = intent.getStringExtra("i2");

            if (!TextUtils.isEmpty(title)) {
                initTitleBar(title,null);
            }
        }
    }

    private void initViews() {
        listView = findViewById(R.id.lv_market_info);

        // The footer row is built by hand and added to the ListView; it is the list's own
        // load-more indicator.
        View loadmoreView = LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_footer, null, false);
        pullFooter = new LoadMoreFooterHelper(loadmoreView.findViewById(R.id.result_footer));// 设置上啦加载更多的布局
        progressBar = loadmoreView.findViewById(R.id.pb_load_more);// 正在加载圆形进度条
        loadMoreText = loadmoreView.findViewById(R.id.tv_load_more);
        listView.addFooterView(loadmoreView, null, false);
        pullFooter.hide();
        refreshing = false;

        // The refresh layout's built-in load-more is off because the scroll listener and the
        // hand-made footer take its place, leaving the layout only for pull-to-refresh.
        getRefreshLayout().setEnableLoadMore(false);

        listView.setHeaderDividersEnabled(false); // 禁用头分隔线
        listView.setFooterDividersEnabled(false); // 禁用尾分隔线
    }

    private void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {//设置adapter的视图点击事件
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                // The footer row sits at position marketInfos.size(), so this check keeps a tap on
                // it from indexing past the list.
                if(position < marketInfos.size()) {
                    String url = marketInfos.get(position).linkUrl;
                    if(!TextUtils.isEmpty(url)) {
                        WebNavigator.openWebPage(url, mContext);
                    }
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {//添加listview滚动事件
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {// 监听滚动
                // Fires when the last row, the footer included, is on screen. For example, with 21
                // rows, first visible 16 and 5 visible, 16+5 equals 21. The !loading check keeps
                // the many onScroll calls made while a page is pending from sending duplicates.
                if (!loading && visibleItemCount > 0
                        && totalItemCount >= visibleItemCount
                        && totalItemCount == firstVisibleItem+visibleItemCount) {
                    if (NetworkManager.getInstance().isNetworkAvailable()) {// 执行加载下一页的操作
                        pageIndex++;
                        pullFooter.show();
                        // Once an empty page has set noMoreData, no request goes out and the
                        // footer just shows the completion text.
                        if(!noMoreData) {
                            progressBar.setVisibility(View.VISIBLE);
                            loadMoreText.setText(getString(R.string.pull_to_loading_more));
                            loadMarketInfos();
                        } else {
                            progressBar.setVisibility(View.GONE);
                            loadMoreText.setText(getString(R.string.pull_to_load_more_complete));
                        }
                    } else {// 暂时没有网络
                        ToastUtil.showToastLong(getString(R.string.error_network));
                    }
                }
            }
        });
    }

    private void setupAdapter(){//设置Adapter
        marketInfos = new ArrayList<MarketInfo>();
        adapter = new NewsAdapter(this, marketInfos);
        listView.setAdapter(adapter);
        // First load for page 1. This is not a refresh, so the empty list is appended to.
        loadMarketInfos();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        super.onRefresh(refreshlayout);
        if (NetworkManager.getInstance().isNetworkAvailable()) {
            // noMoreData is cleared so that scrolling can page again after the reload.
            pageIndex = 1;
            noMoreData = false;
            refreshing = true;
            loadMarketInfos();
        } else {// 暂时没有网络
            ToastUtil.showToastLong(getString(R.string.error_network));
            // Without a request no reply will arrive, so the refresh animation is stopped here.
            finishRefreshAndLoad();
        }
    }

    /**
     * 加载行情资讯
     */
    private void loadMarketInfos(){
        this.loading = true;
        JsonObject attars = new JsonObject();
        attars.addProperty("page", pageIndex);
        attars.addProperty("columnCode", columnCode);
        httpPost(1, null, ResponseParser.buildRequest("060003", 1, attars, null));
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {// 接收到网络接口返回的数据时调用此方法
        switch (message.requestCode) {
            case 1:
                if (message.response.code == 0) {
                    showMarketInfos(message.response.domains.toString());
                } else {
                    showLoadError(message.response.msg);
                }
                // Cleared after both branches, so a failed page does not block later scrolling.
                if(loading) {
                    this.loading = false;
                }
                break;
        }
    }

    /**
     * 显示行情资讯
     */
    private void showMarketInfos(String data){
        // Clearing only after a successful refresh reply keeps the old rows on screen until new
        // ones arrive. A failed refresh leaves them untouched.
        if(refreshing) {
            refreshing = false;
            finishRefreshAndLoad();
            marketInfos.clear();
        }
        pullFooter.hide();
        MarketInfoModel tempinfo = JsonUtils.parserJSONObject(data, MarketInfoModel.class);
        List<MarketInfo> newDatas = tempinfo.getData();
        // A null or empty page marks the end. Later bottom scrolls then show the completion text
        // instead of requesting.
        if (newDatas != null && newDatas.size()>0) {
            marketInfos.addAll(newDatas);
        } else {
            noMoreData = true;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 网络请求错误
     */
    private void showLoadError(String message){
        ToastUtil.showToastLong(message);
        if(refreshing) {
            refreshing = false;
            finishRefreshAndLoad();
        } else if (pageIndex > 1) {
            pageIndex--;
        }
        pullFooter.hide();
    }
}
