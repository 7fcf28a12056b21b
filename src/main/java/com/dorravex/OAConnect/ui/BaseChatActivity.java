/*
 * Holds the chat screen logic shared by single, group and public-account conversations, with the
 * chatType passed to the constructor choosing which DAO, message subclass and packet builder each
 * branch uses. Pages of history are read from the database, a time marker row is placed before
 * each message by insertTimeMarkers, and the result goes to the subclass's messageHandler as code
 * 10887; single new or updated messages go there as code 10888 through notifyMessageAdded.
 * Outgoing content leaves through sender objects or sendXmppMessage, and their callbacks and the
 * event bus handlers update messageList, pendingSendCount and the stored message state. A subclass
 * must assign messageHandler and call initViews before anything is loaded, sent or resumed,
 * because those paths use messageHandler and toolBoxView directly.
 */
package com.dorravex.OAConnect.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.chat.BaseChatAdapter;
import com.dorravex.OAConnect.adapter.chat.BaseChatEnumType;
import com.dorravex.OAConnect.adapter.chat.ChatAdapter;
import com.dorravex.OAConnect.adapter.chat.GroupChatAdapter;
import com.dorravex.OAConnect.adapter.chat.PublicChatAdapter;
import com.dorravex.OAConnect.im.callback.ChatMessageCallback;
import com.dorravex.OAConnect.im.cache.EventIMManager;
import com.dorravex.OAConnect.im.message.PendingMessageSender;
import com.dorravex.OAConnect.im.message.b.AudioSender;
import com.dorravex.OAConnect.im.message.b.ImageSender;
import com.dorravex.OAConnect.im.message.b.JsonSender;
import com.dorravex.OAConnect.im.message.b.LocationSender;
import com.dorravex.OAConnect.im.message.b.TextSender;
import com.dorravex.OAConnect.im.message.b.VideoSender;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageStateEnum;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.im.message.nxin.NxinMessagePacket;
import com.dorravex.OAConnect.im.timer.MessageResendManager;
import com.dorravex.OAConnect.im.timer.TimeoutManager;
import com.dorravex.OAConnect.manager.bll.KeyValueCache;
import com.dorravex.OAConnect.manager.bll.group.GroupMessageStateUpdater;
import com.dorravex.OAConnect.manager.bll.group.MessageFactory;
import com.dorravex.OAConnect.manager.cachedb.ContactsDao;
import com.dorravex.OAConnect.manager.dao.ChatMessageListDao;
import com.dorravex.OAConnect.manager.dao.ChatMessageTable;
import com.dorravex.OAConnect.manager.dao.GroupChatMessageDao;
import com.dorravex.OAConnect.manager.dao.GroupMemberDao;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.manager.dao.PublicAccountDao;
import com.dorravex.OAConnect.manager.dao.PublicAccountMessageDao;
import com.dorravex.OAConnect.manager.json.CollectionParser;
import com.dorravex.OAConnect.manager.json.MsgDataJsonManager;
import com.dorravex.OAConnect.manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.manager.permissions.PermissionRequests;
import com.dorravex.OAConnect.model.ChatRoomMemberModel;
import com.dorravex.OAConnect.model.ChatViewHolder;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.model.PublicAccountModel;
import com.dorravex.OAConnect.model.chat.BaseChatMessage;
import com.dorravex.OAConnect.model.chat.ChatMessage;
import com.dorravex.OAConnect.model.chat.ChatRoomMessage;
import com.dorravex.OAConnect.model.chat.MsgDataJsonItemModel;
import com.dorravex.OAConnect.model.chat.MsgDataJsonModel;
import com.dorravex.OAConnect.model.chat.PublicAccount_ChatMessage;
import com.dorravex.OAConnect.model.collection.CollectionModel;
import com.dorravex.OAConnect.model.contact.Contacts_Model;
import com.dorravex.OAConnect.model.eventbus.domain.BaseChatMsgEvent;
import com.dorravex.OAConnect.model.eventbus.domain.ChatMessageEvent;
import com.dorravex.OAConnect.model.eventbus.domain.SendChatMsgEvent;
import com.dorravex.OAConnect.model.map.LocationInfo;
import com.dorravex.OAConnect.data.config.ApiConfig;
import com.dorravex.OAConnect.data.config.AppKeys;
import com.dorravex.OAConnect.data.config.UiConstants;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.thirdparty.location.LocationHelper;
import com.dorravex.OAConnect.ui.collect.SendCollectActivity;
import com.dorravex.OAConnect.ui.control.ListBottomListener;
import com.dorravex.OAConnect.ui.control.ListTopListener;
import com.dorravex.OAConnect.ui.control.MMPullDownView;
import com.dorravex.OAConnect.ui.control.MenuCommandListener;
import com.dorravex.OAConnect.ui.control.PopMenuHelper;
import com.dorravex.OAConnect.ui.control.RefreshDataListener;
import com.dorravex.OAConnect.ui.im.FileBrowseActivity;
import com.dorravex.OAConnect.ui.im.FileUpActivity;
import com.dorravex.OAConnect.ui.im.PersonCardActivity;
import com.dorravex.OAConnect.util.AnimPublicUtil;
import com.dorravex.OAConnect.util.ArrayUtils;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.view.ChatToolBoxView;
import com.dorravex.OAConnect.view.KeyboardListenLayout;
import com.dorravex.OAConnect.view.PublicChatMenuView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 抽象出 聊天核心逻辑，发送 接收 消息等
 */
public abstract class  BaseChatActivity extends BaseNetWorkActivity {

	protected PopMenuHelper popMenuHelper;
	protected MMPullDownView pullDownView;
	protected ListView chatListView;//聊天内容列表
	/**
	 * Room or public-account id in group and public chats; it keys the history queries, the saved
	 * draft and the unread clearing in those two modes.
	 */
	protected String chatId = "";
	protected String userId = "";
	/**
	 * For group chats the constructor overwrites this with ApiConfig.componentPackage. Single
	 * chats use it as the history key and the draft key.
	 */
	protected String chatTargetId = ""; //用户接收者jid
	
	public BaseChatEnumType chatType; //聊天类型 单人或组
	/**
	 * Filled by addLoadedMsgId, which keeps each id only once; cleared in onDestroy.
	 */
	public List<String> loadedMsgIds = new ArrayList<>(); //已经加载过的消息msgid
	/**
	 * Adapter data, with marker rows (msg_source "2") mixed in among real messages; pull-down
	 * paging prepends to it and indexOfMessage searches it by msgid.
	 */
	public List<BaseChatMessage> messageList = new ArrayList<>(); //聊天消息数据集
	/**
	 * Passed to the adapter in single and public chats, while group chats build a fresh map
	 * through getRoomHeadIcons on every pull-down. collectMessage checks it first for the sender's
	 * avatar.
	 */
	protected Map<String, String> headIconMap = new HashMap<>(); //头像列表
	protected BaseChatAdapter chatAdapter; //聊天适配器
	protected MessageFactory nxinMessageBuilder; //创建xmpp消息
	protected LoginConfig loginConfig ; //用户信息
	protected Contacts_Model sharedContact; //分享的名片
	protected PublicAccountModel publicAccount;//分享的公众账号
	protected PublicChatMenuView publicChatMenuView; //公众账号菜单
	/**
	 * loadMoreMessages increments this before computing msgOffset, so the first pull-down works
	 * with page 2.
	 */
	protected int pageIndex = 1; //默认页索引为1
	protected int pageSize = 10; //默认页大小为10
	/**
	 * Worked in loadMoreMessages: page 2, pageSize 10 and 3 pending sends give 13 in normal mode.
	 */
	protected int msgOffset = 0;//消息记录偏移数
	/**
	 * Set by loadMoreMessages to the datetime of the first item in messageList; older pages and
	 * the reload in onEventMainThread(ChatMessageEvent) are queried against this time.
	 */
	protected long lastMsgTime = System.currentTimeMillis();//暂存上次消息时间
	/**
	 * insertTimeMarkers leaves this at the datetime of the last message it processed.
	 */
	long lastMsgDatetime = System.currentTimeMillis();//最近一条时间栏目的时间
	/**
	 * Incremented for each send outcome while repeatSendConfirmed is false and decremented only by
	 * decreaseSendCount; loadMoreMessages adds it to msgOffset.
	 */
	protected int pendingSendCount = 0; //已发送消息数
	/**
	 * Overwritten with the DAO's maximum message id after each send and each pull-down.
	 */
	protected int totalMsgCount = 0;//消息记录数
	protected int messageCount = 0; //获取聊天记录总数
	/**
	 * Raw row count from loadMessagesAround, taken before markers are added, and used as the base
	 * offset in search mode.
	 */
	protected int searchResultCount = 0; //搜索结果数
	/**
	 * Any non-zero value makes loadMoreMessages use the search-mode offset formula.
	 */
	protected int searchMode = 0; //0:正常模式
	/**
	 * Set from the size of each pull-down result. onScroll reads it to decide whether closing the
	 * top view may still trigger a refresh.
	 */
	protected boolean hasMoreMessages= true; //是否有更多的消息用于下拉刷新
	/**
	 * Set to true by confirmResend and never reset in this class, so after the first confirmed
	 * resend no later send outcome increments pendingSendCount.
	 */
	protected boolean repeatSendConfirmed = false; //重新发送消息确认
	/**
	 * Mirrors the last collection built by collectMessage; its fields are filled alongside the
	 * JSON request.
	 */
	public CollectionModel collectionModel = new CollectionModel();
	/**
	 * Replaced by each createVideoMessage call and created lazily by resendMessage;
	 * sendVideoMessage depends on createVideoMessage having just assigned it.
	 */
	private VideoSender videoMessageSender; //发送视频
	protected MenuCommandListener menuCommandListener; 
	public ChatToolBoxView toolBoxView;
	protected String accountId;

