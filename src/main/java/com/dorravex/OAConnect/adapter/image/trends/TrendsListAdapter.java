/*
 * Feeds circle trend models to a list, delegating each row's layout to a new CircleTrendsItemView
 * on every getView call while passing along the recycled view. Tapping a row's comment text opens
 * PostDetailsActivity with the post id and the row position. setTrends replaces the list and
 * refreshes; a null list shows no rows.
 */
package com.dorravex.OAConnect.adapter.image.trends;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.circle.circle_trends_list_model;
import com.dorravex.OAConnect.ui.WebViewActivity;
import com.dorravex.OAConnect.ui.circle.PostDetailsActivity;

import java.util.List;

public class TrendsListAdapter extends BaseAdapter{
	private List<circle_trends_list_model> trendsList;
	Context context;
	int viewTypeCount =0;
	public TrendsListAdapter(Context mContext) {
		this.context =mContext;
		viewTypeCount =10;
	}

	public void setTrends(List<circle_trends_list_model> list) {
		this.trendsList =list;
		notifyDataSetChanged();
	}
	
	public int getCount() {
		return trendsList ==null?0:trendsList.size();
	}

	public Object getItem(int position) {
		return trendsList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	public int getViewTypeCount() {
        return viewTypeCount;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final circle_trends_list_model model =trendsList.get(position);
		
		final int fposition =position;
		// The item view object holds only the context, so creating one per bind is cheap; reuse of
		// the row views themselves still goes through the holder in the view tag.
		convertView=CircleTrendsItemView.newInstance(context).createTrendsView(convertView, model);
		// The click listener is replaced on each bind and captures the final model and position,
		// so a recycled row opens the post it now shows.
		convertView.findViewById(R.id.circle_list_item_url_textView_content).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openPostDetails(model, fposition);
			}
		});
		
		return convertView;
	}
	
	private void openPostDetails(circle_trends_list_model model, int fposition){
		Intent intent = new Intent(context, PostDetailsActivity.class);
		// The details screen receives the post id under "postId" and the list index under
		// "position".
		intent.putExtra("postId", model.getPostId());
		intent.putExtra("position",fposition);
		context.startActivity(intent);
	}
	
	private void openWebView(String url,circle_trends_list_model model){
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("from", 7);
		intent.putExtra("originId", model.getOwnerArchiveId());
		intent.putExtra("originName", model.getPostOwnerName());
		intent.putExtra("resourceId", model.getPostId());
		context.startActivity(intent);
	}
}
