/*
 * Adds an optional pull-to-refresh and load-more layout to a network activity. onCreate inflates
 * the subclass's getLayoutId layout and then looks for a SmartRefreshLayout with id refreshLayout;
 * if one is found, this activity becomes its refresh and load-more listener and app-wide default
 * header and footer creators are installed. Subclasses override onRefresh and onLoadMore to start
 * their requests, and call finishRefreshAndLoad when results arrive to stop whichever animation is
 * running.
 */
package com.dorravex.OAConnect.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.view.pullrefreshview.LoadMoreFooterView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.header.ClassicsHeader;

/**
 * 继承自{@link BaseNetWorkActivity}，
 * 添加了下拉刷新控件
 */
public abstract class BaseRefreshActivity extends BaseNetWorkActivity implements OnRefreshListener, OnRefreshLoadMoreListener {

    //刷新
    private SmartRefreshLayout refreshLayout;

    /**
     * Shared default header: a ClassicsHeader that moves with the content, uses the app's
     * background and gray colors, and sets its title size to 14.
     */
    private static final DefaultRefreshHeaderCreator HEADER_CREATOR = new DefaultRefreshHeaderCreator() {
        @NonNull
        @Override
        public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
            ClassicsHeader header = new ClassicsHeader(context);
            header.setSpinnerStyle(SpinnerStyle.Translate);
            // Colors are read from the given context's resources when the header is created.
            header.setPrimaryColor(context.getResources().getColor(R.color.new_contact_background));
            header.setAccentColor(context.getResources().getColor(R.color.cl_gray2));
            header.setTextSizeTitle(14.0F);
            return header;
        }
    };

    /**
     * Shared default footer: the app's LoadMoreFooterView tinted with the common background color.
     */
    private static final DefaultRefreshFooterCreator FOOTER_CREATOR = new DefaultRefreshFooterCreator() {
        @NonNull
        @Override
        public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
            LoadMoreFooterView footer = new LoadMoreFooterView(context);
            footer.setPrimaryColors(context.getResources().getColor(R.color.bg_common));
            return footer;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initRefreshLayout, which looks up its view by id.
        setContentView(this.getLayoutId());
        initRefreshLayout();
    }
    public abstract int getLayoutId();

    /**
     * 配置下拉刷新
     */
    private void initRefreshLayout() {
       // Activities whose layout has no refreshLayout view keep a null field, and each later use
       // checks for null.
       refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        if (refreshLayout != null) {
            refreshLayout.setNoMoreData(false);
            // The casts pick which registration overload receives this activity. The no-op onRefresh and onLoadMore
            // overrides below are the hooks subclasses replace.
            refreshLayout.setOnRefreshListener((OnRefreshListener) this);
            refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) this);
            // The content ignores touches while a refresh or load-more is in progress.
            refreshLayout.setDisableContentWhenRefresh(true);
            refreshLayout.setDisableContentWhenLoading(true);
            refreshLayout.setEnableScrollContentWhenLoaded(true);

            // These setters are static, so they change the defaults for every SmartRefreshLayout,
            // not only this activity's, and they are set again each time such an activity is
            // created.
            SmartRefreshLayout.setDefaultRefreshHeaderCreator(HEADER_CREATOR);

            SmartRefreshLayout.setDefaultRefreshFooterCreator(FOOTER_CREATOR);

        }
    }
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        //默认不处理，子类按需覆写
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
        //默认不处理，子类按需覆写
    }

    public SmartRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    /**
     * 复位
     */
    public void finishRefreshAndLoad() {
        // Ends only the animation that is running, so it can be called after any response whether
        // a refresh, a load-more or neither was in progress.
        if (getRefreshLayout() != null) {
            if (getRefreshLayout().isRefreshing()) {
                getRefreshLayout().finishRefresh();
            }
            if (getRefreshLayout().isLoading()) {
                getRefreshLayout().finishLoadMore();
            }
        }

    }

    /**
     * 自定义 加载更多的控件
     */
    protected View createLoadMoreFooter() {
        // Builds a standalone footer view showing the load-complete text on the common background;
        // it is not attached to the refresh layout here.
        View footView = View.inflate(mContext, R.layout.pull_to_refresh_footer, null);
        TextView mFooterText = (TextView) footView.findViewById(R.id.tv_load_more);
        LinearLayout result_footer = (LinearLayout) footView.findViewById(R.id.result_footer);
        mFooterText.setText(getString(R.string.pull_to_load_more_complete));
        result_footer.setBackgroundColor(ContextCompat.getColor(mContext, R.color.bg_common));
        return footView;
    }

}