	//主线程 Handler
	public Handler messageHandler;

	//更新消息状态和停止语音播放
	public Handler stateHandler = new Handler(){
		// Runs on the thread whose Looper the handler was created with. Code 10889 comes from the
		// timeout listener; code 50102 resets the audio icon of the adapter class for the current
		// chat type and stops the shared player.
		@Override
		public void handleMessage(android.os.Message msg) {
             switch (msg.what) {
			// Only redraws, because the timeout pass has already changed the states inside
			// messageList.
			case 10889: //消息发送超时检测
				chatAdapter.notifyDataSetChanged();
				break;
			case 50102:
				//修改 adapter 声音icon
				if(chatType.equals(BaseChatEnumType.chat)){
					ChatAdapter.stopAudio();
				}else if(chatType.equals(BaseChatEnumType.groupchat)){
					GroupChatAdapter.stopAudio();
				}else if(chatType.equals(BaseChatEnumType.publicchat)){
					PublicChatAdapter.stopAudio();
				}

				//停掉 播放的 音乐
				if(GlobalApplication.mediaPlayer != null && GlobalApplication.mediaPlayer.isPlaying()){
					GlobalApplication.mediaPlayer.stop();
					GlobalApplication.mediaPlayer.reset();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs before onCreate, so it sets only non-view state: the packet factory, the stored login
	 * data and, for group chats, the fixed chatTargetId.
	 */
	public BaseChatActivity(BaseChatEnumType chatType){
		this.chatType = chatType;
		nxinMessageBuilder = MessageFactory.getInstance();
		if(chatType.equals(BaseChatEnumType.groupchat)){
			this.chatTargetId = ApiConfig.componentPackage;
		}
		loginConfig = LoginConfigStore.load();
	}

	@Override
	public boolean isOpenEventBus() {
		return true;
	}
			
	@Override
	protected void onResume() {
		// toolBoxView is assigned in initViews, so initViews must have run before the first
		// resume.
		super.onResume();
		toolBoxView.onShow();
	}


	@Override
	protected void onPause() {
		super.onPause();
		toolBoxView.onHide();
	}

	/**
	 * 初始化控件
	 */
	protected void initViews() {
		// Replaces the list object, so anything added to messageList before initViews never
		// reaches the adapter.
		messageList = new ArrayList<BaseChatMessage>();
		chatListView = (ListView) findViewById(R.id.chat_list);
		pullDownView = (MMPullDownView) findViewById(R.id.chatting_pull_down_view);
		pullDownView.setTopViewInitialize(true);
		pullDownView.setIsCloseTopAllowRefersh(false);
		pullDownView.setHasbottomViewWithoutscroll(false);
		// Wires pull-down paging: refreshDataListener prepends older pages, and listTopListener
		// and listBottomListener report whether the list is at either edge.
		pullDownView.setOnRefreshAdapterDataListener(refreshDataListener);
		pullDownView.setOnListViewTopListener(listTopListener);
		pullDownView.setOnListViewBottomListener(listBottomListener);
		toolBoxView = (ChatToolBoxView) findViewById(R.id.chatToolBoxView);
		// Each command comes with a position code. args[0] is converted to a string for every code
		// before the switch, so each caller must pass at least one non-null argument.
		toolBoxView.setCommandListener(new ChatToolBoxView.ToolBoxCommandListener() {
			@Override
			public void onCommand(int position, Object... args) {
				String value = args[0].toString();
				switch (position) {
					// After camera and storage permission are granted, the photo chooser opens;
					// its result comes back through onActivityResult under REQUEST_CAMERA,
					// REQUEST_PHOTOS or 20105.
					case 2:// 发送图片
						PermissionRequests.requestCameraStorage(BaseChatActivity.this, new PermissionCallback() {
							@Override
							public void onGranted() {
								OptionDialogHelper optionDialog = new OptionDialogHelper(mContext);
								optionDialog.showPhotoChooser();
							}

							@Override
							public void onDenied(String permission) {
								ToastUtil.showToastLong(getString(R.string.Permissons_Not_Camra));
							}
						});
						break;
					// Requests audio and storage permission. Independently of the answer, a
					// playing shared player is stopped, reset and the list redrawn, so no row
					// keeps showing playback.
					case 7:
						PermissionRequests.requestAudioStorage(BaseChatActivity.this, new PermissionCallback() {
							@Override
							public void onGranted() {

							}

							@Override
							public void onDenied(String permission) {
								ToastUtil.showToastLong(getString(R.string.Permissons_Not_Audio));
							}
						});
						if (GlobalApplication.mediaPlayer != null&&GlobalApplication.mediaPlayer.isPlaying()) {
							GlobalApplication.mediaPlayer.stop();
							GlobalApplication.mediaPlayer.reset();
							chatAdapter.notifyDataSetChanged();
						}
						break;
					// Plain text send. Empty input only shows a toast. When
					// ApiConfig.loginEnvironment is non-empty and the text is exactly "fcl", it
					// sends 100 messages, "test-0" to "test-99", in place of the text.
					case 1:
						try {
							if (TextUtils.isEmpty(value)) {
								ToastUtil.showToastShort(R.string.toast_input_empty);
								return;
							}
							if (!TextUtils.isEmpty(ApiConfig.loginEnvironment)) {
								if (value.equals("fcl")) {
									for (int i = 0; i < 100; i++) {
										sendTextMessage("test-" + i);
									}
								} else {
									sendTextMessage(value);
								}
							} else {
								sendTextMessage(value);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case 3:
						// args[1] holds the recording length as a decimal string, and the int cast
						// truncates it, so "12.7" is sent as "12".
						int audioRecordtTime = (int) Float.parseFloat(args[1].toString());
						sendAudioMessage(value, String.valueOf(audioRecordtTime));
						break;
					case 6:
						// 调起通讯录
						Intent intent = new Intent(mContext, PersonCardActivity.class);
						startActivityForResult(intent, 100);
						break;
					case 0:
						// Swaps the visible toolbox for the public-account menu, and only when the
						// toolbox is showing.
						if (toolBoxView.getVisibility() == View.VISIBLE) {
	                		AnimPublicUtil.hiddenAnimation(mContext, toolBoxView);
							AnimPublicUtil.showAnimation(mContext, publicChatMenuView);
	                	}
						break;
					case 5:// 文件浏览
						// 调起文件浏览页面
						Intent chooseFile = new Intent(mContext, FileBrowseActivity.class);
						// selectType 1 with request code 50103; the result is handled by
						// resultCode 50105 (send as JSON) or 50104 (open FileUpActivity).
						chooseFile.putExtra("selectType", 1);
						startActivityForResult(chooseFile, 50103);
						break;
					case 4:
						// Type 0 makes handleLocation send a location message rather than a
						// command.
						requestLocation(0,"");
						break;
					case 10:
						//收藏
						Intent collectIntent = new Intent(mContext,SendCollectActivity.class);
						startActivityForResult(collectIntent, 100);
						break;
					default:
						break;
				}
			}
		});

		toolBoxView.bind(chatListView, (KeyboardListenLayout) findViewById(R.id.root));

		// Restores the draft under the same key exitChat saves it with: chatTargetId for single
		// chats, chatId for the other two.
		if (chatType.equals(BaseChatEnumType.chat)) {
			toolBoxView.setContent(KeyValueCache.getInstance().get(chatTargetId));
		}else if(chatType.equals(BaseChatEnumType.groupchat)) {
			toolBoxView.setContent(KeyValueCache.getInstance().get(chatId));
		}else if(chatType.equals(BaseChatEnumType.publicchat)) {
			toolBoxView.setContent(KeyValueCache.getInstance().get(chatId));
		}

		// Replaces the listener on the shared TimeoutManager each time initViews runs; onDestroy
		// clears it again.
		TimeoutManager.getInstance().setListener(new TimeoutManager.TimeoutListener() {
			
			@Override
			public void onTimeout() {
				for (int i = 0; i < messageList.size(); i++) {
					long currentTime = System.currentTimeMillis();
					BaseChatMessage chatMessage = messageList.get(i);
					// A message whose datetime is 30000 ms or more in the past and whose state is
					// still 2 is set to 1. Sent at t, at t+30000 it flips. updateMessageState
					// resets the datetime, so each state update restarts this window.
					if(currentTime - chatMessage.getmsg_datetime() >= 30000L){
						if(chatMessage.getmsg_state() == 2){
							messageList.get(i).setmsg_state(1);
						}
					}
				}
				
				// The redraw goes through stateHandler so it runs on that handler's thread,
				// whatever thread called onTimeout.
				stateHandler.sendEmptyMessage(10889);
			}
		});
	}
	
	private RefreshDataListener refreshDataListener = new RefreshDataListener() {
		@Override
		public void onRefreshData() {
			// An empty list is skipped, because loadMoreMessages reads messageList.get(0) for its
			// time bound.
			if(messageList.size() == 0){
				return;
			}
			
			List<BaseChatMessage> listTemp=  loadMoreMessages();
			if(listTemp != null && listTemp.size() > 0 ) {
				for (BaseChatMessage message : listTemp) {
					// Ids are recorded before the merge; entries with an empty msgid are skipped.
					if (!TextUtils.isEmpty(message.getmsg_msgid()))
						addLoadedMsgId(message.getmsg_msgid());
				}

				// Older entries go in front, at index 0, so the existing messages keep their order
				// after them.
				messageList.addAll(0, listTemp);//添加下拉刷新数据到原消息列表
				if (chatAdapter != null) {
					if(chatType.equals(BaseChatEnumType.chat)){
						// A marker is inserted at the top when the first item's type is not 20. It
						// copies that item's datetime and uses the message subclass of this chat
						// type.
						if(messageList.get(0).getType() != 20){
							BaseChatMessage tempM = new ChatMessage();
							tempM.setmsg_datetime(messageList.get(0).getmsg_datetime());
							tempM.setmsg_source("2");
							messageList.add(0, tempM);
						}

						chatAdapter.changeList(messageList,headIconMap);
					}else if(chatType.equals(BaseChatEnumType.groupchat)){
						if(messageList.get(0).getType() != 20){
							BaseChatMessage tempM = new ChatRoomMessage();
							tempM.setmsg_datetime(messageList.get(0).getmsg_datetime());
							tempM.setmsg_source("2");
							messageList.add(0, tempM);
						}
						// Group chats rebuild the avatar map from the member table on every
						// pull-down instead of passing headIconMap.
						chatAdapter.changeList(messageList,getRoomHeadIcons());

					}else if(chatType.equals(BaseChatEnumType.publicchat)){
						if(messageList.get(0).getType() != 20){
							BaseChatMessage tempM = new PublicAccount_ChatMessage();
							tempM.setmsg_datetime(messageList.get(0).getmsg_datetime());
							tempM.setmsg_source("2");
							messageList.add(0, tempM);
						}
						chatAdapter.changeList(messageList,headIconMap);
					}

					// Keeps the previous top row in view. With 10 new entries, position 11 is
					// placed just below the pull-down header.
					chatListView.setSelectionFromTop(listTemp.size() + 1, pullDownView.getTopViewHeight());
				}
			}else{
				// Nothing older was found, so the list is pinned at position 1 under the header.
				chatListView.setSelectionFromTop(1, pullDownView.getTopViewHeight());
			}
		}
	};

	/**
	 * 列表滚动监听
	 */
	protected AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		/**
		 * 滚动状态改变时调用
		 */
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// When scrolling stops and the looked-up child's top is exactly 0, the top refresh
			// starts without the user pulling.
			if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){

				View topView = chatListView.getChildAt(chatListView.getFirstVisiblePosition());
				if(topView != null){
					if(topView.getTop() == 0){
						pullDownView.startTopRefresh();
					}
				}
			}
		}
		/**
		 * 滚动时一直调用直到停止滚动时才停止调用
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {
			if(pullDownView != null){
				// Every scroll switches back to normal transcript mode; isListAtBottom sets
				// ALWAYS_SCROLL again only when the last row is fully visible.
				chatListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
				// Once a pull-down returns nothing, closing the top view is allowed without a
				// refresh.
				if(hasMoreMessages){
					pullDownView.setIsCloseTopAllowRefersh(false);
				}else{
					pullDownView.setIsCloseTopAllowRefersh(true);
				}
			}
		}
	};

	/**
	 * 判断列表是否在顶部
	 */
	private ListTopListener listTopListener = new ListTopListener() {
		@Override
		public boolean isListAtTop() {
			// A missing child counts as not at the top.
			View topListView = chatListView.getChildAt(chatListView.getFirstVisiblePosition());
			if(topListView != null){
				return topListView.getTop() == 0;
			}

			return false;
		}
	};


	/**
	 * 判断列表是否滚动到底部
	 */
	private ListBottomListener listBottomListener = new ListBottomListener() {
		@Override
		public boolean isListAtBottom() {
			boolean changeMode =false;
			View bottomView = chatListView.getChildAt(chatListView.getChildCount()-1);
			if(bottomView != null ){
				// The list counts as at the bottom when the last child's bottom fits within the
				// list height and the last visible position is the adapter's final index. As a
				// side effect this sets ALWAYS_SCROLL, so new rows keep the list scrolled down.
				if(bottomView.getBottom() <= chatListView.getHeight() && chatListView.getLastVisiblePosition() == chatListView.getAdapter().getCount() -1 ) {
					chatListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					changeMode = true;
				}
			}

			return changeMode;
		}
	};

	/**
	 * synchronized on the activity, so overlapping calls, such as the 100-message loop or
	 * collection sends, create and dispatch their senders one at a time.
	 */
	private synchronized void sendTextMessage(String text_msg){
		// Each of these five helpers builds a fresh sender from the target, chat id and type, and
		// starts it with mode 0 and no existing message.
		new TextSender(chatTargetId, chatId, text_msg, chatType).dispatchSend(0, null);
	}

	private void sendJsonMessage(String data, String property, String localFilePath) {
		new JsonSender(chatTargetId, chatId, data, property, localFilePath,chatType).dispatchSend(0,null);
	}

	private void sendImageMessage(Uri originalUri, String imageUrl) {
		new ImageSender(mContext, chatTargetId, chatId, originalUri, imageUrl,chatType).dispatchSend(0, null);
	}

	public void sendLocationMessage(String lng, String lat, String address) {
		new LocationSender(chatTargetId, chatId, lng, lat,address,chatType).dispatchSend(0, null);
	}

	public void sendAudioMessage(String filePath, String audioTime) {
		new AudioSender(chatTargetId, chatId, filePath, audioTime,chatType).dispatchSend(0, null);
	}


	/**
	 * 加载消息
	 * @param startIndex 从某条消息开始
	 * @param pSize 分页数量
	 */
	public void loadMessages(long startIndex, int pSize) {
		try {
			MyLogUtil.write(initTag() + "---queryMsgList--startIndex:" + startIndex);
			List<BaseChatMessage> tempList = null;
			// Reads one page before startIndex from the table that matches the chat type, then
			// turns it into a base-class list.
			if (chatType.equals(BaseChatEnumType.chat)){
				tempList = convertChatMessages(ChatMessageTable.getInstance().listMessagesBefore(chatTargetId,userId,startIndex,pSize));
			} else if(chatType.equals(BaseChatEnumType.groupchat)) {
				tempList = convertRoomMessages(GroupChatMessageDao.getInstance().getOlderPage(chatId,startIndex,pSize));
			} else if(chatType.equals(BaseChatEnumType.publicchat)){
				tempList = convertPublicMessages(PublicAccountMessageDao.getInstance().loadMessagesBefore(chatId,startIndex,pSize));
			}
			MyLogUtil.write(initTag() + "---queryMsgList--tempList:"+tempList.size());
			// The page is posted as code 10887 after insertTimeMarkers, with a marker in front of
			// each message, so 10 rows arrive as 20 entries.
			android.os.Message msg=messageHandler.obtainMessage();
			msg.obj = insertTimeMarkers(tempList);
			msg.what = 10887;
			messageHandler.sendMessage(msg);
		}catch (Exception ext){
			MyLogUtil.write(ext);
		}
	}

	public void loadMessagesAround(int searchMsgID) {
		try {
			List<BaseChatMessage> tempList = null;
			if (chatType.equals(BaseChatEnumType.chat)) {
				tempList = convertChatMessages(ChatMessageTable.getInstance().listMessagesFromId(chatTargetId, userId, searchMsgID));
			}else if (chatType.equals(BaseChatEnumType.groupchat)) {
				tempList = convertRoomMessages(GroupChatMessageDao.getInstance().getMessagesFromId(chatId, searchMsgID));
			}else if (chatType.equals(BaseChatEnumType.publicchat)) {
				tempList = convertPublicMessages(PublicAccountMessageDao.getInstance().loadMessagesFromId(chatId, searchMsgID));
			}

			if(tempList != null) {
				// Counted before markers are added; loadMoreMessages uses this raw count as its
				// search-mode base offset.
				searchResultCount = tempList.size();
				android.os.Message msg = messageHandler.obtainMessage();
				msg.obj = insertTimeMarkers(tempList);
				msg.what = 10887;
				messageHandler.sendMessage(msg);
			}
		} catch (Exception ext) {
			ext.printStackTrace();
		}
	}
    
    /**
     * 下拉消息记录
     */
    protected List<BaseChatMessage> loadMoreMessages() {
    	List<BaseChatMessage> listTemp = null;
    	// Increments first, so the first pull-down computes with page 2.
    	pageIndex ++;
		if(searchMode == 0){
            // Normal mode: (pageIndex-1)*pageSize+pendingSendCount, for example (2-1)*10+3 = 13.
            msgOffset = ((pageIndex-1) * pageSize) +pendingSendCount;
		}else{
            // Search mode starts after the search result rows: 25 results, page 2, size 10 and 3
            // pending sends give 25+0+3 = 28.
            msgOffset = searchResultCount+((pageIndex-2) * pageSize)+pendingSendCount ;
		}
    	// messageList[0] may be a marker, but a marker carries the datetime of the message after
    	// it, so the bound is the same.
    	lastMsgTime = messageList.get(0).getmsg_datetime();
    	
    	if(chatType.equals(BaseChatEnumType.chat)){
			totalMsgCount = ChatMessageTable.getInstance().maxMessageId(userId,chatTargetId);
		}
    	if(chatType.equals(BaseChatEnumType.groupchat)){
			totalMsgCount = GroupChatMessageDao.getInstance().maxIdByRoom(chatId);
		}
		if(chatType.equals(BaseChatEnumType.publicchat)){
			totalMsgCount = PublicAccountMessageDao.getInstance().maxMsgId(userId,chatTargetId);
		}
		// The query itself is keyed on lastMsgTime and pageSize.
		if (chatType.equals(BaseChatEnumType.chat)){
			listTemp = convertChatMessages(ChatMessageTable.getInstance().listMessagesBefore(chatTargetId,userId,lastMsgTime,pageSize));
		} else if(chatType.equals(BaseChatEnumType.groupchat)) {
			listTemp = convertRoomMessages(GroupChatMessageDao.getInstance().getOlderPage(chatId,lastMsgTime,pageSize));
		} else if(chatType.equals(BaseChatEnumType.publicchat)){
			listTemp = convertPublicMessages(PublicAccountMessageDao.getInstance().loadMessagesBefore(chatId,lastMsgTime,pageSize));
		}


		if(listTemp != null ){
			listTemp = insertTimeMarkers(listTemp);
			// An empty page ends paging. A null result also sets hasMoreMessages to false, and in
			// that case null is returned.
			hasMoreMessages = (listTemp.size() == 0)? false:true;
		}else{
			hasMoreMessages = false;
		}

    	return listTemp;
    }
    
    /**
     * 添加日期栏目
     * @param tempList
     * @return
     */
    public List<BaseChatMessage> insertTimeMarkers(List<BaseChatMessage> tempList){
    	// Builds a new list with a marker before each message: [a, b, c] becomes [ma, a, mb, b,
    	// mc, c], where each marker copies its message's datetime and has msg_source "2".
    	List<BaseChatMessage> nList = new ArrayList<>();
    	// An empty input is returned as the same instance. If chatType matches none of the three
    	// branches, the messages are only copied and no markers are added.
    	if(tempList.size() != 0){
    		for (int i = 0; i < tempList.size(); i++) {
				BaseChatMessage tempM = null;
				if(chatType.equals(BaseChatEnumType.chat)){
					tempM = new ChatMessage();
				}
				else if(chatType.equals(BaseChatEnumType.groupchat)){
					tempM =new ChatRoomMessage();
				}
				else if(chatType.equals(BaseChatEnumType.publicchat)){
					tempM =new PublicAccount_ChatMessage();
				}

				if(tempM != null){
					tempM.setmsg_datetime(tempList.get(i).getmsg_datetime());
					tempM.setmsg_source("2");
					nList.add(tempM);
					// After the loop this holds the datetime of the last message in the input.
					lastMsgDatetime = tempList.get(i).getmsg_datetime();
				}
    			nList.add(tempList.get(i));
    		}
    		
			tempList = nList;
    	}
    	
    	return tempList;
    }

	/**
	 * 更新数据库消息状态
	 * @param msgId
	 * @param state
     */
	public void updateMessageState(String msgId, int state) {
		// Does nothing at all when messageList is empty, so the database update below is skipped
		// too.
		if (messageList.size() > 0) {
			int index = indexOfMessage(msgId);
			if (index >= 0) {
				// Resetting the datetime restarts the 30 s timeout check in the TimeoutManager
				// listener.
				messageList.get(index).setmsg_datetime(System.currentTimeMillis());
				messageList.get(index).setmsg_state(state);
			}
			NxinChatMessageStateEnum stateEnum = NxinChatMessageStateEnum.setNxinChatMessageType(state);
			// The state is written through GroupMessageStateUpdater for every chat type, not only
			// group chats.
			GroupMessageStateUpdater.getInstance().updateMessageState(msgId, stateEnum);
		}
	}
	/**
	 * Changes only the in-memory entry; no database write and no redraw.
	 */
	public void setMessageState(String msgId,NxinChatMessageStateEnum stateEnum) {
		if (messageList.size() > 0) {
			int index = indexOfMessage(msgId);
			if (index >= 0) {
				messageList.get(index).setmsg_state(stateEnum.getValue());
			}
		}

	}

	/**
	 * 发送xmpp消息
	 * @param msgId //XMMP 消息id
	 * @param from //用户id
	 * @param to //接收者id
	 * @param publicID //群id
	 * @param content //消息内容
	 * @param url //链接
	 * @param property //消息属性
	 * @param lat //纬度
	 * @param lng //经度
	 * @param controlType //消息类型
	 * @param publicMsg //消息model
	 */
	public void sendXmppMessage(final String msgId, final String from, final String to, final String publicID,String content
			, final String url, final String property, final String lat, final String lng,final NxinChatMessageTypeEnum controlType, BaseChatMessage publicMsg) {
		 // Builds the packet for the current chat type and binds it to a PendingMessageSender with
		 // callbacks that update state and post to messageHandler. The sender is then registered
		 // with MessageResendManager. Command-type messages skip every state, counter and UI
		 // update.
		 NxinMessagePacket msg = null;
		 try{
			 MyLogUtil.i(initTag()+"sendXMPPMsg--msg public-publicAccountMenuModel xml:3"+"----msgId:"+msgId);
			 // Recreated here in case the field was cleared after construction.
			 if(nxinMessageBuilder == null){
				 nxinMessageBuilder = MessageFactory.getInstance();
			 }

			 // Defaults used when no message model is passed, as for the group commands sent from
			 // onActivityResult.
			 String msg_size = "0KB";
			 String height = "0";
			 String width="0";
			 if (publicMsg != null) {
				msg_size = publicMsg.getmsg_size();
				height = publicMsg.getMsg_height();
				width = publicMsg.getMsg_width();
			 }
			 // If chatType matches none of the branches, msg stays null and the serialize call
			 // below throws, which falls into the failure path.
			 if (chatType.equals(BaseChatEnumType.chat)){
				 msg = nxinMessageBuilder.createSingleMessage(msgId, from, to, controlType, content, url, property, lng, lat,msg_size,height,width);
			 } else if(chatType.equals(BaseChatEnumType.groupchat)) {
				 msg = nxinMessageBuilder.createRoomPacket(msgId, from, to, publicID, controlType, content, url, property, lng, lat,msg_size,height,width);
			 } else if(chatType.equals(BaseChatEnumType.publicchat)){
				 msg = nxinMessageBuilder.createPublicMessage(msgId, from, to, publicID, content, url, property, controlType, lng, lat,msg_size,height,width);
			 }

			MyLogUtil.i(initTag()+"---sendXMPPMsg--xmlMsg:"+msg.serialize());
			//启动发送消息的线程
			 PendingMessageSender sender = new PendingMessageSender();
			 sender.bindMessage(publicMsg, msg, new ChatMessageCallback() {
				 @Override
				 public void onMessageReceived(String packetID, BaseChatMessage msg) {
					 //封装到Android主线程消息
					 if(controlType.getValue() != NxinChatMessageTypeEnum.command.getValue()){
						 // The stored state becomes 1, while the posted model is given state 2,
						 // the packet id, url and property before notifyMessageAdded hands it to
						 // the UI.
						 updateMessageState(packetID,1);
						 if (!repeatSendConfirmed ) {
							 pendingSendCount ++ ;
						 }
						 if(msg != null){
							 msg.setmsg_state(2);
							 msg.setmsg_msgid(packetID);
							 msg.setmsg_url(url);
							 msg.setmsg_property(property);
							 notifyMessageAdded(msg);
						 }
					 }
				 }
				 @Override
				 public void onMessageStatusChanged(String packetID, BaseChatMessage msg) {
					 // A status change records state 0 in both the list and the model and posts
					 // the model as code 10888.
					 int statusCode = 0;
					 if(controlType.getValue() != NxinChatMessageTypeEnum.command.getValue()){
						 updateMessageState(packetID, statusCode);
						 if (!repeatSendConfirmed) {
							 pendingSendCount++;
						 }
						 if (msg != null) {
							 msg.setmsg_state(statusCode);
							 msg.setmsg_msgid(packetID);
							 msg.setmsg_url(url);
							 msg.setmsg_property(property);
							 android.os.Message handlerMsg = messageHandler.obtainMessage();
							 handlerMsg.what = 10888;
							 handlerMsg.obj = msg;
							 messageHandler.sendMessage(handlerMsg);
						 }
					 }
				 }
			 });
			 // Registered under the packet's id.
			 MessageResendManager.getInstance().addSender(msg.getPacketID(), sender);

					// Refreshes totalMsgCount from the DAO's highest id for this conversation
					// after queuing the send.
					if(chatType.equals(BaseChatEnumType.chat)){
						totalMsgCount = ChatMessageTable.getInstance().maxMessageId(from,to);
					}
					if(chatType.equals(BaseChatEnumType.groupchat)){
						totalMsgCount = GroupChatMessageDao.getInstance().maxIdByRoom(publicID);
					}
					if(chatType.equals(BaseChatEnumType.publicchat)){
						totalMsgCount = PublicAccountMessageDao.getInstance().maxMsgId(from,to);
					}

		 }catch (Exception e){
			e.printStackTrace();
			// On any exception a non-command message is marked 1 in memory and in the database, a
			// list update event is posted, and the model is posted as code 10888 so the row shows
			// the result.
			if(controlType.getValue() != NxinChatMessageTypeEnum.command.getValue()){
				updateMessageState(msgId, 1);
				EventIMManager.postChatMessageListUpdate();
				if (!repeatSendConfirmed ) {
					pendingSendCount ++ ;
				}
				if(publicMsg != null){
					publicMsg.setmsg_state(1);
					publicMsg.setmsg_msgid(msgId);
					publicMsg.setmsg_url(url);
					publicMsg.setmsg_property(property);
					android.os.Message handlerMsg = messageHandler.obtainMessage();
					handlerMsg.what = 10888;
					handlerMsg.obj = publicMsg;
					messageHandler.sendMessage(handlerMsg);
				}

			}
		}
	}


	/**
	 * 确定是否重新发送消息
	 */
	public <T extends BaseChatMessage> void confirmResend(final ChatViewHolder holder, final T chatMsg) {
		// Nothing is shown when the activity is finishing or the message is null.
		if (this.isFinishing() || chatMsg == null)
			return;

		DialogHelper.showChoice(mContext, R.string.chat_is_repeat_send_msg, R.string.confirm, R.string.cancel, new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
				// Set before resending, so the resend's outcome does not increment
				// pendingSendCount.
				repeatSendConfirmed = true;
				resendMessage(holder,chatMsg);
			}
		});
	}

	/**
	 * 重新发送消息
	 * @param holder
	 * @param publicMes
	 */
	private <T extends BaseChatMessage> void resendMessage(final ChatViewHolder holder,
														   final T publicMes) {
		// Shows the row's sending indicator and hides its error mark before dispatching.
		holder.notifBar.setVisibility(View.VISIBLE);
		holder.sendError.setVisibility(View.GONE);
		// State 2 also refreshes the datetime, so the resend gets a full 30 s before the timeout
		// pass fails it again.
		updateMessageState(publicMes.getmsg_msgid(), 2);
		MyLogUtil.i(initTag()+"---sendMsg---msgType:"+publicMes.getmsg_msgtype().toString());
		// Picks a shared sender by message type. Image and audio use mode 2 when the url already
		// starts with "http" and mode 1 when it is a local path.
		if(publicMes.getmsg_msgtype().toString().equals(NxinChatMessageTypeEnum.text.toString())) {
			TextSender.getInstance(chatType).dispatchSend(2,publicMes);
		}else if(publicMes.getmsg_msgtype().toString().equals(NxinChatMessageTypeEnum.img.toString())) {
			if(publicMes.getmsg_url().startsWith("http")){
				ImageSender.getInstance(chatType).dispatchSend(2,publicMes);
			}else {
				ImageSender.getInstance(chatType).dispatchSend(1,publicMes);
			}
		}else if(publicMes.getmsg_msgtype().toString().equals(NxinChatMessageTypeEnum.audio.toString())) {
			if(publicMes.getmsg_url().startsWith("http")){
				AudioSender.getInstance(chatType).dispatchSend(2,publicMes);
			}else {
				AudioSender.getInstance(chatType).dispatchSend(1,publicMes);
			}
		}else if(publicMes.getmsg_msgtype().toString().equals(NxinChatMessageTypeEnum.location.toString())){
			LocationSender.getInstance(chatType).dispatchSend(2,publicMes);
		}else if(publicMes.getmsg_msgtype().toString().equals(NxinChatMessageTypeEnum.video.toString())){
			MyLogUtil.i(initTag()+"----repeatSendMsg----video--"+publicMes.getmsg_state()+"---"+publicMes.getmsg_gifPath());
			// Reuses an existing video sender; otherwise one is built from this message's path,
			// property and recipient.
			if (videoMessageSender == null) {
				videoMessageSender = new VideoSender(publicMes.getmsg_path(), publicMes.getmsg_property(),
						publicMes.getmsg_to(),chatId,chatType);
			}

			// With a url the message is dispatched directly; without one the file is uploaded
			// first and then sent.
			if(!TextUtils.isEmpty(publicMes.getmsg_url())){
				videoMessageSender.dispatchSend(2, publicMes);
			}else{

				videoMessageSender.uploadThenSend(publicMes);
			}
		}else if(publicMes.getmsg_msgtype().toString().equals(NxinChatMessageTypeEnum.json.toString())){
			JsonSender.getInstance(chatType).dispatchSend(2,publicMes);
		}
	}


	/**
	 * 退出聊天界面
	 */
	protected void exitChat() {
		// Closes open panels before reading the draft from the toolbox.
		if (toolBoxView != null)
			toolBoxView.collapsePanels();

			try {
				if(chatType.equals(BaseChatEnumType.chat)){
					// The draft is saved under the key initViews restores it from.
					KeyValueCache.getInstance().put(chatTargetId,toolBoxView.getContent());

				}else if(chatType.equals(BaseChatEnumType.groupchat)){
					KeyValueCache.getInstance().put(chatId,toolBoxView.getContent());
					// Group and public chats also clear the unread count of this chat in the list
					// table.
					ChatMessageListDao.getInstance().clearUnreadPublic(chatId);
				}else if(chatType.equals(BaseChatEnumType.publicchat)){
					KeyValueCache.getInstance().put(chatId,toolBoxView.getContent());
					ChatMessageListDao.getInstance().clearUnreadPublic(chatId);
				}

				// Returns the conversation's current list model with resultCode 10205, so the
				// caller can refresh its row.
				Intent data = new Intent();
				if(chatType.equals(BaseChatEnumType.chat)) {
					data.putExtra("chatListModel_fragmentMsg_key", ChatMessageListDao.getInstance().findLatestChat(userId, chatTargetId));
				} else if(chatType.equals(BaseChatEnumType.groupchat)){
					data.putExtra("chatListModel_fragmentMsg_key", ChatMessageListDao.getInstance().findGroupModel(chatId));
				}else if(chatType.equals(BaseChatEnumType.publicchat)){
					data.putExtra("chatListModel_fragmentMsg_key", ChatMessageListDao.getInstance().findPublicAccountModel(chatId));
				}

				AppKeys.chatSessionValue = "";
				AppKeys.chatSessionExtra = "";
				setResult(10205, data);
			} catch (Exception ext) {
				ext.printStackTrace();
			}
		// Runs even when saving or building the result fails, so the screen always closes.
		finish();
	}

	/**
	 * 	处理页面返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Custom resultCodes are checked first; requestCode only matters in the RESULT_OK branch.
		super.onActivityResult(requestCode, resultCode, data);
		// Lets UMShareAPI handle results of share flows it started.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		MyLogUtil.i(initTag() + "--onActivityResult---resultCode:" + resultCode);
		if (resultCode == 50105) {

			String jsonData = data.getStringExtra("jsonData");
			String localFilePath = data.getStringExtra("localFilePath");
			String property = getString(R.string.chat_chat_file);
			sendJsonMessage(jsonData, property, localFilePath);
		} else if (resultCode == 50104) {
			Intent intent = new Intent(mContext, FileUpActivity.class);
			intent.putExtra("filePath", data.getExtras().getString("filePath"));
			if(chatType.equals(BaseChatEnumType.groupchat)){
				intent.putExtra("chatRoomID",chatId);
			}
			startActivityForResult(intent,1555);
		} else if (resultCode == 10000 && chatType.equals(BaseChatEnumType.groupchat)) {
			String commandValue = data.getExtras().getString("commandValue");
			String msgId = nxinMessageBuilder.generateMessageId();
			sendXmppMessage(msgId, userId, chatTargetId, chatId, commandValue, "", "","","", NxinChatMessageTypeEnum.command,null);
		} else if (resultCode == 10201 && chatType.equals(BaseChatEnumType.groupchat)) {
			((GroupChatAdapter)chatAdapter).refreshChatRoomMember();
		} else if (resultCode == RESULT_OK) {
			Uri originalUri;
			List<String> imageList;
			Uri tempUri;
			switch (requestCode) {
				// The camera writes to AppKeys.cameraPhotoPath, so the image is read from that
				// path rather than from the intent.
				case DeviceUtil.REQUEST_CAMERA: // 拍照
					try {
						// 拿到SD卡照片
						tempUri = Uri.fromFile(new File(AppKeys.cameraPhotoPath));
						sendImageMessage(tempUri, "");
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					break;
				case DeviceUtil.REQUEST_PHOTOS: // 选择图片
					// The picker's result intent can be null, and then nothing is sent.
					if (data == null) {
						return;
					}

					originalUri = data.getData();
					if (originalUri != null) {
						try {
							sendImageMessage(originalUri, "");
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
					break;
				// 20105 carries a list of local paths; each one is sent as a separate image
				// message.
				case 20105: // 预览发送
					if (data == null)
						return;
					imageList = data.getStringArrayListExtra("imageList");
					if (imageList == null || imageList.size() <= 0)
						return;

					for (int i = 0; i < imageList.size(); i++) {
						String imagePath = imageList.get(i);
						tempUri = Uri.fromFile(new File(imagePath));
						sendImageMessage(tempUri, "");
					}
					break;
				default:
					break;
			}
		}else if (resultCode == 212) {
			//名片
			sharedContact = (Contacts_Model) data.getExtras().get("person_card");
			// The picked contact is stored in sharedContact first, because the dialog's confirm
			// handler reads that field; code 0 selects the person card.
			showSendCardDialog(sharedContact.getNickName(),0);
		}
		else if (resultCode == 211) {
			//公众号名片
			publicAccount = (PublicAccountModel) data.getExtras().get("public_card");
			// Code 1 selects the public-account card, built from the publicAccount field.
			showSendCardDialog(publicAccount.getaccount_name(),1);
		}
		else if(resultCode==213){
			//收藏
			CollectionModel model=(CollectionModel) data.getExtras().get("chat_collect");
            // A collected item goes out again as a new message through sendCollection.
            sendCollection(model);
		}



	}


	/**
	 * Confirmation is skipped when the activity is finishing. On confirm, the card is serialized
	 * to JSON and sent with the recommend text plus the name as its property.
	 */
	private void showSendCardDialog(String str, final int code){
		if (this.isFinishing())
			return;

		DialogHelper.showChoice(mContext, String.format(getString(R.string.chat_send_card_title), str),
				R.string.send_msg, R.string.cancel, new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						if (code == 0) {
							String jsonData = MsgDataJsonManager.getInstance().buildContactCardJson(sharedContact);
							sendJsonMessage(jsonData, getString(R.string.chat_recommend_text)+sharedContact.getNickName(),"");
						} else if (code == 1) {
							String jsonData = MsgDataJsonManager.getInstance().buildPublicAccountCardJson(publicAccount);
							sendJsonMessage(jsonData, getString(R.string.chat_recommend_text)+publicAccount.getaccount_name(),"");
						}
					}
		});
	}

