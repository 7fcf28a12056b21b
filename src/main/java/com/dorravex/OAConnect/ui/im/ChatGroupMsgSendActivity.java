/*
 * Lets the user write one text message and broadcast it to a chosen set of contacts, then records
 * the send locally and closes. Recipients are held in two forms that must stay in step. toJidList
 * is a comma-separated JID string that is handed to the contact picker and put on the packet.
 * userMaps and userJids are the display entries built from it by looking each JID up in the
 * contacts cache. The screen is seeded either by a resend from the sent list (extras "from", "i1",
 * "i2") or by picker results arriving through onActivityResult, and both paths redraw the grid
 * through reloadData and refreshAdapter, while sending runs on a pool thread and reports back
 * through the handler, which re-arms the canSend guard.
 */
package com.dorravex.OAConnect.ui.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.chatroom.ChatGroupAdapter;
import com.dorravex.OAConnect.data.config.ApiConfig;
import com.dorravex.OAConnect.im.message.nxin.NxinBroadcastMessagePacket;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.im.message.nxin.NxinMessageUtil;
import com.dorravex.OAConnect.manager.bll.event.EventPoster;
import com.dorravex.OAConnect.manager.cachedb.ContactsDao;
import com.dorravex.OAConnect.manager.dao.GroupSendMessageDao;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.manager.threadpool.ThreadPools;
import com.dorravex.OAConnect.manager.threadpool.manager.PoolTask;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.model.chat.groupsend.ChatGroupSendMessageModel;
import com.dorravex.OAConnect.model.chat.groupsend.ChatGroupSendUserModel;
import com.dorravex.OAConnect.model.contact.Contacts_Model;
import com.dorravex.OAConnect.ui.BaseActivity;
import com.dorravex.OAConnect.ui.contacts.ContactInfoActivity;
import com.dorravex.OAConnect.ui.control.ScrollView_GridView;
import com.dorravex.OAConnect.ui.group.ChatInviteFriActivity_V2;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatGroupMsgSendActivity extends BaseActivity implements
		View.OnClickListener {

	// 收件人列表
	private ScrollView_GridView receivePersonGrid;
	
	// 收件人信息列表
	private List<Map<String, String>> userMaps = new ArrayList<Map<String, String>>();
	/**
	 * JIDs already present in userMaps; both loaders check it, so a JID is added only once even
	 * when a reload runs over a list that still holds entries.
	 */
	private List<String> userJids = new ArrayList<String>();

	// 用户登陆信息
	private LoginConfig loginConfig;

	// 收件人列表的数据适配器
	private ChatGroupAdapter adapter;

	private EditText contentEditor; // 群发消息正文编辑器

	private Button sendButton;

	private TextView sizeTextView;

	/**
	 * Passed to each adapter built in refreshAdapter to turn on recipient removal.
	 */
	private boolean showDelete = true;

	private String tag = "ChatGroupMsgSendActivity";

	/**
	 * Comma-separated recipient JIDs, such as "a,b,c"; this is the list the picker receives and
	 * the packet's toJID value.
	 */
	private String toJidList = "";
	private String roomAction = "";
	private String sourceActivity = "";
	// 群发消息列表使用的重发
	String fromSource = "";
	
	/**
	 * Blocks a second send while one is pending. It is cleared on entry to sendGroupMessage and
	 * set back at once on a validation failure, or one second after the handler receives a result.
	 */
	boolean canSend = true;
	
	private static final int SEND_SUCCESS = 2203;
	private static final int SEND_FAILED = 2403;
	private static final int SEND_NO_TO_JID_LIST = 2404;

	/**
	 * Created on the activity's thread, so its cases can touch views. Every message ends in
	 * refreshAdapter, including what 3 from reloadData, which falls through to the default case.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEND_SUCCESS:
				// Saved before finish while the editor still holds the sent text, because the
				// record copies that text.
				saveGroupSendRecord();
				EventPoster.postCircleMsgEvent();
				ToastUtil.showToastLong("群发成功");
				Utils.hideSoftInput(mContext);
				finish();
				
				// canSend is re-armed one second later rather than at once, so a tap that arrives
				// in between is ignored by sendGroupMessage.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						canSend = true;					
					}
				}, 1000);
				break;
			case SEND_FAILED:
				
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						canSend =true;					
					}
				}, 1000);
				
				ToastUtil.showToastLong("群发发送失败，请重新发送");
				
				break;
			case SEND_NO_TO_JID_LIST:
				
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						canSend =true;					
					}
				}, 1000);
				
				ToastUtil.showToastLong("请选择群发人员");
				
				break;
			default:
				break;
			}

			refreshAdapter();
		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Any exception during setup is printed and swallowed, which can leave the screen partly
		// built.
		try {
			super.onCreate(savedInstanceState);
			
			setContentView(R.layout.chat_group_msg_send);
			initTitleBarBtn("群发消息","发送");

			userMaps = new ArrayList<Map<String, String>>();

			// Views must exist before listeners are set and before loadFromIntent writes into
			// contentEditor; loadFromIntent must run before reloadData so a resend's users and
			// JIDs are already in place.
			initViews();
			initListeners();
			loadFromIntent();

			reloadData();
			refreshAdapter();
			// Static handle to the most recently created instance, assigned as the last step.
			currentInstance = this;

		}catch (Exception ext){
			ext.printStackTrace();
		}

	}

	void initViews() {
		contentEditor = (EditText) findViewById(R.id.receive_person_content_editor);
		sizeTextView = (TextView) findViewById(R.id.receive_person_size_textview);
		bar_btn.setOnClickListener(this);
		bar_btn.setEnabled(true);

		loginConfig = LoginConfigStore.load();

		receivePersonGrid = (ScrollView_GridView) findViewById(R.id.gvReceivePerson);
	}

	/**
	 * Rebuilds toJidList without the removed JID. Only an entry equal to JID is dropped. The
	 * lists are cleared so loadSelectedUsers rebuilds them from the
	 * remaining string.
	 */
	private void removeJid(String JID) {
		if (toJidList == null || toJidList.trim().equals("")) {
			// 没有JID
		} else {
			String[] toJIDList = toJidList.split(","); // 本地已添加的人员列表
			String delID = JID;
			// Example: with "a,b,c" and JID "b" the loop yields "a,c"; a comma is written only
			// before a kept entry that is not the first.
			toJidList = "";
			if (toJIDList.length > 0) {
				for (String toJID : toJIDList) {
					if (!toJID.equals(delID)) {
						if (toJidList.length() > 0) {
							toJidList += ",";
						}
						toJidList += toJID;
					}
				}
			}
			// Both lists are cleared together: userMaps so the removed entry disappears, and
			// userJids so loadSelectedUsers does not skip the JIDs that remain.
			userMaps.clear();
			userJids.clear();

		}
		loadSelectedUsers();
	}

	void initListeners() {
		bar_left.setOnClickListener(this);

		// 收件人列表的GridView_Item单击事件
		this.receivePersonGrid
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View view,
							int position, long arg3) {

						// Positions up to the entry count take the else branch, which opens the
						// contact picker with the current JIDs, room ID and draft text; the result
						// comes back through onActivityResult.
						int list_size = userMaps.size();

						if (position > list_size && list_size > 0) {
							Map<String, String> map = userMaps
									.get(position);

							String user_name = "";

							if (map.get("user_name") != null
									&& !map.equals("")) {
								user_name = map.get("user_name");
							}

							if (user_name != null
									&& user_name.equals("adduser")) {

								Intent intent = new Intent(
										ChatGroupMsgSendActivity.this,
										ChatInviteFriActivity_V2.class);
								intent.putExtra("ChatRoom_toJIDList",
										toJidList);
								intent.putExtra("ChatRoom_Action", "addUser");
								intent.putExtra("ChatCreateGroupActivity",
										"ChatGroupMsgSendActivity");
								intent.putExtra("chatRoomID", chatRoomId);
								intent.putExtra("ChatGroupMsg", contentEditor
										.getText().toString());
								intent.putExtra("ACTIVITY_SOURCE", "GroupSend");
								startActivityForResult(intent, 0);
							}

						} else {

							Intent intent = new Intent(
									ChatGroupMsgSendActivity.this,
									ChatInviteFriActivity_V2.class);
							intent.putExtra("ChatRoom_toJIDList", toJidList);
							intent.putExtra("ChatRoom_Action", "addUser");
							intent.putExtra("ChatCreateGroupActivity",
									"ChatGroupMsgSendActivity");
							intent.putExtra("chatRoomID", chatRoomId);
							intent.putExtra("ChatGroupMsg", contentEditor
									.getText().toString());
							intent.putExtra("ACTIVITY_SOURCE", "GroupSend");
							startActivityForResult(intent, 0);

						}
					}
				});

		contentEditor.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The keyboard's search action is consumed here instead of submitting; it only
				// rechecks the send state.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					isSendable();
					checkSendState();
					return true;
				}
				return false;
			}
		});

		contentEditor.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				isSendable();
				checkSendState();

			}
		});
	}

	/**
	 * Skipped when a resend from the list ended up with no recipients at all. Contacts are looked
	 * up in a task posted to the handler's thread. The posted message then refreshes the grid.
	 */
	private void reloadData() {
		// Example: a resend whose stored recipients were all filtered out in loadFromIntent leaves
		// userMaps empty and toJidList "", so nothing is posted and a pending groupMessage is not
		// applied.
		if (StringUtil.notEmpty(fromSource) && fromSource.equals("list") && userMaps.size() <= 0
				&& StringUtil.empty(toJidList)) {
			return;
		}
		
		MyLogUtil.e("group----user_name======LoadData====list-size--:"+userMaps.size());
		
		// Posted rather than run inline, so the lookup happens after the current callback. The
		// message with what 3 then reaches the handler's default case and its trailing
		// refreshAdapter.
		handler.post(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				loadSelectedUsers();
				msg.what = 3; // 重新加载用户信息
				handler.sendMessage(msg);

			}
		});
		
		// Applies the draft carried back from the picker once, then clears it so a later reload
		// does not overwrite the user's edits.
		if(groupMessage != null && !groupMessage.equals("")){
			contentEditor.setText(groupMessage);
			groupMessage = "";
		}

	}

	private void refreshAdapter() {

		MyLogUtil.e("group----user_name==========list-1-size:"+userMaps.size());
		
		// A new adapter is built on every call over the same userMaps list, and its listeners are
		// attached afresh.
		adapter = new ChatGroupAdapter(this, userMaps, null, null);
		adapter.setShowAddUser(true, R.drawable.user_add);
		adapter.setShowDelete(showDelete);
		adapter.setDeleteListener(new ChatGroupAdapter.DeleteClickListener() {

			@Override
			public void onDeleteUser(String JID) {
				// removeJid rebuilds userMaps right away; the task that reloadData posts reloads
				// again, and userJids keeps that second pass from adding duplicates.
				removeJid(JID);
				reloadData();
				receivePersonGrid.setAdapter(adapter);

			}
		});
		adapter.setUserClickListener(new ChatGroupAdapter.UserClickListener() {
			@Override
			public void onAvatarClick(String JID) {
				Intent intent = new Intent(ChatGroupMsgSendActivity.this,
						ContactInfoActivity.class);
				intent.putExtra("jid", JID);
				startActivity(intent);
			}
		});
		receivePersonGrid.setAdapter(adapter);

		MyLogUtil.e("group----user_name==========list-2-size:"+userMaps.size());
		
		for(int i=0;i<userMaps.size();i++){
			
			String user_name =userMaps.get(i).get("user_name");
			String user_jid =userMaps.get(i).get("user_jid");
			String user_ico =userMaps.get(i).get("user_ico");
			
			MyLogUtil.e("group----===user_name:"+user_name+"--"+user_jid+"----"+user_ico);
			
		}
		
		checkSendState();

	}

	// 取得链接传入的值
	private void handleIntentExtras(Intent intent) {

		// Room ID and action are always overwritten, possibly with null. The JID list and draft
		// are taken only for addUser or deleteUser, and reloadData applies the draft later.
		if (intent != null) {
			sourceActivity = intent.getStringExtra("ChatCreateGroupActivity");
			roomAction = intent.getStringExtra("ChatRoom_Action");
			chatRoomId = intent.getStringExtra("chatRoomID");
			MyLogUtil.i(initTag() + "ChatRoom_Action========" + roomAction);
			if (roomAction != null
					&& (roomAction.equals("addUser") || roomAction
							.equals("deleteUser"))) {

				// The picker's list replaces toJidList; loadSelectedUsers then adds only the JIDs
				// that are not already in userJids.
				toJidList = intent.getStringExtra("ChatRoom_toJIDList");
				groupMessage = intent.getStringExtra("ChatGroupMsg");

			}
			
			isSendable();

		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.bar_left:
			Utils.hideSoftInput(mContext);
			finish();
			break;
		case R.id.bar_btn:

			sendGroupMessage();
			break;
		default:
			break;

		}

	}

	/**
	 * Passed to the picker and read back from its result.
	 */
	private String chatRoomId = ""; // 添加/删除人员所用到的房间ID
	/**
	 * Draft text from a picker result, held until reloadData puts it in the editor.
	 */
	private String groupMessage = "";

	/**
	 * Synchronized together with the canSend flag, so overlapping taps run one at a time and only
	 * the first proceeds until the flag is re-armed.
	 */
	private synchronized void sendGroupMessage() {
		
		if(canSend ==true){
			
			canSend = false;

		// Checks run in this order: blank text after trimming, then more than 500 characters
		// counted on the untrimmed text (501 fails, 500 passes), then no network, then no
		// recipients.
		if (contentEditor.getText().toString().trim().equals("")) {
			canSend = true;
			ToastUtil.showToastLong("请填写群发内容");
		} else if (contentEditor.getText().toString().length()>500) {
			canSend = true;
		
			ToastUtil.showToastLong("群发消息最多500字");
			
		} else if (!NetworkManager.getInstance().isNetworkAvailable()) {
			canSend = true;
			ToastUtil.showToastLong(R.string.error_network);
		} else if (userMaps!=null && userMaps.size()>=1) {
			
			// The send runs on a pool thread; only the handler message comes back to the UI
			// thread.
			PoolTask taskObject = new PoolTask();
			taskObject.setTaskName("ChatGroupMsgSendActivity_sendmsg");
			taskObject.setOnRunListener(new PoolTask.OnRunListener() {
				@Override
				public void onRun() {
					Message msg = new Message();
					
					if(userMaps!=null && userMaps.size()>0){
						
						
						String[] toJIDList = toJidList.split(","); // 本地已添加的人员列表
						
						if (toJIDList.length > 0){
							
							try {
								
								NxinBroadcastMessagePacket msgpack = new NxinBroadcastMessagePacket();
								msgpack.setFrom(loginConfig.getJID());
								msgpack.setTo(ApiConfig.componentName);

								// The whole comma-separated list goes into one broadcast packet
								// addressed to the component, not one packet per recipient.
								msgpack.setToJID(toJidList);
								msgpack.setContent(contentEditor.getText().toString());
								
								msgpack.setType(NxinChatMessageTypeEnum.text);
								
								msgpack.setPacketID(NxinMessageUtil.generatePacketId());

								NxinMessageUtil.sendMessage(msgpack);

								msg.what = SEND_SUCCESS;
								
							}catch (Exception ext){
								// Any exception from building or sending becomes SEND_FAILED, and
								// the user stays on the screen with the text intact.
								msg.what = SEND_FAILED;
								ext.printStackTrace();
							}
							
							
						}
					
					}

					else {
						
						msg.what = SEND_NO_TO_JID_LIST;
						
					}
					
					
					handler.sendMessage(msg);

				}
			});
			ThreadPools.getTaskPool().addTask(taskObject);
		} else {
			// With no recipients the handler shows the prompt and re-arms canSend after one
			// second.
			handler.sendEmptyMessage(SEND_NO_TO_JID_LIST);
		}
		
	}//canSend
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		MyLogUtil.d(initTag()+"resultCode========"+resultCode);

		// Only result code 10202 is read as picker data; every result still reaches the
		// superclass.
		if (resultCode == 10202) {
			handleIntentExtras(data);
			reloadData();
			refreshAdapter();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * True when the raw text is non-empty and at least one recipient is shown; whitespace-only
	 * text counts as non-empty here, unlike in sendGroupMessage.
	 */
	private boolean isSendable() {

		if (contentEditor.getText().toString().length() > 0
				&& userMaps.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	private void checkSendState() {
		if (contentEditor != null && contentEditor.getText().toString().equals("")) {

		} else if (contentEditor != null && contentEditor.getText().toString().length()>500) {

		}
		else if (adapter == null || adapter.getCount() <= 1) {

		} else {

		}
	}

	public static ChatGroupMsgSendActivity currentInstance;

	private void saveGroupSendRecord() {


		// Builds a record from the shown recipients, the current text and the current time. The
		// list screen pages these records and hands one back as the "i2" extra for a resend.
		List<ChatGroupSendUserModel> userModelList = new ArrayList<ChatGroupSendUserModel>();
		
		for(int i=0;i<userMaps.size();i++){
			
			String user_name =userMaps.get(i).get("user_name");
			String user_jid =userMaps.get(i).get("user_jid");
			String user_ico =userMaps.get(i).get("user_ico");
			
			ChatGroupSendUserModel userModel = new ChatGroupSendUserModel();
			
			userModel.setHeadico(user_ico);
			userModel.setJid(user_jid);
			userModel.setName(user_name);
			
			userModelList.add(userModel);
			
		}
		
		ChatGroupSendMessageModel groupSendMessageModel = new ChatGroupSendMessageModel();
		
		groupSendMessageModel.setMessagContent(contentEditor.getText().toString());
		groupSendMessageModel.setSendTimer(System.currentTimeMillis());
		groupSendMessageModel.setUserModelList(userModelList);
		
		GroupSendMessageDao.getInstance().insertAndSave(groupSendMessageModel);
		
		

	}


	private void loadFromIntent() {

		Intent dataIntent = this.getIntent();

		// Only a resend from the list seeds the screen here: "i1" is the text and "i2" the stored
		// record.
		fromSource = dataIntent.getStringExtra("from");

		if (StringUtil.notEmpty(fromSource)
				&& fromSource.equals("list")) {

			String MsgContent = dataIntent.getStringExtra("i1");

			if (StringUtil.notEmpty(MsgContent)) {
				contentEditor.setText(MsgContent);
			}
			ChatGroupSendMessageModel groupSendMessageModel = (ChatGroupSendMessageModel) dataIntent
					.getSerializableExtra("i2");
			
			// Replaces the list created in onCreate.
			userMaps = new ArrayList<Map<String, String>>();

			if (groupSendMessageModel != null) {

				for (int i = 0; i < groupSendMessageModel.getUserModelList()
						.size(); i++) {

					Contacts_Model contacts_model = null;

					ChatGroupSendUserModel userModel = groupSendMessageModel
							.getUserModelList().get(i);
					
					try {
						contacts_model = ContactsDao.getInstance()
								.findByJidExact(userModel.getJid());
					}catch (Exception ext){
						ext.printStackTrace();
					}
					

					// 判断该联系人是否存在,如不存在,即是异常,不显示在群员中
					if (contacts_model != null && StringUtil.notEmpty(contacts_model.getIsJoined())
							&& contacts_model.getIsJoined().equals("1")
							&& !userJids.contains(userModel.getJid())){
						
						HashMap<String, String> userMap = new HashMap<String, String>();
						userMap.put("user_name", userModel.getName());
						userMap.put("user_jid", userModel.getJid());

						if (StringUtil.notEmpty(userModel.getHeadico())) {
							userMap.put("user_ico", userModel.getHeadico());
						} else {
							// Without a stored icon, the resource name of the default drawable is
							// stored instead.
							userMap.put("user_ico",
									getResources().getResourceName(
											R.drawable.contacts_user_default));
						}
						
						userMaps.add(userMap);
						
						// Example: appending "b" to "a" gives "a,b"; the first JID is written
						// without a comma.
						if (toJidList.trim().length() > 0) {
							toJidList += ",";
						}
						
						toJidList = toJidList + userModel.getJid();
						
						userJids.add(userModel.getJid());
					
					}
					
					
					
				}
			}

		}

	}

	// 根据已选JID加载联系人信息
	private void loadSelectedUsers() {
			
				if(toJidList !=null && !toJidList.trim().equals("") ){

					String[] toJIDList = toJidList.split(","); // 本地已添加的人员列表

					if (toJIDList.length > 0) {
						for (String toJID : toJIDList) {

							Contacts_Model contacts_model = null;

							// A JID already in userJids leaves contacts_model null and is skipped.
							// Any other JID is shown only if it has a cached contact that is
							// joined ("1") with a show name and JID; otherwise it stays in
							// toJidList without being shown.
							if (userJids.contains(toJID)) {

							} else {

								try {
									contacts_model = ContactsDao.getInstance()
											.findByJidExact(toJID);
								}catch (Exception ext){
									ext.printStackTrace();
								}
							}

							if (contacts_model != null) {

								if (StringUtil.notEmpty(contacts_model.getIsJoined())
										&& contacts_model.getIsJoined().equals("1")
										&& StringUtil.notEmpty(contacts_model.getContacts_showName())
										&& StringUtil.notEmpty(contacts_model.getJid())) {

									HashMap<String, String> userMap = new HashMap<String, String>();

									userMap.put("user_name",
											contacts_model.getContacts_showName());
									userMap.put("user_jid",
											contacts_model.getJid());

									if (contacts_model.getHeadIcon() != null
											&& !contacts_model.getHeadIcon().equals("")) {
										userMap.put("user_ico",
												contacts_model.getHeadIcon());
									} else {
										userMap.put("user_ico", getResources()
												.getResourceName(R.drawable.contacts_user_default));
									}

									userMaps.add(userMap);

									userJids.add(contacts_model.getJid());

								}
							}

						}

					}

				}
	}

}
