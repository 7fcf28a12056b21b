/*
 * Builds the rows of a ListView of circle posts, choosing one of nine renderer classes for each
 * row from the item's style number. setData stores the list and asks the list to redraw.
 * getItemViewType clamps each style into 0 to 9, so the ListView keeps a separate recycle pool per
 * style. getView then builds a new renderer with the context and the current listener, and passes
 * it the item, the possibly recycled view, the circle id and the position. Rows built before
 * setCallback is called receive whatever callback was set at that moment.
 */
package com.dorravex.OAConnect.adapter.circle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorravex.OAConnect.model.circle.circle_list_model;

import java.util.List;

/**
 * 圈子-话题帖子 多样式适配器
 * 
 */
public class CircleListAdapter extends BaseAdapter {

	private Context context;

	private List<circle_list_model> items;

	protected OnItemActionListener callback;

	/**
	 * Reported to the ListView as the number of view types. The constructor sets it to 10, so
	 * styles 0 through 9 each get their own recycle pool, and getItemViewType must never return a
	 * value at or above it.
	 */
	private int viewTypeCount = 0;

	private String circleId;

	public CircleListAdapter(Context mContext, String circle_id) {
		this.context = mContext;
		this.circleId = circle_id;
		this.viewTypeCount = 10;
	}

	public void setCallback(OnItemActionListener mAdapterCallback) {
		this.callback = mAdapterCallback;
	}

	/**
	 * A null list is ignored and the rows already shown stay. Otherwise the list is kept by
	 * reference, not copied, and the ListView is told to redraw.
	 */
	public void setData(List<circle_list_model> list) {
		if (null != list) {
			items = list;
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// Returning 0 until setData supplies a list keeps the ListView from calling getItem,
		// getItemViewType or getView against a null list.
		return null == items ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return viewTypeCount;
	}

	@Override
	public int getItemViewType(int position) {
		circle_list_model item = items.get(position);
		int style = item.getStyle();
		// ListView needs a type between 0 and getViewTypeCount() minus 1, so any style outside
		// that range maps to 0. For example, style 12 or -1 becomes 0 and is drawn by the default
		// ordinary-post branch.
		return (style < 0 || style >= viewTypeCount) ? 0 : style;
	}

	@Override
	public View getView(int position, View view, ViewGroup container) {
		circle_list_model item = items.get(position);
		View mView;
		// Switching on the clamped type rather than the raw style keeps this choice in step with
		// the recycle pool. The recycled view passed in was therefore built by the same renderer
		// class, and that renderer's cast of the view's tag matches.
		int style = getItemViewType(position);
		switch (style) {
			case 1:
				OrdinaryPostRenderer ordinaryPostRenderer = new OrdinaryPostRenderer(context, callback);
				mView = ordinaryPostRenderer.createItemView(view, item, circleId, position);
				break;
			case 2:
				PigDiseasePostRenderer rendererPig = new PigDiseasePostRenderer(context, callback);
				mView = rendererPig.createItemView(view, item, circleId, position);
				break;
			case 3:
				InquiryPostViewBinder rendererLong = new InquiryPostViewBinder(context, callback);
				mView = rendererLong.createItemView(view, item, circleId, position);
				break;
			case 4:
				BuyPostViewBinder rendererBuy = new BuyPostViewBinder(context, callback);
				mView = rendererBuy.createItemView(view, item, circleId, position);
				break;
			case 5:
				SupplyPostRenderer rendererSale = new SupplyPostRenderer(context, callback);
				mView = rendererSale.createItemView(view, item, circleId, position);
				break;
			case 6:
				TechnologyPostRenderer rendererSkill = new TechnologyPostRenderer(context, callback);
				mView = rendererSkill.createItemView(view, item, circleId, position);
				break;
			case 7:
				JobPostViewBinder rendererHope = new JobPostViewBinder(context, callback);
				mView = rendererHope.createItemView(view, item, circleId, position);
				break;
			case 8:
				RecruitPostRenderer rendererHire = new RecruitPostRenderer(context, callback);
				mView = rendererHire.createItemView(view, item, circleId, position);
				break;
			case 9:
				SmallImagePostRenderer rendererSmallPost = new SmallImagePostRenderer(context, callback);
				mView = rendererSmallPost.createItemView(view, item, circleId, position);
				break;
			// Type 0, which also covers every clamped style, uses the ordinary-post renderer. It
			// looks like style 1 but is recycled in a pool of its own.
			default:
				OrdinaryPostRenderer normalPostRenderer = new OrdinaryPostRenderer(context, callback);
				mView = normalPostRenderer.createItemView(view, item, circleId, position);
				break;
		}
		return mView;
	}

	// CircleListAdapter Callback
	// ------------------------------------------------------------------------------------------------------------------------
	public interface OnItemActionListener {
		/** item 点击事件 */
		void onItemChildClick(int position, String from, View view);

		/** item 点击跳转 */
		void onItemMenuClick(int position, circle_list_model item);
	}
}