	/**
	 * Parses the stored collection and re-sends it by collectType: 1 as text of content1 followed
	 * by content2, 2 and 3 as forwarding JSON with content1 as property, and 4 by its inner
	 * msgType.
	 */
	private void sendCollection(CollectionModel model) {
		if(model!=null){
			CollectionModel msgModel=CollectionParser.getInstance().parseCollection(model.collectType,model.data);
			if(msgModel!=null){
				if(model.collectType==1){
					String data=msgModel.content1+msgModel.content2;
					sendTextMessage(data);
				}else if(model.collectType==2||model.collectType==3){
					String data= CollectionParser.getInstance().buildForwardJson(msgModel);
					sendJsonMessage(data,msgModel.content1,"");
				}else if(model.collectType==4){
					// The inner msgType values follow the encoding collectMessage writes: 1 text,
					// 3 image, 4 location, 5 video. Type 2 has no case here, so it sends nothing.
					switch (msgModel.msgType){
						case 1:
							String data=msgModel.text;
							sendTextMessage(data);
							break;
						case 3:
							// Only the remote url is passed, so no local Uri is read.
							sendImageMessage(null,msgModel.url);
							break;
						case 4:
							sendLocationMessage(msgModel.lng,msgModel.lat,msgModel.address);
							break;
							case 5:
								// Video is rebuilt as a local message with its path, time, url and
								// preview image, saved and shown, then dispatched with mode 2.
								BaseChatMessage baseChatMessage=createVideoMessage(msgModel.path,msgModel.time,msgModel.url,msgModel.preImg);
								VideoSender.getInstance(chatType).dispatchSend(2,baseChatMessage);
								break;
						default:
							break;
					}
				}
			}
		}
	}

