/*
 * Shows selectable contacts as rows with an avatar, a name cut to six characters and a selected or
 * unselected marker read from each model. setInterestList replaces the list and refreshes the
 * view. getCount reads the list directly, so data must be set before the adapter is attached. Item
 * ids come from each model's id rather than from its position.
 */
package com.dorravex.OAConnect.adapter.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.ContactInterestModel;
import com.dorravex.OAConnect.util.image.GlideUtils;

import java.util.List;

public class ContactInterestAdapter extends BaseAdapter {
	LayoutInflater inflater;
	Context context;
	List<ContactInterestModel> interestList;

	public ContactInterestAdapter(Context mContext) {
		this.context = mContext;
		this.inflater = LayoutInflater.from(mContext);
	}

	public void setInterestList(List<ContactInterestModel> contactInterestModelList) {
		this.interestList = contactInterestModelList;
		notifyDataSetChanged();
	}

	public int getCount() {
		return interestList.size();
	}

	public Object getItem(int position) {
		return interestList.get(position);
	}

	public long getItemId(int position) {
		// Returning the model id keeps each id tied to its contact rather than to the row's
		// position.
		return interestList.get(position).getId();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ContactInterestHolder holderView = null;
		ContactInterestModel model = interestList.get(position);
		if (convertView == null) {
			holderView = new ContactInterestHolder();
			convertView = inflater.inflate(R.layout.dialog_contacts_interest_adapter_item, null);
			holderView.icon = (ImageView) convertView.findViewById(R.id.dialog_contacts_interest_adapter_item_icon);
			holderView.selectIcon = (ImageView) convertView
					.findViewById(R.id.dialog_contacts_interest_adapter_item_select_imageview);
			holderView.nameText = (TextView) convertView
					.findViewById(R.id.dialog_contacts_interest_adapter_item_name_textview);
			convertView.setTag(holderView);
		} else {
			holderView = (ContactInterestHolder) convertView.getTag();
		}
		GlideUtils.loadImage(model.getUserIcon(), R.drawable.contacts_user_default, holderView.icon);

		String userName = model.getUserName();
		// The length test uses the trimmed name, but the cut is made on the untrimmed one. For
		// example, "Alexandrina" (11 characters) becomes "Alexan..." while a six-character name is
		// shown unchanged.
		if (userName.trim().length() > 6) {
			userName = userName.substring(0, 6) + "...";
		}
		holderView.nameText.setText(userName);
		// Stores the row's user id on the holder, which lives in the view tag.
		holderView.userId = model.getUserId();

		// The marker is set on every bind so a recycled row shows the current model's selection.
		if (model.isUserSelected()) {
			holderView.selectIcon.setImageResource(R.drawable.ic_dialog_contacts_interest_adapter_item_selected);
		} else {
			holderView.selectIcon.setImageResource(R.drawable.ic_dialog_contacts_interest_adapter_item_select);
		}

		return convertView;
	}

	public class ContactInterestHolder {
		ImageView icon;
		ImageView selectIcon;
		TextView nameText;
		String userId = "";
	}

}
