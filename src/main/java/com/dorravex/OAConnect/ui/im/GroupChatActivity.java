/*
 * Displays one group chat room and keeps its message list in step with the database, the network
 * and incoming events. onCreate reads the room id, an optional search target and a fallback title
 * from the launching intent. It then builds a GroupChatAdapter over the inherited messageList and
 * headIconMap, loads member head icons, and loads either the latest page or the messages around a
 * searched one. Results come back through messageHandler: a batch replaces the list, and a single
 * message appends or updates one entry; both keep a date row at the top and refresh the adapter.
 * Room events from the event bus pass through handleRoomMessage, which closes the chat on
 * dismissal, on the user's own quit or kick, and otherwise appends. Network replies are routed in
 * networkCallBack by request code: 1 for members, 2 for room sync, 100 for favourites.
 */
package com.dorravex.OAConnect.ui.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Toast;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.chat.BaseChatEnumType;
import com.dorravex.OAConnect.adapter.chat.GroupChatAdapter;
import com.dorravex.OAConnect.data.ChatAccountType;
import com.dorravex.OAConnect.data.config.ApiConfig;
import com.dorravex.OAConnect.data.config.AppKeys;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageStateEnum;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.manager.bll.sync.ChatRoomSync;
import com.dorravex.OAConnect.manager.dao.ChatMessageListDao;
import com.dorravex.OAConnect.manager.dao.ChatRoomDao;
import com.dorravex.OAConnect.manager.dao.GroupMemberDao;
import com.dorravex.OAConnect.manager.dao.GroupChatMessageDao;
import com.dorravex.OAConnect.manager.dao.CollectionDao;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.manager.json.ChatRoomMemberParser;
import com.dorravex.OAConnect.manager.threadpool.ThreadPools;
import com.dorravex.OAConnect.manager.threadpool.manager.PoolTask;
import com.dorravex.OAConnect.model.AbstractPopMenuModel;
import com.dorravex.OAConnect.model.ChatRoomMemberModel;
import com.dorravex.OAConnect.model.ChatViewHolder;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.model.chat.BaseChatMessage;
import com.dorravex.OAConnect.model.chat.ChatMessageList;
import com.dorravex.OAConnect.model.chat.ChatRoomMessage;
import com.dorravex.OAConnect.model.eventbus.domain.ChatMessageEvent;
import com.dorravex.OAConnect.model.eventbus.domain.ChatRoomMsgEvent;
import com.dorravex.OAConnect.model.eventbus.domain.im.ChatMsgChangeEvent;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.thirdparty.location.AMapLocator;
import com.dorravex.OAConnect.ui.BaseChatActivity;
import com.dorravex.OAConnect.ui.WebViewActivity;
import com.dorravex.OAConnect.ui.contacts.ContactInfoActivity;
import com.dorravex.OAConnect.ui.control.MenuCommandListener;
import com.dorravex.OAConnect.ui.control.PopMenuHelper;
import com.dorravex.OAConnect.ui.group.GroupDetailActivity;
import com.dorravex.OAConnect.ui.group.GroupFileActivity;
import com.dorravex.OAConnect.util.ArrayUtils;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 聊天主界面
 *
 */
public class GroupChatActivity extends BaseChatActivity implements View.OnClickListener {
    /**
     * Created and registered in registerChatReceiver during onCreate; onDestroy unregisters it
     * only when it is non-null.
     */
    private ChatReceiver receiver;
    /**
     * Loaded once in onCreate; its JID becomes userId and is compared with sender and target JIDs
     * to tell whether a quit or kick concerns the current user.
     */
    private LoginConfig loginConfig3;
    private IntentFilter filter = null;
    private GroupChatMessageDao roomMsgManager;

    /**
     * Zero-length array used only as a monitor. The single-message branch of messageHandler and
     * the ChatMsgChangeEvent handler both synchronize on it, so their changes to messageList and
     * loadedMsgIds do not interleave.
     */
    final byte[] lock = new byte[0];

    /**
     * Passes the group chat type to the base activity, so the shared chat code runs in group mode.
     */
    public GroupChatActivity() {
        super(BaseChatEnumType.groupchat);
    }

