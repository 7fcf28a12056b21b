/*
 * Feeds a list with one of two sources: a list of names, used whenever it is non-empty, or
 * otherwise a list of credit models. Every count, item and view lookup makes that same choice.
 * When the names are empty, the credit list must therefore be set through setCreditList before the
 * adapter is used. Rows reuse a ViewHolder stored in the view's tag.
 */
package com.dorravex.OAConnect.view.dialog.bottomlist;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.note.NoteCreditModel;

import java.util.List;

public class CreditListAdapter extends BaseAdapter {
	private List<String> nameList;
	private List<NoteCreditModel> credits;
	private Context context;
	private boolean allUploaded = true;
	public CreditListAdapter(Context mContext, List<String> listData) {
		this.nameList = listData;
		this.context = mContext;
	}

	@Override
	public int getCount() {
		return nameList.size() > 0 ?  nameList.size() : credits.size();
	}

	@Override
	public Object getItem(int position) {
		return nameList.size() > 0 ? nameList.get(position) : credits.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_bottom_dialog_list, null);
			holder.divider = convertView.findViewById(R.id.lv_item_margin);
			holder.titleView = (TextView) convertView.findViewById(R.id.bottom_list_tv);
			holder.descView = (TextView) convertView.findViewById(R.id.bottom_list_tv_desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// In both modes, the divider is shown only on the last row.
		if (nameList.size() > 0) {
			if (position == nameList.size() - 1) {
				holder.divider.setVisibility(View.VISIBLE);
			} else {
				holder.divider.setVisibility(View.GONE);
			}
			holder.titleView.setText(nameList.get(position));
		} else {
			if (position == credits.size() - 1) {
				holder.divider.setVisibility(View.VISIBLE);
			} else {
				holder.divider.setVisibility(View.GONE);
			}
			holder.titleView.setText(credits.get(position).title);
			List<NoteCreditModel.CreditImagesData>  imageList = credits.get(position).imageList;
			// This is reset for each row because the field is shared across calls. It ends true
			// only if every image has a non-empty url, so a row with no images also counts as
			// uploaded. For example, two images with one empty url leave it false.
			allUploaded = true;
			for (int i = 0; i < imageList.size(); i++) {
				if (TextUtils.isEmpty(imageList.get(i).url)){
					allUploaded = false;
				}
			}
			// The last row never shows the uploaded label.
			if (position == credits.size() - 1) {
				holder.descView.setVisibility(View.GONE);
			} else if (allUploaded)  {
				holder.descView.setVisibility(View.VISIBLE);
				holder.descView.setText("已上传");
			} else {
				holder.descView.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	public void setCreditList(List<NoteCreditModel> creditList) {
		this.credits = creditList;
	}

	class ViewHolder {
		View divider;
		TextView titleView;
		TextView descView;
	}

	
}
