/*
 * Runs the chat screen for one public account. initData reads the account record named by the
 * "accountId" extra and leaves the chat if the record has no JID. Otherwise it loads stored
 * messages, requests fresh account info over HTTP, marks this chat as current in AppKeys, builds
 * the bottom menu and clears the unread count. A Handler made in initHandler receives loaded
 * lists, new or changed messages, resend confirmations, location results and collect requests, and
 * keeps messageList and loadedMsgIds in step with the adapter. Menu taps go through
 * sendCommandMsg. A broadcast receiver and event-bus handlers update message state or the list
 * from outside.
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
import android.widget.AbsListView;
import android.widget.Toast;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.chat.BaseChatEnumType;
import com.dorravex.OAConnect.adapter.chat.PublicChatAdapter;
import com.dorravex.OAConnect.data.ChatAccountType;
import com.dorravex.OAConnect.data.config.AppKeys;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageStateEnum;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.manager.bll.KeyValueCache;
import com.dorravex.OAConnect.manager.dao.PublicAccountMenuDao;
import com.dorravex.OAConnect.manager.dao.ChatMessageListDao;
import com.dorravex.OAConnect.manager.dao.CollectionDao;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.manager.dao.PublicAccountMessageDao;
import com.dorravex.OAConnect.manager.dao.VersionDAO;
import com.dorravex.OAConnect.manager.dao.PublicAccountDao;
import com.dorravex.OAConnect.manager.json.PublicAccountParser;
import com.dorravex.OAConnect.manager.threadpool.ThreadPools;
import com.dorravex.OAConnect.manager.threadpool.manager.PoolTask;
import com.dorravex.OAConnect.model.ChatViewHolder;
import com.dorravex.OAConnect.model.PublicAccountModel;
import com.dorravex.OAConnect.model.chat.BaseChatMessage;
import com.dorravex.OAConnect.model.chat.PublicAccount_ChatMessage;
import com.dorravex.OAConnect.model.eventbus.domain.ChatMessageEvent;
import com.dorravex.OAConnect.model.eventbus.domain.im.ChatMsgChangeEvent;
import com.dorravex.OAConnect.model.eventbus.domain.im.PublicAccountUpdateEvent;
import com.dorravex.OAConnect.model.publicAccountMenuModel;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.thirdparty.location.AMapLocator;
import com.dorravex.OAConnect.ui.BaseChatActivity;
import com.dorravex.OAConnect.ui.WebViewActivity;
import com.dorravex.OAConnect.ui.control.MenuCommandListener;
import com.dorravex.OAConnect.ui.control.PublicPopMenuWindow;
import com.dorravex.OAConnect.ui.publicaccount.PublicAccountDetailActivity;
import com.dorravex.OAConnect.util.AnimPublicUtil;
import com.dorravex.OAConnect.util.JsonUtils;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.view.PublicChatMenuView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class PublicChatActivity extends BaseChatActivity implements View.OnClickListener {

    /**
     * Hands the publicchat chat type to the base activity at construction, before onCreate runs.
     */
    public PublicChatActivity() {
        super(BaseChatEnumType.publicchat);
    }

    private PublicPopMenuWindow childMenuPopup;
    private MenuCommandListener menuClickListener;
    private ChatBroadcastReceiver chatReceiver;
    /**
     * Built in registerChatReceiver and holds the single CHAT_RECEIVED action.
     */
    private IntentFilter receiverFilter = null;
    private PublicAccountMessageDao chatRecordManager;
    /**
     * Local record read from PublicAccountDao in initData. networkCallBack copies its order onto
     * the refreshed account, and sendCommandMsg reads its attach menu.
     */
    private PublicAccountModel chatAccount;// 公共账号详情model
    private PublicAccountDao publicAccountManager;
    /**
     * Replaced by the parsed server copy on each successful request-code-1 callback.
     */
    private PublicAccountModel latestAccount = new PublicAccountModel();
    // 消息列表的同步锁
    final byte[] messageLock = new byte[0];

    private Intent intent;
    /**
     * Stays -1 when the extra is absent; bar_right forwards it to the detail screen.
     */
    private int accountPosition;// :account_position
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_chat);
        // Stored before initData because initData reads account_position from this field.
        intent = getIntent();
        initData();
        // Runs after initData even when initData has already called exitChat.
        registerChatReceiver();// 注册广播
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Created first because the adapter built below takes messageHandler.
        initHandler();
        // The base class may already have set loginConfig; it is loaded here only when it is still
        // null.
        if (loginConfig == null) {
            loginConfig = LoginConfigStore.load();
        }
        userId = loginConfig.getJID();
        chatId = getIntent().getStringExtra("accountId");
        // 获取SearchMsgID
        searchMode = getIntent().getExtras().getInt("SearchChatMsgID");
        accountPosition = intent.getIntExtra("account_position",-1);
        publicAccountManager = PublicAccountDao.getInstance();
        chatAccount = publicAccountManager.findByAccountId(chatId);
        // On this branch nothing below runs, so the message DAO, adapter, title bar and menu are
        // not set up.
        if (chatAccount == null || chatAccount.account_JID == null) {
            exitChat();
        } else {
            chatTargetId = chatAccount.getaccount_JID();
            // 获取消息管理和服务
            chatRecordManager = PublicAccountMessageDao.getInstance();
            // Keyed by the user's JID and the account JID, while getLastDatetime below is keyed by
            // the account id.
            totalMsgCount = chatRecordManager.maxMsgId(userId, chatTargetId);

            // Maps each side's JID to its avatar; changeList gets this map together with
            // messageList.
            headIconMap.put(loginConfig.getJID(), loginConfig.getUserLogoPath());
            headIconMap.put(chatAccount.getaccount_JID(), chatAccount.getaccount_headICO());

            initViews();// 初始化视图
            chatAdapter = new PublicChatAdapter(this, messageList, messageHandler);
            chatListView.setAdapter(chatAdapter);
            chatListView.setOnScrollListener(scrollListener);
            // In normal transcript mode the list follows new items only while its last item is on
            // screen.
            chatListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
            // 设置标题,监听事件
            initTitleBar(chatAccount.getaccount_name(), R.drawable.ic_person);
            initClickListeners();
            MyLogUtil.i(initTag() + "----searchMsgID:" + searchMode + "---startIndex:" + msgOffset + "---pageSize:" + pageSize);

            lastMsgTime = PublicAccountMessageDao.getInstance().getLastDatetime(chatId);
            // 加载消息
            if (searchMode == 0) {
                loadMessages(lastMsgTime, pageSize);
            } else {
                loadMessagesAround(searchMode);
            }

            requestAccountInfo();// 网络请求帐户信息

            // 设置当前聊天好友的ID
            AppKeys.currentChatJid = chatTargetId;
            AppKeys.currentChatType = ChatAccountType.PublicAccount.toString();

            initBottomMenu();//初始化底部功能菜单

            ChatMessageListDao.getInstance().clearUnreadPublic(chatId);// 清除未读消息数
        }
    }

    private void initHandler() {
        // 接受界面的通知，进行相应的处理
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 刚开始拉取数据
                    case 10887:
                        // Case 10887 delivers a freshly loaded page that replaces the whole list.
                        List<PublicAccount_ChatMessage> temList = (List<PublicAccount_ChatMessage>) msg.obj;
                        MyLogUtil.i(initTag() + "---QUERY_NOTIF_ADAPTER--temList:" + temList.size());
                        if (temList != null && temList.size() > 0) {
                            for (PublicAccount_ChatMessage message : temList) {
                                // Empty ids are not recorded, so case 10888 can never match them
                                // as known.
                                if (!TextUtils.isEmpty(message.getmsg_msgid()) && !loadedMsgIds.contains(message.getmsg_msgid())) {
                                    loadedMsgIds.add(message.getmsg_msgid());
                                }
                            }
                            messageList.clear();
                            messageList.addAll(temList);
                            // 显示日期
                            if (messageList.get(0) != null && messageList.get(0).getType() != 20) {
                                BaseChatMessage tempM = new PublicAccount_ChatMessage();
                                tempM.setmsg_datetime(messageList.get(0).getmsg_datetime());
                                tempM.setmsg_source("2");
                                messageList.add(0, tempM);
                            }
                            MyLogUtil.i(initTag() + "---QUERY_NOTIF_ADAPTER--list:" + messageList.size());
                            chatAdapter.changeList(messageList, headIconMap);

                            // 将立即刷新聊天界面
                            chatListView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // After a search-based load the view jumps to the top;
                                    // otherwise it jumps to the end.
                                    if (searchMode > 0) {
                                        chatListView.setSelection(0);
                                    } else {
                                        chatListView.setSelection(messageList.size());
                                    }

                                }
                            });
                        }
                        break;
                    // 收到消息
                    case 10888:
                        // Case 10888 runs under messageLock because the ChatMsgChangeEvent handler
                        // changes the same list.
                        synchronized (messageLock) {
                            PublicAccount_ChatMessage nchatMsg = (PublicAccount_ChatMessage) msg.obj;
                            MyLogUtil.i("HandlerComm.NOTIF_ADAPTER-msg_msgid:" + nchatMsg.getmsg_msgid() + "|msg_state:" + nchatMsg.getmsg_state());
                            // 跳过命令消息和没有消息ID的消息
                            if (nchatMsg.getmsg_msgtype().getValue() == NxinChatMessageTypeEnum.command.getValue())
                                return;
                            if (TextUtils.isEmpty(nchatMsg.getmsg_msgid()))
                                return;
                            // An unseen id is appended after its own time entry, so each new
                            // message brings one extra entry.
                            if (!loadedMsgIds.contains(nchatMsg.getmsg_msgid())) {
                                loadedMsgIds.add(nchatMsg.getmsg_msgid());
                                // 此处是为了处理收到的消息时间
                                BaseChatMessage tempM = new PublicAccount_ChatMessage();
                                tempM.setmsg_datetime(nchatMsg.getmsg_datetime());
                                tempM.setmsg_source("2");
                                messageList.add(tempM);
                                messageList.add(nchatMsg);
                            } else {
                                // For a known id, the state, url, property, size, content and path
                                // are copied onto the entry already in the list. If that entry is
                                // not found, the message is appended without a time entry.
                                int listIndex = indexOfMessage(nchatMsg.getmsg_msgid());
                                if (listIndex >= 0) {
                                    messageList.get(listIndex).setmsg_state(nchatMsg.getmsg_state());
                                    messageList.get(listIndex).setmsg_url(nchatMsg.getmsg_url());
                                    messageList.get(listIndex).setmsg_property(nchatMsg.getmsg_property());
                                    messageList.get(listIndex).setmsg_size(nchatMsg.getmsg_size());
                                    messageList.get(listIndex).setmsg_content(nchatMsg.getmsg_content());
                                    messageList.get(listIndex).setmsg_path(nchatMsg.getmsg_path());
                                } else {
                                    messageList.add(nchatMsg);
                                }
                            }

							/* 显示时间 */
                            if (messageList.get(0).getType() != 20) {
                                BaseChatMessage tempM = new PublicAccount_ChatMessage();
                                tempM.setmsg_datetime(messageList.get(0).getmsg_datetime());
                                tempM.setmsg_source("2");
                                messageList.add(0, tempM);
                            }
                            chatAdapter.changeList(messageList, headIconMap);
                            // After a confirmed resend, the view is not scrolled once and the flag
                            // is reset instead.
                            if (!repeatSendConfirmed) {
                                chatListView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        chatListView.setSelection(messageList.size());
                                    }
                                });
                            } else
                                repeatSendConfirmed = false;
                        }
                        break;
                    // 消息发送失败后点击确认时重发
                    case 10890: {
                        // 确认重发消息
                        Bundle bundle = msg.getData();
                        if (bundle != null) {
                            // The sender packs the row's view holder under "holder" and the
                            // message in obj. Both go to confirmResend.
                            ChatViewHolder holder = (ChatViewHolder) bundle.getSerializable("holder");
                            PublicAccount_ChatMessage chatMsg = (PublicAccount_ChatMessage) msg.obj;
                            confirmResend(holder, chatMsg);
                        }
                    }
                    break;
                    // 定位回调
                    case AMapLocator.AMAP_LOCATION_RESULT_CODE:
                        Bundle bundleLo = msg.getData();
                        if (bundleLo != null) {
                            // "r" equal to 1 marks a successful fix. Any other value shows the "m"
                            // string as a toast.
                            if (bundleLo.getInt("r") == 1) {
                                String s1 = bundleLo.get("longitude").toString() + "," + bundleLo.get("latitude").toString();
                                String longitude = bundleLo.get("longitude").toString().trim();
                                String latitude = bundleLo.get("latitude").toString().trim();
                                String address = "";
                                if (bundleLo.getString("desc") != null)
                                    address = bundleLo.getString("desc");
                                // A blank longitude, latitude or address, where a missing "desc"
                                // counts as blank, shows the location-failed toast and sends
                                // nothing.
                                if (longitude.trim().equals("") || latitude.trim().equals("") || address.trim().equals("")) {
                                    Toast.makeText(PublicChatActivity.this, "定位失败", Toast.LENGTH_SHORT).show();
                                } else {
                                    // 将定位内容发给服务器
                                    sendLocationMessage(longitude, latitude, address);
                                }
                            } else {
                                ToastUtil.showToastShort(bundleLo.getString("m"));
                            }
                        }
                        break;
                    case 20001:
                        MyLogUtil.i("收藏消息------------");
                        BaseChatMessage baseChatMessage = (BaseChatMessage) msg.obj;
                        // Case 20001 carries the message to collect in obj. The result comes back
                        // through networkCallBack request code 100.
                        collectMessage(baseChatMessage);
                        break;
                    default:
                        break;
                }
            }

        };
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on a pool thread. It sends 50102 to stateHandler and hides the soft keyboard, and
        // any exception is only logged.
        PoolTask taskObject = new PoolTask();
        taskObject.setOnRunListener(new PoolTask.OnRunListener() {
            @Override
            public void onRun() {
                try {
                    stateHandler.sendEmptyMessage(50102);
                    // 隐藏输入法
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(toolBoxView.getWindowToken(), 0);
                } catch (Exception ext) {
                    MyLogUtil.write(ext);
                }
            }
        });

        ThreadPools.getTaskPool().execute(taskObject);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces both the activity intent and the field, then reruns initData so the screen
        // reloads for the new account. The receiver registered in onCreate is kept and not
        // registered again.
        setIntent(intent);
        this.intent = intent;
        initData();
        MyLogUtil.i(initTag() + "----onNewIntent----");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 解注册广播
        if (chatReceiver != null)
            unregisterReceiver(chatReceiver);
        AppKeys.currentChatJid = "";
        if(childMenuPopup != null) {
            childMenuPopup.dismiss();
        }
    }

    @Override
    public void onChatMessageEvent(ChatMessageEvent event) {
    }


    /**
     * 发送网络请求,帐户信息
     */
    private void requestAccountInfo() {
        JsonObject attrsObj = new JsonObject();
        attrsObj.addProperty("accountId", chatId);
        // The version key is "PublicAccountList" followed by the account id; for an id of 42 it
        // reads "PublicAccountList42".
        String versionId = VersionDAO.getInstance().getVersionNumber("PublicAccountList" + chatId);
        attrsObj.addProperty("accountVersionId", versionId);
        // Request code 1 is handled in networkCallBack. buildRequest runs a second time on the
        // next line only to log the body.
        httpPost(1, null, ResponseParser.buildRequest("007009", 1, attrsObj, null));
        MyLogUtil.i(ResponseParser.buildRequest("007009", 1, attrsObj, null) + "");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 如果底部框菜单打开，则先关闭底部菜单
            if (!toolBoxView.hideExpandIfShown()) {
                exitChat();
            }
            return true;
        }
        else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void registerChatReceiver() {
        chatReceiver = new ChatBroadcastReceiver();
        receiverFilter = new IntentFilter();
        receiverFilter.addAction("com.nxin.yu.CHAT_RECEIVED");
        registerReceiver(chatReceiver, receiverFilter);
    }

    private class ChatBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            MyLogUtil.i(initTag() + "-----ChatBroadcastReceiver---action:" + intent.getAction());
            try {
                if (intent.getAction().equals("com.nxin.yu.CHAT_RECEIVED")) {
                    // The packet id travels in an extra whose key is the same as the action
                    // string. Missing extras raise an exception that is caught and printed.
                    String packetID = intent.getExtras().getString("com.nxin.yu.CHAT_RECEIVED");// 广播传回来的唯一值
                    setMessageState(packetID, NxinChatMessageStateEnum.Success);
                }
            } catch (Exception ext) {
                ext.printStackTrace();
            }
        }
    }

    void initClickListeners() {
        bar_right.setOnClickListener(this);
        bar_left.setOnClickListener(this);

        // Used for taps on child items in the pop-up menu. When no network is available it shows a
        // toast and sends nothing, and it always returns true.
        menuClickListener = new MenuCommandListener() {

            @Override
            public boolean OnClick(String commandType, String commandName, String commandValue, String menuTitle) {
                boolean result = true;
                if (!NetworkManager.getInstance().isNetworkAvailable()) {
                    ToastUtil.showToastLong(R.string.chat_public_send_msg_content);
                    return result;
                }
                sendCommandMsg(commandType, commandValue);
                return result;
            }
        };
    }

    @Override
    protected void sendLocationCommand(String longitude, String latitude, String address, String commandValue) {
        super.sendLocationCommand(longitude, latitude, address, commandValue);
        // After the base handling, sends a command message with a new id whose content is JSON
        // with commandKey, lng, lat and address.
        String msgId = this.nxinMessageBuilder.createMsgId();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("commandKey", commandValue);
        jsonObject.addProperty("lng", longitude);
        jsonObject.addProperty("lat", latitude);
        jsonObject.addProperty("address", address);
        sendXmppMessage(msgId, userId, chatTargetId, chatId, jsonObject.toString(), "", "", "", "", NxinChatMessageTypeEnum.command, null);
    }

    private void initBottomMenu() {
        publicChatMenuView = (PublicChatMenuView) findViewById(R.id.publicMenu);
        List<publicAccountMenuModel> menulist = new ArrayList<publicAccountMenuModel>();
        // A saved draft for this account, read under the account id, keeps the menu bar hidden.
        String draft = KeyValueCache.getInstance().get(chatId);
        PublicAccountMenuDao menuDao = PublicAccountMenuDao.getInstance();
        // Only level-1 menus fill the bar; child items come from each model's getChildMenu.
        List<publicAccountMenuModel> list = menuDao.queryByAccountAndLevel(chatId, 1);
        MyLogUtil.i(initTag() + "--initBottonMenu---draft:" + draft);

        MyLogUtil.i(initTag() + "--initBottonMenu---list = null:" + (list == null));
        // 判断底部更多信息页面显示
        if (draft.equals("")) {
            if (list != null && list.size() > 0) {
                MyLogUtil.i(initTag() + "--initBottonMenu---list.size:" + list.size());
                toolBoxView.setVisibility(View.GONE);
                toolBoxView.setSwitchEnable(true);
                publicChatMenuView.setVisibility(View.VISIBLE);
            } else {
                toolBoxView.setSwitchEnable(false);
                publicChatMenuView.setVisibility(View.GONE);
            }
        } else {
            if (list != null && list.size() > 0) {
                toolBoxView.setSwitchEnable(true);
                publicChatMenuView.setVisibility(View.GONE);
            } else {
                toolBoxView.setSwitchEnable(false);
                publicChatMenuView.setVisibility(View.GONE);
            }
        }

        if (list != null)
            publicChatMenuView.setData(list);
        publicChatMenuView.setMenuCloseListener(new PublicChatMenuView.MenuCloseListener() {

            @Override
            public void onMenuClose() {
                // Animates only when the bar is showing: it hides the bar and brings back the tool
                // box.
                if (publicChatMenuView.getVisibility() == View.VISIBLE) {
                    AnimPublicUtil.hiddenAnimation(PublicChatActivity.this, publicChatMenuView);
                    AnimPublicUtil.showAnimation(PublicChatActivity.this, toolBoxView);
                }
            }
        });

        publicChatMenuView.setMenuTitleListener(new PublicChatMenuView.MenuTitleListener() {

            @Override
            public void onMenuTitle(publicAccountMenuModel modelBottom, View v) {
                MyLogUtil.i(initTag() + "---MenuTitleListener--size:" + modelBottom.getChildMenu().size());
                // A top item with children opens a pop-up at the tapped view whose clicks pass
                // through the network check in menuClickListener. A top item without children
                // calls sendCommandMsg directly, without that check.
                if (modelBottom.getChildMenu().size() > 0) {
                    childMenuPopup = new PublicPopMenuWindow(mContext, modelBottom.getChildMenu());
                    childMenuPopup.show(v);
                    childMenuPopup.setOnPopMenuClickListener(menuClickListener);
                } else{
                    sendCommandMsg(modelBottom.getmenu_type(), modelBottom.getmenu_command_value());
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        final Intent in;
        switch (view.getId()) {
            case R.id.bar_right:
                in = new Intent(this, PublicAccountDetailActivity.class);
                in.putExtra("accountId", chatId);
                in.putExtra("account_position", accountPosition);
                this.startActivity(in);
                break;

            case R.id.bar_left:
                // Behaves like the back key.
                if (!toolBoxView.hideExpandIfShown()) {
                    exitChat();
                }
                break;
        }
    }

    /**
     * 处理菜单命令
     *
     * @param commandType
     * @param commandValue
     */
    public void sendCommandMsg(String commandType, String commandValue) {
        MyLogUtil.i(initTag() + "---sendCommandMsg--commandType:" + commandType + "--commandValue:" + commandValue);
        Intent in;
        // 网络请求
        if ("3".equals(commandType)) {
            in = new Intent(mContext, WebViewActivity.class);
            in.putExtra("url", commandValue);
            in.putExtra("accountJid", chatTargetId);
            in.putExtra("accountId", chatId);
            in.putExtra("from", 4);
            in.putExtra("i9", chatAccount.getaccount_attachMenu());
            startActivityForResult(in, 50101);
        }
        // 程序访问(单指程序内部，与JS无关)
        else if ("1".equals(commandType)) {
            in = new Intent(mContext, PublicAccountDetailActivity.class);
            in.putExtra("accountId", chatId);
            in.putExtra("versionType", "1");
            startActivity(in);
        }
        // 发送文本消息
        else if ("2".equals(commandType)) {
            // 特殊处理:此时，去定位
            if (commandValue.equals("clockIn")
                    || commandValue.equals("clockOut")) {
                // 定位
                this.requestLocation(1, commandValue);
            } else {
                // 准备发送消息
                String msgId = this.nxinMessageBuilder.createMsgId();
                // Any other value is sent as a command message with a new id. The success toast
                // shows right after the send call, without waiting for delivery.
                sendXmppMessage(msgId, userId, chatTargetId, chatId, commandValue, "", "", "", "",
                        NxinChatMessageTypeEnum.command, null);
                // 提示发送成功
                ToastUtil.showToastLong(R.string.chat_send_msg_success);
            }
        }
        // 无法处理的内容
        else {
            // Any unknown command type shows the update_new_version string.
            ToastUtil.showToastShort(R.string.update_new_version);
        }
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        JsonObject domain;
        switch (message.requestCode) {
            // 网络回调接口
            case 1:
                MyLogUtil.i(initTag() + "---networkCallBack---" + JsonUtils.object2Json(message));
                // 正确,需要进行缓存
                if (message.response.code == 0) {
                    domain = message.response.domains;
                    JsonObject accountJson = domain.get("publicAccount").getAsJsonObject();
                    JsonArray menuList = domain.get("menulist").getAsJsonArray();
                    latestAccount = PublicAccountParser.getInstance().parse(accountJson, menuList);
                    latestAccount.setaccount_order(chatAccount.getaccount_order());
                    if (!TextUtils.isEmpty(latestAccount.getaccount_accountid())) {
                        publicAccountManager.save(latestAccount);// 执行更新操作
                    }
                }
                break;
            case 100:
                // Request code 100 answers a collect request. On success the pending
                // collectionModel is marked synced and inserted locally; otherwise the server's
                // msg is shown.
                if (message.response.code == 0) {
                    collectionModel.isSync = 1;
                    CollectionDao.getInstance().insert(collectionModel);

                    ToastUtil.showToastShort(getString(R.string.chat_collect_success));
                } else
                    ToastUtil.showToastShort(message.response.msg);
                break;

        }
    }

    public void onEventMainThread(ChatMsgChangeEvent event) {
        if (event != null) {
            MyLogUtil.i(initTag() + "---onEventMainThread---ChatMsgChangeEvent--event.type:" + event.type);
            synchronized (messageLock) {
                // Only type 26 events carrying a message for this account's id are handled.
                if (event.type == 26 && event.publicChatMsg != null) {
                    PublicAccount_ChatMessage chatMsg = event.publicChatMsg;
                    // 判断是否时相同的 chatId
                    if (chatMsg.getmsg_publicid().equals(chatId)) {
                        // 重复消息的处理
                        if (messageList.size() > 0 && messageList.size() < 17) {
                            for (BaseChatMessage tempchatMsg : messageList) {
                                if (tempchatMsg != null && tempchatMsg.getmsg_msgid().equals(chatMsg.getmsg_msgid())) {
                                    return;
                                }
                            }
                        }
                        // Counted before notifyMessageAdded so the base class sees the new pending
                        // send.
                        pendingSendCount++;
                        notifyMessageAdded(chatMsg);
                    }
                }
            }
        }
    }

    public void onEventMainThread(PublicAccountUpdateEvent event) {
        // Type 10 empties the list and refreshes the adapter if one exists. loadedMsgIds is left
        // as it is, so earlier ids still count as known in case 10888. Type 12 closes the screen.
        if (event.type == 10) {
            messageList.clear();
            if(chatAdapter != null) {
                chatAdapter.notifyDataSetChanged();
            }
        } else if (event.type == 12) {
            finish();
        }
    }
}
