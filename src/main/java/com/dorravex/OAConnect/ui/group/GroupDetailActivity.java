/*
 * Shows one group chat's members and settings and lets the user change them. The same screen also
 * assembles a new group before it exists, when no room id is passed in. onCreate fills the screen
 * from the local database first and then posts a sync request. networkCallBack handles each reply
 * by its request code, writes the result to the database and redraws. The member lists (memberList
 * and the static memberJids) are shared by every step that loads or adds members, and requestType
 * tells the reply handler which settings change it is answering. Quit and dismiss send a group
 * message and start a 20-second timer. A matching room event cancels the timer; otherwise the
 * timeout handler shows a failure toast.
 */
package com.dorravex.OAConnect.ui.group;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.chatroom.ChatGroupMsgAdapter;
import com.dorravex.OAConnect.base.screen.ScreenManager;
import com.dorravex.OAConnect.data.config.ApiConfig;
import com.dorravex.OAConnect.data.config.AppKeys;
import com.dorravex.OAConnect.im.cache.EventIMManager;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.manager.bll.ChatNotifyManager;
import com.dorravex.OAConnect.manager.bll.ChatRoomManager;
import com.dorravex.OAConnect.manager.bll.VideoUploader;
import com.dorravex.OAConnect.manager.bll.group.GroupMsgReceiManager;
import com.dorravex.OAConnect.manager.cachedb.ContactsDao;
import com.dorravex.OAConnect.manager.c.notice.GroupNoticeDao;
import com.dorravex.OAConnect.manager.dao.ChatMessageListDao;
import com.dorravex.OAConnect.manager.dao.ChatRoomDao;
import com.dorravex.OAConnect.manager.dao.CollectionDao;
import com.dorravex.OAConnect.manager.dao.GroupMemberDao;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.manager.json.ChatRoomMemberParser;
import com.dorravex.OAConnect.manager.json.ChatRoomModelParser;
import com.dorravex.OAConnect.manager.threadpool.ThreadPools;
import com.dorravex.OAConnect.manager.threadpool.manager.PoolTask;
import com.dorravex.OAConnect.model.ChatRoomMemberModel;
import com.dorravex.OAConnect.model.ChatRoomModel;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.model.SharePublicAccountModel;
import com.dorravex.OAConnect.model.System_Config_Model;
import com.dorravex.OAConnect.model.chat.ChatRoomMessage;
import com.dorravex.OAConnect.model.collection.CollectionModel;
import com.dorravex.OAConnect.model.contact.Contacts_Model;
import com.dorravex.OAConnect.model.eventbus.domain.ChatRoomMsgEvent;
import com.dorravex.OAConnect.model.eventbus.domain.im.ChatMsgChangeEvent;
import com.dorravex.OAConnect.model.eventbus.domain.im.GroupAuthEvent;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.ui.circle.SelectCircleActivity;
import com.dorravex.OAConnect.ui.contacts.ContactInfoActivity;
import com.dorravex.OAConnect.ui.control.ScrollView_GridView;
import com.dorravex.OAConnect.ui.im.GroupChatActivity;
import com.dorravex.OAConnect.ui.im.ShiftSendListActivity_V2;
import com.dorravex.OAConnect.ui.main.MainActivity;
import com.dorravex.OAConnect.ui.me.Me_UserInfo_V2;
import com.dorravex.OAConnect.util.ChatUtil;
import com.dorravex.OAConnect.util.CircleUtil;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.ShareUtilMain;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.image.ImageUtil;
import com.dorravex.OAConnect.view.dialog.BaseDialog;
import com.dorravex.OAConnect.view.dialog.ButtonDialog;
import com.dorravex.OAConnect.view.dialog.QrCodeDialog;
import com.dorravex.OAConnect.webbrowse.WebNavigator;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Works in two modes, chosen by whether roomId is empty. In creation mode only the member grid and
 * name row are used. With an existing room, every settings row is shown and backed by the local
 * database and the server.
 */
public class GroupDetailActivity extends BaseNetWorkActivity implements View.OnClickListener {

    /**
     * Shows the room's join-confirm flag ("1" on, "0" off). It is only flipped in code, through
     * performClick, after the server accepts the change.
     */
    private SwitchCompat joinConfirmSwitch;
    private SwitchCompat chatTopSwitch;                    //<Switch : ChatTop
    private LinearLayout unDisturbParent;                //<免打扰提醒LinearLayout
    private SwitchCompat unDisturbSwitch;                //<Switch : 免打扰提醒
    private SwitchCompat showNickSwitch;                //<Switch : 显示群成员昵称
    private LinearLayout joinConfirmParent;            //<群组进入确认LinearLayout
    /**
     * Each entry is a map with the keys user_name, user_jid and user_ico. ChatGroupMsgAdapter
     * renders this list as the member grid.
     */
    private List<Map<String, String>> memberList;    //<Members Of The Group
    /**
     * Static JID-to-JID map used as a set, so a JID is added to memberList only once. initData
     * replaces it with a new map, and other classes can read it while this screen exists.
     */
    public static HashMap<String, String> memberJids; //<To Filter Join Member
    private ChatGroupMsgAdapter memberAdapter;

    /**
     * Null while no room id is known or the room is missing locally. refreshView, refreshAdapter
     * and the click handlers branch on this.
     */
    private ChatRoomModel chatRoom;
    private LoginConfig loginConfig;
    /**
     * Set to true only in loadLocalRoom, when the room's creator JID equals the logged-in JID.
     * Nothing here sets it back to false.
     */
    private boolean isHost;                                //<是否群主标记
    /**
     * Set only in creation mode from the intent's single contact. It is passed to the invite
     * screen as the starting member list when no room exists yet.
     */
    private String contactJid;                            //<传入的JID，群不存在时加入
    private String contactNickName;                        //<传入的NickName
    /**
     * Static reference to the latest created instance, assigned at the end of onCreate.
     */
    public static GroupDetailActivity instance;

    /**
     * Built by collectNetImage and inserted into the local collection table only when the reply
     * for request code 3 succeeds. It is cleared after the insert.
     */
    private CollectionModel pendingCollection;            //<待收藏的

    /**
     * Returns true so the screen asks to be an event subscriber. The two onEventMainThread methods
     * below handle ChatMsgChangeEvent and GroupAuthEvent.
     */
    @Override
    public boolean isOpenEventBus() {
        return true;
    }

    private ScrollView_GridView memberGrid;                //<群成员列表

    private TextView groupNameText;                        //<群主题
    private TextView groupDescText;                        //<群介绍
    private TextView allMemberText;                        //<所有成员
    private TextView applyAuthText;                        //<群认证申请情况
    private RelativeLayout groupNameLayout;                //<群名称
    private RelativeLayout qrCodeLayout;                //<二维码
    private RelativeLayout chatTopLayout;                //<置顶
    private RelativeLayout unDisturbLayout;                //<消息免打扰
    private RelativeLayout allMemberLayout;                //<查看此群所有成员
    private RelativeLayout authStatusLayout;            //<认证申请
    private RelativeLayout joinConfirmLayout;            //<加群确认
    private RelativeLayout groupDescLayout;                //<群介绍
    private RelativeLayout showNickLayout;                //<显示群员昵称

    private Button quitButton;                                //<Quit Button

    private QrCodeDialog qrCodeDialog;

    private MaterialDialog progressDialog;                //<Progress Dialog

    /**
     * Action, source and room id all come from intent extras in readIntent. An empty roomId means
     * the group has not been created yet.
     */
    private String action = "";                            //<Activity Jump Action
    private String createSource = "";                    //<Activity Source
    private String roomId = "";                            //<ChatRoom's Number

    /**
     * Placeholder label. fillDefaultGroupName overwrites the label only while it still shows
     * exactly this text.
     */
    private String unnamedGroupName = "未命名群组";