	/**
	 *  ChatMessage列表转BaseChatMessage列表
	 * @param chatmsglist
	 * @return
	 */
	public List<BaseChatMessage> convertChatMessages(List<ChatMessage> chatmsglist) {
		// Copies each element into a new list typed as the base class; a null input yields an
		// empty list, never null. The two methods below do the same for their types.
		List<BaseChatMessage> tempList = new ArrayList<>();
		if (chatmsglist != null) {
			for (int i = 0; i < chatmsglist.size(); i++) {
				tempList.add(chatmsglist.get(i));
			}
		}
		return tempList;
	}


	/**
	 * ChatRoomMessage列表转BaseChatMessage列表
	 * @param chatmsglist
	 * @return
	 */
	public List<BaseChatMessage> convertRoomMessages(List<ChatRoomMessage> chatmsglist) {
		List<BaseChatMessage> tempList = new ArrayList<>();
		if (chatmsglist != null) {
			for (int i = 0; i < chatmsglist.size(); i++) {
				tempList.add(chatmsglist.get(i));
			}
		}
		return tempList;
	}


	/**
	 * PublicAccount_ChatMessage列表转BaseChatMessage列表
	 * @param chatmsglist
	 * @return
	 */
	public List<BaseChatMessage> convertPublicMessages(List<PublicAccount_ChatMessage> chatmsglist) {
		List<BaseChatMessage> tempList = new ArrayList<>();
		if (chatmsglist != null) {
			for (int i = 0; i < chatmsglist.size(); i++) {
				tempList.add(chatmsglist.get(i));
			}
		}
		return tempList;
	}

