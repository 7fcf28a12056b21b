/*
 * Runs a one-to-one chat screen with a single contact, on top of BaseChatActivity's list, fields
 * and send helpers. handleIntent reads the target JID, asks the server for the contact's details
 * when they are not stored, loads the stored counts and history, and marks the conversation as
 * current and read. Changes reach the screen as handler messages, broadcast intents and
 * ChatMsgChangeEvent events; the handler's single-message case and the event path both hold
 * msgLock. On pause a pool task posts a state message and hides the keyboard. onDestroy
 * unregisters the receiver and clears the current chat id.
 */
package com.dorravex.OAConnect.ui.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.Toast;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.chat.BaseChatEnumType;
import com.dorravex.OAConnect.adapter.chat.ChatAdapter;
import com.dorravex.OAConnect.data.ChatAccountType;
import com.dorravex.OAConnect.data.SynchronousDataStateEnum;
import com.dorravex.OAConnect.data.config.AppKeys;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageStateEnum;
import com.dorravex.OAConnect.manager.broadcast.BroadcastManager;
import com.dorravex.OAConnect.manager.cachedb.ContactsDao;
import com.dorravex.OAConnect.manager.dao.ChatMessageListDao;
import com.dorravex.OAConnect.manager.dao.ChatMessageTable;
import com.dorravex.OAConnect.manager.dao.CollectionDao;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.manager.threadpool.ThreadPools;
import com.dorravex.OAConnect.manager.threadpool.manager.PoolTask;
import com.dorravex.OAConnect.model.ChatViewHolder;
import com.dorravex.OAConnect.model.chat.BaseChatMessage;
import com.dorravex.OAConnect.model.chat.ChatMessage;
import com.dorravex.OAConnect.model.contact.Contacts_Model;
import com.dorravex.OAConnect.model.eventbus.domain.ChatMessageEvent;
import com.dorravex.OAConnect.model.eventbus.domain.im.ChatMsgChangeEvent;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.thirdparty.location.AMapLocator;
import com.dorravex.OAConnect.ui.BaseChatActivity;
import com.dorravex.OAConnect.ui.GlobalApplication;
import com.dorravex.OAConnect.util.DateUtil;
import com.dorravex.OAConnect.util.JsonUtils;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.google.gson.JsonObject;

import java.util.List;

public class ChatActivity extends BaseChatActivity implements View.OnClickListener{
		
	/**
	 * Stays null until the first handleIntent registers it; that null check keeps repeat intents
	 * from registering a second receiver.
	 */
	private ChatReceiver chatReceiver;
	
	private IntentFilter receiverFilter;
	
	/**
	 * Looked up by exact JID; it is refreshed when the user-info reply or a type-20 event arrives.
	 */
	private Contacts_Model contact;
	
	private ChatMessageTable messageManager;
	
	/**
	 * A zero-length array used only as a lock, shared by the handler's case 10888 and
	 * onEventMainThread.
	 */
	final byte[] msgLock = new byte[0];
	
	/** 线程池任务 */
	PoolTask mediaTask;
	
