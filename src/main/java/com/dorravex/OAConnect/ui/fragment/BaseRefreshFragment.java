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
 * The subclass layout must contain a SmartRefreshLayout with id refreshLayout. The two callbacks
 * are empty until a subclass overrides them.
 */
public abstract class BaseRefreshFragment extends BaseNetWorkUploadFragment implements d, e {
	private SmartRefreshLayout refreshLayout;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The view is inflated and set up only once and then reused. breakParent runs on every
		// call, including reuse.
		if (view == null) {
			view = inflater.inflate(getLayoutId(), container, false);
			initRefreshLayout();
			initViews();
			initListeners();
		}
		breakParent();
		return view;
	}
	
	private void initRefreshLayout(){
		refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
		refreshLayout.h(false);
		refreshLayout.a((d)this);
		refreshLayout.a((b) this);
		refreshLayout.e(true);
		refreshLayout.f(true);
		refreshLayout.k(true);
		
		// These setters are static, so they replace the default header and footer for every
		// SmartRefreshLayout created afterwards, not just this one.
		SmartRefreshLayout.setDefaultRefreshHeaderCreater(new DefaultRefreshHeaderCreater() {
			@NonNull
			@Override
			public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
				ClassicsHeader header = new ClassicsHeader(context);
				header.setSpinnerStyle(SpinnerStyle.Translate);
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
	
	@Override
	public void a(RefreshLayout refreshlayout) {

	}
	
	@Override
	public void b(RefreshLayout refreshlayout) {
	
	}
	
	public abstract int getLayoutId();
	
	public abstract void initViews();

	public abstract void initListeners();

	public SmartRefreshLayout getRefreshLayout() {
		return refreshLayout;
	}
	
	/**
	 * Each finishing step runs only when its own check passes.
	 */
	public void finishRefreshAndLoadMore(){
		if(getRefreshLayout().p()){
			getRefreshLayout().n();
		}
		if(getRefreshLayout().q()){
			getRefreshLayout().o();
		}
	}
}