    private String startChatTitle = "发起群聊";

    int nameRequestCode = 200;                            //<群名称修改 Request Code

    /**
     * Set to true when a quit or dismiss timer starts and to false when the timer is cancelled.
     * The background task reads it after its sleep to choose which message to post.
     */
    private boolean timeoutFlag = false;                //<超时标志

    PoolTask pendingTask = null;                        //<待执行任务对象

    /**
     * Cap on how many members are read for the grid. loadLocalRoom lowers it to 38 for the host,
     * so 39 members plus the add tile, or 38 members plus the add and delete tiles, both come to
     * 40 cells.
     */
    private int pageSize = 39;                            //<页大小
    String memberJidList = "";                            //<群成员JID列表

    /**
     * Records which setting the pending request code 2 call changes: 1 topic, 2 do-not-disturb, 3
     * description, 4 join-confirm. networkCallBack acts only on 2 and 4 and then resets it to 0.
     */
    private int requestType = 0;                            //<服务器响应之后，执行相应UI响应

    /**
     * Cleared when a quit or dismiss timer starts and set again only by timeoutHandler. Until
     * then, further quit or dismiss attempts do not start another timer.
     */
    boolean canSend = true;                                //<Send Mutex

    /**
     * Zero-length array used only as a monitor in startOperationTimer.
     */
    final byte[] sendLock = new byte[0];                //<Lock

    /**
     * Timeout messages use the operation's type value times this factor as their what code. A type
     * value of v posts v*20, so it differs from the plain 0 that the timer posts after a cancel.
     */
    int msgCodeFactor = 20;                                //<Timeout message code factor

    /**
     * The order below matters. loginConfig and the fresh lists must exist before readIntent adds
     * members. The views must exist before refreshView. loadLocalRoom must set chatRoom and isHost
     * before the view and adapter read them, and the server sync comes last, once the local state
     * is on screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail);
        // loginConfig is read by readIntent (through addSelfToMembers), refreshAdapter and
        // countMembers, so it is loaded first.
        loginConfig = LoginConfigStore.load();
        initData();
        readIntent();
        initViews();
        loadLocalRoom();
        refreshView();
        refreshAdapter();
        bindListeners();
        requestRoomInfo();

        instance = this;
    }

    /**
     * Looks up every row and switch. Title and name start as placeholders until refreshView has a
     * room to show.
     */
    private void initViews() {
        initTitleBarBtn(startChatTitle, "");
        memberGrid = (ScrollView_GridView) findViewById(R.id.scrollViewGridView1);
        chatTopSwitch = (SwitchCompat) findViewById(R.id.switch_chat_top);
        unDisturbSwitch = (SwitchCompat) findViewById(R.id.switch_un_disturb);
        unDisturbParent = (LinearLayout) findViewById(R.id.switch_un_disturb_parent);
        showNickSwitch = (SwitchCompat) findViewById(R.id.switch_show_nick);
        joinConfirmParent = (LinearLayout) findViewById(R.id.switch_join_confirm_parent);
        joinConfirmSwitch = (SwitchCompat) findViewById(R.id.switch_join_confirm);
        groupNameText = (TextView) findViewById(R.id.txtGroupName);
        allMemberText = (TextView) findViewById(R.id.group_all_member_textview);
        bar_title.setText(startChatTitle);
        groupNameText.setText(unnamedGroupName);
        groupNameLayout = (RelativeLayout) findViewById(R.id.group_name_layout);
        qrCodeLayout = (RelativeLayout) findViewById(R.id.group_qcode_layout);
        chatTopLayout = (RelativeLayout) findViewById(R.id.slideswitch1_layout);
        unDisturbLayout = (RelativeLayout) findViewById(R.id.slideswitch2_layout);
        allMemberLayout = (RelativeLayout) findViewById(R.id.group_all_member_layout);
        groupDescLayout = (RelativeLayout) findViewById(R.id.group_desc_layout);
        groupDescText = (TextView) findViewById(R.id.group_desc_text);
        authStatusLayout = (RelativeLayout) findViewById(R.id.authStatus_layout);
        applyAuthText = (TextView) findViewById(R.id.apply_to_auth);
        joinConfirmLayout = (RelativeLayout) findViewById(R.id.join_group_confirm_layout);
        // A transparent selector stops the grid from drawing a highlight on tapped cells.
        memberGrid.setSelector(new ColorDrawable(0));
        quitButton = (Button) findViewById(R.id.chatroom_quit_chatroom);
        quitButton.setText("删除并退群");
        groupNameText.setSingleLine();
        // TruncateAt.valueOf("END") gives TruncateAt.END, so long names end with an ellipsis on a
        // single line.
        groupNameText.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        showNickLayout = (RelativeLayout) findViewById(R.id.rl_show_member_nick);
    }

    private void initData() {
        memberList = new ArrayList<>();
        memberJids = new HashMap<>();
    }

    /**
     * Applies chatRoom to every row when a room is loaded, or hides the room-only rows in creation
     * mode. Afterwards it updates the member count and either adds the user to the grid (creation)
     * or caches the joined JIDs (existing room).
     */
    private void refreshView() {
        // Both a room id and a loaded room are needed. With an id but no local record, the screen
        // stays in the hidden-rows state until the sync reply arrives.
        if (StringUtil.notEmpty(roomId) && chatRoom != null) {
            setBarTitle(chatRoom.getroom_topic(), "");
            allMemberLayout.setVisibility(View.VISIBLE);
            groupNameText.setText(chatRoom.getroom_topic());
            qrCodeLayout.setVisibility(View.VISIBLE);
            /*群介绍*/
            String group_desc = chatRoom.getRoom_desc();
            // A description that is blank after trimming falls back to the default introduction
            // string.
            if (group_desc.trim().length() > 0) {
                groupDescText.setText(group_desc);
            } else {
                groupDescText.setText(R.string.chat_group_desc);//Default Group Intro
            }
            groupDescLayout.setVisibility(View.VISIBLE);
            /*认证*/
            String status = chatRoom.getRoom_authStatus();
            String auth_type = chatRoom.getRoom_authType();
            updateAuthView(status, auth_type);
            /*加群确认*/
            refreshJoinConfirm();
            chatTopLayout.setVisibility(View.VISIBLE);
            // The pin, do-not-disturb and show-nickname switches each read their own local store,
            // not chatRoom.
            loadTopState(roomId);
            unDisturbLayout.setVisibility(View.VISIBLE);
            loadUnDisturbState(roomId);
            loadShowNickState(roomId);
            showNickLayout.setVisibility(View.VISIBLE);
            quitButton.setVisibility(View.VISIBLE);
            // Only the host can rename the group and change join-confirm. The quit button's label
            // switches between dismiss and quit to match.
            if (isHost) {//Host: dismiss group
                groupNameLayout.setVisibility(View.VISIBLE);
                quitButton.setText("解散群组");
                joinConfirmLayout.setVisibility(View.VISIBLE);
            } else {//Member: quit group
                groupNameLayout.setVisibility(View.GONE);
                quitButton.setText("退出群组");
                joinConfirmLayout.setVisibility(View.GONE);
            }
        } else {
            chatTopLayout.setVisibility(View.GONE);
            unDisturbLayout.setVisibility(View.GONE);
            allMemberLayout.setVisibility(View.GONE);
            unDisturbSwitch.setChecked(false);
            quitButton.setVisibility(View.GONE);
            groupDescLayout.setVisibility(View.GONE);
            authStatusLayout.setVisibility(View.GONE);
            qrCodeLayout.setVisibility(View.GONE);
            showNickLayout.setVisibility(View.GONE);
        }
        MyLogUtil.i(initTag() + "---InitData-roomId:" + roomId);
        refreshMemberCount();

        // In creation mode this makes sure the user is in the grid. For an existing room it caches
        // the member JIDs as a comma-separated string.
        if (StringUtil.empty(roomId)) {
            addSelfToMembers();
        } else {
            memberJidList = getJoinedMemberJids(roomId);
        }
    }

