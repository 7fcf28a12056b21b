/*
 * Shows a fixed list of industries from resources and returns the one the user taps to the calling
 * screen. initData loads two parallel string arrays, names for display and IDs for the result, so
 * a row's position picks both the matching ID and name. A tap puts both into an intent, sets
 * result code 3000 and closes the activity.
 */
package com.dorravex.OAConnect.ui.organize.industry;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.base.adapter.BaseViewHolder;
import com.dorravex.OAConnect.base.adapter.ListBaseAdapter;
import com.dorravex.OAConnect.ui.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OrganizationIndustryActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	private ListView industryListView;
	private IndustryAdapter industryAdapter;
	private ArrayList<String> industryNames;
	/**
	 * Parallel to industryNames by index. The two resource arrays must have the same length and
	 * order, or a tap would pair a name with the wrong ID or index past the end.
	 */
	private String[] industryIds;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.organization_industry_activity);
		
		initTitleBar(getString(R.string.select_organize_industry),null);
		initViews();
		// initViews must run first so industryListView exists when initData sets its adapter.
		initData();
	}
	
	private void initViews(){
		industryListView = (ListView)findViewById(R.id.listview);
	}
	
	private void initData(){
		industryNames = new ArrayList<>();
		industryIds = getResources().getStringArray(R.array.organize_industry_id);
		String[] array = getResources().getStringArray(R.array.organize_industry);
		// The names are copied into a list because the adapter takes a List; indices stay the same
		// as in the resource array.
		Collections.addAll(industryNames,array);
		
		industryAdapter = new IndustryAdapter(industryNames);
		industryListView.setAdapter(industryAdapter);
		industryListView.setOnItemClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		intent.putExtra("intent_organize_industry_id",industryIds[position]);
		intent.putExtra("intent_organize_industry_name",industryNames.get(position));
		// The caller recognises this result by code 3000 and reads the two extras set above.
		setResult(3000,intent);
		finish();
	}
	
	class IndustryAdapter extends ListBaseAdapter {
		public IndustryAdapter(List<String> listData) {
			super(listData);
		}
		
		@Override
		public void setData(BaseViewHolder holder, Object o, int i) {
			bindItem(holder, (String) o, i);
		}
		
		public void bindItem(BaseViewHolder holder, String item, int position) {
			((TextView)holder.getView(R.id.note_credit_title)).setText(item);
			// The shared item layout has a description line, which is hidden so each row shows
			// only the industry name.
			holder.getView(R.id.note_credit_desc).setVisibility(View.GONE);
		}
		
		@Override
		public int getLayout() {
			return R.layout.item_note_credit;
		}
	}
}