	/**
	 * 获取群聊天成员头像
	 * @return
     */
	public Map<String, String> getRoomHeadIcons() {
		// Builds a fresh map from member JID to avatar for chatId; it shadows the headIconMap
		// field and leaves it untouched. With no members the map is empty.
		Map<String, String> headIconMap = new HashMap<>();
		List<ChatRoomMemberModel> roomMemberList = GroupMemberDao.getInstance().listByRoomSorted(chatId);

		if (roomMemberList != null && roomMemberList.size() > 0) {

			for (ChatRoomMemberModel model : roomMemberList) {
				headIconMap.put(model.getmember_JID(), model.getmember_headico());
			}

		}
		return headIconMap;
	}

	/**
	 * 获取消息List索引
	 * @param msgid XMMP 消息id
	 * @return
     */
	public int indexOfMessage(String msgid) {
		// Returns -1 when no entry has the id. Callers must check the result before using it as a
		// list index.
		for (int i = 0; i < messageList.size(); i++) {
			// The first entry whose id is equal wins, so a duplicated id always resolves to the
			// earliest position.
			if (messageList.get(i).getmsg_msgid().equals(msgid))
				return i;
		}
		return -1;
	}
	
	/**
	 * The only place the counter goes down.
	 */
	public void decreaseSendCount() {
		pendingSendCount --;
	}