    /**
     * Built with no Looper argument, so it binds to the thread that constructs the activity. The
     * background member task in networkCallBack can therefore send code 2405 here and have the
     * adapter redrawn on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code 2405 is sent after the member reply has filled headIconMap; the null check
            // covers a message that arrives before the adapter exists.
            if (msg.what == 2405) {
                if (chatAdapter != null) {
                    chatAdapter.refreshHeadIcon(headIconMap);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat);

        // Must run before the adapter is constructed below, because the adapter receives
        // messageHandler and would otherwise hold null.
        initMessageHandler();

        loginConfig3 = LoginConfigStore.load();
        userId = loginConfig3.getJID();

        // Extras: chatRoomID is the room, SearchChatMsgID is 0 for a normal open and otherwise the
        // message to centre on, and chat_group_name is the title used when the room has no stored
        // topic.
        chatId = getIntent().getExtras().getString("chatRoomID");
        searchMode = getIntent().getExtras().getInt("SearchChatMsgID");
        accountId = getIntent().getExtras().getString("chat_group_name");
        roomMsgManager = GroupChatMessageDao.getInstance();
        // totalMsgCount is seeded with the highest stored message id for this room.
        totalMsgCount = roomMsgManager.maxIdByRoom(chatId);

        // Views are created here, because the adapter setup that follows needs chatListView to
        // exist.
        initViews();

        MyLogUtil.write(initTag() + "--onCreate-----list:" + messageList.size() + "--roomId:" + chatId);

        // The adapter receives the same messageList and headIconMap instances, so later in-place
        // edits of either are what it draws once it is refreshed.
        chatAdapter = new GroupChatAdapter(this, messageList, messageHandler, chatId, headIconMap);
        chatAdapter.notifyDataSetChanged();
        chatListView.setAdapter(chatAdapter);
        chatListView.setOnScrollListener(scrollListener);
        // With normal transcript mode the list follows new rows to the bottom only when the last
        // row is already visible, so reading older messages is not interrupted.
        chatListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);

        // A stored topic takes priority; when it is null or empty the name passed in the intent is
        // shown instead.
        String chatRoomName = ChatRoomDao.getInstance().getTopic(chatId);
        if (TextUtils.isEmpty(chatRoomName)) {
            chatRoomName = accountId;
        }
        initTitleBar(chatRoomName, R.drawable.ic_menu);
        // loadMemberHeads may start a network request whose reply fills headIconMap later.
        // initListeners has to run after the adapter exists because it casts chatAdapter to
        // GroupChatAdapter.
        loadMemberHeads();
        initListeners();

        registerChatReceiver();
        lastMsgTime = GroupChatMessageDao.getInstance().getLastTime(chatId);
        // A searchMode of 0 loads the newest page starting from lastMsgTime; any other value loads
        // the page around that message. The batch branch of messageHandler then scrolls to the top
        // or to the bottom to match.
        if (searchMode == 0) {
            loadMessages(lastMsgTime, pageSize);
        } else {
            loadMessagesAround(searchMode);
        }

        // Publishes this chat as the current target in shared static state; onDestroy resets the
        // target to an empty string.
        AppKeys.currentChatTarget = chatTargetId;
        AppKeys.currentChatAccountType = ChatAccountType.GroupChat.toString();

        // The pop menu offers two entries, group files and group info. Their clicks go to
        // menuCommandListener, which initListeners assigned earlier in onCreate, so it is already
        // non-null here.
        popMenuHelper = new PopMenuHelper(mContext);
        ArrayList<AbstractPopMenuModel> list = new ArrayList<AbstractPopMenuModel>();
        list.add(new AbstractPopMenuModel("", "groupFile", "groupFile", "群文件", R.drawable.ic_menu_group_file));
        list.add(new AbstractPopMenuModel("", "groupInfo", "groupInfo", "群详情", R.drawable.ic_menu_group_info));
        popMenuHelper.setItems(list);
        popMenuHelper.setCommandListener(menuCommandListener);

        //清除群未读
        ChatMessageListDao.getInstance().clearUnreadPublic(chatId);
    }

    private void initMessageHandler() {
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Location result: r == 1 means success, and longitude, latitude and desc are
                    // read from the bundle. Otherwise the bundle's m text is shown as a toast.
                    case AMapLocator.AMAP_LOCATION_RESULT_CODE:
                        Bundle bundleLo = msg.getData();
                        if (bundleLo != null) {
                            if (bundleLo.getInt("r") == 1) {
                                String longitude = bundleLo.get("longitude").toString().trim();
                                String latitude = bundleLo.get("latitude").toString().trim();
                                String address = "";
                                if (bundleLo.getString("desc") != null) {
                                    address = bundleLo.getString("desc");
                                }
                                // A missing description counts as failure just like empty
                                // coordinates, so no location message is sent without an address.
                                if (longitude.equals("") || latitude.equals("") || address.trim().equals("")) {
                                    Toast.makeText(mContext, "定位失败", Toast.LENGTH_SHORT).show();
                                } else {
                                    sendLocationMessage(longitude, latitude, address);
                                }
                            } else {
                                ToastUtil.showToastShort(bundleLo.getString("m"));
                            }
                        }
                        break;
                    // Single new or changed message. A message with an empty msgid is dropped; the
                    // break leaves the switch and releases the lock on the way out.
                    case 10888:
                        //查询到新消息
                        synchronized (lock) {
                            ChatRoomMessage nchatMsg = (ChatRoomMessage) msg.obj;
                            if (TextUtils.isEmpty(nchatMsg.getmsg_msgid())) {
                                break;
                            }
                            MyLogUtil.i(initTag() + "----NOTIF_ADAPTER---");
                            //消息是否存在于当前消息组内
                            if (ArrayUtils.arrayLisIstNotEmpty(loadedMsgIds)
                                    && !loadedMsgIds.contains(nchatMsg.getmsg_msgid())) {
                                // An unseen id is recorded and then appended after its own date
                                // row, which is a bare ChatRoomMessage carrying only this
                                // message's time and source "2". When loadedMsgIds is empty the
                                // else branch runs instead, so that first message gets no date row
                                // of its own.
                                loadedMsgIds.add(nchatMsg.getmsg_msgid());
                                BaseChatMessage tempM = new ChatRoomMessage();
                                tempM.setmsg_datetime(nchatMsg.getmsg_datetime());
                                tempM.setmsg_source("2");
                                messageList.add(tempM);
                                messageList.add(nchatMsg);
                                MyLogUtil.i(initTag() + "----NOTIF_ADAPTER--3---list:" + messageList.size());
                            } else {
                                //存在消息组内
                                int listIndex = indexOfMessage(nchatMsg.getmsg_msgid());
                                // A known message is updated in place, with state, url, property,
                                // size, content and path copied over, so its position and its row
                                // in the list are kept. For example, a row shown as sending simply
                                // changes to its new state.
                                if (listIndex >= 0) {
                                    messageList.get(listIndex).setmsg_state(nchatMsg.getmsg_state());
                                    messageList.get(listIndex).setmsg_url(nchatMsg.getmsg_url());
                                    messageList.get(listIndex).setmsg_property(nchatMsg.getmsg_property());
                                    messageList.get(listIndex).setmsg_size(nchatMsg.getmsg_size());
                                    messageList.get(listIndex).setmsg_content(nchatMsg.getmsg_content());
                                    messageList.get(listIndex).setmsg_path(nchatMsg.getmsg_path());
                                } else {
                                    // An id that is not in the list is appended without a date
                                    // row.
                                    messageList.add(nchatMsg);
                                }
                            }
                            //判断第一条是不是日期
                            if (messageList.get(0).getType() != 20) {
                                BaseChatMessage tempM = new ChatRoomMessage();
                                tempM.setmsg_datetime(messageList.get(0).getmsg_datetime());
                                tempM.setmsg_source("2");
                                messageList.add(0, tempM);
                                MyLogUtil.i(initTag() + "----NOTIF_ADAPTER--4---list:" + messageList.size());
                            }
                            MyLogUtil.i(initTag() + "----NOTIF_ADAPTER--5---list:" + messageList.size());
                            // Passes the list together with fresh room head icons, so avatars
                            // loaded after the previous refresh appear as well.
                            chatAdapter.changeList(messageList, getRoomHeadIcons());
                            // repeatSendConfirmed suppresses exactly one scroll and is then reset.
                            // Otherwise the scroll is posted so it runs after the list has laid
                            // out the new rows; a selection equal to size lands on the last row.
                            if (!repeatSendConfirmed) {
                                chatListView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        chatListView.setSelection(messageList.size());
                                    }
                                });
                            } else {
                                repeatSendConfirmed = false;
                            }
                        }
                        break;
                    // Batch load: the whole list is replaced. Unlike the single-message branch,
                    // this branch does not take the lock.
                    case 10887:
                        List<ChatRoomMessage> temList = (List<ChatRoomMessage>) msg.obj;
                        MyLogUtil.write(initTag() + "-----QUERY_NOTIF_ADAPTER--temList.size:" + temList.size());
                        if (temList != null && temList.size() > 0) {
                            for (ChatRoomMessage message : temList) {
                                if (!TextUtils.isEmpty(message.getmsg_msgid())) {
                                    // Every non-empty id is recorded, so later single-message
                                    // updates for these messages take the in-place update path
                                    // instead of being appended again.
                                    if (!loadedMsgIds.contains(message.getmsg_msgid())) {
                                        loadedMsgIds.add(message.getmsg_msgid());
                                    }
                                }
                            }
                            // Clear and addAll keep the same list instance, which the adapter also
                            // holds.
                            messageList.clear();
                            messageList.addAll(temList);
                            //判断第一条是不是日期
                            if (messageList.get(0).getType() != 20) {
                                BaseChatMessage tempM = new ChatRoomMessage();
                                tempM.setmsg_datetime(messageList.get(0).getmsg_datetime());
                                tempM.setmsg_source("2");
                                messageList.add(0, tempM);
                            }
                            MyLogUtil.write(initTag() + "-----QUERY_NOTIF_ADAPTER--list.size:" + messageList.size());
                            chatAdapter.changeList(messageList, getRoomHeadIcons());
                            chatListView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A search opening shows the top of the loaded page, which
                                    // begins with the searched context; a normal opening jumps to
                                    // the newest message.
                                    if (searchMode > 0) {
                                        chatListView.setSelection(0);
                                    } else {
                                        chatListView.setSelection(messageList.size());
                                    }

                                }
                            });
                        }
                        break;
                    //收藏消息
                    case 20001:
                        MyLogUtil.i("收藏消息------------");
                        // A message picked for favouriting in the adapter is passed to
                        // collectMessage.
                        BaseChatMessage baseChatMessage = (BaseChatMessage) msg.obj;
                        collectMessage(baseChatMessage);
                        break;
                    case 10890:
                        // Resend request: the view holder travels in the bundle under "holder" and
                        // the message in obj. When the bundle is null the request is dropped.
                        Bundle bundle = msg.getData();
                        if (bundle != null) {
                            ChatViewHolder holder = (ChatViewHolder) bundle.getSerializable("holder");
                            ChatRoomMessage chatMsg = (ChatRoomMessage) msg.obj;
                            confirmResend(holder, chatMsg);
                        }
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

        // The pool task sends 50102 to stateHandler and hides the soft keyboard using
        // toolBoxView's window token. Any exception is only logged, so pausing never fails because
        // of this step.
        PoolTask taskObject = new PoolTask();
        taskObject.setOnRunListener(new PoolTask.OnRunListener() {
            @Override
            public void onRun() {
                try {
                    stateHandler.sendEmptyMessage(50102);
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(toolBoxView.getWindowToken(), 0);
                } catch (Exception ext) {
                    MyLogUtil.write(ext);
                }
            }
        });
        ThreadPools.getTaskPool().submit(taskObject);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared current-chat target so it no longer points at this room.
        AppKeys.currentChatTarget = "";
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded toolbox; the chat is left only when there was nothing
        // to collapse.
        if (!toolBoxView.hideExpandIfShown()) {
            exitChat();
        }
    }

    /**
     * 注册广播接收者
     */
    private void registerChatReceiver() {
        receiver = new ChatReceiver();
        filter = new IntentFilter();
        filter.addAction("com.nxin.yu.CHAT_RECEIVED");
        filter.addAction("Contacts_Room_Broadcast");
        registerReceiver(receiver, filter);
    }