	public ChatActivity() {
		super(BaseChatEnumType.chat);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);
		handleIntent(getIntent());
	}

	/**
	 * Runs from both onCreate and onNewIntent, so every step here but the receiver's registration
	 * repeats for each new intent.
	 */
	private void handleIntent(Intent intent) {
		// Each intent builds a new handler, and the adapter created below is given that new
		// instance.
		initHandler();
		
		if(loginConfig == null){
			// The stored login config is loaded only once, and userId is always the logged-in JID.
			loginConfig = LoginConfigStore.load();
		}
		userId = loginConfig.getJID();
		
		if(intent != null){
			// getExtras() is used directly, so the intent must carry extras; a missing or empty
			// toJid stops setup before any view or receiver is prepared.
			chatTargetId = intent.getExtras().getString("toJid");
			if(StringUtil.empty(chatTargetId)){
				return;
			}
			// A non-zero SearchChatMsgID makes the screen open on the history around that message
			// instead of on the latest page.
			searchMode = intent.getExtras().getInt("SearchChatMsgID");
			//向服务端发送消息得到用户基本信息
			requestUserInfo(chatTargetId);
		}
		
		// The contact is used without a null check below, so the JID must already be in
		// ContactsDao; the reply to requestUserInfo arrives only later.
		contact = ContactsDao.getInstance().findByJidExact(chatTargetId);
				
		messageManager = ChatMessageTable.getInstance();
		
		totalMsgCount = messageManager.maxMessageId(userId,chatTargetId);
		
		messageCount = messageManager.countMessages(userId,chatTargetId);
		
		// Avatar paths keyed by JID for both sides; they are passed to the adapter with every list
		// change.
		headIconMap.put(loginConfig.getJID(), loginConfig.getUserLogoPath());
		headIconMap.put(contact.getJid(), contact.getHeadIcon());
		
		initViews();
		
		chatAdapter = new ChatAdapter(mContext, messageHandler);
		chatListView.setAdapter(chatAdapter);
		chatListView.setOnScrollListener(scrollListener);
		// TRANSCRIPT_MODE_NORMAL scrolls to new rows only when the list is already showing its
		// bottom.
		chatListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		
		initTitleBar(contact.getContacts_showName(), R.drawable.ic_person);
		bindBarListeners();
		
		if(chatReceiver == null){
			registerChatReceiver();
		}
		
		//标记最后一条Msg时间
		lastMsgTime = ChatMessageTable.getInstance().lastDatetime(userId,chatTargetId);
		// With searchMode 0 the latest messages are loaded up to lastMsgTime; otherwise the
		// searched message id is passed to loadMessagesAround.
		if(searchMode == 0){
			loadMessages(lastMsgTime,pageSize);
		}else{
			loadMessagesAround(searchMode);
		}

		// Global markers for the open conversation; onDestroy clears currentChatJid but leaves
		// currentChatType as it is.
		AppKeys.currentChatJid = chatTargetId;
		AppKeys.currentChatType = ChatAccountType.Chat.toString();
		ChatMessageListDao.getInstance().clearUnreadChat(userId, chatTargetId);//清除未读消息
	}
	
	private void initHandler() {
		messageHandler = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Case 10888 adds or updates one message. A new id is recorded and appended after
				// a time row (source "2") that carries its datetime. A known id copies state, url,
				// property, size, content and path onto the row found by indexOfMessage, or
				// appends the message if no row is found.
				case 10888:
					synchronized (msgLock) {
						ChatMessage nchatMsg = (ChatMessage) msg.obj;
						if(!TextUtils.isEmpty(nchatMsg.getmsg_msgid())){
							MyLogUtil.i(initTag()+"--NOTIF_ADAPTER----MsgIdList---"+loadedMsgIds.contains(nchatMsg.getmsg_msgid())+"---list.size:"+messageList.size());
							if(messageList.size()>0){
								MyLogUtil.i(initTag()+"--NOTIF_ADAPTER---0-list.size:"+messageList.size()+"---"+DateUtil.dateMsgShow(messageList.get(0).getmsg_datetime(),System.currentTimeMillis()));
							}
							 
							if(!loadedMsgIds.contains(nchatMsg.getmsg_msgid())){
								loadedMsgIds.add(nchatMsg.getmsg_msgid());
								//增加时间对象
								BaseChatMessage tempM = new ChatMessage();
								tempM.setmsg_datetime(nchatMsg.getmsg_datetime());
								tempM.setmsg_source("2");
								messageList.add(tempM);
								
								messageList.add(nchatMsg);
							}else{
								int listIndex=indexOfMessage(nchatMsg.getmsg_msgid());
								if(listIndex>=0){
									messageList.get(listIndex).setmsg_state(nchatMsg.getmsg_state());
									messageList.get(listIndex).setmsg_url(nchatMsg.getmsg_url());
									messageList.get(listIndex).setmsg_property(nchatMsg.getmsg_property());
									messageList.get(listIndex).setmsg_size(nchatMsg.getmsg_size());
									messageList.get(listIndex).setmsg_content(nchatMsg.getmsg_content());
									messageList.get(listIndex).setmsg_path(nchatMsg.getmsg_path());
								}else{
									messageList.add(nchatMsg);
								}
							}
							MyLogUtil.i(initTag()+"--NOTIF_ADAPTER---2-list.size:"+messageList.size()+"---"+DateUtil.dateMsgShow(messageList.get(0).getmsg_datetime(),System.currentTimeMillis()));
							
							//增加时间对象到首页
							if(messageList.get(0).getType() != 20){
								BaseChatMessage tempM = new ChatMessage();
								tempM.setmsg_datetime(messageList.get(0).getmsg_datetime());
								tempM.setmsg_source("2");
								MyLogUtil.i(initTag()+"--NOTIF_ADAPTER---2--dateTime:"+messageList.get(0).getmsg_datetime());
								messageList.add(0, tempM);
							}
							MyLogUtil.i(initTag()+"--NOTIF_ADAPTER---3-list.size:"+messageList.size()+"---"+DateUtil.dateMsgShow(messageList.get(0).getmsg_datetime(),System.currentTimeMillis()));
							
							chatAdapter.changeList(messageList,headIconMap);
							// repeatSendConfirmed skips one scroll to the bottom after a resend
							// and is then reset, so the next update scrolls again.
							if(!repeatSendConfirmed){
								chatListView.post(new Runnable() {
									public void run() {
										chatListView.setSelection(messageList.size());
									}
								});
							}else{
								repeatSendConfirmed = false;
							}
						}
					}
					break;
				case 10887:
					// Case 10887 replaces the whole list with a loaded batch, and a null or empty
					// batch changes nothing. Its ids go into loadedMsgIds so that a later 10888
					// for the same id updates the row instead of adding a duplicate.
					List<ChatMessage> temList = (List<ChatMessage>) msg.obj;
					if(temList != null && temList.size()>0){
						for(ChatMessage message:temList){
							if(!TextUtils.isEmpty(message.getmsg_msgid())){
								if(!loadedMsgIds.contains(message.getmsg_msgid())){
									loadedMsgIds.add(message.getmsg_msgid());
								}
							}
						}
						messageList.clear();
						messageList.addAll(temList);
						
						//增加时间对象到首页
						if(messageList.get(0).getType() != 20){
							BaseChatMessage tempM = new ChatMessage();
							tempM.setmsg_datetime(messageList.get(0).getmsg_datetime());
							tempM.setmsg_source("2");
							messageList.add(0, tempM);
						}
						
						chatAdapter.changeList(messageList,headIconMap);
						// In search mode the view stays at the top of the batch, where the
						// searched message was loaded; otherwise it jumps to the newest row.
						chatListView.post(new Runnable() {
							@Override
							public void run() {
								if(searchMode > 0)
									chatListView.setSelection(0);
								else 
									chatListView.setSelection(messageList.size());
							}
						});
					}
					break;
					
				case 10890:
					MyLogUtil.i(initTag()+"--REPET_SEND_MSG--");
					// The resend request carries the row's ChatViewHolder in the bundle and the
					// message in msg.obj; without a bundle nothing happens.
					Bundle bundle = msg.getData();
					if(bundle!=null){
						ChatViewHolder holder = (ChatViewHolder)bundle.getSerializable("holder");
						ChatMessage chatMsg = (ChatMessage)msg.obj;
						confirmResend(holder,chatMsg);
					}
					break;
				// With r equal to 1, a message is sent only if longitude, latitude and a non-blank
				// description are all present, and otherwise a failure toast appears. Any other r
				// shows the m text.
				case AMapLocator.AMAP_LOCATION_RESULT_CODE:
					Bundle bundleLo = msg.getData();
					if(bundleLo!=null){
						MyLogUtil.i("location-chat-r:"+bundleLo.getInt("r"));
						if(bundleLo.getInt("r")==1){
							String longitude=bundleLo.get("longitude").toString().trim();
							String latitude=bundleLo.get("latitude").toString().trim();
							MyLogUtil.i("location-chat-lng:"+longitude+"lat:"+latitude);
							String address = "";
							if(bundleLo.getString("desc")!=null){
								address = bundleLo.getString("desc");
							}
							if(!longitude.equals("") &&!latitude.equals("") &&!address.trim().equals("")){//位置定位
								sendLocationMessage(longitude,latitude,address);
							}else{
								Toast.makeText(ChatActivity.this, "定位失败", Toast.LENGTH_SHORT).show();
							}
						}else{
							ToastUtil.showToastShort(bundleLo.getString("m"));
						}
					}
					break;
				case 20001:
					MyLogUtil.i("收藏消息------------");
					BaseChatMessage msgCollec = (BaseChatMessage) msg.obj;
					collectMessage(msgCollec);
					break;
				default:
					break;
				}
			};
		};
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Each pause builds a new task and overwrites mediaTask, so onDestroy removes only the
		// most recent one from the pool.
		mediaTask = new PoolTask();
		mediaTask.setOnRunListener(new PoolTask.OnRunListener() {
			
			@Override
			public void onRun() {
				try {
					// Any exception from the state message or from hiding the keyboard is printed
					// and swallowed, so the pool task ends normally.
					stateHandler.sendEmptyMessage(50102);
					InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(toolBoxView.getWindowToken(), 0); // 强制隐藏键盘

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mediaTask.setTaskName("ChatActivity_mediaPlay");
        ThreadPools.getTaskPool().addTask(mediaTask);		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if(chatReceiver!=null){
			unregisterReceiver(chatReceiver);
		}
		if(mediaTask!=null){
			ThreadPools.getTaskPool().removeTask(mediaTask);
		}
		
		AppKeys.currentChatJid = "";
	}
	
	@Override
	public void onChatMessageEvent(ChatMessageEvent event) {
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first collapses the tool box if it is expanded, and leaves the chat only when
		// nothing was collapsed; the key is always consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!toolBoxView.hideExpandIfShown()) {
				exitChat();
			}
			
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
		
	private void registerChatReceiver() {
		chatReceiver = new ChatReceiver();
		receiverFilter = new IntentFilter();
		// Two actions are received: a delivery receipt carrying a packet id, and a friend removal
		// that closes this screen.
		receiverFilter.addAction("com.nxin.yu.CHAT_RECEIVED");
		receiverFilter.addAction("com.nxin.yu.delfriend");
		registerReceiver(chatReceiver, receiverFilter);
	}

	void bindBarListeners() {
		bar_right.setOnClickListener(this);
		bar_left.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.bar_left:
			if (!toolBoxView.hideExpandIfShown()) {
				exitChat();
			}
			break;
		case R.id.bar_right:
			Intent intent = new Intent(this, ChatMoreFunctionActivity.class);
			intent.putExtra("from", userId);
			intent.putExtra("to", chatTargetId);
			startActivity(intent);
			break;
		}
	}

	private class ChatReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// The packet id extra is keyed by the action string itself, and the matching
				// message is marked Success. Any exception, such as missing extras, is printed and
				// ignored.
				if (intent.getAction().equals("com.nxin.yu.CHAT_RECEIVED")) {
					String packetID = intent.getExtras().getString("com.nxin.yu.CHAT_RECEIVED");
					setMessageState(packetID,NxinChatMessageStateEnum.Success);
				}else if(intent.getAction().equals("com.nxin.yu.delfriend")){
					finish();
				}
			} catch (Exception ext) {
				ext.printStackTrace();
			}
		}			
	}
	
	@Override
	protected void networkCallBack(ResponseEnvelope message) {
		switch(message.requestCode){
		case 2:
			if(message.response.code == 0){
				// Request code 2 answers the contact lookup from requestUserInfo; the contact is
				// saved, the title and avatar refreshed, and a sync broadcast sent.
				JsonObject userObject = message.response.domains.get("userInfo").getAsJsonObject();
				if(userObject != null){
					// The object's JSON text is mapped to Contacts_Model; a null result skips the
					// save and every step after it.
					Contacts_Model contactsmodel = JsonUtils.parserJSONObject(userObject.toString(),Contacts_Model.class);
					if(contactsmodel != null){
						ContactsDao.getInstance().save(contactsmodel);
						refreshContact();
						BroadcastManager.sendSynchronousDataBroadcast(GlobalApplication.globalContext, SynchronousDataStateEnum.SynchronousDataSuccess);
					}

				}
			}
			break;
		
		case 100:
			// Request code 100 reports the collected message. On success collectionModel is marked
			// synced (isSync 1) and stored locally; otherwise the server's msg is shown.
			if(message.response.code == 0){
				collectionModel.isSync = 1;
				CollectionDao.getInstance().insert(collectionModel);
				ToastUtil.showToastShort("收藏成功");
			}else{
				ToastUtil.showToastShort(message.response.msg);
			}
			break;
		}
	}
	
	/**
	 * 接口
	 * @param jid
	 */
	private void requestUserInfo(String jid){
		// Only non-empty JIDs missing from ContactsDao are requested, under request code 2, so
		// known contacts cause no network call.
		if(StringUtil.notEmpty(jid)){
			if(!ContactsDao.getInstance().existsByJid(jid)){
				JsonObject attrs = new JsonObject();
				attrs.addProperty("jid", jid);
				this.httpPost(2, "", ResponseParser.buildRequest("002009", 4, attrs, null));
			}
		}

	}
	
	private void refreshContact() {
		// Reads the contact that networkCallBack has just saved, then updates its avatar entry and
		// the title text.
		contact = ContactsDao.getInstance().findByJidExact(chatTargetId);
		headIconMap.put(contact.getJid(), contact.getHeadIcon());
		bar_title.setText(contact.getContacts_showName());
	}

	/**
	 * 广播发来或本地需要更新消息
	 * @param event
	 */
	public void onEventMainThread(ChatMsgChangeEvent event) {
		if(event != null){
			
			MyLogUtil.i(initTag()+"---onEventMainThread---ChatMsgChangeEvent--event.type:"+event.type );

			synchronized (msgLock) {
				// Type 24 is counted in pendingSendCount and passed on only when it comes from
				// this chat's target. Type 20 reloads the contact and rebuilds the title bar, and
				// other types are ignored.
				if (event.type == 24) {
					if(event.chatMsg != null && event.chatMsg.getmsg_from().equals(chatTargetId)){
						pendingSendCount++;
						notifyMessageAdded(event.chatMsg);
					}
				}else if (event.type == 20){
					contact = ContactsDao.getInstance().findByJidExact(chatTargetId);
					initTitleBar(contact.getContacts_showName(), R.drawable.ic_person);
				}
			}
		}
	}

}
