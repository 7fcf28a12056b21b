/*
 * Fills a grid of contacts from maps keyed "nickName", "icon" and "archiveId", drawing each cell
 * as a name and an avatar sized to the column width. Tapping an avatar opens ContactInfoActivity
 * with that cell's archiveId as an extra. setContacts replaces the data and refreshes the grid; a
 * null list yields zero cells.
 */
package com.dorravex.OAConnect.adapter.contacts;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.ui.contacts.ContactInfoActivity;
import com.dorravex.OAConnect.util.image.GlideUtils;

import java.util.List;
import java.util.Map;

public class ContactsGridAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<Map<String, String>> contactList;
	/**
	 * Pixel size used for both the width and the height of each avatar load.
	 */
	private int columnWidth;

	public ContactsGridAdapter(Context ctx, int columnWidth) {
		this.context = ctx;
		this.columnWidth = columnWidth;
		inflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		return contactList == null ? 0 : contactList.size();
	}

	@Override
	public Object getItem(int position) {
		return contactList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setContacts(List<Map<String, String>> list) {
		this.contactList = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh cell is inflated on every call and convertView is not reused, so no holder is
		// needed.
		View inflate = inflater.inflate(R.layout.grid_commonfriends, null);
		TextView textview = (TextView) inflate.findViewById(R.id.textview);
		ImageView icon = (ImageView) inflate.findViewById(R.id.icon);
		textview.setText(contactList.get(position).get("nickName"));
		GlideUtils.loadImage(contactList.get(position).get("icon"),
				R.drawable.contacts_user_default, columnWidth, columnWidth, icon);
		icon.setOnClickListener(new ContactClickListener(position));
		return inflate;
	}

	public class ContactClickListener implements View.OnClickListener {
		private int position;

		public ContactClickListener(int position) {
			this.position = position;
		}

		public void onClick(View v) {
			// The archiveId is read at click time from the current list, at the position captured
			// when the cell was bound.
			String archiveId = contactList.get(position).get("archiveId");
			Intent in = new Intent(context, ContactInfoActivity.class);
			in.putExtra("archiveId", archiveId);
			context.startActivity(in);
		}
	}
}
