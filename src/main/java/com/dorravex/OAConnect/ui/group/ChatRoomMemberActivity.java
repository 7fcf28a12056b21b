/*
 * Lists the members of a chat room and opens a profile when a row is clicked. onCreate must run in
 * order: loadIntentData sets the room id that loadMembersFromDb queries with, and initAdapter
 * needs the memberList that the load produced. Members come from the local store and fall back to
 * a list passed in the intent; a server reply replaces the stored members and reloads them.
 * kickMember starts a timeout task that sleeps 20 seconds on a pool thread and then posts to
 * timeoutHandler, unless a kick event arriving on the event bus first reloads the members and
 * cancels it.
 */
package com.dorravex.OAConnect.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.chatroom.ChatRoomMemberAdapter2;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.manager.bll.group.GroupMsgReceiManager;
import com.dorravex.OAConnect.manager.dao.ChatRoomDao;
import com.dorravex.OAConnect.manager.dao.GroupMemberDao;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.manager.json.ChatRoomMemberParser;
import com.dorravex.OAConnect.manager.threadpool.ThreadPools;
import com.dorravex.OAConnect.manager.threadpool.manager.PoolTask;
import com.dorravex.OAConnect.model.ChatRoomMemberModel;
import com.dorravex.OAConnect.model.ChatRoomModel;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.model.chat.ChatRoomMessage;
import com.dorravex.OAConnect.model.eventbus.domain.im.ChatMsgChangeEvent;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.ui.contacts.ContactInfoActivity;
import com.dorravex.OAConnect.ui.me.Me_UserInfo_V2;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

public class ChatRoomMemberActivity extends BaseNetWorkActivity {
    ListView listView;
    ChatRoomMemberAdapter2 adapter;
    /**
     * Backs both the adapter and the click lookup by position; it is replaced whole on every
     * reload.
     */
    List<ChatRoomMemberModel> memberList;
    MaterialDialog progressDialog;
    private LoginConfig loginConfig;
    private ChatRoomModel chatRoom;
    /**
     * Intent-supplied members, shown only when the local store has none for this room.
     */
    private List<ChatRoomMemberModel> passedMemberList;
    String chatRoomId = "";

    /**
     * The pending timeout task, or null when none is pending.
     */
    PoolTask timeoutTask = null;

    /**
     * Set to true when the task starts running and cleared by cancelTimeout; the task posts its
     * message only if the flag is still true after sleeping.
     */
    boolean timedOut = false;
    boolean enabled = true;
    /**
     * Zero-length array used only as the monitor for startTimeout.
     */
    final byte[] lock = new byte[0];