	public void addLoadedMsgId(String msgid) {
		// An empty list is replaced and seeded with the id; the contains check then skips it, so
		// each id is stored once.
		if (!ArrayUtils.arrayLisIstNotEmpty(loadedMsgIds))
		{
			loadedMsgIds = new ArrayList<>();
			loadedMsgIds.add(msgid);
		}
		
		if (!loadedMsgIds.contains(msgid))
			loadedMsgIds.add(msgid);
	}

	/**
	 * 收藏消息
	 * @param message
	 */
	public void collectMessage(BaseChatMessage message) {
		// Builds a single-item collect request {"collect":[object]} and posts it with request code
		// 100, keeping the same values in collectionModel. Without network only a toast is shown.
		if (NetworkManager.getInstance().isNetworkAvailable()) {
			if (message == null) return;

			// Types 13 and 14 are collected as type 3 with the JSON card's image, url and title;
			// every other type is collected as type 4.
			int collectType = 4;
			if (message.getType() == 13 || message.getType() == 14) {
				collectType = 3;
			}
			JsonObject domain = new JsonObject();
			JsonArray array = new JsonArray();

			JsonObject object = new JsonObject();

			// A random UUID with its dashes removed, giving a 32-character hex id.
			String collectID = UUID.randomUUID().toString().replace("-", "");
			object.addProperty("collectID", collectID);
			collectionModel.collectID = collectID;
			object.addProperty("collectType", collectType);
			collectionModel.collectType = collectType;
			object.addProperty("originId", message.getmsg_from());
			collectionModel.originId = message.getmsg_from();

			String originImg = "";
			// Falls back to the group message row's sender icon when the avatar map has no entry.
			if (!TextUtils.isEmpty(headIconMap.get(message.getmsg_from()))) {
				originImg = headIconMap.get(message.getmsg_from());
			}else {
				ChatRoomMessage messageModel = GroupChatMessageDao.getInstance().getByMsgId(message.msg_msgid);
				if (messageModel != null) {
					originImg = messageModel.getmsg_fromIcon();
				}
			}
			object.addProperty("originImg", originImg);
			collectionModel.originImg = originImg;

			// Messages sent by the logged-in user use that user's nickname; others are named from
			// the contact, the public account or the room member list, depending on the chat type.
			if (message.getmsg_from().equals(LoginConfigStore.load().getJID())) {
				object.addProperty("originName", LoginConfigStore.load().getNickname());
				collectionModel.originName = LoginConfigStore.load().getNickname();
			} else {
				if (chatType.equals(BaseChatEnumType.chat)) {
					Contacts_Model contact = ContactsDao.getInstance().findByJidExact(chatTargetId);
					object.addProperty("originName", contact.getContacts_showName());
					collectionModel.originName = contact.getContacts_showName();
				} else if (chatType.equals(BaseChatEnumType.publicchat)) {
					PublicAccount_ChatMessage publicMessage = (PublicAccount_ChatMessage) message;
					PublicAccountModel publicAccount = PublicAccountDao.getInstance().findByJid(publicMessage.getmsg_from());
					String originName = publicAccount.getaccount_name();
					object.addProperty("originName", originName);
					collectionModel.originName = originName;
				} else if (chatType.equals(BaseChatEnumType.groupchat)) {
					ChatRoomMessage roomMessage = (ChatRoomMessage) message;
					String originName = GroupMemberDao.getInstance().getJidNameMap(roomMessage.getmsg_roomid()).get(roomMessage.getmsg_from());
					if (TextUtils.isEmpty(originName))
					{
						// When the member map has no name, the sender name stored with the group
						// message row is used.
						originName = GroupChatMessageDao.getInstance().getByMsgId(message.msg_msgid).getmsg_fromName();
					}
					object.addProperty("originName", originName);
					collectionModel.originName = originName;
				}
			}
			object.addProperty("datetime", System.currentTimeMillis() + "");
			collectionModel.datetime = System.currentTimeMillis() + "";
			JsonObject data = new JsonObject();

			if (collectType == 3){
				MsgDataJsonModel jsonModel = MsgDataJsonManager.getInstance().parse(message.getmsg_content());
				MsgDataJsonItemModel jsonItemModel = (MsgDataJsonItemModel) jsonModel.getDataModel();
				data.addProperty("imgUrl", jsonItemModel.getimgurl());
				data.addProperty("siteUrl", jsonItemModel.geturl());
				data.addProperty("content1", jsonItemModel.gettitle());
			} else {
				JsonObject msgData = new JsonObject();
				// Each branch writes the inner msgType and its fields. Audio, image and location
				// return without sending when their url or content is empty.
				if (message.getType() == 6 || message.getType() == 5) {
					data.addProperty("msgType", 2);
					if (TextUtils.isEmpty(message.getmsg_url())) return;
					msgData.addProperty("url", message.getmsg_url());
					msgData.addProperty("time", message.getmsg_property());
				} else if (message.getType() == 1 || message.getType() == 2) {
					data.addProperty("msgType", 1);
					msgData.addProperty("text", message.getmsg_content());
				} else if (message.getType() == 3 || message.getType() == 4) {
					data.addProperty("msgType", 3);
					if (TextUtils.isEmpty(message.getmsg_url()))
						return;
					msgData.addProperty("url", message.getmsg_url());
				} else if (message.getType() == 11 || message.getType() == 12) {
					data.addProperty("msgType", 4);
					if (message.getmsg_content().equals(""))
						return;
					// Content is split on the comma as longitude then latitude: "116.4,39.9" gives
					// lng 116.4 and lat 39.9.
					String[] latlong =  message.getmsg_content().split(",");
					if (latlong.length == 0) return;
					double longitude = Double.parseDouble(latlong[0]);
					double latitude = Double.parseDouble(latlong[1]);
					msgData.addProperty("lat", latitude + "");
					msgData.addProperty("lng", longitude + "");
					msgData.addProperty("address", message.getmsg_property());
				} else if (message.getType() == 7 || message.getType() == 8) {
					data.addProperty("msgType", 5);
					msgData.addProperty("preImg", message.getmsg_content());
					msgData.addProperty("url", message.getmsg_url());
					msgData.addProperty("property", message.getmsg_property());
					// An empty size is sent as "0", and an empty ratio falls back to
					// UiConstants.screenRatio.
					if(TextUtils.isEmpty(message.getmsg_size())){
						msgData.addProperty("size", "0");
					}else{
						msgData.addProperty("size", message.getmsg_size());
					}

					if(TextUtils.isEmpty(message.getMsg_videoRatio())){
						msgData.addProperty("ratio", UiConstants.screenRatio);
					}else{
						msgData.addProperty("ratio", message.getMsg_videoRatio());
					}
					msgData.addProperty("path", message.getmsg_path());
				}
				data.add("data", msgData);
			}

			object.add("data", data);

			array.add(object);

			domain.add("collect", array);
			collectionModel.data=data.toString();
			// The same request is built a second time only for the log line below.
			httpPost(100, null, ResponseParser.buildRequest("026001", 2, null, domain));
			MyLogUtil.i( initTag() + ":" + ResponseParser.buildRequest("026001", 2, null, domain));
		} else {
			ToastUtil.showToastShort(getResources().getString(R.string.net_error));
		}
	}


