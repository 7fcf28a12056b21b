/*
 * Lists provinces from AreaManager and returns a chosen area to the caller with result code 10101.
 * Tapping a province that has no cities returns it right away. Tapping one that has cities opens
 * CityActivity for a result, and a 10101 result from there is passed straight back. The "source"
 * extra from the launching intent decides whether a nationwide entry with id 0 is put first, and
 * it is also forwarded to CityActivity.
 */
package com.dorravex.OAConnect.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.me.ProvinceAdapter;
import com.dorravex.OAConnect.manager.dao.AreaManager;
import com.dorravex.OAConnect.model.dbn_area_Model;
import com.dorravex.OAConnect.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 省份Activity
 */
public class ProvinceActivity extends BaseActivity {
	private ListView listView;
	/**
	 * Replaced in loadAreas by the list from getProvinces; click positions index into this list.
	 */
	private List<dbn_area_Model> areas = new ArrayList<>();
	private ProvinceAdapter adapter;
	/**
	 * Read from the launching intent and may be null; it controls the nationwide entry and is
	 * passed on to CityActivity.
	 */
	private String source;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.province);

		initTitleBar(getString(R.string.me_choose_province), null);

		initViews();
		setListeners();
		loadAreas();
	}

	void initViews() {
		listView = (ListView) findViewById(R.id.lsvProvince);
	}

	void setListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dbn_area_Model area = areas.get(position);

				// hasCities on the province's axis decides between returning the province now and
				// drilling down to its cities.
				if (!AreaManager.create(mContext).hasCities(area.getaxis())) {
					// 选取省份
					Intent i = new Intent();
					// The id is turned into a String, so receivers read areaID with
					// getStringExtra.
					i.putExtra("areaID", "" + area.getarea_id());
					i.putExtra("areaName", area.getarea_name());
					// 10101 is the result code this screen and its callers use to mean "an area
					// was chosen".
					setResult(10101, i);
					finish();
				} else {
					// 进入城市
					Intent i = new Intent(mContext, CityActivity.class);
					i.putExtra("axis", area.getaxis());
					i.putExtra("source", source);
					i.putExtra("areaID", "" + area.area_id);
					i.putExtra("areaName", area.area_name);
					// onActivityResult checks only the result code, not this request code 200.
					startActivityForResult(i, 200);
				}
			}
		});
	}

	public void loadAreas() {
		// 获取source
		Intent intent = getIntent();
		if (intent != null) {
			source = intent.getStringExtra("source");
		}

		areas = AreaManager.create(this).getProvinces();

		// 添加全国，UserInfo不添加
		if (!TextUtils.isEmpty(source) && !source.equals("Me_UserInfo_V2")) {
			dbn_area_Model allModel = new dbn_area_Model();
			allModel.setarea_id(0);
			allModel.setarea_name("全国");
			// Inserted at index 0 before the adapter is built, so list position 0 maps to it in
			// the click handler.
			areas.add(0, allModel);
		}

		adapter = new ProvinceAdapter(this, areas);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			if (resultCode == 10101) {
				// Only a result that carries a non-empty areaID is passed on; otherwise this
				// screen stays open.
				if (!data.getStringExtra("areaID").equals("")) {
					String areaId = "" + data.getStringExtra("areaID");
					String areaName = data.getStringExtra("areaName");
					Intent intent = new Intent();
					intent.putExtra("areaID", areaId);
					intent.putExtra("areaName", areaName);
					// 选取城市
					setResult(10101, intent);
					finish();
				}
			}
		}
	}
}
