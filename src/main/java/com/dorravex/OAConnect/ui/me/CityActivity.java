/*
 * Shows the sub-areas of a chosen area as a list and returns the picked area to the caller as an
 * activity result with code 10101. onCreate binds the list, then loadAreas reads axis, source,
 * areaID and areaName from the launching intent and fetches the children through AreaManager. If
 * there are no children, the activity returns the incoming area at once and closes. For three
 * named sources an extra first row standing for the whole parent area is inserted, so the caller
 * can pick the parent itself.
 */
package com.dorravex.OAConnect.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.me.CityAdapter;
import com.dorravex.OAConnect.manager.dao.AreaManager;
import com.dorravex.OAConnect.model.dbn_area_Model;
import com.dorravex.OAConnect.ui.BaseActivity;
import com.dorravex.OAConnect.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class CityActivity extends BaseActivity {
	private String axis = "";
	private String source = "";
	private String areaID = "";
	private String areaName = "";
	private ListView listView;
	/**
	 * loadAreas replaces this list and the click listener reads it by list position, so index 0 is
	 * the inserted whole-area row when one was added.
	 */
	private List<dbn_area_Model> areas = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city);
		initViews();
		bindListeners();
		loadAreas();
	}

	void initViews() {
		initTitleBar(getString(R.string.me_choose_city), null);
		listView = (ListView) findViewById(R.id.lsvCity);
	}

	void bindListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				dbn_area_Model cityModel = areas.get(position);
				Intent intent = new Intent();
				intent.putExtra("addreRequestCode", 10101);
				intent.putExtra("areaID", "" + cityModel.getarea_id());

				// Both whole-area labels keep the parent name alone, while any other row appends
				// its name after a space; for example, parent "X" and row "Y" give "X Y". The id
				// returned is the row's id, which for the inserted row is the parent areaID.
				if ("全市".equals(cityModel.area_name)) {
					intent.putExtra("areaName", "" + areaName);
				} else if ("全省".equals(cityModel.area_name)) {
					intent.putExtra("areaName", "" + areaName);
				} else {
					intent.putExtra("areaName", areaName + " " + cityModel.area_name);
				}
				setResult(10101, intent);
				finish();
			}
		});
	}

	public void loadAreas() {
		Intent intent = getIntent();
		if (intent != null) {
			try {
				// getExtras() returns null when the intent carries no extras; the catch turns that
				// into a toast and leaves the fields at their "" defaults.
				axis = intent.getExtras().getString("axis");
				source = intent.getExtras().getString("source");
				areaID = intent.getExtras().getString("areaID");
				areaName = intent.getExtras().getString("areaName");
			} catch (Exception ext) {
				ToastUtil.showToastLong("数据错误");
				ext.printStackTrace();
			}
		}

		areas = AreaManager.create(this).getCityList(areaID, axis);

		// No children means the area has nothing below it, so the incoming id and name go back
		// unchanged on the launching intent.
		if (areas.size() == 0) {
			intent.putExtra("areaName", areaName);
			intent.putExtra("areaID", areaID);
			setResult(10101, intent);
			finish();
		} else {
			if (!TextUtils.isEmpty(source)
					&& (source.equals("MyServiceActivity")
					|| source.equals("IssueServiceActivity")
					|| source.equals("SupplyDemandActivity"))) {
				dbn_area_Model model = new dbn_area_Model();
				if (!TextUtils.isEmpty(areaID))
					model.setarea_id(Integer.parseInt(areaID));
				// getMunicipalityType returning 1 selects the 全市 label, and any other value
				// selects 全省.
				if (AreaManager.create(mContext).getMunicipalityType(areaName) == 1) {
					model.setarea_name("全市");
				} else {
					model.setarea_name("全省");
				}
				areas.add(0, model);
			}
			CityAdapter adapter = new CityAdapter(this, areas);
			listView.setAdapter(adapter);
		}
	}
}
