/*
 * Shows stored group-send records a page at a time and reopens one in the compose screen for
 * resending. loadMessages reads the first page, decides for each row whether to show a timestamp,
 * and sets up a fresh adapter. Pulling to refresh appends the next page to the same list and
 * carries the timestamp state forward. A PlainMsgEvent of type 0 from the event bus resets paging
 * and reloads from the start.
 */
package com.dorravex.OAConnect.ui.im;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.chat.GroupSendChatItemAdapter;
import com.dorravex.OAConnect.manager.dao.GroupSendMessageDao;
import com.dorravex.OAConnect.model.chat.groupsend.ChatGroupSendMessageModel;
import com.dorravex.OAConnect.model.eventbus.domain.PlainMsgEvent;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.ui.BaseRefreshActivity;
import com.dorravex.OAConnect.util.DateUtil;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.List;

public class ChatGroupMsgSendListActivity extends BaseRefreshActivity implements
		View.OnClickListener {

	@Override
	public boolean isOpenEventBus() {
		return true;
	}
	
	private ListView listView;

	private GroupSendChatItemAdapter chatItemAdapter;

	/**
	 * pageIndex advances by pageSize for each page, so it reads 0, 20, 40 and is passed to getPage
	 * unchanged.
	 */
	int pageIndex = 0;
	int pageSize = 20;

	long currentTimer = System.currentTimeMillis();
	/**
	 * Send time of the last row that showed a timestamp; each row is compared with it, not with
	 * the row above.
	 */
	long lastTimer = 0;

	/**
	 * Set once a page comes back empty; after that, a refresh only ends the refresh animation.
	 */
	boolean noMoreData = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			initTitleBarBtn(getString(R.string.chat_group_send_name),"");
			initViews();
			loadMessages();
		}catch (Exception ext){
			ext.printStackTrace();
		}

	}

	@Override
	public int getLayoutId() {
		return R.layout.chat_group_msg_send_list;
	}

	void loadMessages() {

		// Reset so that the first row is compared against 0.
		lastTimer = 0;

		messageModels = GroupSendMessageDao.getInstance()
				.getPage(pageIndex, pageSize);

		for (int i = 0; i < messageModels.size(); i++) {

			currentTimer = messageModels.get(i).getSendTimer();

			// A row shows its time only when DateUtil.dateMsg reports a break from lastTimer, and
			// lastTimer moves only in that case.
			if (DateUtil.dateMsg(lastTimer, currentTimer)) {

				MyLogUtil.i("chat-----group----1---oldTimer[" + lastTimer
						+ "]-----newTimer[" + currentTimer + "]");

				messageModels.get(i).setShowTimer(true);
				lastTimer = currentTimer;

			} else {
				messageModels.get(i).setShowTimer(false);

				MyLogUtil.i("chat-----group---2----oldTimer[" + lastTimer
						+ "]-----newTimer[" + currentTimer + "]");

			}

		}

		MyLogUtil.i(initTag() + "---chatGroupSendMessageModelList.size:"
				+ messageModels.size());

		chatItemAdapter = new GroupSendChatItemAdapter(mContext);
		chatItemAdapter
				.setOnGroupSendChatItemAdapterListener(new GroupSendChatItemAdapter.GroupSendChatItemAdapterListener() {

					@Override
					public void onClick(ChatGroupSendMessageModel sendMessageModel) {

						openForResend(sendMessageModel);
					}
				});

		chatItemAdapter.setDataList(messageModels);

		listView.setAdapter(chatItemAdapter);

		// Posted so that the selection applies after the list has taken the adapter, moving to the
		// end.
		listView.post(new Runnable() {

			@Override
			public void run() {

				listView.setSelection(messageModels.size());

			}
		});

	}

	void initViews() {
		listView = (ListView) findViewById(R.id.listview);
		// Load-more is off; older pages come in through pull-to-refresh instead.
		this.getRefreshLayout().setEnableLoadMore(false);
	}

	private void openForResend(ChatGroupSendMessageModel groupSendMessageModel) {

		Intent intent = new Intent(ChatGroupMsgSendListActivity.this,
				ChatGroupMsgSendActivity.class);

		intent.putExtra("i1", groupSendMessageModel.getMessagContent());
		intent.putExtra("from", "list");
		// The record itself travels as a serializable extra, and the compose screen rebuilds the
		// recipients from it.
		intent.putExtra("i2", groupSendMessageModel);
		startActivity(intent);

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onRefresh(RefreshLayout refreshlayout) {

		super.onRefresh(refreshlayout);

		MyLogUtil.i(initTag() + "-----group-------refresh");

		if (noMoreData) {

		} else {

			// Example: the first refresh moves pageIndex from 0 to 20 before fetching.
			pageIndex += pageSize;

			List<ChatGroupSendMessageModel> templist = GroupSendMessageDao
					.getInstance().getPage(pageIndex, pageSize);

			if (templist.size() <= 0) {
				noMoreData = true;
			} else {

				for (int i = 0; i < templist.size(); i++) {

					currentTimer = templist.get(i).getSendTimer();

					if (DateUtil.dateMsg(lastTimer, currentTimer)) {

						templist.get(i).setShowTimer(true);
						lastTimer = currentTimer;
					} else {
						templist.get(i).setShowTimer(false);

					}

				}
			}

			MyLogUtil.i("chat-----group-----page_index[" + pageIndex
					+ "]--templist--size:" + templist.size());

			// New rows are appended at the end, then the adapter is told to redraw.
			messageModels.addAll(templist);
			chatItemAdapter.notifyDataSetChanged();

		}

		// The refresh is ended whether or not a page was read.
		if (getRefreshLayout().isRefreshing()) {
			getRefreshLayout().finishRefresh();
		}



	}



	@Override
	protected void networkCallBack(ResponseEnvelope message) {

	}

	public void onEventMainThread(PlainMsgEvent event) {
		// Type 0 restarts from page 0 with a new adapter.
		if(event !=null && event.type==0){
			pageIndex=0;
			noMoreData=false;
			loadMessages();
		}
	}

	 /**
	  * Rows shown on screen; set by loadMessages and extended by onRefresh.
	  */
	 List<ChatGroupSendMessageModel> messageModels ;
}
