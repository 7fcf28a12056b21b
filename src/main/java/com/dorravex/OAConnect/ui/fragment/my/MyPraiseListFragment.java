/*
 * Shows one tab of praise items as a paged list; position 0 requests type 1 and any other position
 * requests type 2. initListeners sends the first request for page 0. Scrolling to the last row
 * advances page and asks for the next one, and pull-to-refresh resets page to 0 and sets
 * refreshing so that the next success replaces the list instead of appending to it. Every reply
 * for request code 1 comes back through networkCallBack, which hands it to handleResponse or
 * handleError and then clears the shared loading flag. An empty page sets noMoreData, and from
 * then on further scroll triggers send nothing.
 */
package com.dorravex.OAConnect.ui.fragment.my;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.me.PraiseAdapter;
import com.dorravex.OAConnect.model.me.MyPraiseListInfo;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.ui.fragment.BaseRefreshFragment;
import com.dorravex.OAConnect.ui.me.MyPraiseListActivity;
import com.dorravex.OAConnect.util.JsonUtils;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.view.CommonEmptyView;
import com.dorravex.OAConnect.view.pullrefreshview.LoadMoreFooterHelper;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class MyPraiseListFragment extends BaseRefreshFragment {
    /**
     * Argument key that newInstance writes and initViews reads back as the tab position.
     */
    private static final String POSITION_KEY = "position";

    private MyPraiseListActivity activity;
    private CommonEmptyView emptyView;
    private ProgressBar loadMoreProgress;
    private TextView loadMoreText;
    private ListView listView;
    private LoadMoreFooterHelper footer;
    private PraiseAdapter adapter;

    private List<MyPraiseListInfo.PraiseListInfo> praiseList = new ArrayList<>();

    /**
     * Sent with every request; advanced before each load-more, reset to 0 by a refresh, and
     * stepped back by handleError when a request fails.
     */
    public int page = 0;
    /**
     * Written only when a reply brings an empty page; it then holds that page number.
     */
    public int lastPage = -1;
    public int type = 1;// 1我收到的赞，2我发送的赞
    /**
     * Set by an empty page and cleared only in onRefresh, so paging stays stopped until the user
     * refreshes.
     */
    public boolean noMoreData = false;

    /**
     * True from showLoading until networkCallBack handles request code 1; while set, scroll
     * load-more is skipped and onRefresh ends at once.
     */
    private boolean loading;//loading

    /**
     * Tells handleResponse to clear the old items before adding new ones, and tells handleError to
     * restore pageBeforeRefresh.
     */
    private boolean refreshing;//用来标记是否为下拉刷新

    private int position;

    /**
     * The page in use before the last pull-to-refresh, put back if that refresh fails.
     */
    private int pageBeforeRefresh;

    /**
     * initViews reads the position back from these arguments, so a fragment created without this
     * factory has a null getArguments() there.
     */
    public static MyPraiseListFragment newInstance(int position) {
        MyPraiseListFragment fragment = new MyPraiseListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(POSITION_KEY, position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_my_praise_list;
    }

    @Override
    public void initViews() {
        position = getArguments().getInt(POSITION_KEY);

        activity = (MyPraiseListActivity) getActivity();

        // The same position test later picks the empty text in handleResponse.
        if (position == 0) {
            type = 1;
        } else {
            type = 2;
        }

        // The list field survives view re-creation, so it is emptied before a new adapter is built
        // over it.
        if (praiseList != null && praiseList.size() > 0) {
            praiseList.clear();
        }


        listView = (ListView) view.findViewById(R.id.lv_pull_to_refresh_view);

        emptyView = (CommonEmptyView) view.findViewById(R.id.ll_empty_view);

        listView.setEmptyView(emptyView);

        // Paging is driven by the ListView footer and scroll listener below, not by the refresh
        // layout's own load-more.
        getRefreshLayout().setEnableLoadMore(false);
        refreshing = false;

        View footerView = LayoutInflater.from(activity).inflate(R.layout.pull_to_refresh_footer, null, false);
        footer = new LoadMoreFooterHelper(footerView.findViewById(R.id.result_footer));
        loadMoreProgress = (ProgressBar) footerView.findViewById(R.id.pb_load_more);
        loadMoreText = (TextView) footerView.findViewById(R.id.tv_load_more);

        // Passing false for isSelectable makes the footer unclickable, but it still counts in
        // onScroll's totalItemCount.
        listView.addFooterView(footerView, null, false);

        footer.reset();
        adapter = new PraiseAdapter(activity, type, praiseList);
        listView.setAdapter(adapter);

        // Pull-to-refresh is only allowed once the list holds items, so an empty first load leaves
        // it off until a non-empty reply arrives.
        getRefreshLayout().setEnableRefresh(praiseList.size() != 0);
    }

    @Override
    public void initListeners() {
        setListeners();
        requestPraiseList();
    }

    private void setListeners() {
        emptyView.setOnClickListener(new CommonEmptyView.OnEmptyClickListener() {
            @Override
            public void onClickCallback() {
                requestPraiseList();
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Grows to the largest visibleItemCount seen, so load-more fires only when there are
            // more rows than fit on screen; for example, 3 items plus the footer make 4 rows,
            // which never passes the initial check against 4.
            int maxVisible = 4;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int status) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (visibleItemCount > maxVisible) {
                    maxVisible = visibleItemCount;
                }

                if (!loading && visibleItemCount > 0 && totalItemCount > maxVisible) {
                    // The last row is showing when first plus visible equals total; for example,
                    // first 6 and visible 4 with total 10.
                    if (totalItemCount == (firstVisibleItem + visibleItemCount)) {

                        if (NetworkManager.getInstance().isNetworkAvailable()) {
                            // Advanced before the request so requestPraiseList sends the next
                            // page; handleError steps it back if the request fails.
                            page++;
                            footer.startLoadMore();

                            //到达底部，判断是否应该去请求网络获取数据
                            if (!noMoreData) {
                                loadMoreProgress.setVisibility(View.VISIBLE);
                                loadMoreText.setText(activity.getString(R.string.pull_to_loading_more));
                                requestPraiseList();
                            } else {
                                loadMoreProgress.setVisibility(View.GONE);
                                loadMoreText.setText(activity.getString(R.string.pull_to_load_more_complete));
                            }
                        } else {
                            ToastUtil.showToastLong(getString(R.string.error_network));
                        }

                    }
                }
            }
        });
    }

    /**
     * request praise list
     */
    private void requestPraiseList() {
        // Sets loading so that further scroll triggers are ignored until the reply is handled.
        showLoading();

        JsonObject requestContent = new JsonObject();
        requestContent.addProperty("page", page);
        requestContent.addProperty("type", type);

        // Request code 1 pairs with case 1 in networkCallBack.
        httpPost(1, "", ResponseParser.buildRequest("016003", 2, requestContent, null));
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        switch (message.requestCode) {
            case 1:
                if (message.response.code == 0) {
                    handleResponse(message.response.domains.toString());
                } else {
                    handleError(message.response.msg);
                }

                // Cleared on both success and error so that the next scroll or refresh can send a
                // request.
                if (loading) {
                    loading = false;
                }
                break;
        }
    }

    private void handleResponse(String data) {
        // Old items are cleared only here, after a refresh has succeeded, so a failed refresh
        // keeps the list that was shown.
        if (refreshing) {
            refreshing = false;
            finishRefreshAndLoadMore();
            praiseList.clear();
        }

        footer.reset();

        if (position == 0) {
            emptyView.setEmptyText(getString(R.string.my_praise_list_no_receive_praise));
        } else {
            emptyView.setEmptyText(getString(R.string.my_praise_list_no_send_praise));
        }

        MyPraiseListInfo praiseListInfo = JsonUtils.parserJSONObject(data, MyPraiseListInfo.class);

        if (praiseListInfo != null) {
            // The tab title takes the total count from every parsed reply, on load-more pages as
            // well.
            activity.updateTabCount(position, praiseListInfo.getCount());

            List<MyPraiseListInfo.PraiseListInfo> newPraiseList = praiseListInfo.getPraiseList();

            if (newPraiseList != null) {
                // An empty page marks the end, while a non-empty page is appended; a null list or
                // a failed parse leaves items and flags unchanged.
                if (newPraiseList.size() == 0) {
                    noMoreData = true;
                    lastPage = page;
                } else {
                    praiseList.addAll(newPraiseList);
                }
            }
        }

        adapter.setPraiseList(praiseList);

        // Refresh is re-enabled or disabled from the merged size; for example, an empty refresh
        // result turns it off.
        getRefreshLayout().setEnableRefresh(praiseList.size() != 0);
    }

    private void handleError(String error) {
        ToastUtil.showToastLong(error);

        emptyView.showError();

        // A failed refresh restores the page from before it; a failed load-more undoes its
        // increment, for example 3 back to 2, but page never goes below 0.
        if (refreshing) {
            refreshing = false;
            page = pageBeforeRefresh;
            finishRefreshAndLoadMore();
        } else if (page > 0) {
            page--;
        }

        footer.reset();
    }

    private void showLoading() {
        emptyView.showLoading();
        loading = true;
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        super.onRefresh(refreshlayout);

        // A request is already in flight, so the gesture is closed without sending a second
        // request.
        if (loading) {
            finishRefreshAndLoadMore();
            return;
        }

        if (NetworkManager.getInstance().isNetworkAvailable()) {
            // Saved so that handleError can put it back if this refresh fails.
            pageBeforeRefresh = page;
            page = 0;
            noMoreData = false;
            refreshing = true;
            requestPraiseList();
        } else {
            ToastUtil.showToastLong(getString(R.string.error_network));
            finishRefreshAndLoadMore();
        }
    }
}
