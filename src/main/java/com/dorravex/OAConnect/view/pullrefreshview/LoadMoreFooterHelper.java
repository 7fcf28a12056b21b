/*
 * Controls the visibility of a list's load-more footer row and its progress spinner. A typical
 * sequence is startLoading or startLoadMore when a page is requested, stopLoading when it arrives,
 * and reset when the list starts over. The spinner is looked up once in the constructor and may be
 * absent, in which case only the row itself changes.
 */
package com.dorravex.OAConnect.view.pullrefreshview;

import android.view.View;

import com.dorravex.OAConnect.R;

/**
 * 列表底部“加载更多”行（layout/pull_to_refresh_footer 中的 result_footer）的显示控制。
 * 隐藏的是行内容器，所以隐藏后该行在列表中不占高度。
 */
public class LoadMoreFooterHelper {
    private final View footer;
    private final View progress;

    public LoadMoreFooterHelper(View footer) {
        this.footer = footer;
        this.progress = footer.findViewById(R.id.pb_load_more);
    }

    public void show() {
        footer.setVisibility(View.VISIBLE);
    }

    public void hide() {
        footer.setVisibility(View.GONE);
    }

    /**
     * Back to the first state: hidden, with the spinner ready for the next load.
     */
    public void reset() {
        hide();
        // The spinner is switched back on while the row is hidden, so the next show already
        // displays it.
        setProgressVisible(true);
    }

    /**
     * 正在加载：显示该行和进度圈
     */
    public void startLoading() {
        show();
        setProgressVisible(true);
    }

    /**
     * Alias of startLoading with the same effect.
     */
    public void startLoadMore() {
        startLoading();
    }

    /**
     * 加载结束：进度圈隐藏，该行（及其文字）保留
     */
    public void stopLoading() {
        // The row stays visible, so its text remains on screen until hide or reset.
        setProgressVisible(false);
    }

    private void setProgressVisible(boolean visible) {
        // Guards layouts that do not contain pb_load_more.
        if (progress != null) {
            progress.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
