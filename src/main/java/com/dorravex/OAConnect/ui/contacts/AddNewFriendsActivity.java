/*
 * Shows the list of incoming friend requests. The list is first filled from the local database on
 * a pool thread, which hands the rows to the main-thread handler as message 3801. Request 2
 * ("006005") then fetches the verification list, and the database is read again if
 * AddFriendsManager reports that it saved something. The handler is also given to the adapter:
 * message 3003 stores a row position, and 3002 supplies a remark and sends the accept request 1
 * ("006003"). Results from ContactInfoActivity, type 23 events and long-press deletes then remove,
 * update or reload rows.
 */
package com.dorravex.OAConnect.ui.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.contacts.AddFriendsAdapter;
import com.dorravex.OAConnect.manager.bll.AddFriendsManager;
import com.dorravex.OAConnect.manager.dao.AddFriendsDao;
import com.dorravex.OAConnect.manager.threadpool.ThreadPools;
import com.dorravex.OAConnect.manager.threadpool.manager.PoolTask;
import com.dorravex.OAConnect.model.dbn_AddFriends_Model;
import com.dorravex.OAConnect.model.eventbus.domain.im.ChatMsgChangeEvent;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.view.dialog.bottomlist.BottomListDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class AddNewFriendsActivity extends BaseNetWorkActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener, BottomListDialog.BottomListItemListener {
	private ListView newfridend_list;
	private RelativeLayout go_phone_contacts;
	private AddFriendsAdapter adapter;
	private List<dbn_AddFriends_Model> list;
	/**
	 * Takes the result of saveVerifiedFriends; a later response with an empty list does not reset
	 * it.
	 */
	private boolean isNetDate = false;
	private TextView new_text;
	/**
	 * The most recent database load task, which onDestroy removes from the pool.
	 */
	PoolTask taskObject;
	private String remarkName = "";
	private MaterialDialog dialog;
	private BottomListDialog listDialog;
	/**
	 * Row index of the last long press, used when the bottom dialog reports its choice.
	 */
	private int deletePosition = -1;
	private ArrayList<String> nameList;
	/**
	 * Row chosen through message 3003. Both addFriends and the request 1 callback read it; it is
	 * separate from the local variables that share its name.
	 */
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.addnewfridens);
		initTitleBar(getString(R.string.new_friend), null);
		newfridend_list = (ListView) findViewById(R.id.newfridend_list);
		go_phone_contacts = (RelativeLayout) findViewById(R.id.go_phone_contacts);
		go_phone_contacts.setOnClickListener(this);
		new_text = (TextView) findViewById(R.id.new_text);
		list = new ArrayList<dbn_AddFriends_Model>();
		adapter = new AddFriendsAdapter(this, handler);
		// loadLocalData loads the cache on a pool thread; getNetData (request 2) refreshes it from the
		// server.
		loadLocalData();
		getNetData();
		newfridend_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int position, long arg3) {
				Intent intent = new Intent(mContext,
						ContactInfoActivity.class);
				intent.putExtra("archiveId",
						list.get(position).getaddfriends_fromArchiveId());
				intent.putExtra("activity", "addFriends");
				// The index goes out as "addposition" and comes back as the "position" extra in
				// onActivityResult, so it must still match the row in list.
				intent.putExtra("addposition", position);
				Bundle bundle = new Bundle();
				bundle.putSerializable("addFirendsModel",
						(Serializable) list.get(position));
				intent.putExtras(bundle);
				startActivityForResult(intent, 10207);
			}
		});

		newfridend_list.setOnItemLongClickListener(this);
	}

	/**
	 * 类描述：数据库加载数据
	 */
	private void loadLocalData() {
		taskObject = new PoolTask();
		taskObject.setTaskName("AddNewFriedns");
		taskObject.setOnRunListener(new PoolTask.OnRunListener() {

			@Override
			public void onRun() {
				// 查询数据库得到名片夹好友数据
				List<dbn_AddFriends_Model> modelList = AddFriendsDao
						.getInstance().queryAllOrdered();
				// Only the query runs on the pool thread; the list itself is changed in the
				// handler on the main thread.
				handler.obtainMessage(3801,
						modelList).sendToTarget();

			}
		});
		ThreadPools.getTaskPool().addTask(taskObject);

	}

	/***
	 * 类描述：网络请求数据加载数据
	 */
	private void getNetData() {
		// 调起添加好友请求列表接口
		JsonObject attrsObj = new JsonObject();
		// An empty progress text means this background refresh shows no progress message.
		httpPost(2,"",
				ResponseParser.buildRequest("006005", 1,
						attrsObj, null));
	}

	private void addFriends(final int position) {
		// 调用添加好友同意接口
		dialog = DialogHelper.showMessage(mContext,
				R.string.progress_add);
		JsonObject attrsObj = new JsonObject();
		// Uses the position stored by message 3003 and the remarkName set just before by 3002.
		attrsObj.addProperty("verifyId", list.get(position)
				.getaddfriends_verifyid());
		attrsObj.addProperty("verifyRemark", remarkName);
		// The dialog shown above is dismissed in networkCallBack after any response, including
		// request 2.
		httpPost(1, getString(R.string.progress_fasong),ResponseParser.buildRequest("006003", 1, attrsObj, null));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.go_phone_contacts:
				new_text.setVisibility(View.GONE);
				Intent in = new Intent(mContext, PhoneContactsActivity.class);
				startActivity(in);
				break;

		}

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 3801:
					// The list is replaced in place and the adapter reattached, so rows always
					// mirror the last database query.
					list.clear();
					list.addAll((Collection<? extends dbn_AddFriends_Model>) msg.obj);
					adapter.setFriendList(list);
					newfridend_list.setAdapter(adapter);
					break;
				case 3003:
					position = Integer.valueOf((Integer) msg.obj);
					break;

				case 3002:
					remarkName = (String) msg.obj;
					// If no 3003 message came first, position is still 0 and the first row is
					// accepted.
					addFriends(position);
					break;
			}
		}
	};

	@Override
	public boolean isOpenEventBus() {
		return true;
	}

	@Override
	public void onDestroy() {
		if (taskObject != null) {
			ThreadPools.getTaskPool().removeTask(taskObject);
		}
		super.onDestroy();
	}

	/* 好友详情返回刷新 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 10207) {
			// Result 230 drops the returned row. Result 202 copies the new head icon and state
			// into the row and saves it to the database.
			if (resultCode == 230) {
				if (data != null) {
					int position = data.getIntExtra("position", -1);
					if (position >= 0) {
						list.remove(position);
						adapter.notifyDataSetChanged();
					}
				}
			} else if (resultCode == 202) {
				if (data != null) {
					int position = data.getIntExtra("position", -1);
					String imageurl = data.getStringExtra("imageUrl");
					String addFriendStatus = data
							.getStringExtra("addfriends_state");
					if (position >= 0 && list != null
							&& list.size() > position) {
						list.get(position).setaddfriends_heard_icon(imageurl);
						list.get(position).setaddfriends_state(addFriendStatus);
						adapter.notifyDataSetChanged();
						AddFriendsDao.getInstance().saveFriend(
								list.get(position));
					}
				}
			}

		}
	}

	@Override
	protected void networkCallBack(ResponseEnvelope message) {
		switch (message.requestCode) {
			case 1:
				if (message.response.code == 0) {
					ToastUtil.showToastShort("添加成功");
					// Marks the row chosen by 3003 as state "1" and persists it, so a later
					// database load keeps the accepted state.
					list.get(position).setaddfriends_state("1");
					adapter.notifyDataSetChanged();
					AddFriendsDao.getInstance().saveFriend(list.get(position));
					Utils.hideSoftInput(mContext);
				} else {
					ToastUtil.showToastShort(message.response.msg);
				}
				break;
			case 2:
				if (message.response.code == 0) {
					JsonArray domainArray = message.response.domains
							.getAsJsonArray("verifyList");
					if (domainArray != null && domainArray.size() > 0) {
						isNetDate = AddFriendsManager.getInstance()
								.saveVerifiedFriends(domainArray, 0);
					}
					// Reloads from the database only when the server rows were saved, so the
					// screen shows the merged data.
					if (isNetDate) {
						loadLocalData();
					}
				}
				break;

		}
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public void onEventMainThread(ChatMsgChangeEvent event) {
		if (event != null) {
			MyLogUtil.i(initTag() + "---onEventMainThread---ChatMsgChangeEvent--event.type:" + event.type);
			// Type 23 carries the row to mark accepted. A negative addPosition reloads the whole
			// list from the database instead.
			if (event.type == 23) {
				int position = event.addPosition;
				MyLogUtil.i(initTag() + "---onEventMainThread---ChatMsgChangeEvent--event.addPosition:" + event.addPosition);
				if (position >= 0) {
					list.get(position).setaddfriends_state("1");
					adapter.notifyDataSetChanged();
					AddFriendsDao.getInstance().saveFriend(list.get(position));
				} else {
					loadLocalData();
				}
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		nameList = new ArrayList<>();
		if(nameList.size()==0) {
			// The options come from the delete_and_cancel array each time; index 0 of that array
			// is handled as delete below.
			String[] strings = getResources().getStringArray(R.array.delete_and_cancel);
			Collections.addAll(nameList, strings);
		}
		listDialog = new BottomListDialog(mContext, R.style.PhotoSelectDialog, nameList);
		listDialog.setShareListener(this);
		listDialog.show();
		deletePosition = position;
		return true;
	}

	@Override
	public void onBottomListItemListener(int position) {
		if (listDialog != null) {
			listDialog.dismiss();
		}
		if (position == 0) {
			// Deletes the database row by the request's fromArchiveId first, then the list row, so
			// a later reload does not bring it back.
			AddFriendsDao.getInstance().deleteByFromArchiveId(list.get(deletePosition).getaddfriends_fromArchiveId());
			list.remove(deletePosition);
			adapter.setFriendList(list);
			adapter.notifyDataSetChanged();
		}
	}
}
