/*
 * Builds an about screen with a fixed phone row that opens the dialer, followed by rows that
 * UICreator creates at runtime into the container. Each created row is tied to a string resource
 * id, and the shared itemClickListener parses the row's tag back into that id to choose which page
 * WebViewActivity opens, passing title, url and from=1. The honor-user row is added only when
 * isLogin() is true, while the upgrade-history row always appears.
 */
package com.dorravex.OAConnect.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.data.config.ApiConfig;
import com.dorravex.OAConnect.ui.BaseActivity;
import com.dorravex.OAConnect.ui.WebViewActivity;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.UICreator;

public class MeAboutActivity extends BaseActivity {
	private LinearLayout container;
	private RelativeLayout telephoneLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_about);
		initViews();
		addItems();
	}

	public void initViews() {
		initTitleBar(this.getString(R.string.me_abount_OA_nav), null);
		container = (LinearLayout) findViewById(R.id.container);
		telephoneLayout = (RelativeLayout) findViewById(R.id.telephone_layout);
		telephoneLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DeviceUtil.openDial(MeAboutActivity.this, "4000000000");
			}
		});
	}

	View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Bundle extras;
			// The tag is turned into a string and parsed as an int, so it must hold the numeric
			// string resource id that the case labels compare against; a missing tag throws.
			switch (Integer.parseInt(v.getTag().toString())) {
				case R.string.me_about_development:
					extras = new Bundle();
					extras.putString("title", "荣誉用户");
					extras.putString("url", ApiConfig.honorUrl);
					extras.putInt("from", 1);
					openActivity(WebViewActivity.class, extras);
					break;
				case R.string.me_about_upgrade_history:
					extras = new Bundle();
					extras.putString("title", "升级历史");
					extras.putString("url", ApiConfig.teamDescUrl);
					extras.putInt("from", 1);
					openActivity(WebViewActivity.class, extras);
					break;
			}
		}
	};

	private void addItems() {
		container.addView(UICreator.createSpace());
		container.addView(UICreator.createLine());

		// Only logged-in users see the honor-user row and the separator line after it.
		if (isLogin()) {
			container.addView(UICreator.createItem(R.string.me_about_development, itemClickListener));
			container.addView(UICreator.createLine());
		}

		// The last row is added without a trailing line.
		container.addView(UICreator.createItem(R.string.me_about_upgrade_history, itemClickListener));
	}

	/**
	 * Starts cls with the given extras placed on a new Intent.
	 */
	public void openActivity(Class<?> cls, Bundle extras) {
		Intent intent = new Intent(this, cls);
		intent.putExtras(extras);
		startActivity(intent);
	}
}
