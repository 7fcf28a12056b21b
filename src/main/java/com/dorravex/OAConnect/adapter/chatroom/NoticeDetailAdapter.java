/*
 * Shows a list of people for a notice, each a map whose "headIcon" gives the avatar and whose
 * "nickName" gives the text. data stays null until setData is called, so the list must not query
 * the adapter before then.
 */
package com.dorravex.OAConnect.adapter.chatroom;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.util.image.GlideUtils;

import java.util.List;
import java.util.Map;

public class NoticeDetailAdapter extends BaseAdapter {

	private List<Map<String, String>> data;
	private Context context;

	public NoticeDetailAdapter(Context context) {
		this.context = context;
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
	
	public void setData(List<Map<String, String>> list) {
		data = list;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NoticeViewHolder vh;
		if (convertView == null) {
			vh = new NoticeViewHolder();
			// The inflater is obtained from context each time a new row is created, because the
			// adapter keeps none.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.chatroom_noticedetail_item, null);
			vh.noticeText = (TextView) convertView
					.findViewById(R.id.tv_notice_detail);
			vh.icon=(ImageView) convertView.findViewById(R.id.iv_notice_detail);
			convertView.setTag(vh);
		} else {
			vh = (NoticeViewHolder) convertView.getTag();
		}
		String headIcon=data.get(position).get("headIcon");
		if(!TextUtils.isEmpty(headIcon)){
			// This load passes no target size, unlike the other adapters. An empty or missing
			// "headIcon" skips loading and shows the default contact picture.
			GlideUtils.loadImage(headIcon,R.drawable.contacts_user_default,vh.icon);
		}else{
			vh.icon.setImageResource(R.drawable.contacts_user_default);
		}
		// A missing "nickName" key gives null, which the TextView displays as empty text.
		vh.noticeText.setText(data.get(position).get("nickName"));
		return convertView;
	}

	class NoticeViewHolder {
		TextView noticeText;
		ImageView icon;
	}

}
