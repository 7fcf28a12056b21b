/*
 * Shows a preview of a chat room the user is not yet in and lets them ask to join. It first draws
 * the room and up to eight members from the local DAOs, then posts a room-info request whose
 * callback stores or shows the server's members and redraws the screen. chatRoom,
 * memberData/memberJids, memberCount and joinConfirm are shared by the loaders, refreshView and
 * the click handlers. Pressing the join button before joinConfirm arrives only re-requests room
 * info. After that it either opens the owner-approval screen or posts a join request, and
 * networkCallBack handles each server result code.
 */
package com.dorravex.OAConnect.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.chatroom.ChatGroupMsgAdapter;
import com.dorravex.OAConnect.manager.dao.ChatRoomDao;
import com.dorravex.OAConnect.manager.dao.GroupMemberDao;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.manager.json.ChatRoomMemberParser;
import com.dorravex.OAConnect.manager.json.ChatRoomModelParser;
import com.dorravex.OAConnect.model.ChatRoomMemberModel;
import com.dorravex.OAConnect.model.ChatRoomModel;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.ui.contacts.ContactInfoActivity;
import com.dorravex.OAConnect.ui.control.ScrollView_GridView;
import com.dorravex.OAConnect.ui.im.GroupChatActivity;
import com.dorravex.OAConnect.ui.me.Me_UserInfo_V2;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The one instance listens for view clicks, grid item clicks and the adapter's avatar clicks. All
 * three paths end in onClick or openProfile.
 */
public class GroupApplyJoinActivity extends BaseNetWorkActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, ChatGroupMsgAdapter.UserClickListener {
    private ScrollView_GridView joinGridView;
    private Button applyJoinButton;

    // 聊天室成员头像列表
    private List<Map<String, String>> memberData;
    //聊天室成员JID
    private List<String> memberJids;
    private ChatGroupMsgAdapter memberAdapter;
    private TextView allMemberText, authText, descText;
    private RelativeLayout authStatusLayout, allMemberLayout;
    private LinearLayout descLayout;

