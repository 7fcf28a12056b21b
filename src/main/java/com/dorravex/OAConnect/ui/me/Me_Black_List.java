/*
 * Lists blacklisted contacts read from BlacklistDao, with an empty-state view and tip text when
 * there are no rows. The list is loaded in onResume, not onCreate, so it is rebuilt each time the
 * screen returns to the front, for example after the contact screen opened from a row closes.
 */
package com.dorravex.OAConnect.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.me.BlackListAdapter;
import com.dorravex.OAConnect.manager.dao.BlacklistDao;
import com.dorravex.OAConnect.model.BlackListModel;
import com.dorravex.OAConnect.ui.BaseActivity;
import com.dorravex.OAConnect.ui.contacts.ContactInfoActivity;
import com.dorravex.OAConnect.view.CommonEmptyView;

import java.util.ArrayList;
import java.util.List;

/**
 * 黑名单列表
 */
public class Me_Black_List extends BaseActivity {
	
	private ListView blackListView;
	private List<BlackListModel> blackList = new ArrayList<BlackListModel>();
	private BlackListAdapter listAdapter;
	private CommonEmptyView emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.black_list);
		initViews();
	}

	private void initViews() {

		initTitleBar(R.string.me_black_list, null);
		blackListView = (ListView) findViewById(R.id.listview);
		emptyView = (CommonEmptyView) findViewById(R.id.ll_empty_view);
		blackListView.setEmptyView(emptyView);
		emptyView.setTipText(getString(R.string.me_black_list_tips));

		blackListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				
				Intent intent = new Intent(Me_Black_List.this, ContactInfoActivity.class);
				// Reads the blackList field, which loadBlackList replaces together with the
				// adapter, so the tapped position matches the row shown. isBlack 1 is passed to
				// the contact screen.
				intent.putExtra("archiveId",blackList.get(position).getBlacklist_archiveId());
				intent.putExtra("jid", blackList.get(position).getBlacklist_jid());
				intent.putExtra("isBlack", 1);
			    startActivity(intent);
			}
		});


	}

	private void loadBlackList() {
		blackList = BlacklistDao.getInstance().queryList("", new String[] {}, "");
		listAdapter = new BlackListAdapter(mContext, blackList);
		blackListView.setAdapter(listAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadBlackList();
	}

}
