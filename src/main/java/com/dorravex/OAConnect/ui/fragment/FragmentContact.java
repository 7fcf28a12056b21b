/*
 * Contacts tab that hides the title bar's left button and fills in the not-logged-in placeholder.
 * On every resume it switches between that placeholder and the main content based on isLogin().
 */
package com.dorravex.OAConnect.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.ui.contacts.contacts.BaseContactsFragment;

public class FragmentContact extends BaseContactsFragment {

	@Override
	public void initUI(View v) {
		super.initUI(v);

		bar_left.setVisibility(View.GONE);
		//未登录//
		ImageView icon = (ImageView) v.findViewById(R.id.login_not_imageview);
		icon.setImageResource(R.drawable.qlw_no_login_icon);
		TextView text = (TextView) v.findViewById(R.id.login_not_title);
		text.setText("可以体验更多功能");
	}

	@Override
	public void onResume() {
		super.onResume();
		// The login state is checked on each resume, so logging in or out on another screen shows
		// up when the user returns.
		updateLoginViews();
	}

	private void updateLoginViews() {
		// isLogin() is checked per view, and the right title-bar button is visible only to a
		// logged-in user.
		view_unlogin.setVisibility(isLogin() ? View.GONE : View.VISIBLE);
		main_relative.setVisibility(isLogin() ? View.VISIBLE : View.GONE);
		bar_right.setVisibility(isLogin() ? View.VISIBLE : View.GONE);
	}
}
