/*
 * Shows stored circle notifications page by page from CircleTrendsDao, marks them read on open,
 * and lets the user open, delete or clear them. pageNow and noMoreData drive paging: loadNextPage
 * fetches the next page, and the scroll listener calls it whenever the last row comes into view. A
 * short or empty page sets noMoreData, which stops further loads. Deleting a row removes it from
 * both the DAO and the list, and clearing empties both and stops paging.
 */
package com.dorravex.OAConnect.ui.circle;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.image.trends.TrendsListAdapter;
import com.dorravex.OAConnect.manager.bll.circle.CircleTrendsCounter;
import com.dorravex.OAConnect.manager.circle.CircleTrendsDao;
import com.dorravex.OAConnect.model.circle.circle_trends_list_model;
import com.dorravex.OAConnect.model.eventbus.domain.CircleFragmentCircleListMsgEvent;
import com.dorravex.OAConnect.model.eventbus.domain.CircleNoteMsgEvent;
import com.dorravex.OAConnect.model.eventbus.domain.MainActivityEvent;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.ui.BaseActivity;
import com.dorravex.OAConnect.view.CommonEmptyView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 圈子动态通知：别人对我的帖子的评论、回复和点赞。The notifications arrive as IM notify messages
 * (NotifyChatHandler) and are stored in CircleTrendsDao; opening this screen marks them read.
 */
public class CircleTrendsActivity extends BaseActivity {
    /**
     * Rows per query; any page shorter than this ends paging.
     */
    private static final int PAGE_SIZE = 20;
    private ListView listView;
    private CommonEmptyView emptyView;
    private TrendsListAdapter adapter;
    private List<circle_trends_list_model> trendsList = new ArrayList<>();
    /**
     * 1-based number of the next page to query; it advances only after a non-empty page, so an
     * empty fetch does not skip a page.
     */
    private int pageNow = 1;
    private boolean noMoreData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_trends_list);
        initTitleBarBtn(getString(R.string.circle_trends_title), getString(R.string.circle_trends_clear));
        initViews();
        // The first page loads before the unread counter is cleared and the read events are
        // posted.
        loadNextPage();
        clearTrendsNumber();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.lv_circle_trends);
        emptyView = (CommonEmptyView) findViewById(R.id.ll_empty_view);
        emptyView.setEmptyText(getString(R.string.circle_trends_empty));
        listView.setEmptyView(emptyView);
        adapter = new TrendsListAdapter(this);
        adapter.setTrends(trendsList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, PostDetailsActivity.class);
                // The clicked row's post id opens its details, and the row's list position is
                // passed along too.
                intent.putExtra("postId", trendsList.get(position).getPostId());
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                DialogHelper.showList(mContext, getResources().getStringArray(R.array.delete_and_cancel), new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        if (which == 0) {
                            // The record is deleted from storage by its ID before the row leaves
                            // the list, so position still points at the right row.
                            CircleTrendsDao.getInstance().deleteById(trendsList.get(position).getID());
                            trendsList.remove(position);
                            adapter.setTrends(trendsList);
                        }
                    }
                });
                return true;
            }
        });
        // 滚动到底部时加载下一页
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last visible row is the last item; for example, 20 items with
                // rows 12 to 19 showing gives 12 + 8 = 20. Requiring visibleItemCount above 0
                // skips calls made before any row is laid out.
                if (!noMoreData && visibleItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
                    loadNextPage();
                }
            }
        });
        bar_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing listed, no confirmation dialog is shown.
                if (trendsList.isEmpty()) return;
                DialogHelper.showChoice(mContext, getString(R.string.circle_trends_clear_warning), R.string.confirm, R.string.cancel,
                        new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                CircleTrendsDao.getInstance().clear();
                                trendsList.clear();
                                // After a clear the DAO is empty, so paging stops without another
                                // query.
                                noMoreData = true;
                                adapter.setTrends(trendsList);
                            }
                        });
            }
        });
    }

    private void loadNextPage() {
        List<circle_trends_list_model> page = CircleTrendsDao.getInstance().queryPage(pageNow, PAGE_SIZE);
        // With 45 stored records the pages return 20, 20 and 5 rows, and the 5-row page sets
        // noMoreData. With exactly 40, the third query returns no rows, which sets the flag and
        // adds nothing.
        if (page == null || page.size() < PAGE_SIZE) {
            noMoreData = true;
        }
        if (page != null && page.size() > 0) {
            trendsList.addAll(page);
            pageNow++;
            adapter.setTrends(trendsList);
        }
    }

    /**
     * 已读：清零未读数，并通知圈子页的横幅和主页的角标刷新。
     */
    private void clearTrendsNumber() {
        CircleTrendsCounter.getInstance().clearTrendsNumber();
        EventBus.getDefault().post(new CircleNoteMsgEvent("", "", new Date(), 4, null, CircleNoteMsgEvent.CircleNoteSource.CircleTrends));
        EventBus.getDefault().post(new CircleFragmentCircleListMsgEvent("", "", new Date(), 4));
        EventBus.getDefault().post(new MainActivityEvent("", "", new Date(), 0, MainActivityEvent.MainActivityEventType.CircleTrendNumber));
    }
}