	/**
	 * 发送视频
	 * @param videoFilePath
	 * @param videoTimer
	 */
	private void sendVideoMessage(String videoFilePath, String videoTimer) {

		// Must come first, because it assigns the videoMessageSender that the upload call then
		// uses.
		createVideoMessage(videoFilePath,videoTimer,"","");

		videoMessageSender.uploadToQiniu("");
	}
		
	public BaseChatMessage createVideoMessage(String videoFilePath,String videoTimer,String videoUrl,String videoImgUrl){
		// Each call replaces the shared video sender, builds the message from the given urls,
		// saves it, and posts it as code 10888 before returning it.
		videoMessageSender = new VideoSender(videoFilePath, videoTimer,
				chatTargetId,chatId, chatType);

		BaseChatMessage chatMessage = videoMessageSender.buildVideoMessage(
				videoImgUrl, videoUrl);
		videoMessageSender.saveToDb(chatMessage);
		notifyMessageAdded(chatMessage);
		
		return chatMessage;
	}

	/**
	 * 请求位置
	 */
	public void requestLocation(final int type,final String commandValue) {

		// Runs only after location, phone and storage permissions are granted; a denial does
		// nothing.
		PermissionRequests.requestLocationPhoneStorage(this, new PermissionCallback() {
			@Override
			public void onGranted() {
				try {
					ToastUtil.showToastShort(R.string.toast_positioning);
					// A positioning toast is shown first; a failed fix shows a failure toast, and
					// a successful one goes to handleLocation with the caller's type and command
					// value.
					LocationHelper.newInstance().requestLocation(new LocationHelper.LocationListener() {
						@Override
						public void onError(int errorCode, String errorMsg) {
							ToastUtil.showToastShort(getResources().getString(R.string.shake_location_failed));
						}

						@Override
						public void onLocation(LocationInfo info) {
							handleLocation(info,type,commandValue);
						}
					});
				} catch (Exception ext) {
					ToastUtil.showToastLong(getResources().getString(R.string.chat_location_Exception_Error_toast));
					ext.printStackTrace();
				}
			}

			@Override
			public void onDenied(String permission) {
			}
		});

	}

