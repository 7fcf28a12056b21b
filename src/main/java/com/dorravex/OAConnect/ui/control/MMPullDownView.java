/*
 * Wraps a list in a vertical layout whose first child is a hidden spinner row, and turns a
 * downward drag at the list top into one delayed call to RefreshDataListener. onFinishInflate
 * builds the spinner row. onInterceptTouchEvent watches the drag and calls startTopRefresh, which
 * shows the row, waits REFRESH_DELAY ms, calls the listener, then hides the row. The refreshing
 * flag allows one load at a time, and setIsCloseTopAllowRefersh(true) stops loads entirely.
 */
package com.dorravex.OAConnect.ui.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * 聊天列表的下拉加载容器：列表在顶部时下拉（或停在顶部时调用 startTopRefresh），顶部显示加载圈，
 * 回调 RefreshDataListener 加载更早的消息。包住一个 ListView 使用。
 */
public class MMPullDownView extends LinearLayout {
    private static final int TOP_VIEW_HEIGHT_DP = 40;
    private static final long REFRESH_DELAY = 300;

    private View topView;
    /**
     * When false, the spinner stays hidden but loading still runs.
     */
    private boolean topViewInitialize = true;
    private boolean closeTopAllowRefresh = false;
    private boolean hasBottomViewWithoutScroll = false;
    /**
     * Set by startTopRefresh and cleared when the delayed callback ends; drags in between are
     * ignored.
     */
    private boolean refreshing = false;
    /**
     * Y of the last ACTION_DOWN; drag distance is measured from this point, not from the previous
     * move.
     */
    private float lastY;
    private int touchSlop;

    private RefreshDataListener refreshDataListener;
    private ListTopListener listTopListener;
    private ListBottomListener listBottomListener;

    public MMPullDownView(Context context) {
        this(context, null);
    }

    public MMPullDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ProgressBar progressBar = new ProgressBar(getContext());
        LinearLayout top = new LinearLayout(getContext());
        top.setGravity(Gravity.CENTER);
        // The spinner is three quarters of the row height; at density 2 the row is 80 px and the
        // spinner 60 px.
        top.addView(progressBar, new LayoutParams(getTopViewHeight() * 3 / 4, getTopViewHeight() * 3 / 4));
        top.setVisibility(GONE);
        topView = top;
        // Index 0 puts the row above the wrapped list. The row exists only when the view is
        // inflated, hence the null checks on topView.
        addView(topView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, getTopViewHeight()));
    }

    /**
     * 是否使用顶部加载视图
     */
    public void setTopViewInitialize(boolean initialize) {
        this.topViewInitialize = initialize;
    }

    /**
     * true 时关闭顶部刷新（没有更早的数据）
     */
    public void setIsCloseTopAllowRefersh(boolean closed) {
        this.closeTopAllowRefresh = closed;
    }

    public void setHasbottomViewWithoutscroll(boolean hasBottomView) {
        this.hasBottomViewWithoutScroll = hasBottomView;
    }

    public void setOnRefreshAdapterDataListener(RefreshDataListener listener) {
        this.refreshDataListener = listener;
    }

    public void setOnListViewTopListener(ListTopListener listener) {
        this.listTopListener = listener;
    }

    public void setOnListViewBottomListener(ListBottomListener listener) {
        this.listBottomListener = listener;
    }

    public int getTopViewHeight() {
        // 40 dp converted to pixels and truncated: density 1.5 gives 60.
        return (int) (TOP_VIEW_HEIGHT_DP * getResources().getDisplayMetrics().density);
    }

    /**
     * 开始顶部刷新：显示加载圈，稍后回调加载数据并收起
     */
    public void startTopRefresh() {
        if (refreshing || closeTopAllowRefresh || refreshDataListener == null) {
            return;
        }
        refreshing = true;
        if (topViewInitialize && topView != null) {
            topView.setVisibility(VISIBLE);
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // The listener is read when the callback runs, so one set during the delay is
                    // the one called.
                    refreshDataListener.onRefreshData();
                } finally {
                    // Runs in finally, so the row hides and refreshing clears even if the listener
                    // throws, and later loads are not blocked.
                    if (topView != null) {
                        topView.setVisibility(GONE);
                    }
                    refreshing = false;
                }
            }
        }, REFRESH_DELAY);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A downward drag with the list at its top starts loading older data.
                if (ev.getY() - lastY > touchSlop && listTopListener != null && listTopListener.isListAtTop()) {
                    // With a slop of 16 px, a point 20 px below the down point while the list is
                    // at its top starts a load; further moves hit the refreshing guard.
                    startTopRefresh();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (listBottomListener != null && !hasBottomViewWithoutScroll) {
                    listBottomListener.isListAtBottom();
                }
                break;
        }
        // Returning false leaves every event with the list, so the drag scrolls as usual and only
        // triggers loading.
        return false;
    }
}
