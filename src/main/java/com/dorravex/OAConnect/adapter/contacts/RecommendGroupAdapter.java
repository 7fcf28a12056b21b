/*
 * Shows a list of maps as single-line rows, reading only each map's "title" entry; the row icon is
 * always hidden.
 */
package com.dorravex.OAConnect.adapter.contacts;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.util.DeviceUtil;

import java.util.List;
import java.util.Map;

public class RecommendGroupAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Map<String, String>> data;
	private Context context;

	public RecommendGroupAdapter(Context context,List<Map<String,String>> data){
		inflater=LayoutInflater.from(context);
		this.context=context;
		this.data=data;
	}
	
	/**
	 * Replaces the backing list and redraws the rows.
	 */
	public void setData(List<Map<String, String>> data) {
		this.data=data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		RecommendViewHolder holder = null;
			// The layout tweaks (hidden icon, 36dp-high centred title, 12dp left padding) are
			// applied only when a row is inflated, because a recycled view keeps them and only its
			// text changes per row.
			if (convertView == null) {
				holder=new RecommendViewHolder();
				view = inflater.inflate(R.layout.recommend_group_item, null);
				
				holder.icon=(ImageView)view.findViewById(R.id.iv_recommicon);
				holder.icon.setVisibility(View.GONE);
				holder.title=(TextView)view.findViewById(R.id.tv_recommname);
				holder.title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DeviceUtil.dp2px(36.0F)));
				holder.title.setGravity(Gravity.CENTER);
				holder.title.setPadding(DeviceUtil.dp2px(12.0F), 0, 0, 0);
				view.setTag(holder);
			} else {
				holder=(RecommendViewHolder)convertView.getTag();
				view=convertView;
			}
		
		// A map without a "title" key gives null here, which leaves the row blank.
		holder.title.setText(data.get(position).get("title"));

		return view;
	}

	class RecommendViewHolder {
		TextView title;
		ImageView icon;
	}
}
