/*
 * Renders an alphabetical contact list; each row shows a name, an avatar, an optional
 * authentication line and an optional colleague or client tag. A section letter appears on a row
 * only when its first letter differs from the previous row's. For each letter to head exactly one
 * block, the list must be sorted by full spelling. setContacts replaces the data and refreshes;
 * getSectionLetter turns a spelling into an upper-case letter or "#".
 */
package com.dorravex.OAConnect.adapter.contacts;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.contact.Contacts_Model;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.RegexUtil;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.util.image.GlideUtils;

import java.util.List;

public class ContactsLinkManAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Contacts_Model> contacts;
	private Context context;

	public ContactsLinkManAdapter(Context ctx) {
		inflater = LayoutInflater.from(ctx);
		this.context = ctx;
	}

	public void setContacts(List<Contacts_Model> listdata) {
		this.contacts = listdata;
		notifyDataSetChanged();
	}

	public int getCount() {
		return contacts.size();
	}

	public Object getItem(int position) {
		return contacts.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ContactsHolder contactsHolder = null;
		if (convertView == null) {
			contactsHolder = new ContactsHolder();
			convertView = inflater.inflate(
					R.layout.contacts_link_man_list_item2, null);
			// Any exception during the view lookups is printed, and in that case the holder is not
			// stored in the tag.
			try {
				contactsHolder.sectionText = (TextView) convertView
						.findViewById(R.id.contacts_list_item_second_tag);
				contactsHolder.nameText = (TextView) convertView
						.findViewById(R.id.contacts_list_itemtitle);
				contactsHolder.authText = (TextView) convertView
						.findViewById(R.id.tv_contacts_list_authentication);
				contactsHolder.headIcon = (ImageView) convertView
						.findViewById(R.id.contacts_list_itemico);

				contactsHolder.tagText = (TextView) convertView
						.findViewById(R.id.tv_tag);
				convertView.setTag(contactsHolder);
			} catch (Exception ext) {
				ext.printStackTrace();
			}
		} else {
			contactsHolder = (ContactsHolder) convertView.getTag();
		}

		// With an empty list the row is returned without binding any data.
		if (contacts.isEmpty()) {
			return convertView;
		} else {
			Contacts_Model dataModel = contacts.get(position);
			contactsHolder.nameText.setText(dataModel.getContacts_showName());
			loadHeadIcon(dataModel.getHeadIcon(), contactsHolder.headIcon);
			
			String auth = dataModel.getAuthentication();
			// An authentication string of length 0 or 1 hides the field entirely.
			if (TextUtils.isEmpty(auth) || auth.length() <= 1) {
				contactsHolder.authText.setVisibility(View.GONE);
			} else {
				contactsHolder.authText.setVisibility(View.VISIBLE);
				// Splits on single spaces and shows at most the first two parts joined by the
				// separator resource. For example, "A B C" shows A, the separator, then B, while
				// "AB" with no space is shown unchanged.
				String[] authentication = auth.split(" ");
				if (authentication.length == 1) {
					contactsHolder.authText.setText(authentication[0]);
				} else if (authentication.length >= 2) {
					String authStr = authentication[0]
							+ context.getString(R.string.separator)
							+ authentication[1];
					contactsHolder.authText.setText(authStr);
				}
			}

			String currentStr = getSectionLetter(dataModel.getFullSpell());
			MyLogUtil
					.d("Contacts_LinkMan_Adapter2------getView--currentStr:"
							+ currentStr);

			String previewStr;
			// The first row compares against " ", which getSectionLetter never returns, so
			// position 0 always shows its letter.
			if ((position - 1) >= 0) {
				previewStr = getSectionLetter(contacts.get(position - 1)
						.getFullSpell());
			} else {
				previewStr = " ";
			}
			// For example, with rows spelled "bob" then "ben", the first shows "B" and the second
			// hides its letter.
			if (!previewStr.equals(currentStr)) {
				contactsHolder.sectionText.setVisibility(View.VISIBLE);
				contactsHolder.sectionText.setText(currentStr);
			} else {
				contactsHolder.sectionText.setVisibility(View.GONE);
			}

			String tag = contacts.get(position).getTag();
			if (!TextUtils.isEmpty(tag)) {
				// Only an exact "同事" shows the colleague tag. Any tag containing "客户" shows the
				// client tag with its text reduced to "客户". Everything else hides the tag. Every
				// branch sets visibility, so recycled rows are reset.
				if (tag.equals("同事")) {
					contactsHolder.tagText.setText("同事");
					contactsHolder.tagText.setBackground(context
							.getResources().getDrawable(
									R.drawable.contact_tag_partner));
					contactsHolder.tagText.setVisibility(View.VISIBLE);
				} else if (tag.contains("客户")) {
					contactsHolder.tagText.setText("客户");
					contactsHolder.tagText.setBackground(context
							.getResources().getDrawable(
									R.drawable.contact_tag_client));
					contactsHolder.tagText.setVisibility(View.VISIBLE);
				} else {
					contactsHolder.tagText.setVisibility(View.GONE);
				}
			} else {
				contactsHolder.tagText.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Null, blank, or a first non-space character that RegexUtil.charIsLetter rejects all give
	 * "#"; otherwise the first character is upper-cased. For example, " zhang" gives "Z".
	 */
	private String getSectionLetter(String str) {
		String s = "#";
		if (str == null) {
			s = "#";
		} else if (str.trim().length() == 0) {
			s = "#";
		} else {
			String s1 = str.trim().substring(0, 1);

			char c = s1.charAt(0);
			if (RegexUtil.charIsLetter(c)) {
				s = ("" + c).toUpperCase();
			} else {
				s = "#";
			}
		}
		return s;
	}

	class ContactsHolder {
		TextView sectionText;
		TextView nameText;
		TextView authText;
		TextView tagText;
		ImageView headIcon;
	}

	/**
	 * Avatar requested at 45dp square, converted to pixels, with the default avatar as
	 * placeholder.
	 */
	private void loadHeadIcon(String imgUrl, ImageView icon) {
		GlideUtils.loadImage(imgUrl, R.drawable.contacts_user_default,
				Utils.dip2px(context, 45.0f), Utils.dip2px(context, 45.0f), icon);
	}

}
