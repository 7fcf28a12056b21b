/*
 * Lists the users this account has blocked and lets the user unblock them or open their contact
 * page. onCreate binds the list, the empty view and the adapter to the blackList field, and
 * loadBlackList posts request 103018, whose reply networkCallBack turns into BlackListModel rows
 * from the "infos" array. Unblocking posts request 103017 with switch=false and stores the row
 * position in pendingPosition, which the UNBLOCK_USER reply uses to drop that row. Both requests
 * go through httpPost with local request codes that networkCallBack switches on.
 */
package com.dorravex.OAConnect.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.me.ShieldAdapter;
import com.dorravex.OAConnect.model.BlackListModel;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.ui.contacts.ContactInfoActivity;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.view.CommonEmptyView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class MeCircleShieldActivity extends BaseNetWorkActivity {
	/**
	 * Shared by the adapter, the click handler and the network callback; rows are appended on load
	 * and removed by position on unblock.
	 */
	private List<BlackListModel> blackList = new ArrayList<>();
	private ShieldAdapter adapter;
	private ListView listView;
	private CommonEmptyView emptyView;
	/**
	 * Holds the row index of the latest unblock request, and the UNBLOCK_USER reply removes the
	 * row at this index.
	 */
	private int pendingPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shield_list);
		initViews();
	}

	private void initViews() {
		initTitleBar(R.string.me_circle_shield, null);
		listView = (ListView) findViewById(R.id.listview);
		emptyView = (CommonEmptyView) findViewById(R.id.ll_empty_view);
		// setEmptyView makes the ListView show emptyView whenever the adapter has no rows, and
		// showLoading, showEmpty and showError change what that view displays.
		listView.setEmptyView(emptyView);
		adapter = new ShieldAdapter(blackList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent in = new Intent(mContext, ContactInfoActivity.class);
				// The clicked position indexes blackList directly, which lines up because the
				// adapter was built on the same list.
				in.putExtra("archiveId", blackList.get(position).getBlacklist_archiveId());
				in.putExtra("jid", blackList.get(position).getBlacklist_jid());
				startActivity(in);
			}
		});
		adapter.setCancelListener(new ShieldAdapter.ShieldCancelListener() {
			@Override
			public void onCancelShield(String archiveId, int positon) {
				unblockUser(archiveId, positon);
			}
		});
		loadBlackList();
	}

	private void unblockUser(String archiveId, int positon) {
		// An empty archiveId sends nothing and leaves pendingPosition unchanged.
		if (!TextUtils.isEmpty(archiveId)) {
			pendingPosition = positon;
			JsonObject object = new JsonObject();
			object.addProperty("archiveId", archiveId);
			object.addProperty("switch", false);
			httpPost(UNBLOCK_USER, "", ResponseParser.buildRequest("103017", 1, object, null));
		}
	}

	private void loadBlackList() {
		emptyView.showLoading();
		JsonObject attrsObj = new JsonObject();
		httpPost(LOAD_BLACKLIST, "", ResponseParser.buildRequest("103018", 1, attrsObj, null));
		// Logs the request body; buildRequest runs a second time just for this log line.
		MyLogUtil.i("" + ResponseParser.buildRequest("103018", 1, attrsObj, null));
	}

	@Override
	protected void networkCallBack(ResponseEnvelope message) {
		switch (message.requestCode) {
			case LOAD_BLACKLIST:
				if (message.response.code == 0) {
					JsonArray array = message.response.domains.getAsJsonArray("infos");
					// A null or empty infos array counts as having no blocked users.
					if (array != null && array.size() > 0) {
						for (int i = 0; i < array.size(); i++) {
							JsonObject object = array.get(i).getAsJsonObject();
							BlackListModel model = new BlackListModel();
							// headIcon may be JSON null, which maps to an empty string, while
							// archiveId and nickName are read without that check.
							JsonElement element = object.get("headIcon");
							if (!element.isJsonNull()) {
								String head = element.getAsString();
								model.setBlacklist_headico(head);
							} else {
								model.setBlacklist_headico("");
							}
							model.setBlacklist_archiveId(object.get("archiveId").getAsString());
							model.setBlacklist_nickName(object.get("nickName").getAsString());
							blackList.add(model);
						}
						// setListData hands the filled list to the adapter so the rows are
						// redrawn.
						adapter.setListData(blackList);
					} else {
						emptyView.showEmpty("没有屏蔽的人");
					}
				} else {
					// A nonzero code shows the error state in the empty view and the server's
					// message as a toast.
					emptyView.showError();
					ToastUtil.showToastLong(message.response.msg);
				}
				break;
			case UNBLOCK_USER:
				if (message.response.code == 0) {
					// The row is removed by the stored index, and the empty message appears once
					// the last row is gone.
					blackList.remove(pendingPosition);
					adapter.setListData(blackList);
					if (blackList.size() == 0) {
						emptyView.showEmpty("没有屏蔽的人");
					}
				} else {
					ToastUtil.showToastShort(message.response.msg);
				}
				break;

		}
	}

	/**
	 * Local request codes passed to httpPost and echoed back in message.requestCode, which
	 * networkCallBack switches on.
	 */
	private static final int LOAD_BLACKLIST = 0x01;
	private static final int UNBLOCK_USER = 0x02;
}