    /**
     * Multiplied by the message type's value to form the handler's message code, which
     * timeoutHandler compares against the kick value times this factor.
     */
    int timeoutFactor = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_room_member_list_activity);

        // The title bar must exist here because initAdapter sets its text.
        initListView();
        loadIntentData();
        loadMembersFromDb();
        initAdapter();

        setItemClick();
    }

    @Override
    public boolean isOpenEventBus() {
        return true;
    }

    /**
     * 加载intent数据
     */
    private void loadIntentData() {
        Intent intent = getIntent();
        chatRoomId = intent.getStringExtra("chatRoomID");
        // Unchecked cast of the serializable extra; it is null when the extra is absent, and that
        // case is handled in loadMembersFromDb.
        passedMemberList = (List<ChatRoomMemberModel>) intent.getSerializableExtra("group_member_list_key");
        chatRoom = ChatRoomDao.getInstance().getByRoomId(chatRoomId);
    }

    /**
     * 初始ListView
     */
    private void initListView() {
        listView = (ListView) findViewById(R.id.chatroom_member_listView);
        initTitleBar(getString(R.string.chatRoom_member_all_title), null);
    }

    /**
     * 初始化ListView项
     */
    private void initAdapter() {
        // Kept for the click handler, which compares each member's JID with the logged-in user's.
        loginConfig = LoginConfigStore.load();
        adapter = new ChatRoomMemberAdapter2(mContext, memberList);

        listView.setAdapter(adapter);
        // The title's format string takes the member count.
        bar_title.setText(String.format(getString(R.string.chatRoom_member_all_title), memberList.size()));
    }

    /**
     * 项目刷新
     */
    private void refreshMemberList() {
        adapter.setMembers(memberList);
        adapter.notifyDataSetChanged();
        bar_title.setText(String.format(getString(R.string.chatRoom_member_all_title), memberList.size()));
    }

    /**
     * 加载聊天室成员
     */
    private void loadMembersFromDb() {
        // If the store has nothing for this room and the intent carried a non-empty list, that
        // list is shown instead; otherwise the empty result from the store stays.
        memberList = GroupMemberDao.getInstance().listByRoomAndState(chatRoomId, -1);
        if (memberList.size() == 0) {
            if (passedMemberList != null && passedMemberList.size() != 0) {
                memberList = passedMemberList;
            }
        }
    }

    /**
     * 设置项目点击
     */
    private void setItemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes memberList directly; the user's own row opens the
                // personal profile, and any other row opens the contact page with that JID.
                ChatRoomMemberModel model = memberList.get(position);
                if (model.getmember_JID().equals(loginConfig.getJID())) {
                    Intent intent = new Intent(mContext, Me_UserInfo_V2.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, ContactInfoActivity.class);
                    intent.putExtra("jid", model.getmember_JID());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 删除讨论组人员
     */
    @Deprecated
    private void kickMember(String toJid, String userName) {
        try {
            // Both the room id and the target JID must be non-empty; the timeout starts before the
            // send so that a kick event arriving quickly finds a task to cancel.
            if (StringUtil.notEmpty(chatRoomId) && toJid != null && !toJid.equals("")) {
                startTimeout(NxinChatMessageTypeEnum.kick);
                GroupMsgReceiManager.create().sendKickMessage(chatRoomId, toJid, userName);
            }
        } catch (Exception ext) {
            ext.printStackTrace();
        }
    }

    /**
     * 请求成员数据
     */
    private void requestMembers() {
        // When offline or without a room id, nothing is sent and no dialog appears.
        if (NetworkManager.getInstance().isNetworkAvailable() && !StringUtil.empty(chatRoomId)) {
            showProgress(R.string.progress_load);
            JsonObject requestContent = new JsonObject();
            requestContent.addProperty("roomId", chatRoomId);
            httpPost(1, "", ResponseParser.buildRequest("002005", 2, requestContent, null));
        }
    }

    @Override
    protected void networkCallBack(final ResponseEnvelope message) {
        switch (message.requestCode) {
            case 1:
                if (message.response.code == 0) {
                    JsonArray peopleList = message.response.domains.getAsJsonArray("peopleList");
                    JsonObject roomObject = message.response.domains.getAsJsonObject("room");
                    // The parsed members are written to the store and then read back, so the shown
                    // list is the stored copy, or the intent list if the stored copy is empty.
                    memberList = ChatRoomMemberParser.getInstance().parseMembers(peopleList, chatRoomId);//当前聊天的所有好友
                    GroupMemberDao.getInstance().replaceMembers(memberList, chatRoomId);
                    loadMembersFromDb();
                    refreshMemberList();
                    dismissProgress();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        // cancelTimeout clears timedOut, so a task still sleeping posts nothing when it wakes
        // after the activity is gone.
        dismissProgress();
        cancelTimeout();
        super.onDestroy();
    }

    private void startTimeout(final NxinChatMessageTypeEnum messageType) {
        synchronized (lock) {
            timeoutTask = new PoolTask();
            timeoutTask.setTaskName("ChatRoomMemberActivity_RunDownTimer");
            timeoutTask.setOnRunListener(new PoolTask.OnRunListener() {
                @Override
                public void onRun() {
                    // The value is read once per run; for a kick value v, the posted code is 20
                    // times v.
                    int messageValue = messageType.getValue();
                    try {
                        timedOut = true;
                        // Sleeps a fixed 20000 ms, whatever timeoutFactor is.
                        Thread.sleep(20000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (timedOut) {
                        timeoutHandler.sendEmptyMessage(timeoutFactor * messageValue);
                    }
                }
            });
            ThreadPools.getTaskPool().submit(timeoutTask);
        }
    }

    /**
     * 取消超时任务
     */
    private synchronized void cancelTimeout() {
        if (timeoutTask != null) {
            // Clearing the flag covers a task that is already asleep, which removing it from the
            // pool would not stop.
            timedOut = false;
            ThreadPools.getTaskPool().remove(timeoutTask);
            timeoutTask = null;
        }
    }

    /**
     * 显示提示对话框
     */
    private void showProgress(int resource) {
        progressDialog = DialogHelper.showMessage(mContext, resource);
    }

    /**
     * 隐藏提示对话框
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private Handler timeoutHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            dismissProgress();
            // Only a kick timeout shows the error toast; any other code just closes the dialog.
            if (msg.what == NxinChatMessageTypeEnum.kick.getValue() * timeoutFactor) {
                MyLogUtil.e(getString(R.string.chatRoom_kick_error_toast));
                ToastUtil.showToastLong(R.string.chatRoom_kick_error_toast);
            }
        }
    };

    public void onEventMainThread(ChatMsgChangeEvent event) {
        if (event != null) {
            MyLogUtil.i(initTag() + "---onEventMainThread---ChatMsgChangeEvent--event.type:" + event.type);
            // Only type-27 events are handled; one kick message among them is enough to trigger a
            // single reload.
            if (event.type == 27) {
                if (event.eventList == null || event.eventList.size() == 0) {
                    return;
                } else {
                    boolean isRefresh = false;
                    for (ChatRoomMessage chatRoomMessage : event.eventList) {
                        if (chatRoomMessage.getGroup_msgType() == NxinChatMessageTypeEnum.kick.getValue()) {
                            isRefresh = true;
                            break;
                        }
                    }
                    if (isRefresh) {
                        // The reload shows the updated members, then the dialog is closed and the
                        // pending kick timeout is cancelled so its error toast never appears.
                        loadMembersFromDb();
                        refreshMemberList();
                        dismissProgress();
                        cancelTimeout();
                    }
                }
            }
        }
    }
}