    /**
     * Both title bar buttons are routed to onClick. The menu listener opens group details, a forum
     * web page or group files, depending on commandName.
     */
    void initListeners() {
        bar_right.setOnClickListener(this);
        bar_left.setOnClickListener(this);
        menuCommandListener = new MenuCommandListener() {
            @Override
            public boolean OnClick(String commandType, String commandName, String commandValue, String menuTitle) {
                if (commandName.equals("groupInfo")) {
                    Intent intent = new Intent(mContext, GroupDetailActivity.class);
                    intent.putExtra("ChatCreateGroupActivity", "GroupChatActivity");
                    intent.putExtra("ChatRoom_Action", "msg");
                    intent.putExtra("chatRoomID", chatId);
                    // Started with request code 10201. onActivityResult reloads messages when the
                    // returned resultCode is 10201; it does not check the request code.
                    startActivityForResult(intent, 10201);
                } else if (commandName.equals("groupForum")) {
                    Intent in = new Intent(mContext, WebViewActivity.class);
                    // The forum page receives the room through a roomId query parameter appended
                    // to ApiConfig.forumUrl.
                    in.putExtra("url", ApiConfig.forumUrl + "?roomId=" + chatId);
                    in.putExtra("from", 1);
                    startActivity(in);
                } else if (commandName.equals("groupFile")) {
                    Intent intent = new Intent(mContext, GroupFileActivity.class);
                    intent.putExtra("chatRoomID", chatId);
                    startActivity(intent);
                }
                // Returns false for every command, including unknown ones.
                return false;
            }
        };
        ((GroupChatAdapter) chatAdapter).setGroupChatAdapterClick(new GroupChatAdapter.GroupChatAdapterClick() {
            @Override
            public void UserInfoClick(String jid) {
                Intent intent = new Intent(mContext, ContactInfoActivity.class);
                intent.putExtra("jid", jid);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left: {
                if (!toolBoxView.hideExpandIfShown()) {
                    exitChat();
                }
                break;
            }

            case R.id.bar_right: {
                // The keyboard is hidden before the menu is anchored to the right title button, so
                // the two do not overlap.
                Utils.hideSoftInput(mContext);
                popMenuHelper.show(bar_right);
                break;
            }
        }
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        switch (message.requestCode) {
            case 1:
                try {
                    JsonArray peopleList = message.response.domains.getAsJsonArray("peopleList");
                    // Members are parsed from the reply's peopleList for this room; an empty or
                    // null result leaves stored members and icons untouched.
                    final List<ChatRoomMemberModel> chatroommemberlist = ChatRoomMemberParser.getInstance().parseMembers(peopleList, chatId);
                    if (chatroommemberlist != null && chatroommemberlist.size() > 0) {
                        PoolTask taskObject = new PoolTask();
                        taskObject.setOnRunListener(new PoolTask.OnRunListener() {
                            @Override
                            public void onRun() {
                                // Runs on the task pool: it replaces the room's stored members,
                                // then records head icons only for members whose name is not
                                // empty. Afterwards it sends 2405 so that the adapter is refreshed
                                // on the handler's thread.
                                GroupMemberDao.getInstance().replaceMembers(chatroommemberlist, chatId);
                                for (ChatRoomMemberModel Netmodel : chatroommemberlist) {
                                    if (!Netmodel.getmember_name().equals("")) {
                                        headIconMap.put(Netmodel.getmember_JID(), Netmodel.getmember_headico());
                                    }
                                }
                                handler.sendEmptyMessage(2405);
                            }
                        });
                        ThreadPools.getTaskPool().submit(taskObject);
                    }
                } catch (Exception ext) {
                    // A reply without peopleList, or with a malformed one, ends here and only
                    // prints the stack trace.
                    ext.printStackTrace();
                }
                break;
            // 群同步
            case 2:
                // Code 0 is success: rooms listed in delRoomList are removed before those in
                // addRoomList are added.
                if (message.response.code == 0) {
                    JsonArray delRoomAryList = message.response.domains.getAsJsonArray("delRoomList");
                    JsonArray addRoomListAryList = message.response.domains.getAsJsonArray("addRoomList");

                    ChatRoomSync.getInstance().removeChatRooms(delRoomAryList);
                    ChatRoomSync.getInstance().addChatRooms(addRoomListAryList);
                }
                break;
            // 收藏
            case 100:
                if (message.response.code == 0) {
                    // On success the favourite is marked as synced before it is stored locally; on
                    // failure the server's msg text is shown instead.
                    collectionModel.isSync = 1;
                    CollectionDao.getInstance().insert(collectionModel);
                    ToastUtil.showToastShort("收藏成功");
                } else {
                    ToastUtil.showToastShort(message.response.msg);
                }
                break;

        }
    }

    /**
     * Fills headIconMap from the stored member list. If no members are stored, it asks the server,
     * and the icons then arrive later through request code 1. It returns the same shared map
     * instance.
     */
    private Map<String, String> loadMemberHeads() {
        List<ChatRoomMemberModel> roomMemberList = GroupMemberDao.getInstance().listByRoomSorted(chatId);
        if (roomMemberList != null && roomMemberList.size() > 0) {
            for (ChatRoomMemberModel model : roomMemberList) {
                headIconMap.put(model.getmember_JID(), model.getmember_headico());
            }
        } else {
            requestRoomMembers();
        }
        return headIconMap;
    }

    private void requestRoomMembers() {
        // Nothing is sent while offline; nothing here retries later, so icons stay missing until
        // members are loaded again.
        if (NetworkManager.getInstance().isNetworkAvailable()) {
            JsonObject attrsObject = new JsonObject();
            attrsObject.addProperty("roomId", chatId);
            // Request code 1 routes the reply to the member case of networkCallBack.
            httpPost(1, "", ResponseParser.buildRequest("002005", 3, attrsObject, null));
        }
    }

    private void requestRoomSync() {
        if (NetworkManager.getInstance().isNetworkAvailable()) {
            JsonObject attrsObject = new JsonObject();
            // Request code 2 routes the reply to the room sync case; the request carries no
            // attributes.
            httpPost(2, "", ResponseParser.buildRequest("002004", 1, attrsObject, null));
        }
    }

    /**
     * 更新消息免打扰图标
     */
    private void updateMuteIcon() {
        // Shows the ringtone icon after the title when the room's latest list entry has isNotice
        // false. The icon is cleared when the flag is true or no entry exists. It runs on every
        // resume, so a change made in another screen shows on return.
        if (StringUtil.notEmpty(chatId)) {
            ChatMessageList chatMessageListModel = ChatMessageListDao.getInstance().findGroupLatest(chatId);
            if (chatMessageListModel != null && !chatMessageListModel.getmsgList_isNotice()) {
                Drawable undisturbDrawable = getResources().getDrawable(R.drawable.ringtone);
                // The icon is drawn 10 px smaller than its minimum size in each dimension, for
                // example 48×48 becomes 38×38.
                undisturbDrawable.setBounds(0, 0, undisturbDrawable.getMinimumWidth() - 10, undisturbDrawable.getMinimumHeight() - 10);
                bar_title.setCompoundDrawables(null, null, undisturbDrawable, null);
                bar_title.setCompoundDrawablePadding(10);
            } else {
                bar_title.setCompoundDrawables(null, null, null, null);
            }
        }
    }

    /**
     * 刷新成员名称和头像
     *
     * @param event ChatMessageEvent
     */
    @Override
    public void onChatMessageEvent(ChatMessageEvent event) {
        // Only type 6 makes the adapter reload member names and icons; other types are ignored
        // here.
        if (event.type == 6)
            ((GroupChatAdapter) chatAdapter).refreshChatRoomMember();
    }

    /**
     * 广播接收者
     */
    private class ChatReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The packet id is read from an extra keyed by the action string itself, and that
            // message is marked Success. A missing action or missing extras end in the catch
            // block.
            try {
                MyLogUtil.d("ChatRoom_Action-getAction:" + intent.getAction());
                if (intent.getAction().equals("com.nxin.yu.CHAT_RECEIVED")) {
                    String packetID = intent.getExtras().getString("com.nxin.yu.CHAT_RECEIVED");
                    setMessageState(packetID, NxinChatMessageStateEnum.Success);
                }
            } catch (Exception ext) {
                ext.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        // The mute icon is updated before the base class resumes.
        updateMuteIcon();
        super.onResume();
        MyLogUtil.i(initTag() + "---onResume---");
    }

    /**
     * 重新刷新聊天列表
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        MyLogUtil.i(initTag() + "---onActivityResult-resultCode:" + resultCode);
        if (resultCode == 10201) {
            // Reloads the latest page from the room's stored last time, so changes made in the
            // group details screen appear.
            lastMsgTime = GroupChatMessageDao.getInstance().getLastTime(chatId);
            MyLogUtil.i(initTag() + "---onActivityResult-queryMsgList:" + resultCode);
            loadMessages(lastMsgTime, pageSize);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //事件处理
    public void onEventMainThread(ChatRoomMsgEvent msgEvent) {
        // Types 6 and 7 only redraw the current rows, and type 4 closes the screen. The method
        // name follows the EventBus convention for delivery on the main thread.
        if (msgEvent.type == 6) {
            if (chatAdapter != null) {
                chatAdapter.notifyDataSetChanged();
            }
        } else if (msgEvent.type == 4) {
            finish();
        } else if (msgEvent.type == 7) {
            chatAdapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(ChatMsgChangeEvent event) {
        if (event != null) {
            MyLogUtil.i(initTag() + "---onEventMainThread---ChatMsgChangeEvent--event.type:" + event.type + "--" + event.chatRoomMsg);
            // Takes the same lock as the single-message handler branch. Only type 27 with a
            // non-empty list is processed, each message in order; the early return releases the
            // lock.
            synchronized (lock) {
                if (event.type == 27) {
                    if (event.eventList == null || event.eventList.size() == 0) {
                        return;
                    }
                    for (ChatRoomMessage chatRoomMessage : event.eventList) {
                        handleRoomMessage(chatRoomMessage);
                    }
                }

            }

        }
    }

    /**
     * Ignores rooms other than this one. The checks run in order: dismissal shows a toast and
     * exits; a quit sent by the current user or a kick aimed at the current user exits; an update
     * retitles and appends; an invite appends. Chat messages and join-confirm, description-update
     * and notify actions go through appendRoomMessage. A quit or kick concerning another member
     * falls through to the later checks.
     */
    private void handleRoomMessage(ChatRoomMessage chatRoomMsg) {

        String roomId = chatRoomMsg.getmsg_roomid();
        int ChatRoom_Action = chatRoomMsg.getGroup_msgType();
        MyLogUtil.i(initTag() + "--evenBus--chatRoomType:" + ChatRoom_Action + "---roomId:" + roomId);
        if (roomId.equals(chatId)) {
            // 此群已解散
            if (ChatRoom_Action == NxinChatMessageTypeEnum.dismiss.getValue()) {
                ToastUtil.showToastShort(R.string.group_has_dismissed);
                exitChat();

                // 您退出了此群
            } else if (ChatRoom_Action == NxinChatMessageTypeEnum.quit.getValue() && chatRoomMsg.getmsg_fromJID().equals(loginConfig3.getJID())) {
                exitChat();
                // 您被踢出此群
            } else if (ChatRoom_Action == NxinChatMessageTypeEnum.kick.getValue() && chatRoomMsg.getmsg_toJID().equals(loginConfig3.getJID())) {
                exitChat();

                // 群信息更新
            } else if (ChatRoom_Action == NxinChatMessageTypeEnum.update.getValue()) {

                // Re-reads the topic so a renamed room shows its new title before the update
                // notice is added.
                initTitleBar(ChatRoomDao.getInstance().getTopic(chatId), R.drawable.ic_menu);
                // Each path that hands a message to notifyMessageAdded first increments
                // pendingSendCount.
                ++pendingSendCount;
                notifyMessageAdded((BaseChatMessage) chatRoomMsg);
                // 邀请成员
            } else if (ChatRoom_Action == NxinChatMessageTypeEnum.invite.getValue()) {
                ++pendingSendCount;
                notifyMessageAdded((BaseChatMessage) chatRoomMsg);
                // 普通聊天消息
            } else if (chatRoomMsg.getmsg_msgtype().isMessage() ||
                    ChatRoom_Action == NxinChatMessageTypeEnum.group_joinConfirm.getValue() ||
                    ChatRoom_Action == NxinChatMessageTypeEnum.group_desc_update.getValue() ||
                    ChatRoom_Action == NxinChatMessageTypeEnum.notify.getValue()) {

                appendRoomMessage(chatRoomMsg);
            }
        }
    }


    /**
     * Appends only messages for this room whose type is neither quit nor kick. A message from the
     * current user passes only when it is marked as own or is not an ordinary chat message. For
     * example, a text message from userId with isOwn false is dropped, while the same message with
     * isOwn true is shown.
     */
    private void appendRoomMessage(ChatRoomMessage chatRoomMsg) {

        if (chatRoomMsg.getmsg_roomid().equals(chatId) &&
                !chatRoomMsg.getmsg_msgtype().getName().equals(NxinChatMessageTypeEnum.quit.getName()) &&
                !chatRoomMsg.getmsg_msgtype().getName().equals(NxinChatMessageTypeEnum.kick.getName())
                && (!chatRoomMsg.getmsg_fromJID().equals(userId) || chatRoomMsg.getIsOwn() || !chatRoomMsg.getmsg_msgtype().isMessage())
                ) {

            // A message for a room missing from local storage triggers a full room sync; the
            // message is still appended.
            if (ChatRoomDao.getInstance().getByRoomId(chatId) == null) {
                requestRoomSync();
            }
            ++pendingSendCount;
            notifyMessageAdded((BaseChatMessage) chatRoomMsg);
        }
    }
}