    /**
     * Members parsed from the latest successful room-info response. It stays null until that
     * arrives, and it is the list handed to the all-members screen.
     */
    private List<ChatRoomMemberModel> serverMembers;
    private ChatRoomModel chatRoom;
    /**
     * Read from the intent in onCreate; it keys every DAO lookup and every request.
     */
    private String roomId = "";
    /**
     * Sent as-is in the join request and forwarded to the confirm screen. It defaults to 0 when
     * the extra is missing, and then no join message text is built.
     */
    private int joinType;
    /**
     * Limits only the DAO query; showMembers applies its own cap of 8 entries.
     */
    private int maxShownMembers = 8;
    /**
     * Total member rows for the room, or the server list size when the room is not cached. It
     * feeds the title, the all-members label and the 500-member full check.
     */
    private int memberCount;
    /**
     * Null until the room-info callback parses the room. The value "1" sends the join button to
     * the owner-approval screen instead of a direct join request.
     */
    private String joinConfirm;
    /**
     * Keeps the message of the last join request, so a -4 reply can pass the same text on to the
     * confirm screen.
     */
    private String pendingContent = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apply_join_group_activity);
        initTitleBar(R.string.apply_join_group, null);
        Intent intent = getIntent();
        //获取跳转的参数
        roomId = intent.getStringExtra("roomId");
        // When the extra is missing, the value is 0.
        joinType = intent.getIntExtra("joinType", 0);
        //初始化控件
        initViews();
        // Must run after initViews, because refreshView writes to the views it looks up.
        initData();
    }

    // 初始化可见控件
    private void initViews() {
        applyJoinButton = (Button) findViewById(R.id.group_apply_join_btn);
        joinGridView = (ScrollView_GridView) findViewById(R.id.group_apply_join_gv);

        descText = (TextView) findViewById(R.id.group_desc_tv);
        authText = (TextView) findViewById(R.id.group_apply_auth_tv);
        allMemberText = (TextView) findViewById(R.id.group_all_member_tv);
        authStatusLayout = (RelativeLayout) findViewById(R.id.group_apply_authStatus_rl);
        allMemberLayout = (RelativeLayout) findViewById(R.id.group_all_member_rl);
        descLayout = (LinearLayout) findViewById(R.id.group_apply_desc_ll);
    }

    // 初始化数据
    private void initData() {
        memberData = new ArrayList<>();
        memberJids = new ArrayList<>();
        //获取聊天室数据
        loadRoomData();
        //获取更新数据
        requestRoomInfo();
        //设置监听
        allMemberLayout.setOnClickListener(this);
        // bar_left comes from the base activity's title bar.
        bar_left.setOnClickListener(this);
        joinGridView.setOnItemClickListener(this);
        descLayout.setOnClickListener(this);
    }

    // 获取database中的聊天室数据
    private void loadRoomData() {
        // Null when the room is not cached locally. showMembers and refreshView then do nothing
        // until the server response fills chatRoom.
        chatRoom = ChatRoomDao.getInstance().getByRoomId(roomId);
        // Takes at most maxShownMembers rows with state 0 for this room.
        List<ChatRoomMemberModel> chatRoomMemberList = GroupMemberDao.getInstance().listTopByRoomAndState(roomId, 0, maxShownMembers);
        MyLogUtil.i(initTag() + "----chatRoomMemberList:" + chatRoomMemberList.size());
        showMembers(chatRoomMemberList);
        MyLogUtil.i(initTag() + "----listData:" + memberData.size());
        // Counts every member row of the room, not just the shown ones. For example, 30 stored
        // members give a title of "(30)" while the grid shows 8.
        memberCount = GroupMemberDao.getInstance().countByRoom(roomId);
        refreshView();
    }

    /**
     * 在功能上面显示一部分成员头像
     *
     * @param chatRoomMemberList 聊天室成员list
     */
    private void showMembers(List<ChatRoomMemberModel> chatRoomMemberList) {
        // Returning here leaves memberData as it was, so whatever was shown before stays shown.
        if (chatRoomMemberList == null || chatRoom == null) {
            return;
        }
        // Moves the room creator to the front of the list passed in, so this changes the caller's
        // list. For example, [A, B, C] with creator C becomes [C, A, B]. The loop stops right
        // after the move, because removing an item shifts the later indices.
        for (int i = 0; i < chatRoomMemberList.size(); i++) {
            ChatRoomMemberModel memberModel = chatRoomMemberList.get(i);
            //将群主放在第一位
            if (memberModel.getmember_JID().equals(chatRoom.getroom_createuser())) {
                chatRoomMemberList.remove(i);
                chatRoomMemberList.add(0, memberModel);
                break;
            }
        }
        memberData.clear();
        memberJids.clear();
        // Copies members in order, skips any JID already added, and stops once 8 entries exist.
        // For example, 10 members with one duplicate JID produce the first 8 distinct ones.
        for (ChatRoomMemberModel roomMemberModel : chatRoomMemberList) {
            if (memberData.size() < 8) {
                if (!memberJids.contains(roomMemberModel.getmember_JID())) {
                    HashMap<String, String> memberMap = new HashMap<String, String>();
                    memberMap.put("user_name", roomMemberModel.getmember_name());
                    memberMap.put("user_jid", roomMemberModel.getmember_JID());
                    memberMap.put("user_ico", roomMemberModel.getmember_headico());
                    memberData.add(memberMap);
                    memberJids.add(roomMemberModel.getmember_JID());
                }
                continue;
            }
            return;
        }
    }

    /**
     * Does nothing while chatRoom is null. Otherwise it rebuilds the title, labels and a new grid
     * adapter from the current fields, so it runs after both the local load and each successful
     * room-info reply.
     */
    private void refreshView() {
        if (chatRoom != null) {
            // For example, topic "Team" with memberCount 12 gives the title "Team(12)".
            String title = chatRoom.getroom_topic() + "(" + memberCount + ")";
            initTitleBarBtn(title, null);
            //显示群介绍信息
            if (!TextUtils.isEmpty(chatRoom.getRoom_desc())) {
                descText.setText(chatRoom.getRoom_desc());
            }
            //显示认证标记
            if (chatRoom.getRoom_authStatus().equals("2")) {
                String authType = chatRoom.getRoom_authType();
                if (authType.equals("1")) {
                    authText.setText(getString(R.string.general_auth_group));
                } else if (authType.equals("2")) {
                    authText.setText(getString(R.string.official_auth_group));
                } else {
                    authStatusLayout.setVisibility(View.GONE);
                }
            } else {
                authStatusLayout.setVisibility(View.GONE);
            }
            //显示群成员GridView
            memberAdapter = new ChatGroupMsgAdapter(mContext, memberData,
                    LoginConfigStore.load().getJID(), chatRoom.getroom_createuser(), roomId);
            // The add and remove tiles are turned off, because the viewer is not a member.
            memberAdapter.setShowAddUser(false, R.drawable.user_add);
            memberAdapter.setShowDeleteUser(false, 0);
            joinGridView.setAdapter(memberAdapter);
            //显示查看全部成员数目
            allMemberText.setText(getString(R.string.group_all_member) + "(" + memberCount + ")");

            memberAdapter.setListener(this);
            applyJoinButton.setOnClickListener(this);
            // Counts up to 499 keep joining enabled; at 500 or more the button reads as full and
            // is disabled.
            if (memberCount < 500) {
                setApplyButton(true, getString(R.string.apply_join_group));
            } else {
                setApplyButton(false, getString(R.string.group_already_full));
            }
        }
    }

    /**
     * Clickability is what stops the join button's onClick from firing; the text color only
     * signals the state.
     */
    private void setApplyButton(boolean isClick, String text) {
        applyJoinButton.setText(text);
        if (isClick) {
            applyJoinButton.setClickable(true);
            applyJoinButton.setTextColor(ContextCompat.getColor(mContext, R.color.black));
        } else {
            applyJoinButton.setTextColor(ContextCompat.getColor(mContext, R.color.cl_line_gray1));
            applyJoinButton.setClickable(false);
        }
    }

    private void requestRoomInfo() {
        String memberVersion = "";
        if (chatRoom != null) {
            memberVersion = chatRoom.getMemberVersion();
        }
        JsonObject attrsObject = new JsonObject();
        attrsObject.addProperty("roomId", roomId);
        //memberVersion 始终传空
        attrsObject.addProperty("memberVersion", "");
        // Request code 1 sends the reply to case 1 of networkCallBack.
        httpPost(1, "正在加载...",
                ResponseParser.buildRequest("040001", 1, attrsObject, null));
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        switch (message.requestCode) {
            // 获取更新的群聊数据
            case 1:
                if (message.response.code == 0) {
                    JsonObject roomObject = message.response.domains.getAsJsonObject("room");
                    JsonObject memberObject = message.response.domains.getAsJsonObject("member");
                    // Only the "add" array of the member object is parsed; its result becomes
                    // serverMembers.
                    serverMembers = ChatRoomMemberParser.getInstance().parseMembers(memberObject.getAsJsonArray("add"), roomId);
                    String memberVersion = memberObject.get("memberVersion").getAsString();
                    List<ChatRoomMemberModel> deleteMemberList = new ArrayList<>();
                    MyLogUtil.i(initTag() + "--networkCallBack--memberVersion:" + memberVersion);
                    //获取群信息及成员信息
                    chatRoom = ChatRoomModelParser.getInstance().parseRoom(roomObject, chatRoom);
                    // From here on, join clicks stop re-requesting room info and take the join
                    // path.
                    joinConfirm = chatRoom.getRoom_joinConfirm();
                    // When the room is cached, the updated room and member list are saved and the
                    // grid is redrawn from the DAO. Otherwise the server list is shown directly
                    // and nothing is written.
                    if (ChatRoomDao.getInstance().existsRoom(roomId)) {
                        chatRoom.setMemberVersion(memberVersion);
                        ChatRoomDao.getInstance().update(chatRoom);
                        // deleteMemberList was just created non-null, so this block runs whenever
                        // the room exists locally.
                        if ((serverMembers != null && serverMembers.size() != 0)
                                || deleteMemberList != null) {
                            GroupMemberDao.getInstance().replaceMembers(serverMembers, roomId);
                            List<ChatRoomMemberModel> chatRoomMemberList = GroupMemberDao.getInstance().listTopByRoomAndState(roomId, 0, maxShownMembers);
                            MyLogUtil.i(initTag() + "--networkCallBack--addMemberList:"
                                    + serverMembers.size() + "--deleteMemberList:" + deleteMemberList.size());
                            MyLogUtil.i(initTag() + "--networkCallBack--chatRoomMemberList:" + chatRoomMemberList.size());
                            showMembers(chatRoomMemberList);
                            memberCount = GroupMemberDao.getInstance().countByRoom(roomId);
                        }
                    } else {
                        showMembers(serverMembers);
                        // For example, 5 parsed members show "(5)" in the title and the
                        // all-members label.
                        memberCount = serverMembers.size();
                    }
                    refreshView();
                } else {
                    ToastUtil.showToastShort(message.response.msg);
                    // Code 2 locks the button with the "group does not exist" text, after the
                    // toast.
                    if (message.response.code == 2) {
                        setApplyButton(false, getString(R.string.group_has_no_exist));
                    }
                }
                break;
            // 申请加入聊天室
            case 2:
                if (message.response.code == 0) {
                    // On success the user goes straight into the group chat. This screen finishes,
                    // so Back does not return to it.
                    Intent intent = new Intent(mContext, GroupChatActivity.class);
                    intent.putExtra("chatRoomID", roomId);
                    intent.putExtra("chat_group_name", chatRoom.getroom_topic());
                    startActivity(intent);
                    finish();
                } else {
                    ToastUtil.showToastShort(message.response.msg);
                    // onClick disabled the button before applyJoin. The -1 and -2 replies keep it
                    // disabled with a new label, -4 moves on to the confirm screen, and any other
                    // failure makes it clickable again.
                    if (message.response.code == -1) {//群已满员
                        setApplyButton(false, getString(R.string.group_already_full));
                    } else if (message.response.code == -2) {//群不存在
                        setApplyButton(false, getString(R.string.group_has_no_exist));
                    } else if (message.response.code == -4) {//房主是否同意,发送邀请
                        goJoinConfirm(pendingContent);
                    } else {
                        applyJoinButton.setClickable(true);
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left:
                finish();
                break;
            //查看群全部成员
            case R.id.group_all_member_rl:
                Intent intent2 = new Intent(mContext, ChatRoomMemberActivity.class);
                intent2.putExtra("chatRoomID", roomId);
                intent2.putExtra("group_member_list_key", (Serializable) serverMembers);
                startActivity(intent2);
                break;
            //查看群介绍
            case R.id.group_apply_desc_ll:
                if (chatRoom != null && !TextUtils.isEmpty(chatRoom.getRoom_desc())) {
                    Intent intent = new Intent(mContext, GroupIntroductionActivity.class);
                    // isHost is true only when the logged-in JID equals the room creator's JID.
                    intent.putExtra("isHost", chatRoom.getroom_createuser().equals(LoginConfigStore.load().getJID()));
                    intent.putExtra("chatRoomID", roomId);
                    intent.putExtra("chatroom_introduction", chatRoom.getRoom_desc());
                    intent.putExtra("chatroom_introduction_updatetime", chatRoom.getRoom_descUpdateTime());
                    intent.putExtra("chatroom_hostjid", chatRoom.getroom_createuser());
                    startActivity(intent);
                }
                break;
            case R.id.group_apply_join_btn:
                // An empty joinConfirm means room info has not arrived or failed. The click only
                // fetches it again, and the user has to press the button a second time to join.
                if (TextUtils.isEmpty(joinConfirm)) {
                    requestRoomInfo();
                } else {
                    // content stays null for any joinType other than 1 or 3.
                    String content = null;
                    //1:搜索加入
                    if (1 == joinType) {
                        content = "\"" + LoginConfigStore.load().getNickname() + "\"通过搜索加入";
                    }
                    //3:二维码
                    else if (3 == joinType) {
                        content = "\"" + LoginConfigStore.load().getNickname() + "\"通过扫描二维码加入";
                    }
                    // 需房主同意加入
                    if (joinConfirm.equals("1")) {
                        goJoinConfirm(content);
                    } else {
                        // Disabled before the request so repeated taps cannot send duplicate join
                        // requests; networkCallBack re-enables it on a generic failure.
                        applyJoinButton.setClickable(false);
                        applyJoin(content);
                    }
                }
                break;
        }
    }

    private void goJoinConfirm(String content) {
        // Packs the user as "jid:nickname:headIcon", the same format applyJoin sends as toJID. For
        // example, "u1", "nick" and "a.png" become "u1:nick:a.png".
        String toJid = LoginConfigStore.load().getJID() + ":" + LoginConfigStore.load().getNickname() + ":" + LoginConfigStore.load().getLoginUserInfo().getheadIcon();
        Intent intent = new Intent(mContext, GroupJoinConfirmActivity.class);
        intent.putExtra("roomId", roomId);
        intent.putExtra("joinType", joinType);
        intent.putExtra("joinJid_key", toJid);
        intent.putExtra("joinContent_key", content);
        startActivity(intent);
        // This screen finishes, so the confirm screen replaces it on the back stack.
        finish();
    }

    private void applyJoin(String content) {
        // Saved first, so a -4 reply can reuse this exact text.
        pendingContent = content;
        String toJID = LoginConfigStore.load().getJID() + ":" + LoginConfigStore.load().getNickname() + ":" + LoginConfigStore.load().getLoginUserInfo().getheadIcon();
        JsonObject attrsObject = new JsonObject();
        attrsObject.addProperty("roomId", roomId);
        //1:搜索加入 3:扫描二维码加入
        attrsObject.addProperty("joinType", Integer.valueOf(joinType));
        attrsObject.addProperty("toJID", toJID);
        attrsObject.addProperty("content", content);
        // Request code 2 sends the reply to case 2 of networkCallBack.
        httpPost(2, getString(R.string.loading_public) + "uncancel",
                ResponseParser.buildRequest("040004",
                        2, attrsObject, null));
    }

    @Override
    public void onUserClick(String JID) {
        openProfile(JID);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid adapter was built from memberData, so the position indexes the same list.
        String jid = memberData.get(position).get("user_jid");
        openProfile(jid);
    }

    private void openProfile(String JID) {
        // The user's own JID opens their own profile screen; any other JID opens the contact
        // screen with that JID.
        if (JID.equals(LoginConfigStore.load().getJID())) {
            Intent intent = new Intent(mContext, Me_UserInfo_V2.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(mContext, ContactInfoActivity.class);
            intent.putExtra("jid", JID);
            startActivity(intent);
        }
    }
}