    /*加群确认*/
    private void refreshJoinConfirm() {
        // Only the exact values "0" and "1" change the switch; null or any other value leaves it
        // as it is.
        String jionConfirm = chatRoom.getRoom_joinConfirm();
        if (jionConfirm != null && jionConfirm.equals("0")) {
            joinConfirmSwitch.setChecked(false);
        } else {
            if (jionConfirm != null && jionConfirm.equals("1")) {
                joinConfirmSwitch.setChecked(true);
            }
        }
    }

    /*认证状态*/
    private void updateAuthView(String authStatus, String authType) {
        // Status "2" shows the certification type label with no arrow. A type other than "1" or
        // "2" leaves the text unchanged.
        if ("2".equals(authStatus)) {
            if ("1".equals(authType)) {
                applyAuthText.setText("普通认证");
                applyAuthText.setCompoundDrawables(null, null, null, null);
            } else if ("2".equals(authType)) {
                applyAuthText.setText("官方认证");
                applyAuthText.setCompoundDrawables(null, null, null, null);
            }
        } else {
            // For any other status, non-hosts do not see the row. The host sees "apply" with an
            // arrow for "0" and "waiting for review" for "1".
            if (!isHost) {
                authStatusLayout.setVisibility(View.GONE);
            } else {
                authStatusLayout.setVisibility(View.VISIBLE);
                if ("0".equals(authStatus)) {
                    Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_right_back);
                    // setCompoundDrawables uses the drawable's own bounds, so the bounds must be
                    // set here or the arrow would draw with empty bounds.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    applyAuthText.setCompoundDrawablePadding(DeviceUtil.dp2px(5.0F));
                    applyAuthText.setCompoundDrawables(null, null, drawable, null);
                    applyAuthText.setText(getString(R.string.group_apply_to_v));
                    // Only the "apply" state gets a click listener. onClick then opens the
                    // certification web page for the host.
                    authStatusLayout.setOnClickListener(this);
                } else if ("1".equals(authStatus)) {
                    applyAuthText.setText(getString(R.string.group_wait_for_review));
                    applyAuthText.setCompoundDrawables(null, null, null, null);
                }
            }
        }
    }

    /**
     * Keeps the first 10 characters of the title and appends the suffix. For example,
     * "ProjectTeamAlpha" with "(5)" shows as "ProjectTea(5)".
     */
    private void setBarTitle(String value, String popSize) {
        String shortValue = value.length() > 10 ? value.substring(0, 10) : value;
        bar_title.setText(shortValue + popSize);
    }

    /**
     * 设置群成员数量
     */
    private void refreshMemberCount() {
        // The count is the number of member rows stored for the room plus the grid JIDs that are
        // not yet active members in the database. For example, 8 stored rows and one newly added
        // contact show 9. Nothing is shown in creation mode.
        if (!StringUtil.empty(roomId)) {
            int member_count = GroupMemberDao.getInstance().countByRoom(roomId);
            member_count += countMembers();
            allMemberText.setText("全部群成员(" + member_count + ")");
            if (chatRoom != null) {
                setBarTitle(chatRoom.getroom_topic(), "(" + member_count + ")");
            }
        }
    }

    /**
     * Builds a new adapter on every call. The creator is taken from the room, or is the user while
     * creating. The add tile is always shown; the delete tile appears only for an existing room
     * when the user is the host. Listeners are bound again because the adapter instance changes.
     */
    void refreshAdapter() {
        String createjid = "";
        boolean isShowDeleteUserflag = false;
        if (chatRoom != null) {
            createjid = chatRoom.getroom_createuser();
            MyLogUtil.i(initTag() + "--InitAdapter-chatRoomModel != null:" + createjid);
            isShowDeleteUserflag = true;
        } else {
            createjid = loginConfig.getJID();
            MyLogUtil.i(initTag() + "--InitAdapter-chatRoomModel = null:" + createjid);
        }
        MyLogUtil.i(initTag() + "--chatRoom-list-size:" + memberList.size());
        // Logging only. The loop does not change the list.
        for (int i = 0; i < memberList.size(); i++) {
            MyLogUtil.d(initTag() + "--InitAdapter----user_name:" + memberList.get(i).get("user_name"));
        }
        memberAdapter = new ChatGroupMsgAdapter(mContext, memberList, loginConfig.getJID(), createjid, roomId);
        memberAdapter.setShowAddUser(true, R.drawable.user_add);
        //判断是否显示删除
        if (isShowDeleteUserflag) {
            if (isHost) {
                memberAdapter.setShowDeleteUser(true, R.drawable.user_delete);
            }
        }
        // Must run before setAdapter, because bindMemberListeners sets a listener on
        // memberAdapter.
        bindMemberListeners();//Bind Listeners To View
        memberGrid.setAdapter(memberAdapter);
    }

    /**
     * Reads the launch extras. A pre-filled grid is produced only by the creation path from
     * ChatCreateGroupActivity with action "create" and a target JID.
     */
    private void readIntent() {
        Intent intent = getIntent();    //获取意图对象
        if (intent != null) {
            createSource = intent.getStringExtra("ChatCreateGroupActivity");
            action = intent.getStringExtra("ChatRoom_Action");
            roomId = intent.getStringExtra("chatRoomID");
            String ChatRoom_toJIDList = intent.getStringExtra("ChatRoom_toJIDList");
            //验证Group
            if (StringUtil.empty(roomId)) {
                if (StringUtil.notEmpty(createSource) && StringUtil.notEmpty(action) && StringUtil.notEmpty(ChatRoom_toJIDList)) {
                    if (createSource.equals("ChatCreateGroupActivity") && action.equals("create")) {
                        // The extra is matched as one exact JID. When the contact is found, the
                        // grid starts with the user and that contact, and the contact is
                        // remembered for the invite screen.
                        Contacts_Model contact = ContactsDao.getInstance().findByJidExact(ChatRoom_toJIDList);
                        if (StringUtil.notEmpty(contact)) {
                            addSelfToMembers();
                            addMemberInfo(contact.getContacts_showName(), contact.getJid(), contact.getHeadIcon());
                            contactJid = contact.getJid();
                            contactNickName = contact.getNickName();
                        }
                    }
                }
            }
        }
    }

    /**
     * Reloads the room from the database, decides whether the user is host, and rebuilds the grid
     * from the first pageSize members with state 0. It does nothing without a room id or a local
     * room record.
     */
    private void loadLocalRoom() {
        if (!StringUtil.empty(roomId)) {
            chatRoom = ChatRoomDao.getInstance().getByRoomId(roomId);
            if (chatRoom != null) {
                String hostJID = chatRoom.getroom_createuser();
                if (hostJID.equals(loginConfig.getJID())) {
                    isHost = true;
                    pageSize = 38;
                }
                List<ChatRoomMemberModel> chatroommemberlist = GroupMemberDao.getInstance().listTopByRoomAndState(roomId, 0, pageSize);
                MyLogUtil.i(initTag() + "-LoadLocalHostData-list-size:" + chatroommemberlist.size());
                if (chatroommemberlist != null) {
                    // The list and the JID set are cleared together so the dedup check matches the
                    // rebuilt grid.
                    memberList.clear();
                    memberJids.clear();
                    for (ChatRoomMemberModel roomMemberModel : chatroommemberlist) {
                        addMemberModel(roomMemberModel);
                        MyLogUtil.d(initTag() + "-LoadLocalHostData-list-JID:" + roomMemberModel.getmember_JID());
                    }
                }
            }
        }
    }

    //获取群所有成员
    private String getMemberJidList() {
        StringBuilder ChatRoom_toJIDList = new StringBuilder();
        List<ChatRoomMemberModel> chatRoommemberList = GroupMemberDao.getInstance().listByRoomAndState(roomId, 0);
        if (chatRoommemberList != null) {
            for (ChatRoomMemberModel roomMemberModel : chatRoommemberList) {
                String toJID = roomMemberModel.getmember_JID();
                if (ChatRoom_toJIDList.length() > 0) {
                    ChatRoom_toJIDList.append(",");
                }
                ChatRoom_toJIDList.append(toJID);
            }
        }
        return ChatRoom_toJIDList.toString();
    }

    /**
     * 加入 GridView 进行用户显示字段
     *
     * @param model
     */
    private synchronized void addMemberModel(ChatRoomMemberModel model) {
        if (!memberJids.containsKey(model.getmember_JID())) {
            HashMap<String, String> memberMap = new HashMap<>();
            memberMap.put("user_name", model.getmember_name());
            memberMap.put("user_jid", model.getmember_JID());
            memberMap.put("user_ico", model.getmember_headico());
            memberList.add(memberMap);
            memberJids.put(model.getmember_JID(), model.getmember_JID());
        }
    }

    /**
     * 加入 GridView
     *
     * @param user_name String
     * @param user_jid  String
     * @param user_ico
     */
    private void addMemberInfo(String user_name, String user_jid, String user_ico) {
        synchronized (GroupDetailActivity.class) {
            if (!memberJids.containsKey(user_jid)) {
                HashMap<String, String> memberMap = new HashMap<>();
                memberMap.put("user_name", user_name);
                memberMap.put("user_jid", user_jid);
                memberMap.put("user_ico", user_ico);
                memberList.add(memberMap);
                memberJids.put(user_jid, user_jid);
            }
        }
    }

    /**
     * 聊天置顶状态
     *
     * @param roomId String
     */
    private void loadTopState(String roomId) {
        try {
            int localIsTop = ChatMessageListDao.getInstance().getModelByRoomId(roomId).getmsgList_top();
            chatTopSwitch.setChecked(localIsTop == 0 ? true : false);
        } catch (Exception ext) {
            ext.printStackTrace();
        }
    }

    /**
     * 消息免打扰状态
     *
     * @param roomId String
     */
    private void loadUnDisturbState(String roomId) {
        try {
            System_Config_Model config = ChatNotifyManager.getChatRoomConfig(roomId);
            if (config != null && !(config.getSystem_Value().equals("0"))) {
                unDisturbSwitch.setChecked(true);
            } else {
                unDisturbSwitch.setChecked(false);
            }
        } catch (Exception ext) {
            ext.printStackTrace();
        }
    }

    /**
     * 群组显示群员昵称
     *
     * @param roomId String
     */
    private void loadShowNickState(String roomId) {
        try {
            boolean isShowMemberName = ChatRoomManager.getInstance().isShowMemberName(roomId);
            showNickSwitch.setChecked(isShowMemberName);
        } catch (Exception ext) {
            ext.printStackTrace();
        }
    }

    /**
     * 与服务器同步群组数据
     */
    private void requestRoomInfo() {
        if (NetworkManager.getInstance().isNetworkAvailable() && !StringUtil.empty(roomId)) {
            if (chatRoom != null) {
                chatRoom.getMemberVersion();
            }
            showProgressById(R.string.progress_load);

            JsonObject attrsObject = new JsonObject();
            attrsObject.addProperty("roomId", roomId);
            attrsObject.addProperty("memberVersion", "");
            httpPost(1, "", ResponseParser.buildRequest("040001", 1, attrsObject, null));
        }
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        switch (message.requestCode) {
            case 1:
                dismissProgress();
                if (message.response.code != 0) {
                    ToastUtil.showToastShort(message.response.msg);
                    // Code 2 removes the room locally. Members and notices are cleared, the chat
                    // list refreshed and the activity stack popped back to MainActivity only when
                    // member rows still exist.
                    if (message.response.code == 2) {//群组删除
                        ChatRoomDao.getInstance().deleteRoom(roomId);//删除群组
                        if (GroupMemberDao.getInstance().hasMembers(roomId)) {
                            GroupMemberDao.getInstance().deleteByRoom(roomId);//删除群成员
                            GroupNoticeDao.getInstance().deleteByRoomId(roomId);//删除群组通知
                            EventIMManager.postDeleteChatMessageList();
                            ScreenManager.getInstance().popAllActivityExceptNamed(MainActivity.class);
                        }
                    }
                    return;
                }

                // Starts from empty lists so that loadLocalRoom below rebuilds the grid only from
                // the data just saved.
                initData();
                //parse data
                JsonObject memberObj = message.response.domains.getAsJsonObject("member");
                JsonObject roomObject = message.response.domains.getAsJsonObject("room");
                String icopath = roomObject.get("roomIcon").getAsString();
                ChatRoomManager.getInstance().updateChatRoomIcon(roomId, icopath);//update room_pic
                chatRoom = ChatRoomModelParser.getInstance().parseRoom(roomObject, chatRoom);
                MyLogUtil.i(initTag() + "---chatRoomModel.isRoom_undisturb:" + chatRoom.isRoom_undisturb());
                List<ChatRoomMemberModel> addList = ChatRoomMemberParser.getInstance().parseMembers(memberObj.getAsJsonArray("add"), roomId);
                List<ChatRoomMemberModel> memberModels = new ArrayList<>();
                // The parsed members are written before the room is saved and before loadLocalRoom
                // reads them back. The do-not-disturb flag from the server is also stored as "1"
                // or "0".
                GroupMemberDao.getInstance().replaceMembers(addList, roomId);
                ChatRoomDao.getInstance().save(chatRoom);
                //save undisturb setting
                MyLogUtil.i(initTag() + "---chatRoomModel.isRoom_undisturb2:" + chatRoom.isRoom_undisturb());
                ChatNotifyManager.saveNewGroupChatNotify(roomId, (chatRoom.isRoom_undisturb()) ? "1" : "0");

                // The order matters: loadLocalRoom refills memberList and isHost, refreshAdapter
                // rebuilds the grid from them, and refreshView then redraws the rows that use
                // chatRoom and isHost.
                loadLocalRoom();
                refreshAdapter();
                refreshView();
                break;

            case 2://UI Operation
                // requestType tells which row is waiting. The join-confirm row is re-enabled here,
                // and the do-not-disturb row inside its own handler.
                if (requestType == 4) {
                    handleJoinConfirmResult(message);
                    joinConfirmParent.setClickable(true);
                } else if (requestType == 2) {
                    handleUnDisturbResult(message);
                }
                requestType = 0;
                break;
            case 3:
                if (message.response.code == 0) {
                    if (pendingCollection != null) {
                        //收藏完成后调用插入本地
                        pendingCollection.isSync = 1;//As Already Sync
                        CollectionDao.getInstance().insert(pendingCollection);
                        ToastUtil.showToastShort("收藏成功");
                        pendingCollection = null;
                    }
                } else {
                    ToastUtil.showToastShort(message.response.msg);
                }
                break;
            default:
                break;
        }

    }

    /**
     * The new state is the opposite of the current switch. The switch is flipped only now that the
     * server has confirmed, and that new state is stored locally as "1" or "0".
     */
    private void handleJoinConfirmResult(ResponseEnvelope message) {
        if (message.response.code != 0) { //Error Execute
            ToastUtil.showToastShort(message.response.msg);
        } else {
            boolean status;
            if (joinConfirmSwitch.isChecked()) {//If Open JoinConfirmChecked
                status = false;
            } else {
                status = true;
            }
            joinConfirmSwitch.performClick();//Set Status
            if (status) {
                ChatRoomManager.getInstance().updateJoinConfirm(roomId, "1");
                ToastUtil.showToastShort(getString(R.string.open_group_join_confirm));
            } else {
                ChatRoomManager.getInstance().updateJoinConfirm(roomId, "0");
                ToastUtil.showToastShort(getString(R.string.close_group_join_confirm));
            }
        }
    }

    /**
     * 获得未被追加到群中的群成员数量
     *
     * @return counter
     */
    private int countMembers() {
        int counter = 0;
        Iterator it = memberJids.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
            String toJID = entry.getKey();
            if (StringUtil.empty(roomId)) {//Created
                if (!toJID.equals(loginConfig.getJID())) {//Skip Own
                    counter++;
                }
            } else {//Exists
                if (GroupMemberDao.getInstance().findActiveMember(roomId, toJID) == null) {
                    if (!toJID.equals(loginConfig.getJID())) {//Skip Own
                        counter++;
                    }
                }
            }
        }
        return counter;
    }

    /**
     * Builds a comma-separated string of the room's sorted member JIDs. A JID is skipped when the
     * string built so far already contains it.
     */
    private String getJoinedMemberJids(String roomid) {
        String ChatRoom_toJIDList = "";
        List<ChatRoomMemberModel> roomMemberModelList = GroupMemberDao.getInstance().listByRoomSorted(roomid);
        if (roomMemberModelList != null) {
            for (int i = 0; i < roomMemberModelList.size(); i++) {
                ChatRoomMemberModel memberModel = roomMemberModelList.get(i);
                String jid = memberModel.getmember_JID();
                if (!ChatRoom_toJIDList.contains(jid)) {
                    if (ChatRoom_toJIDList.length() > 0) {
                        ChatRoom_toJIDList += ",";
                    }
                    ChatRoom_toJIDList += jid;
                }
            }
        }
        return ChatRoom_toJIDList;
    }

    /**
     * Puts the logged-in user into the grid once, using the login profile's name and picture.
     */
    private void addSelfToMembers() {
        if (!memberJids.containsKey(loginConfig.getJID())) {
            HashMap<String, String> memberMap = new HashMap<>();
            memberMap.put("user_name", loginConfig.getNickname());
            memberMap.put("user_jid", loginConfig.getJID());
            memberMap.put("user_ico", loginConfig.getUserLogoPath());
            memberList.add(memberMap);
            memberJids.put(loginConfig.getJID(), loginConfig.getJID());
        }
    }

    /**
     * Re-enables the row in both cases. On success the switch is flipped and its new checked state
     * is stored, so the local flag follows the server.
     */
    private void handleUnDisturbResult(ResponseEnvelope message) {
        unDisturbParent.setClickable(true);
        if (message.response.code != 0) {
            ToastUtil.showToastShort(message.response.msg);
        } else {
            unDisturbSwitch.performClick();
            ChatNotifyManager.saveNewGroupChatNotify(roomId, unDisturbSwitch.isChecked() ? "1" : "0");
        }
    }

    /**
     * bar_left, bar_btn and the plain rows go to onClick. The switches and switch rows get their
     * own listeners, because each one sends a different kind of update.
     */
    void bindListeners() {
        bar_left.setOnClickListener(this);
        bar_btn.setOnClickListener(this);
        groupNameLayout.setOnClickListener(this);
        qrCodeLayout.setOnClickListener(this);
        quitButton.setOnClickListener(this);
        allMemberLayout.setOnClickListener(this);
        groupDescLayout.setOnClickListener(this);
        chatTopSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // When this runs the click has already toggled the switch. Checked stores 0
                // (pinned) and unchecked stores 1.
                updateChatRoomTop(roomId, chatTopSwitch.isChecked() ? 0 : 1);
            }
        });

        unDisturbParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The row stays disabled until the reply, which blocks a second request. The
                // request asks for the opposite of the current state: 0 (off) when checked, 1 (on)
                // when unchecked.
                unDisturbParent.setClickable(false);
                updateRoomInfo("", unDisturbSwitch.isChecked() ? 0 : 1, "", -1);
            }
        });
        showNickSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only for an existing room. It posts a room event of type 7 and saves the
                // switch's new checked state.
                if (!TextUtils.isEmpty(roomId)) {
                    EventBus.getDefault().post(new ChatRoomMsgEvent(roomId, "", new Date(), 7));
                    ChatRoomManager.getInstance().setShowMemberName(showNickSwitch.isChecked(), roomId);
                }
            }
        });
        joinConfirmParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The explanation dialog is shown on the first tap only. The preference is set to
                // false right after the dialog is shown, and the request is sent only when its
                // button is pressed.
                Boolean result = ShareUtilMain.getBoolean("group_join_dialog_key", true);
                if (result) {
                    DialogHelper.showConfirm(mContext, R.string.group_join_open_desc, R.string.know_ok, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Asks for the opposite of the current state: 0 when the switch is
                            // checked, 1 when it is not.
                            joinConfirmParent.setClickable(false);
                            if (joinConfirmSwitch.isChecked()) {
                                updateRoomInfo("", -1, "", 0);
                            } else {
                                updateRoomInfo("", -1, "", 1);
                            }
                        }
                    });
                    ShareUtilMain.setBoolean("group_join_dialog_key", false);
                } else {
                    joinConfirmParent.setClickable(false);
                    if (joinConfirmSwitch.isChecked()) {
                        updateRoomInfo("", -1, "", 0);
                    } else {
                        updateRoomInfo("", -1, "", 1);
                    }
                }
            }
        });
    }

    void bindMemberListeners() {
        // Taps handled by the adapter open the user's own profile or, for anyone else, the contact
        // page for that JID.
        memberAdapter.setListener(new ChatGroupMsgAdapter.UserClickListener() {
            @Override
            public void onUserClick(String JID) {
                if (JID.equals(LoginConfigStore.load().getJID())) {
                    Intent intent = new Intent(mContext, Me_UserInfo_V2.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, ContactInfoActivity.class);
                    intent.putExtra("jid", JID);
                    startActivity(intent);
                }
            }
        });

        //GridView setListener
        memberGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                if (memberAdapter != null) {
                    List<Map<String, String>> sortlist = memberAdapter.getItems();
                    int list_size = sortlist.size();

                    // Positions below the item count are members; entries with an empty user_name
                    // or the name "adduser" are ignored. The position equal to the count is the
                    // add tile, and the one after it is the delete tile.
                    if (list_size > position) {
                        HashMap<String, String> map = (HashMap<String, String>) sortlist.get(position);
                        if (StringUtil.notEmpty(map.get("user_name")) && !map.get("user_name").equals("adduser")) {
                            if (map.get("user_jid").equals(loginConfig.getJID())) {
                                Intent intent = new Intent(mContext, Me_UserInfo_V2.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(mContext, ContactInfoActivity.class);
                                intent.putExtra("jid", map.get("user_jid"));
                                startActivity(intent);
                            }
                        }
                    } else if (position == list_size) {
                        // The invite screen receives the current member JIDs for an existing room,
                        // or the seed contact while creating, together with the room model. It
                        // reports back with result 10203.
                        Intent intent = new Intent(mContext, ChatInviteFriActivity_V2.class);
                        String ChatRoom_JIDList = "";
                        if (StringUtil.notEmpty(roomId)) {
                            ChatRoom_JIDList = getMemberJidList();
                        } else if (!TextUtils.isEmpty(contactJid)) {
                            ChatRoom_JIDList = contactJid;
                            intent.putExtra("inviteShwowName", contactNickName);
                        }
                        intent.putExtra("ChatRoom_toJIDList", ChatRoom_JIDList);
                        intent.putExtra("ChatRoom_Action", action);
                        intent.putExtra("ChatCreateGroupActivity", "GroupDetailActivity");
                        intent.putExtra("chatRoomID", roomId);
                        intent.putExtra("ChatRoom_Action_Update_Name", groupNameText.getText());
                        intent.putExtra("group_room_model_key", chatRoom);
                        startActivityForResult(intent, 10203);
                    } else if (position == list_size + 1) {
                        // The delete screen gets only the room id. It reports back with result
                        // 10206, which reloads the grid.
                        Intent intent = new Intent(mContext, DeleteGroupmemberActivity.class);
                        intent.putExtra("chatRoomID", roomId);
                        startActivityForResult(intent, 10206);
                    }
                }
            }
        });
    }

    /**
     * Every exit through the back arrow or the back key returns result code 10201 to the caller.
     */
    private void finishWithResult() {
        setResult(10201);
        finish();
    }

    /**
     * In creation mode, builds a name from the distinct member names, separated by commas,
     * stopping once it passes 10 characters and then cutting it to 10. For example, "Li", "Wang",
     * "Zhao" gives "Li,Wang,Zhao" (12), which becomes "Li,Wang,Zh". It returns an empty string for
     * an existing room.
     */
    private String fillDefaultGroupName() {
        String chatRoomName = "";
        if (StringUtil.empty(roomId)) {
            if (memberList != null) {
                for (int i = 0; i < memberList.size(); i++) {
                    Map<String, String> info_map = memberList.get(i);
                    if (StringUtil.notEmpty(info_map.get("user_jid"))) {
                        String user_name = info_map.get("user_name");
                        if (!chatRoomName.contains(user_name)) {
                            if (chatRoomName.length() > 0) {
                                chatRoomName += ",";
                            }
                            chatRoomName += user_name;
                        }
                    }
                    if (chatRoomName.length() > 10) {
                        break;
                    }
                }
            }
            if (chatRoomName.length() > 10) {
                chatRoomName = chatRoomName.substring(0, 10);
            }

            // The label is replaced only while it still shows the placeholder, so a name the user
            // has chosen is kept.
            if (StringUtil.empty(roomId) && groupNameText.getText().toString().equals(unnamedGroupName)) {
                groupNameText.setText(chatRoomName);
            }
        }
        return chatRoomName;
    }

    /**
     * 删除或退群
     */
    private void onQuitClicked() {
        ChatRoomModel room_model = ChatRoomDao.getInstance().getByRoomId(roomId);
        if (room_model != null && NetworkManager.getInstance().isNetworkAvailable()) {
            showQuitDialog(room_model);
        } else {
            ToastUtil.showToastShort("未链接网络，无法操作");
        }
    }

    /**
     * The host is offered dismiss and a member is offered quit. After confirmation the timer
     * starts before the message is sent, and the outcome arrives later through handleRoomMessage
     * or through the timeout.
     */
    private void showQuitDialog(ChatRoomModel room_model) {
        final String strCreateJID = room_model.getroom_createuser();
        boolean isCreateUser = strCreateJID.equals(loginConfig.getJID());//是群主为true，否则false
        String firstbttxt = "是否确定" + (isCreateUser ? "解散" : "退出") + "该群组";
        final String tipsStr = (isCreateUser ? "解散" : "退出") + "该群组中...";
        final String jid = LoginConfigStore.load().getJID();
        DialogHelper.showChoice(mContext, firstbttxt, R.string.confirm, R.string.cancel, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                showProgressText(tipsStr);
                if (strCreateJID.equals(jid)) {
                    startOperationTimer(NxinChatMessageTypeEnum.dismiss);
                    GroupMsgReceiManager.create().sendDismissMessage(roomId);
                    // On the dismiss path the room's notices are deleted locally right away,
                    // without waiting for confirmation.
                    GroupNoticeDao.getInstance().deleteByRoomId(roomId);
                } else {
                    startOperationTimer(NxinChatMessageTypeEnum.quit);
                    GroupMsgReceiManager.create().sendQuitMessage(roomId);
                }
            }
        });
    }

    /**
     * Pinning (0) stores the current time and unpinning (1) stores 0. A null or empty id is
     * ignored.
     */
    private void updateChatRoomTop(String msgList_publicid, int isTop) {
        if (msgList_publicid != null && !msgList_publicid.equals("")) {
            long topTimer = System.currentTimeMillis();
            if (isTop == 1) {
                topTimer = 0;
            }
            ChatMessageListDao.getInstance().updateTopByPublicId(msgList_publicid, isTop, topTimer);
            MyLogUtil.i(initTag() + "----updateChatRoomTop--isTop:" + isTop);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.authStatus_layout:
                // Only the host opens the certification page, built from the configured base URL
                // plus the room id.
                if (isHost) {
                    WebNavigator.openWebPage(ApiConfig.roomAuthUrl + roomId, mContext);
                }
                break;
            case R.id.bar_left:
                finishWithResult();
                break;
            case R.id.chatroom_quit_chatroom:
                onQuitClicked();
                break;
            case R.id.group_all_member_layout://查看所有成员
                Intent intent = new Intent(mContext, ChatRoomMemberActivity.class);
                intent.putExtra("chatRoomID", roomId);
                startActivity(intent);
                break;
            case R.id.group_desc_layout://群组介绍
                // A non-host may open the introduction only when one exists. Otherwise a notice
                // says that only the host can edit it.
                if (!isHost) {
                    String desc = chatRoom.getRoom_desc();
                    if (TextUtils.isEmpty(desc)) {
                        DialogHelper.showConfirm(mContext, "只有群主可以编辑群介绍", R.string.confirm);
                        break;
                    }
                }
                intent = new Intent(mContext, GroupIntroductionActivity.class);
                intent.putExtra("isHost", isHost);
                intent.putExtra("chatRoomID", roomId);
                if (chatRoom != null) {
                    String group_desc = chatRoom.getRoom_desc();
                    String desc_updatetime = chatRoom.getRoom_descUpdateTime();
                    String hostJID = chatRoom.getroom_createuser();
                    intent.putExtra("chatroom_introduction", group_desc);
                    intent.putExtra("chatroom_introduction_updatetime", desc_updatetime);
                    intent.putExtra("chatroom_hostjid", hostJID);
                }
                // The introduction screen returns result 10207 with the new text, which is applied
                // in onActivityResult.
                startActivityForResult(intent, 10207);
                break;
            case R.id.group_name_layout:
                if ((!TextUtils.isEmpty(roomId)) && (chatRoom != null)) {//Exists&&Created
                    // Renaming is blocked once the room's certification status is "2". In creation
                    // mode the rename screen always opens.
                    if (chatRoom.getRoom_authStatus().equals("2")) {//认证通过，群主不可以修改群名称
                        break;
                    }
                }
                intent = new Intent(mContext, ChatUpdateGroupNameActivity.class);
                Bundle bd = new Bundle();
                bd.putString("Activity", "ChatCreateGroupActivity_V2");
                bd.putString("ChatRoom_Action", action);
                bd.putString("chatRoomID", roomId);
                bd.putString("ChatRoom_Action_Update_Name", groupNameText.getText().toString());
                intent.putExtras(bd);
                startActivityForResult(intent, nameRequestCode);
                break;
            case R.id.group_qcode_layout://群二维码
                if (!TextUtils.isEmpty(roomId)) {
                    qrCodeDialog = new QrCodeDialog(mContext, true, roomId);
                    qrCodeDialog.setShareListener(new BaseDialog.OnShareClickListener() {
                        @Override
                        public void onclicked(String whichClick) {
                            ButtonDialog buttonDialog = new ButtonDialog(mContext,
                                    9, "", false, false, new ButtonDialog.ShareDialogListener() {
                                @Override
                                public void onButtonClick(int type, int id) {
                                    // Button type 2 saves the QR dialog as an image. The share
                                    // icon is hidden while the view is drawn to a bitmap, so it
                                    // does not appear in the picture.
                                    if (type == 2) {
                                        View v = qrCodeDialog.getContentView();
                                        ImageView iv_share = (ImageView) v.findViewById(R.id.iv_dialog_share);
                                        iv_share.setVisibility(View.GONE);
                                        Bitmap bitmap = ImageUtil.getBitmapFromViewNotVisibal(v);
                                        iv_share.setVisibility(View.VISIBLE);

                                        // The file name ends in the current time in milliseconds,
                                        // so repeated saves do not overwrite each other. If saving
                                        // fails, a toast is shown and nothing is shared.
                                        String fileName = AppKeys.tempDir + "znt_qrcode" + System.currentTimeMillis() + ".jpg";
                                        try {
                                            ImageUtil.saveBitmapFile(bitmap, fileName);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            ToastUtil.showToastShort("图片保存失败");
                                            return;
                                        }
                                        // Id 0 shares the local file to a circle. Id 1 uploads and
                                        // forwards it ("2"), and id 2 uploads and collects it
                                        // ("1").
                                        switch (id) {
                                            case 0://分享我的二维码
                                                shareQrCode(fileName);
                                                break;
                                            case 1://转发图片
                                                uploadAndShareImage(fileName, "2", bitmap);
                                                break;
                                            case 2://收藏
                                                uploadAndShareImage(fileName, "1", bitmap);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                            });
                            buttonDialog.show();
                        }
                    });
                    qrCodeDialog.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Branches on the result code, not the request code. 10203 comes from the invite screen, 10204
     * from rename, 10206 from member deletion and 10207 from the introduction editor.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MyLogUtil.i(initTag() + "---onActivityResult--resultCode:" + resultCode + "--roomId:" + roomId);
        if (resultCode == 10203) {
            // In creation mode the invite screen has just created the room, so its new id is used
            // to open the group chat and this screen closes.
            if (StringUtil.empty(roomId)) {
                roomId = data.getStringExtra("chatRoomID");
                Intent intent = new Intent(mContext, GroupChatActivity.class);
                intent.putExtra("chatRoomID", roomId);
                startActivity(intent);
                finish();
            } else {
                loadLocalRoom();
                refreshAdapter();
                refreshMemberCount();
                fillDefaultGroupName();
            }
        } else if (resultCode == 10204) {
            dismissProgress();
            Bundle bd = data.getExtras();
            String chatRoomName = bd.getString("ChatRoom_Action_Update_Name");
            if (!TextUtils.isEmpty(chatRoomName)) {
                groupNameText.setText(chatRoomName);
            }
        } else if (resultCode == 10206) {//通过删除群管理页面
            // The lists are replaced before reloading so that members removed on the delete screen
            // disappear from the grid.
            initData();
            loadLocalRoom();
            refreshAdapter();
            refreshMemberCount();
        } else if (resultCode == 10207) {
            String group_desc = data.getStringExtra("chatroom_desc");
            if (TextUtils.isEmpty(group_desc)) {
                groupDescText.setText(getString(R.string.chat_group_desc));
            } else {
                groupDescText.setText(group_desc);
            }
            // Keeps the in-memory room in step with the edited text, because the next tap on the
            // introduction row reads chatRoom.
            chatRoom.setRoom_desc(group_desc);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b;
        // The back key takes the same exit as the back arrow, so the caller still gets result
        // 10201.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            b = true;
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    /**
     * 启动延时任务
     */
    private synchronized void startOperationTimer(final NxinChatMessageTypeEnum GroupEnum) {
        synchronized (sendLock) {
            //防止频繁操作
            if (canSend) {
                canSend = false;
            } else {
                return;
            }
            pendingTask = new PoolTask();
            pendingTask.setOnRunListener(new PoolTask.OnRunListener() {
                @Override
                public void onRun() {
                    int iGroupEnumValue = GroupEnum.getValue();
                    try {
                        Thread.sleep(20 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (timeoutFlag) {
                        timeoutHandler.sendEmptyMessage(iGroupEnumValue * msgCodeFactor);
                    } else {
                        timeoutHandler.sendEmptyMessage(0);
                    }
                }
            });
            //设置超时标志
            timeoutFlag = true;
            ThreadPools.getTaskPool().execute(pendingTask);
        }
    }

    /**
     * 取消延时任务启动
     */
    private synchronized void cancelOperationTimer() {
        try {
            if (pendingTask != null) {
                //取消超时标志
                timeoutFlag = false;
                //清除任务
                ThreadPools.getTaskPool().remove(pendingTask);
            }
        } catch (Exception ext) {
            ext.printStackTrace();
        }
    }

    /*超时操作*/
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissProgress();
            canSend = true;
            // The what code is compared with each type value times msgCodeFactor. When it matches
            // none of them, only the dismiss and the reset take effect.
            if (msg.what == NxinChatMessageTypeEnum.quit.getValue() * msgCodeFactor) {
                ToastUtil.showToastLong(R.string.chatRoom_quit_error_toast);
            } else if (msg.what == NxinChatMessageTypeEnum.dismiss.getValue() * msgCodeFactor) {
                ToastUtil.showToastLong(R.string.chatRoom_dismiss_error_toast);
            } else if (msg.what == NxinChatMessageTypeEnum.error.getValue() * msgCodeFactor) {
                ToastUtil.showToastLong(R.string.chatRoom_loaddata_error_toast);
            } else if (msg.what == NxinChatMessageTypeEnum.kick.getValue() * msgCodeFactor) {
                ToastUtil.showToastLong(R.string.chatRoom_kick_error_toast);
            }
        }
    };

    /**
     * Stops any pending timer and posts the room's latest chat list record, so other screens pick
     * up a pin change made here.
     */
    @Override
    public void onDestroy() {
        //dismiss progress
        dismissProgress();
        cancelOperationTimer();
        EventIMManager.postSettingMsgTop(ChatMessageListDao.getInstance()
                .findPublicModelLatest(roomId));

        super.onDestroy();
    }

    /**
     * Both helpers replace the tracked dialog. dismissProgress closes only the most recent one.
     */
    private void showProgressById(int resource) {
        progressDialog = DialogHelper.showMessage(mContext, resource);
        progressDialog.setCancelable(true);
    }

    private void showProgressText(String resource) {
        progressDialog = DialogHelper.showMessage(mContext, resource);
        progressDialog.setCancelable(true);
    }

    /**
     * Also re-enables bar_btn, so every path that ends a wait makes the title button usable again.
     */
    private void dismissProgress() {
        bar_btn.setEnabled(true);
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Only events of type 27 with a non-empty list are handled. Each message in the list is
     * applied in order.
     */
    public void onEventMainThread(ChatMsgChangeEvent event) {
        MyLogUtil.i(initTag() + "---onEventMainThread---ChatMsgChangeEvent--event.type:" + event.type);
        if (event.type != 27) {
            return;
        }

        if (event.eventList == null || event.eventList.size() == 0) {
            return;
        }

        for (ChatRoomMessage chatRoomMessage : event.eventList) {
            handleRoomMessage(chatRoomMessage);
        }
    }

    /**
     * Ignores messages for other rooms. For this room it reloads the grid, or closes the screen on
     * the user's own quit or on a dismiss. The progress dialog is dismissed for every message of
     * this room.
     */
    private void handleRoomMessage(ChatRoomMessage chatRoomMessage) {
        int groupMsgType = chatRoomMessage.getGroup_msgType();
        String roomid = chatRoomMessage.getmsg_roomid();
        MyLogUtil.i(initTag() + "---roomid:" + roomid + "---roomId:" + roomId + "--groupMsgType:" + groupMsgType);

        if (roomid.equals(roomId)) {
            if (groupMsgType == NxinChatMessageTypeEnum.invite.getValue()) {
                //Invite
                reloadRoom();
            } else if (groupMsgType == NxinChatMessageTypeEnum.quit.getValue()) {
                String fromJID = chatRoomMessage.getmsg_fromJID();
                // The user's own quit completes the operation, so the timer is cancelled and the
                // screen closes. Another member's quit only reloads the grid.
                if (fromJID.equals(LoginConfigStore.load().getJID())) {
                    ToastUtil.showToastShort(getString(R.string.quit_group_success));
                    cancelOperationTimer();
                    finish();
                } else {
                    reloadRoom();
                }
            } else if (groupMsgType == NxinChatMessageTypeEnum.dismiss.getValue()) {
                ToastUtil.showToastShort(getString(R.string.group_dismissed));
                cancelOperationTimer();
                // After a dismiss the stack is popped back to the group list when it is open,
                // otherwise to MainActivity.
                if (ScreenManager.getInstance().containsActivity(MyChatRoomActivity.class)) {
                    ScreenManager.getInstance().popAllActivityExceptNamed(MyChatRoomActivity.class);
                } else {
                    ScreenManager.getInstance().popAllActivityExceptNamed(MainActivity.class);
                }

            } else if (groupMsgType == NxinChatMessageTypeEnum.update.getValue()) {
                //Update
                cancelOperationTimer();
                reloadRoom();
            } else if (groupMsgType == NxinChatMessageTypeEnum.kick.getValue()) {
                reloadRoom();
            }
            dismissProgress();
        }
    }

    /**
     * Refreshes only the grid and the member count; the settings rows and switches are not
     * redrawn.
     */
    private void reloadRoom() {
        loadLocalRoom();
        refreshAdapter();
        refreshMemberCount();
    }

    /**
     * Pass an empty string or -1 to leave a field unchanged. For undisturb, 0 sends false and 1
     * sends true; joinConfirm is sent as given. In creation mode nothing is sent and the two
     * switch rows are simply re-enabled.
     */
    public void updateRoomInfo(String topic, int undisturb, String description, int joinConfirm) {
        if (StringUtil.empty(roomId)) {
            joinConfirmParent.setClickable(true);
            unDisturbParent.setClickable(true);
        } else {
            JsonObject attrsObject = new JsonObject();
            attrsObject.addProperty("roomId", roomId);
            if (!TextUtils.isEmpty(topic)) {
                requestType = 1;
                attrsObject.addProperty("topic", topic);
            }
            if (undisturb == 0) {
                requestType = 2;
                attrsObject.addProperty("undisturb", false);
            } else if (undisturb == 1) {
                requestType = 2;
                attrsObject.addProperty("undisturb", true);
            }

            if (!TextUtils.isEmpty(description)) {
                requestType = 3;
                attrsObject.addProperty("description", description);
            }
            if (joinConfirm != -1) {
                // requestType ends up as the last field set. For example, undisturb 1 with
                // joinConfirm 0 gives 4, so only the join-confirm result is applied in
                // networkCallBack.
                requestType = 4;
                attrsObject.addProperty("joinConfirm", joinConfirm);
            }
            httpPost(2, getString(R.string.progress_commit) + "uncancel",
                    ResponseParser.buildRequest("040002", 1, attrsObject, null));
        }
    }

    /**
     * When a certification request has been filed, shows "waiting for review", stores status "1"
     * locally and makes the row unclickable.
     */
    public void onEventMainThread(GroupAuthEvent event) {
        if (event != null) {
            MyLogUtil.i(initTag() + "---onEventMainThread---GroupAuthEvent--event.updateAuth:" + event.updateAuth);
            if (event.updateAuth) {
                applyAuthText.setCompoundDrawables(null, null, null, null);
                applyAuthText.setText(getString(R.string.group_wait_for_review));
                ChatRoomManager.getInstance().updateAuthStatus(roomId, "1");
                authStatusLayout.setClickable(false);
            }
        }
    }

    /**
     * 分享我的二维码
     */
    private void shareQrCode(String fileName) {
        // A user whose profile still needs information gets a prompt instead of the share screen.
        if (CircleUtil.needCompleteInfo()) {
            CircleUtil.showCompleteInfoDialog(mContext, R.string.user_perfect_info_share_warning);
        } else {
            SharePublicAccountModel shareModel = new SharePublicAccountModel();
            shareModel.setShareType(2);
            // The model carries the local file path, not a remote URL, for the circle share
            // screen.
            shareModel.setimgurl(fileName);//本地地址
            Intent sharIntent = new Intent(mContext, SelectCircleActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("shareModel", shareModel);
            bundle.putInt("from", 2);
            sharIntent.putExtras(bundle);
            mContext.startActivity(sharIntent);
        }
    }

    /**
     * 收藏 和 分享 图片
     *
     * @param imagepath
     * @param collect
     * @param bitmap
     */
    private void uploadAndShareImage(final String imagepath, final String collect, final Bitmap bitmap) {
        final String desc = getString(R.string.progress_image_upload) + "uncancel";
        VideoUploader.create(mContext).requestUploadToken(new VideoUploader.TokenCallback() {
            @Override
            public void getTokenStr(String token) {
                if (!TextUtils.isEmpty(token)) {
                    VideoUploader.create(mContext).uploadFileWithHandler(imagepath, token, null, new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            if (info.isOK()) {
                                if (response.has("key")) {
                                    try {
                                        String netUrl = (String) response.get("key");
                                        if (!TextUtils.isEmpty(netUrl)) {
                                            if ("1".equals(collect)) {
                                                collectNetImage("https://images.example/" + netUrl);
                                            } else {
                                                // Forwarding needs both the remote URL and a local
                                                // copy of the bitmap, saved as a chat picture.
                                                String filePath = ChatUtil.saveChatPic(bitmap);
                                                Intent intent = new Intent(mContext, ShiftSendListActivity_V2.class);
                                                intent.putExtra("keyShifType", NxinChatMessageTypeEnum.img.toString());
                                                intent.putExtra("keyShiftContent", "https://images.example/" + netUrl);
                                                intent.putExtra("keyShiftFilePath", filePath);
                                                startActivity(intent);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }, desc);
    }

    /**
     * 上传收藏
     *
     * @param netUrl
     */
    private void collectNetImage(String netUrl) {
        if (NetworkManager.getInstance().isNetworkAvailable()) {
            pendingCollection = new CollectionModel();
            int collectType = 4;
            JsonObject domain = new JsonObject();
            JsonArray array = new JsonArray();
            JsonObject object = new JsonObject();
            // A random UUID with the hyphens removed gives a 32-character id, shared by the
            // request and the local record.
            String collectID = UUID.randomUUID().toString().replace("-", "");
            object.addProperty("collectID", collectID);
            pendingCollection.collectID = collectID;
            object.addProperty("collectType", collectType);
            pendingCollection.collectType = collectType;
            object.addProperty("originId", LoginConfigStore.load().getJID());
            pendingCollection.originId = LoginConfigStore.load().getJID();
            object.addProperty("originName", LoginConfigStore.load().getNickname());
            pendingCollection.originName = LoginConfigStore.load().getNickname();
            object.addProperty("originImg", LoginConfigStore.load().getUserLogoPath());
            pendingCollection.originImg = LoginConfigStore.load().getUserLogoPath();
            object.addProperty("datetime", System.currentTimeMillis() + "");
            pendingCollection.datetime = System.currentTimeMillis() + "";

            JsonObject data = new JsonObject();
            JsonObject msgData = new JsonObject();
            data.addProperty("msgType", 3);
            msgData.addProperty("url", netUrl);
            data.add("data", msgData);
            object.add("data", data);
            // The local record stores the same msgType and url object that the request sends, as a
            // JSON string.
            pendingCollection.data = data.toString();
            array.add(object);
            domain.add("collect", array);
            httpPost(3, null, ResponseParser.buildRequest("026001", 2, null, domain));
            MyLogUtil.i(ResponseParser.buildRequest("026001", 2, null, domain) + "");
        } else {
            ToastUtil.showToastShort(getResources().getString(R.string.net_error));
        }
    }

}