	public void handleLocation(LocationInfo info, int type, String commandValue){
		String longitude = info.getLongitude();// 经度
		String latitude = info.getLatitude();// 纬度
		String address = "";
		if (StringUtil.notEmpty(info.getDesc())) {
			address = info.getDesc();
		}
		MyLogUtil.i("location-chat-lng:"+ longitude + "lat:"+latitude+"--address:"+address);
		// Empty longitude or latitude, or a blank address, stops with an error toast.
		if (longitude.equals("") ||latitude.equals("")|| address.trim().equals("")) {
			Toast.makeText(mContext, getString(R.string.js_location_error_1),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Type 0 sends a location message; any other type goes to sendLocationCommand with the
		// command value.
		if (type == 0) {
			sendLocationMessage(longitude, latitude, address);
		}else {
			sendLocationCommand(longitude, latitude, address, commandValue);
		}
	}

	/**
	 * Does nothing in this class; subclasses override it to turn a location fix into a command.
	 */
	protected void sendLocationCommand(String longitude, String latitude, String address, String commandValue){

	}

	/**
	 * Called by onEventMainThread(ChatMessageEvent) before the base reload check.
	 */
	public abstract void onChatMessageEvent(ChatMessageEvent event);

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// After the superclass, the result is forwarded to the toolbox, which requested some of
		// the permissions.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //交给工具栏处理权限结果
		toolBoxView.onRequestPermissionsResult(permissions, grantResults);
	}

	/**
	 * Called from onEventMainThread(SendChatMsgEvent) when a send in this conversation succeeds;
	 * empty unless a subclass overrides it, as is onSendFailure.
	 */
	public void onSendSuccess() {
	}

	public void onSendFailure() {
	}
	
	//通知message界面更新聊天内容
	public void notifyMessageAdded(BaseChatMessage chatMessage) {
		// Every single-message update reaches the UI this way, as code 10888 with the message as
		// obj.
		android.os.Message msg = messageHandler.obtainMessage();
		msg.what = 10888;
		msg.obj = chatMessage;
		messageHandler.sendMessage(msg);
	}
	

	public void onEventMainThread(ChatMessageEvent event) {
		onChatMessageEvent(event);

		// Type 1 reloads one page before lastMsgTime, which is posted to messageHandler as code
		// 10887.
		if(event.type == 1){ //更新消息
			loadMessages(lastMsgTime,pageSize);
		}
	}
	public void onEventMainThread(BaseChatMsgEvent event) {
		if (event == null || event.getEventType() == -1) {
			return;
		}
		// A changed local video path is written to the table for this chat type, and the list
		// entry with the same msgid is replaced.
		if(event.getEventType() == event.updateVideoPath){ //更新视频本地路径
			BaseChatMessage publicMsg = event.getChatMsg();
			if(chatType.equals(BaseChatEnumType.chat)){
				ChatMessageTable.getInstance().updatePath(publicMsg.getmsg_msgid(),publicMsg.getmsg_path());
			}  else if(chatType.equals(BaseChatEnumType.groupchat)){
				GroupChatMessageDao.getInstance().updatePath(publicMsg.getmsg_msgid(),publicMsg.getmsg_path());
			}else if(chatType.equals(BaseChatEnumType.publicchat)){
				PublicAccountMessageDao.getInstance().updatePath(publicMsg.getmsg_msgid(),publicMsg.getmsg_path());
			}
			int index = indexOfMessage(publicMsg.getmsg_msgid());
			if (index >= 0) {
				messageList.set(index, publicMsg);
			}
		}else if(event.getEventType() == event.passVideoInfo){ //发送视频消息
			String videoTimer = event.getVideoTime();
			String videoFilePath = event.getVideoPath();

			toolBoxView.hideExpandIfShown();
			sendVideoMessage(videoFilePath,videoTimer);
		}
	}

	/**
	 * 发送消息成功和失败处理
	 * @param event
	 */
	public void onEventMainThread(SendChatMsgEvent event) {
		// A null event or type -1 is ignored.
		if (event == null || event.getEventType() == -1) {
			return;
		}

		BaseChatMessage baseChatMessage = event.getBaseChatMessage();
		MyLogUtil.i(initTag()+"----onEventMainThread---event:"+event.getChatType()+"---BaseChatType:"+chatType);
		// Only events for this screen pass: the chat type string must match, and then the
		// recipient must equal chatTargetId for single chats, the room id must equal chatId for
		// group chats, or the public id must equal chatId for public chats.
		if(baseChatMessage != null && chatType.toString().equals(event.getChatType())
				&& ((event.getChatType().equals(BaseChatEnumType.chat.toString()) ? baseChatMessage.getmsg_to().equals(chatTargetId) :
				(event.getChatType().equals(BaseChatEnumType.groupchat.toString()) ?
						((ChatRoomMessage)baseChatMessage).getmsg_roomid().equals(chatId) : (!event.getChatType().equals(BaseChatEnumType.publicchat.toString()) ||
						((PublicAccount_ChatMessage)baseChatMessage).getmsg_publicid().equals(chatId)))))){
			if(event.getEventType() == SendChatMsgEvent.sendSuccessType){
				onSendSuccess();
			} else if(event.getEventType() == SendChatMsgEvent.sendFailureType){
				onSendFailure();
			}

			// Counted once per matching send event unless a resend was confirmed earlier.
			if (!repeatSendConfirmed) {
				pendingSendCount ++;
			}

			if(baseChatMessage != null){
				notifyMessageAdded(baseChatMessage);
			}
		}
	}
	

	@Override
	public void onDestroy() {
		// The TimeoutManager listener is cleared so the timer no longer calls into this finished
		// activity.
		UMShareAPI.get(this).release();
		TimeoutManager.getInstance().setListener(null);
		super.onDestroy();
		loadedMsgIds.clear();
	}
}
