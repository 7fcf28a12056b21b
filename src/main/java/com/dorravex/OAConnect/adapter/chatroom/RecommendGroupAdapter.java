/*
 * Feeds a list of string maps to a list of recommended groups, where each row shows a room icon, a
 * topic and an optional authentication badge after the title. Rows are inflated once and reused
 * through a view holder kept in the view tag. setListData swaps the backing list and asks the list
 * to redraw.
 */
package com.dorravex.OAConnect.adapter.chatroom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.util.image.GlideUtils;

import java.util.List;
import java.util.Map;

public class RecommendGroupAdapter extends BaseAdapter {
	private List<Map<String, String>> listData;
	private LayoutInflater inflater;
	private Context context;

	public RecommendGroupAdapter(Context context, List<Map<String, String>> list) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		listData = list;
	}

	public void setListData(List<Map<String, String>> list) {
		listData = list;

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecommendViewHolder holder = null;
		// A recycled row carries its holder in its tag, so findViewById runs only when a row is
		// first inflated.
		if (convertView == null) {
			holder = new RecommendViewHolder();
			convertView = inflater.inflate(R.layout.recommend_group_item, null);
			holder.iconView = (ImageView) convertView.findViewById(R.id.iv_recommicon);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_recommname);
			convertView.setTag(holder);
		} else {
			holder = (RecommendViewHolder) convertView.getTag();
		}

		String headIcon = listData.get(position).get("roomIcon");
		// An empty or missing roomIcon shows the default icon directly. Otherwise the image loads
		// at 40dp square, with the same default icon as placeholder.
		if (!TextUtils.isEmpty(headIcon)) {
			GlideUtils.loadImage(headIcon, R.drawable.chatroom_ico, Utils.dip2px(context, 40), Utils.dip2px(context, 40), holder.iconView);
		} else {
			holder.iconView.setImageResource(R.drawable.chatroom_ico);
		}
		holder.titleView.setText(listData.get(position).get("topic"));
		Drawable drawable = null;
		String authType = listData.get(position).get("authType");
		// Values "1" and "2" pick the two badge drawables. setBounds is needed because
		// setCompoundDrawables draws with the drawable's own bounds. Any other value leaves
		// drawable null, which clears a badge left on a reused row.
		if ("1".equals(authType)) {
			drawable = ContextCompat.getDrawable(context, R.drawable.group_auth_normal);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.titleView.setCompoundDrawablePadding(DeviceUtil.dp2px(5));
		} else if ("2".equals(authType)) {
			drawable = ContextCompat.getDrawable(context, R.drawable.group_auth_official);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.titleView.setCompoundDrawablePadding(DeviceUtil.dp2px(5));
		}
		holder.titleView.setCompoundDrawables(null, null, drawable, null);
		return convertView;
	}

	class RecommendViewHolder {
		ImageView iconView;
		TextView titleView;
	}

}
