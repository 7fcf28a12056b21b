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
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreater;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreater;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.b.b;
import com.scwang.smartrefresh.layout.b.d;
import com.scwang.smartrefresh.layout.b.e;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

/**
 * 继承自{@link BaseNetWorkActivity}，
 * 添加了下拉刷新控件
 */
public abstract class BaseRefreshActivity extends BaseNetWorkActivity implements d,e {

    //刷新
    private SmartRefreshLayout refreshLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the refresh view lookup. A layout without
        // R.id.refreshLayout leaves refreshLayout null and skips all refresh setup.
        setContentView(this.getLayoutId());
        getReviewInputBox();
    }
    public abstract int getLayoutId();

    /**
     * 配置下拉刷新
     */
    private void getReviewInputBox() {
       refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        if (refreshLayout != null) {
            refreshLayout.h(false);
            // The casts pick which registration overload receives this activity. The no-op a and b
            // overrides below are the hooks subclasses replace.
            refreshLayout.a((d) this);
            refreshLayout.a((b) this);
            refreshLayout.e(true);
            refreshLayout.f(true);
            refreshLayout.k(true);

            // The header and footer creators are set through static calls, so they are not scoped
            // to this layout. Every onCreate sets them again.
            SmartRefreshLayout.setDefaultRefreshHeaderCreater(new DefaultRefreshHeaderCreater() {
                @NonNull
                @Override
                public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                    ClassicsHeader header = new ClassicsHeader(context);
                    header.setSpinnerStyle(SpinnerStyle.Translate);
                    // Colors are read from this activity's resources when the header is created.
                    header.c(getResources().getColor(R.color.new_contact_background));
                    header.d(getResources().getColor(R.color.cl_gray2));
                    header.a(14.0F);
                    return header;
                }
            });

            SmartRefreshLayout.setDefaultRefreshFooterCreater(new DefaultRefreshFooterCreater() {
                @NonNull
                @Override
                public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                    LoadMoreFooterView footer = new LoadMoreFooterView(context);
                    footer.setPrimaryColors(getResources().getColor(R.color.bg_common));
                    return footer;
                }
            });

        }
    }
    @Override
    public void a(@NonNull RefreshLayout refreshlayout) {
        //默认不处理，子类按需覆写
    }

    @Override
    public void b(@NonNull RefreshLayout refreshlayout) {
        //默认不处理，子类按需覆写
    }

    public SmartRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    /**
     * 复位
     */
    public void finishRefreshAndLoad() {
        // getRefreshLayout() is null when the layout has no refresh view. Each finish call runs
        // only when its state check is true.
        if (getRefreshLayout() != null) {
            if (getRefreshLayout().p()) {
                getRefreshLayout().n();
            }
            if (getRefreshLayout().q()) {
                getRefreshLayout().o();
            }
        }

    }

    /**
     * 自定义 加载更多的控件
     */
    protected View createLoadMoreFooter() {
        // This footer does not depend on refreshLayout. A new view is inflated on every call.
        View footView = View.inflate(mContext, R.layout.pull_to_refresh_footer, null);
        TextView mFooterText = (TextView) footView.findViewById(R.id.tv_load_more);
        LinearLayout result_footer = (LinearLayout) footView.findViewById(R.id.result_footer);
        mFooterText.setText(getString(R.string.pull_to_load_more_complete));
        result_footer.setBackgroundColor(ContextCompat.getColor(mContext, R.color.bg_common));
        return footView;
    }

}
