/*
 * Base for fragments whose layout holds a SmartRefreshLayout with id refreshLayout. onCreateView
 * inflates the subclass's layout only once and reuses it afterwards. It wires the refresh layout
 * before calling the subclass's initViews and initListeners, so both can rely on getRefreshLayout.
 * onRefresh and onLoadMore do nothing here and are meant to be overridden.
 * finishRefreshAndLoadMore stops whichever animation is running.
 */
package com.dorravex.OAConnect.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.view.pullrefreshview.LoadMoreFooterView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.header.ClassicsHeader;

public abstract class BaseRefreshFragment extends BaseNetWorkUploadFragment implements OnRefreshListener, OnRefreshLoadMoreListener {
	private SmartRefreshLayout refreshLayout;

	/**
	 * The header creator is static and shared by all instances. It builds a translating
	 * ClassicsHeader with a 14-point title and the app's colours.
	 */
	private static final DefaultRefreshHeaderCreator HEADER_CREATOR = new DefaultRefreshHeaderCreator() {
		@NonNull
		@Override
		public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
			ClassicsHeader header = new ClassicsHeader(context);
			header.setSpinnerStyle(SpinnerStyle.Translate);
			header.setPrimaryColor(context.getResources().getColor(R.color.new_contact_background));
			header.setAccentColor(context.getResources().getColor(R.color.cl_gray2));
			header.setTextSizeTitle(14.0F);
			return header;
		}
	};

	private static final DefaultRefreshFooterCreator FOOTER_CREATOR = new DefaultRefreshFooterCreator() {
		@NonNull
		@Override
		public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
			LoadMoreFooterView footer = new LoadMoreFooterView(context);
			footer.setPrimaryColors(context.getResources().getColor(R.color.bg_common));
			return footer;
		}
	};

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflation and setup run only while view is null, so a fragment returning from the back
		// stack keeps its existing views and listeners.
		if (view == null) {
			view = inflater.inflate(getLayoutId(), container, false);
			// initRefreshLayout runs before initViews, so subclasses can already use
			// getRefreshLayout there.
			initRefreshLayout();
			initViews();
			initListeners();
		}
		breakParent();
		return view;
	}
	
	private void initRefreshLayout(){
		refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
		refreshLayout.setNoMoreData(false);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setOnLoadMoreListener(this);
		// Touches on the content are blocked while refreshing or loading more, and the content may
		// scroll once loading has finished.
		refreshLayout.setDisableContentWhenRefresh(true);
		refreshLayout.setDisableContentWhenLoading(true);
		refreshLayout.setEnableScrollContentWhenLoaded(true);
		
		// These are static defaults on SmartRefreshLayout, so they apply to every such layout in
		// the process, not just this one.
		SmartRefreshLayout.setDefaultRefreshHeaderCreator(HEADER_CREATOR);
		SmartRefreshLayout.setDefaultRefreshFooterCreator(FOOTER_CREATOR);
	}
	
	@Override
	public void onRefresh(RefreshLayout refreshlayout) {

	}
	
	@Override
	public void onLoadMore(RefreshLayout refreshlayout) {
	
	}
	
	public abstract int getLayoutId();
	
	public abstract void initViews();

	public abstract void initListeners();

	public SmartRefreshLayout getRefreshLayout() {
		return refreshLayout;
	}
	
	public void finishRefreshAndLoadMore(){
		// Each animation is finished only if it is running, so calling this when idle does
		// nothing. getRefreshLayout is null until onCreateView has run.
		if(getRefreshLayout().isRefreshing()){
			getRefreshLayout().finishRefresh();
		}
		if(getRefreshLayout().isLoading()){
			getRefreshLayout().finishLoadMore();
		}
	}
}
