/*
 * Placeholder with three states: loading (spinner), load failed (error icon with a retry tip) and
 * no data (empty icon with a caller-supplied title). Each show method sets the visibility of all
 * four child views, so they can be called in any order. The loading flag, set only by showLoading,
 * stops taps from reaching the retry callback while a load is running. It starts in the no-data
 * state with a default text.
 */
package com.dorravex.OAConnect.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorravex.OAConnect.R;

/**
 * 列表/页面的空白占位：加载中、加载失败（点击重试）、无数据三种状态。只切换内容，显示与否由调用方
 * 或 ListView.setEmptyView 决定。
 */
public class CommonEmptyView extends LinearLayout {

    private ProgressBar progressBar;
    private ImageView iconView;
    private TextView titleView;
    private TextView tipView;
    private OnEmptyClickListener listener;
    /**
     * True only between showLoading and the next showError or showEmpty.
     */
    private boolean loading;

    public CommonEmptyView(Context context) {
        this(context, null);
    }

    public CommonEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.view_common_empty, this, true);
        progressBar = (ProgressBar) findViewById(R.id.pb_common_empty);
        iconView = (ImageView) findViewById(R.id.iv_common_empty);
        titleView = (TextView) findViewById(R.id.tv_common_empty_title);
        tipView = (TextView) findViewById(R.id.tv_common_empty_tip);
        // Any tap outside the loading state is a retry.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!loading && listener != null) {
                    listener.onClickCallback();
                }
            }
        });
        showEmpty(context.getString(R.string.common_empty_no_data));
    }

    public interface OnEmptyClickListener {
        void onClickCallback();
    }

    public void setOnClickListener(OnEmptyClickListener listener) {
        this.listener = listener;
    }

    public void showLoading() {
        loading = true;
        progressBar.setVisibility(VISIBLE);
        iconView.setVisibility(GONE);
        titleView.setText(R.string.common_empty_loading);
        tipView.setVisibility(GONE);
    }

    /**
     * 加载失败，提示点击重试
     */
    public void showError() {
        showErrorMessage(getContext().getString(R.string.common_empty_click_retry));
    }

    /**
     * Leaves the loading state, so the next tap triggers the retry callback.
     */
    public void showErrorMessage(String tip) {
        loading = false;
        progressBar.setVisibility(GONE);
        iconView.setVisibility(VISIBLE);
        iconView.setImageResource(R.drawable.common_error_icon);
        titleView.setText(R.string.common_empty_load_failed);
        tipView.setVisibility(VISIBLE);
        tipView.setText(tip);
    }

    public void showErrorState() {
        showError();
    }

    public void showErrorView() {
        showError();
    }

    public void showLoadError() {
        showError();
    }

    public void showLoadFailed() {
        showError();
    }

    public void showRetry() {
        showError();
    }

    /**
     * 无数据，显示给定文字
     */
    public void showEmpty(String text) {
        // Leaves the loading state, so a tap here also reaches the callback.
        loading = false;
        progressBar.setVisibility(GONE);
        iconView.setVisibility(VISIBLE);
        iconView.setImageResource(R.drawable.common_empty_icon);
        titleView.setText(text);
        tipView.setVisibility(GONE);
    }

    public void showEmptyMessage(String text) {
        showEmpty(text);
    }

    public void showEmptyText(String text) {
        showEmpty(text);
    }

    public void setEmptyText(String text) {
        showEmpty(text);
    }

    /**
     * Only the title line changes; the state stays.
     */
    public void setEmptyTitle(String title) {
        // Doesn't touch the loading flag or the icon, so calling it during loading only changes
        // the text under the spinner.
        titleView.setText(title);
    }

    /**
     * A second, smaller line under the title.
     */
    public void setTipText(String tip) {
        // Makes the tip visible in any state, including loading, where the show methods would
        // otherwise hide it.
        tipView.setVisibility(VISIBLE);
        tipView.setText(tip);
    }
}
