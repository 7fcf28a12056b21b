/*
 * Lets the user pick a gender and returns it to the caller as result code 10102 with the extra
 * "Sex", where "1" marks male and "0" female. The incoming "sex" extra decides which check mark
 * shows first; a tap updates the marks, sets the result and finishes.
 */
package com.dorravex.OAConnect.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.ui.BaseActivity;

public class GenderActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout maleLayout, femaleLayout;
	private ImageView maleImage, femaleImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gender);
		initViews();
		bindListeners();
	}

	void initViews() {
		initTitleBar(getString(R.string.me_choose_sex), null);
		maleLayout = (RelativeLayout) findViewById(R.id.rlMale);
		femaleLayout = (RelativeLayout) findViewById(R.id.rlFemale);
		maleImage = (ImageView) findViewById(R.id.imvMale);
		femaleImage = (ImageView) findViewById(R.id.imvFemale);
		String sex = getIntent().getStringExtra("sex");
		showSex(sex);
	}

	void bindListeners() {
		maleLayout.setOnClickListener(this);
		femaleLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rlFemale:
				selectSex("0");
				break;
			case R.id.rlMale:
				selectSex("1");
				break;
		}
	}

	private void selectSex(String value) {
		showSex(value);
		// setResult hands this intent's extras back to the activity that started this one,
		// whatever component the intent names.
		Intent intent = new Intent(this, Me_UserInfo_V2.class);
		intent.putExtra("Sex", value);
		setResult(10102, intent);
		finish();
	}

	/**
	 * Any non-empty value other than "1" shows the female mark; null or empty hides both marks.
	 */
	private void showSex(String value) {
		if (!TextUtils.isEmpty(value)) {
			if (value.equals("1")) {
				maleImage.setVisibility(View.VISIBLE);
				femaleImage.setVisibility(View.GONE);
			} else {
				maleImage.setVisibility(View.GONE);
				femaleImage.setVisibility(View.VISIBLE);
			}
		} else {
			maleImage.setVisibility(View.GONE);
			femaleImage.setVisibility(View.GONE);
		}
	}
}
