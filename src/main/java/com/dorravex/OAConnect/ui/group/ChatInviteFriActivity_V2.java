/*
 * Lets the user tick contacts from the local contact store and turns the selection into one of
 * three outcomes: a JID list returned to the caller, an invitation to an existing group sent over
 * HTTP, or a new group created by sending an IM packet. Checkbox clicks keep selectedState and the
 * comma-separated selectedJids in step, and the confirm button reads both to build the JID list,
 * the member names and the invite text. Group creation starts a 20-second pool task before the
 * packet goes out. The creation broadcast receiver stops that task and returns the new room id; if
 * the task expires first, the timeout handler shows an error toast and re-enables creation.
 * onCreate must build the adapter in loadContacts before initListeners attaches the checkbox
 * listener, and the overlay window and receiver it adds are removed in onDestroy.
 */
package com.dorravex.OAConnect.ui.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.chatroom.ContactSelectAdapter;
import com.dorravex.OAConnect.data.config.AppKeys;
import com.dorravex.OAConnect.data.config.ApiConfig;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.im.message.nxin.NxinGroupMessagePacket;
import com.dorravex.OAConnect.im.message.nxin.NxinMessageUtil;
import com.dorravex.OAConnect.manager.cache.ContactsCache;
import com.dorravex.OAConnect.manager.dao.GroupMemberDao;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.manager.cachedb.ContactsDao;
import com.dorravex.OAConnect.manager.threadpool.ThreadPools;
import com.dorravex.OAConnect.manager.threadpool.manager.PoolTask;
import com.dorravex.OAConnect.model.ChatRoomMemberModel;
import com.dorravex.OAConnect.model.ChatRoomModel;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.model.contact.Contacts_Model;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.ui.contacts.ContactInfoActivity;
import com.dorravex.OAConnect.ui.contacts.Contacts_SearchMainActivity;
import com.dorravex.OAConnect.ui.control.ShowView;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.RegexUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.Utils;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finishes with result code 10202 when picking members to forward to, and with 10203 after a
 * successful invite or group creation.
 */
public class ChatInviteFriActivity_V2 extends BaseNetWorkActivity implements
        View.OnClickListener {
    // 联系人列表
    private ListView contactsListView;
    /**
     * Full contact list, filled once by loadContacts(""); onConfirmClick scans only this list, so
     * a contact ticked in search results counts only if it is also here.
     */
    private List<Contacts_Model> contactsList = new ArrayList<Contacts_Model>();
    // 搜索结果列表
    private List<Contacts_Model> searchResultList = new ArrayList<Contacts_Model>();

    /**
     * Created inside loadContacts(""), so it is null until that call; initListeners and the search
     * paths depend on it existing.
     */
    private ContactSelectAdapter contactsAdapter;
    private LoginConfig loginConfig;
    private String inviteShowName;
    // 列表选中的状态
    Map<String, Boolean> selectedState = new HashMap<String, Boolean>();
    /**
     * Comma-separated JIDs handed in by the caller; the adapter receives it with each setData
     * call, it is prepended to the JID list returned on confirm, and it is merged into the list
     * sent when creating a group.
     */
    private String preselectedJids = "";// 传入过来的JID（群聊发起的JID集合）
    private String action = "";
    /**
     * Chooses the confirm path: "ChatGroupMsgSendActivity" returns the selection,
     * "GroupDetailActivity" invites or creates; any other value makes confirm do nothing after the
     * size check.
     */
    private String createSource = "";// 识别是群聊发起还是群设置发起
    private String groupMsg = "";
    /**
     * Name sent with the create packet; replaced by a name built from member nicknames when it
     * equals defaultRoomName.
     */
    private String roomName = "";
    /**
     * Empty means no existing group; applyJoinGroup and the creation receiver both test this to
     * decide they are in create mode.
     */
    private String chatRoomId = "";
    private String defaultRoomName = "未命名群组";
    private TextView inviteAlertText;

    private WindowManager windowManager;
    /**
     * Added as its own window in initLetterOverlay and set to null once removed, which keeps
     * removeLetterOverlay from removing it twice.
     */
    private TextView overlayView; // 用来显示字母
    private ShowView letterIndexView;
    private EditText searchEdit;
    /**
     * Maps an upper-case first letter (or "#") to the list index where that letter's run begins.
     */
    private HashMap<String, Integer> letterPositions = new HashMap<String, Integer>();
    private TextView noFriendsText;
    private ChatRoomModel chatRoomModel;

    private IntentFilter receiverFilter;
    private CreateGroupReceiver createReceiver;// 接收创建群聊广播

    /**
     * The pending 20-second timeout task; kept so stopCreateTimeout can take it back out of the
     * pool.
     */
    PoolTask createTask = null;//超时线程
    /**
     * True while the timer waits; volatile because the pool thread reads it after sleeping while
     * the UI thread may clear it in stopCreateTimeout.
     */
    private volatile boolean createTimedOut = false;//超时
    /**
     * Comma-separated selected JIDs with no leading or trailing comma, empty when nothing is
     * ticked; updateSelectedCount counts its entries.
     */
    private String selectedJids = "";
    /**
     * Saved by sendJoinRequest so networkCallBack can hand the same data to the confirm screen
     * when the server answers -4.
     */
    private String pendingJoinJid = "";
    private String pendingJoinContent = "";
    /**
     * Cleared when a timeout starts and set again only by timeoutHandler, so a second create
     * cannot start a second timer while one is pending.
     */
    boolean canCreate = true;// 是否能创建
    /**
     * Zero-length array used only as a monitor for the canCreate check-and-set.
     */
    final byte[] createLock = new byte[0];
    /**
     * Timeout codes are the message type value times 20, so 0 (posted when the timer was stopped)
     * never matches a timeout code and only triggers the reset.
     */
    int messageFactor = 20;// 群组命令值扩大系数
    private MaterialDialog progressDialog;
    private Drawable clearDrawable;

    /**
     * Runs on the UI thread for every message the timeout task posts: it always dismisses the
     * progress dialog and re-enables creation, and it shows an error toast only for a what value
     * built from create, invite or error.
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissProgress();
            canCreate = true;
            if (msg.what == NxinChatMessageTypeEnum.create.getValue() * messageFactor) {
                ToastUtil.showToastLong(R.string.chatRoom_create_error_toast);
            } else if (msg.what == NxinChatMessageTypeEnum.invite.getValue() * messageFactor) {
                ToastUtil.showToastLong(R.string.chatRoom_invite_error_toast);
            } else if (msg.what == NxinChatMessageTypeEnum.error.getValue() * messageFactor) {
                ToastUtil.showToastLong(R.string.chatRoom_loaddata_error_toast);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initViews must run before readIntentExtras, which hides inviteAlertText;
        // loadContacts creates the adapter used by initListeners and fills contactsList for
        // buildLetterIndex; initLetterOverlay must run before the overlay is given to
        // letterIndexView.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.chat_invite_fri_v2);
            initTitleBarBtn("选择人员", "确定");
            initViews();
            readIntentExtras();
            loadContacts("");
            initListeners();
            buildLetterIndex();
            initLetterOverlay();
            letterIndexView.setTextView(overlayView);
            registerCreateReceiver();
        } catch (Exception ext) {
            ext.printStackTrace();
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // Each optional extra overwrites its field only when present, so fields keep their
        // empty-string defaults otherwise; inviteShowName stays null.
        if (intent.getStringExtra("ChatRoom_toJIDList") != null) {
            preselectedJids = intent.getStringExtra("ChatRoom_toJIDList");
        }
        if (intent.getStringExtra("inviteShwowName") != null) {
            inviteShowName = intent.getStringExtra("inviteShwowName");
        }
        if (intent.getStringExtra("chatRoomID") != null) {
            chatRoomId = intent.getStringExtra("chatRoomID");
        }
        if (intent.getStringExtra("ChatGroupMsg") != null) {
            groupMsg = intent.getStringExtra("ChatGroupMsg");
        }
        if (intent.getStringExtra("ChatRoom_Action_Update_Name") != null) {
            roomName = intent.getStringExtra("ChatRoom_Action_Update_Name");
        }
        chatRoomModel = (ChatRoomModel) intent.getSerializableExtra("group_room_model_key");
        createSource = intent.getStringExtra("ChatCreateGroupActivity");
        // When picking forward targets, the invite hint is hidden.
        if (createSource.equals("ChatGroupMsgSendActivity")) {// 选择转发群成员
            inviteAlertText.setVisibility(View.GONE);
        }
        action = intent.getStringExtra("ChatRoom_Action");
    }

    // 初始化控件
    private void initViews() {
        contactsListView = (ListView) findViewById(R.id.chatgroup_contacts_listView);
        // Rows do not take focus, so row clicks reach the item click listener while checkboxes are
        // handled by the adapter's own callback.
        contactsListView.setItemsCanFocus(false);
        contactsListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        loginConfig = LoginConfigStore.load();
        letterIndexView = (ShowView) findViewById(R.id.lvSingerShowListView);
        LinearLayout nofriends_view = (LinearLayout) findViewById(R.id.nofriends_view);
        noFriendsText = (TextView) findViewById(R.id.nofriends_text);
        // The list shows nofriends_view whenever the adapter is empty, both with no contacts and
        // with no search hits.
        contactsListView.setEmptyView(nofriends_view);

        searchEdit = (EditText) findViewById(R.id.et_invite);
        clearDrawable = ContextCompat.getDrawable(mContext, R.drawable.register_delete_ic);

        inviteAlertText = (TextView) findViewById(R.id.tv_invite_alert);
    }

    /**
     * 设置监听
     */
    private void initListeners() {
        bar_left.setOnClickListener(this);
        bar_btn.setOnClickListener(this);
        // Disabled until updateSelectedCount sees at least one selection.
        bar_btn.setEnabled(false);
        letterIndexView
                .setOnTouchingLetterChangedListener(new LetterTouchListener());
        noFriendsText.setOnClickListener(this);

        // Tapping a row opens the contact's profile, using the JID text shown in the row rather
        // than the adapter's data.
        contactsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view,
                                    int position, long id) {
                TextView tv_jid = (TextView) view.findViewById(R.id.contacts_jid);
                String jid_str = tv_jid.getText().toString();
                Intent intent = new Intent(mContext, ContactInfoActivity.class);
                intent.putExtra("jid", jid_str);
                startActivity(intent);
            }
        });
        contactsAdapter.setCheckBoxClickListener(new ContactSelectAdapter.CheckBoxClickListener() {
            @Override
            public void onCheckBoxClick(CheckBox checkBox, String jid) {

                // When adding to an existing group the selection is capped at 40: with 40 JIDs
                // already in selectedJids, split gives 40 > 39, so a fresh tick is undone and the
                // state map is not touched.
                if (createSource.equals("GroupDetailActivity")) {
                    if (selectedJids.split(",").length > 39) {// 添加群成员时最多选择40人
                        if (checkBox.isChecked()) {
                            DialogHelper.showConfirm(mContext, "每次最多只能邀请40个人", R.string.know_ok);
                            checkBox.toggle();
                            return;
                        }
                    }
                }

                // Reconciles selectedJids with every entry in the map, appending ticked JIDs not
                // yet present and removing unticked ones that are.
                selectedState.put(jid, checkBox.isChecked());
                if (selectedState.keySet().size() > 0) {
                    for (String tempJid : selectedState.keySet()) {
                        boolean isChecked = selectedState.get(tempJid);
                        if (isChecked) {
                            // Padding both sides with commas makes the match whole-entry only, so
                            // "a1" is not found inside "a12".
                            if (!("," + selectedJids + ",").contains("," + tempJid + ",")) {
                                if (selectedJids.length() > 0)
                                    selectedJids = selectedJids + ",";// 如果已经存在用户，则用“，”分开
                                selectedJids = selectedJids + tempJid;
                            }
                        }
                        else if (("," + selectedJids + ",").contains("," + tempJid + ",")) {
                            // Example: removing b from "a,b,c" pads to ",a,b,c,", replaces ",b,"
                            // with "," giving ",a,c,", and the substring drops the outer commas to
                            // give "a,c"; removing the only entry gives "," and substring(1,1)
                            // yields "".
                            String padded = ("," + selectedJids + ",").replace("," + tempJid + ",", ",");
                            selectedJids = padded.substring(1, Math.max(1, padded.length() - 1));
                        }
                    }
                }
                updateSelectedCount(selectedJids);
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
                // Only the search action runs a query; a blank keyword is swallowed without
                // changing the list.
                if (arg1 == EditorInfo.IME_ACTION_SEARCH) {
                    String keyWords = searchEdit.getText().toString().trim();
                    if (!TextUtils.isEmpty(keyWords)) {
                        loadContacts(keyWords);
                    }
                    return true;
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String editString = searchEdit.getText().toString().trim();
                // Clearing the text restores the full list with the current selection map and
                // brings back the letter index, which a search hides.
                if (TextUtils.isEmpty(editString)) {
                    searchEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    contactsAdapter.setData(preselectedJids, contactsList, selectedState);
                    letterIndexView.setVisibility(View.VISIBLE);
                } else {
                    // A non-empty field shows the clear icon on the right, with padding so the
                    // text does not run under it.
                    searchEdit.setPadding(DeviceUtil.dp2px(6.0f), 0, Utils.dip2px(mContext, 10.0f), 0);
                    searchEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, clearDrawable, null);
                }
            }
        });
        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP: {
                        int curX = (int) event.getX();
                        // A release within 127 pixels of the right edge counts as a tap on the
                        // clear icon; clearing the text fires afterTextChanged, which restores the
                        // full list.
                        if (curX > v.getWidth() - 127) {
                            if (!searchEdit.getText().toString().equals("")) {

                                searchEdit.setText("");
                                searchEdit.onTouchEvent(event);
                                searchResultList.clear();
                                Utils.hideSoftInputEditText(mContext, searchEdit);
                                return true;
                            }
                        }
                    }

                    // ACTION_UP falls through to here when the tap misses the icon or the field is
                    // empty, so the touch is not consumed and normal editing continues.
                    default:
                        return false;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_btn:
                onConfirmClick();
                break;
            case R.id.bar_left:
                Utils.hideSoftInput(this);
                // Leaving by the back button empties the shared invite selection cache.
                AppKeys.inviteSelectionCache.clear();
                finish();
                break;
            case R.id.nofriends_text:
                Intent intent = new Intent(mContext, Contacts_SearchMainActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    // 点击完成按钮调用
    private void onConfirmClick() {
        // Builds three strings from the ticked contacts: "jid:nickname:headIcon" entries joined by
        // commas, bare JIDs joined by commas, and nicknames joined by "、" inside double quotes.
        StringBuilder selectJidAndNickname = new StringBuilder();// 选中者的JID：昵称
        StringBuilder jidString = new StringBuilder();
        StringBuilder selectMemberName = new StringBuilder();
        selectMemberName.append("\"");
        for (int i = 0; i < contactsList.size(); i++) {
            String jid = contactsList.get(i).getJid();
            if (selectedState.containsKey(jid) && selectedState.get(jid)) {
                if (selectJidAndNickname.length() > 0) {
                    selectJidAndNickname.append(",");
                }
                if (jidString.length() > 0) {
                    jidString.append(",");
                }
                // The name builder starts with a quote, so a length above 1 means a name is
                // already present and needs a separator.
                if (selectMemberName.length() > 1) {
                    selectMemberName.append("、");
                }
                selectJidAndNickname.append(jid + ":" + contactsList.get(i).getNickName() + ":"
                        + contactsList.get(i).getHeadIcon());
                jidString.append(jid);
                selectMemberName.append(contactsList.get(i).getNickName());
            }
        }
        selectMemberName.append("\"");
        try {
            // Example: preselected "x,y" and ticked "a" give "x,y,a", three entries; only more
            // than 500 entries is refused.
            String allSelectedJIDList = preselectedJids + (preselectedJids.length() > 0 ? "," : "")
                    + jidString.toString();
            String[] allSelectJID = allSelectedJIDList.split(",");
            MyLogUtil.d(initTag() + "allSelectJID:" + allSelectJID.length);
            MyLogUtil.d(initTag() + "ChatRoom_toJIDList:" + preselectedJids);
            if (allSelectJID.length > 500) {
                ToastUtil.showToastLong("群成员上限为500人，成员已达上限");
            } else {
                MyLogUtil.i(initTag() + "----wholeSelectedJIDList-----" + allSelectedJIDList);
                Intent intent = new Intent();
                intent.putExtra("ChatRoom_toJIDList", allSelectedJIDList);
                intent.putExtra("ChatRoom_Action", action);
                intent.putExtra("ChatCreateGroupActivity", createSource);
                intent.putExtra("chatRoomID", chatRoomId);
                intent.putExtra("ChatGroupMsg", groupMsg);
                intent.putExtra("ChatRoom_Action_Update_Name", roomName);
                // Forward selection returns the combined list at once; adding to a group goes on
                // to invite or create and finishes later.
                if (createSource.equals("ChatGroupMsgSendActivity")) {// 选择转发群成员
                    setResult(10202, intent);
                    finish();
                } else if (createSource.equals("GroupDetailActivity")) {// 添加群成员
                    applyJoinGroup(selectJidAndNickname.toString(), selectMemberName.toString());
                }
            }
        } catch (Exception ext) {
            ext.printStackTrace();
        }
    }

    // 申请加入群聊
    private void applyJoinGroup(String selectJidAndNickname, String selectMemberName) {
        // Create mode is detected by having no room model, action "create" and no room id; any
        // other mix goes down the invite path, which reads chatRoomModel.
        if (chatRoomModel == null && (action.equals("create")) && chatRoomId.isEmpty()) {
            createGroupWithMembers(selectMemberName);
        } else {
            MyLogUtil.i(initTag() + "--applyJoinGroup--selectJidAndNickname:" + selectJidAndNickname
                    + "--selectMemberName:" + selectMemberName);
            // Invite text is the current user's nickname in quotes followed by the already quoted
            // member names.
            String content = "\"" + loginConfig.getNickname() + "\"邀请" + selectMemberName + "加入";
            // The group creator always invites directly; other members need the confirm screen
            // only when the room's joinConfirm flag is "1".
            if (chatRoomModel.getroom_createuser().equals(loginConfig.getJID())) {
                sendJoinRequest(selectJidAndNickname, content);
            } else {
                if (chatRoomModel.getRoom_joinConfirm().equals("1"))
                {
                    openJoinConfirm(selectJidAndNickname, content);
                } else {
                    sendJoinRequest(selectJidAndNickname, content);
                }
            }
        }
    }

    /**
     * Passes join type 2, the room id, the "jid:nickname:headIcon" list and the invite text to
     * GroupJoinConfirmActivity, then closes this screen.
     */
    private void openJoinConfirm(String SelectJID, String content) {
        Intent intent = new Intent();
        intent.setClass(mContext, GroupJoinConfirmActivity.class);
        intent.putExtra("roomId", chatRoomId);
        intent.putExtra("joinType", 2);
        intent.putExtra("joinJid_key", SelectJID);
        intent.putExtra("joinContent_key", content);
        startActivity(intent);
        finish();
    }

    // 创建群组
    private void createGroupWithMembers(String groupname) {
        // Puts the preselected JIDs in front unless already there: preselected "x" and selected
        // "a,b" give "x,a,b", and a repeat call sees "x,a,b," start with "x," and leaves it alone.
        if (!TextUtils.isEmpty(preselectedJids) && !(selectedJids + ",").startsWith(preselectedJids + ",")) {
            selectedJids = preselectedJids + "," + selectedJids;
        }
        // For an unnamed group the name becomes own nickname, optional inviteShowName and member
        // names, cut to 10 chars: nickname "Li" and names "\"Wang、Zhao\"" give "Li,Wang,Zhao" (12
        // chars) and then "Li,Wang,Zh".
        if (roomName.equals(defaultRoomName)) {
            if (groupname.contains("\"")) {
                groupname = groupname.replace("\"", "");
            }
            if (groupname.contains("、")) {
                groupname = groupname.replace("、", ",");
            }
            if (!TextUtils.isEmpty(inviteShowName)) {
                groupname = inviteShowName + "," + groupname;
            }
            groupname = loginConfig.getNickname() + "," + groupname;
            if (groupname.length() > 10) {
                roomName = groupname.substring(0, 10);
            } else {
                roomName = groupname;
            }
        }
        // The limit counts the merged list, preselected JIDs included, so 40 entries pass and 41
        // are refused.
        if (selectedJids.split(",").length > 40) {
            DialogHelper.showConfirm(mContext, "每次最多邀请40人加入群组", R.string.confirm);
        } else {
            // The dialog cannot be cancelled, so it closes only through the creation receiver, the
            // timeout handler or onDestroy.
            showProgress(R.string.progress_create_group);
            createGroupRemote(selectedJids);
        }
    }

    /**
     * Sends the invite as request code 3, which networkCallBack handles; the pending fields keep
     * the data for the -4 fallback.
     */
    private void sendJoinRequest(String addJID, String content) {
        pendingJoinJid = addJID;
        pendingJoinContent = content;
        JsonObject attrsObject = new JsonObject();
        attrsObject.addProperty("roomId", chatRoomId);
        attrsObject.addProperty("joinType", Integer.valueOf(2));
        attrsObject.addProperty("toJID", addJID);
        attrsObject.addProperty("content", content);

        httpPost(3,
                getString(R.string.loading_public) + "uncancel",
                ResponseParser.buildRequest("040004", 2, attrsObject, null));
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        // Only request code 3 (the invite) is handled; code 0 is success, -3 shows the server
        // message in a dialog, -4 counts as success for the creator but sends other members to the
        // confirm screen, and any other code is toasted.
        switch (message.requestCode) {
            case 3:
                if (message.response.code != 0) {
                    if (message.response.code == -3) {
                        DialogHelper.showConfirm(mContext, message.response.msg, R.string.confirm);
                    } else if (message.response.code == -4) {
                        if (chatRoomModel.getroom_createuser().equals(loginConfig.getJID())) {
                            onInviteSuccess();
                        } else {
                            openJoinConfirm(pendingJoinJid, pendingJoinContent);
                        }
                    } else {
                        ToastUtil.showToastShort(message.response.msg);
                    }
                } else {
                    onInviteSuccess();

                }
                break;
            default:
                break;
        }
    }

    /**
     * Saves the new members locally, then returns 10203 with only the preselected JIDs, not the
     * invited ones.
     */
    private void onInviteSuccess() {
        saveLocalMembers(selectedJids);
        ToastUtil.showToastShort(R.string.invite_success);

        Intent intent = new Intent();
        intent.putExtra("ChatRoom_toJIDList", preselectedJids);
        setResult(10203, intent);
        finish();
    }

    /**
     * Builds member rows from the contacts cache and applies them as additions with an empty
     * removal list, so existing members stay.
     */
    private void saveLocalMembers(String toJIDList) {
        // 更新本地群成员
        List<ChatRoomMemberModel> addList = new ArrayList<ChatRoomMemberModel>();
        String[] JID = toJIDList.split(",");
        for (String jid : JID) {
            Contacts_Model contacts_model = ContactsCache.getInstance().getByJid(jid);
            ChatRoomMemberModel model = new ChatRoomMemberModel();
            model.setmember_roomid(chatRoomId);
            model.setmember_JID(jid);
            model.setmember_headico(contacts_model.getHeadIcon());
            model.setmember_name(contacts_model.getRealName());
            model.setmember_nickName(contacts_model.getNickName());
            model.setmember_remarkName(contacts_model.getRemarkName());
            model.setMember_fullSpell(contacts_model.getFullSpell());
            addList.add(model);
        }
        GroupMemberDao.getInstance().incrementalUpdate(addList, new ArrayList<ChatRoomMemberModel>());
    }

    // 空关键字时加载全部联系人，否则按关键字搜索
    private void loadContacts(String searchvalue) {
        // Only the empty keyword loads the full list; it appends to contactsList, so it is meant
        // to run once, from onCreate.
        if (searchvalue != null && searchvalue.equals("")) {
            List<Contacts_Model> Contacts_Model_List = ContactsDao.getInstance().findJoinedContacts();
            contactsList.addAll(Contacts_Model_List);
            contactsAdapter = new ContactSelectAdapter(mContext);
            contactsAdapter.setData(preselectedJids, contactsList, selectedState);
            contactsListView.setAdapter(contactsAdapter);
            setConfirmEnabled(false);
            if (contactsList.size() == 0) {
                letterIndexView.setVisibility(View.GONE);
                SpannableString nofriend_str = new SpannableString("您还没有好友，去添加好友吧");

                // With no contacts the hint colors the characters at indexes 8 to 11 in the theme
                // color and the letter index is hidden.
                nofriend_str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme)), 8, 12,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                noFriendsText.setText(nofriend_str);
                setConfirmEnabled(false);
            }
        } else {
            ContactsDao.getInstance().findNonAlphabetic(searchvalue);
            // Search results go into searchResultList and replace the adapter data while keeping
            // the same selection map, so ticks made during search are kept.
            List<Contacts_Model> Contacts_Model_List = ContactsDao.getInstance().searchByPinyinOrNull(searchvalue, "");
            searchResultList.clear();
            noFriendsText.setText("没有找到相关人员");
            letterIndexView.setVisibility(View.GONE);
            searchResultList.addAll(Contacts_Model_List);
            contactsAdapter.setData(preselectedJids, searchResultList, selectedState);
        }

    }

    // 获得showlistview的首字母集合和位置
    private void buildLetterIndex() {
        // Records where each first letter starts by comparing each entry with the one before it;
        // for first letters A,A,B,B,C it stores A→0, B→2, C→4, and a letter that appears again
        // later overwrites its earlier position.
        if (contactsList.size() > 0) {
            for (int i = 0; i < contactsList.size(); i++) {
                // 当前首字母
                String currentStr = getFirstLetter(contactsList.get(i).getFullSpell());
                // 上面首字母
                String previewStr = (i - 1) >= 0 ? getFirstLetter(contactsList.get(i - 1).getFullSpell()) : " ";
                if (!previewStr.equals(currentStr)) {
                    String name = getFirstLetter(contactsList.get(i).getFullSpell());
                    letterPositions.put(name, i);
                }

            }
        }

    }

    // 获得首字母ToUpperCase()
    private String getFirstLetter(String str) {
        // Null, blank or non-letter first characters all map to "#", the same key the letter index
        // uses for the top of the list.
        if (str == null) {
            return "#";
        }
        if (str.trim().length() == 0) {
            return "#";
        }
        char c = str.trim().substring(0, 1).charAt(0);
        // 判断首字母是否是英文字母
        if (RegexUtil.charIsLetter(c)) {
            return (c + "").toUpperCase();
        } else {
            return "#";
        }
    }

    /**
     * Jumps the list to the start of the touched letter and shows that letter in the overlay
     * window.
     */
    private class LetterTouchListener implements ShowView.OnTouchingLetterChangedListener {
        @Override
        public void onTouchingLetterChanged(final String s) {
            if (s != null && !s.equals("")) {
                // 该字母首次出现的位置
                if (letterPositions.get(s) != null) {
                    int position = letterPositions.get(s);
                    contactsListView.setSelection(position);// 设置到指定的位置。
                }

                // "#" always scrolls to the top, even after a lookup in letterPositions.
                if (s != null && s.equals("#")) {
                    contactsListView.setSelection(0);
                }

                overlayView.setText(s);
                overlayView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 根据选中人数更新标题和确定按钮
     */
    private void updateSelectedCount(String str) {
        // An empty string must be checked first because "".split(",") still gives one element.
        int size;
        if (TextUtils.isEmpty(str)) {
            size = 0;
        } else {
            size = str.split(",").length;
        }
        if (size == 0) {
            bar_title.setText("选择人员");
            setConfirmEnabled(false);
        } else {
            bar_title.setText("选择人员(" + size + ")");
            setConfirmEnabled(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is swallowed so it has no effect on this screen.
        if (keyCode == KeyEvent.KEYCODE_MENU) {

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 添加显示首字母的浮层
    private void initLetterOverlay() {

        try {
            // The overlay is a separate application window that cannot take touch or focus, so it
            // floats over the list without blocking the letter bar; it starts invisible.
            overlayView = (TextView) LayoutInflater.from(mContext).inflate(
                    R.layout.list_show_overlay, null);
            overlayView.setVisibility(View.INVISIBLE);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT

            );

            windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            // A window added here must be removed through removeLetterOverlay before the activity
            // goes away.
            windowManager.addView(overlayView, lp);
        } catch (Exception ext) {
            ext.printStackTrace();
        }
    }

    // 移除首字母浮层
    public void removeLetterOverlay() {
        if (overlayView != null) {
            windowManager.removeView(overlayView);
            overlayView = null;
        }
    }

    @Override
    public void onDestroy() {
        // Cleans up in order: overlay window, creation receiver, dialog, then the timeout flag so
        // a running timer posts 0 instead of a timeout toast.
        removeLetterOverlay();
        if (createReceiver != null) {
            unregisterReceiver(createReceiver);
        }
        dismissProgress();
        stopCreateTimeout();
        super.onDestroy();
    }

    private void showProgress(int resource) {
        progressDialog = DialogHelper.showMessage(mContext, resource);
        progressDialog.setCancelable(false);
    }

    // 创建群
    private void createGroupRemote(String chatRoom_toJIDList) {
        // An empty JID list sends nothing and starts no timer.
        if (!TextUtils.isEmpty(chatRoom_toJIDList)) {
            try {
                // The timer starts before sending so a fast creation broadcast always finds a task
                // to stop.
                startCreateTimeout(NxinChatMessageTypeEnum.create);
                NxinGroupMessagePacket msgpack = new NxinGroupMessagePacket();
                msgpack.setComponentPackage(ApiConfig.componentPackage);
                msgpack.setMessageType(NxinChatMessageTypeEnum.create);
                msgpack.setRoomName(roomName);
                msgpack.setFromJid(loginConfig.getJID());
                msgpack.setToJidList(chatRoom_toJIDList);
                msgpack.setBody(loginConfig.getNickname() + "创建了" + msgpack.getRoomName() + "群");
                // A send failure shows a toast, but the timer keeps running and its handler
                // message later clears the dialog and re-enables creation.
                if (!NxinMessageUtil.sendMessage(msgpack)) {
                    ToastUtil.showToastShort("群操作失败");
                }
            } catch (Exception ext) {
                ext.printStackTrace();
            }
        }
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 起始超时
     */
    private synchronized void startCreateTimeout(final NxinChatMessageTypeEnum GroupEnum) {
        // Guarded by both the method monitor and createLock; when canCreate is already false the
        // call does nothing, so only one timer exists at a time.
        synchronized (createLock) {
            if (canCreate) {
                canCreate = false;
                createTask = new PoolTask();
                createTask.setOnRunListener(new PoolTask.OnRunListener() {
                    @Override
                    public void onRun() {
                        int iGroupEnumValue = GroupEnum.getValue();
                        {// 启动等待超时
                            try {
                                // Waits 20 seconds on a pool thread, then posts either the scaled
                                // type value (still timed out) or 0 (stopped in the meantime).
                                Thread.sleep(1000 * 20);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (createTimedOut) {// 超时
                                timeoutHandler.sendEmptyMessage(messageFactor * iGroupEnumValue);
                            } else {
                                timeoutHandler.sendEmptyMessage(0);
                            }
                        }
                    }
                });
                // Set before execute so the task always sees true unless stopCreateTimeout clears
                // it.
                createTimedOut = true;
                ThreadPools.getTaskPool().execute(createTask);
            }
        }
    }

    /**
     * 终止超时
     */
    private synchronized void stopCreateTimeout() {
        try {
            if (createTask != null) {
                // Clearing the flag makes a task that is already sleeping post 0, which dismisses
                // and re-enables creation without an error toast.
                createTimedOut = false;
                ThreadPools.getTaskPool().remove(createTask);
            }
        } catch (Exception ext) {
            ext.printStackTrace();
        }
    }

    /**
     * Writes the new group's member list from selectedJids, which by now includes the preselected
     * JIDs, replacing the stored members of that room.
     */
    private void saveCreatedGroupMembers(String strChatRoomID) {
        if (selectedJids != null) {
            String[] tempjidlist = selectedJids.split(",");
            List<ChatRoomMemberModel> ChatRoomMemberModelList = new ArrayList<ChatRoomMemberModel>();
            for (String jid : tempjidlist) {
                ChatRoomMemberModelList.add(buildMemberModel(strChatRoomID, jid));
            }
            GroupMemberDao.getInstance().replaceMembers(ChatRoomMemberModelList, strChatRoomID, false);
        }
    }

    /**
     * When the contact is not found, the returned model is left empty, with no JID or room id set.
     */
    private ChatRoomMemberModel buildMemberModel(String member_roomid, String jid) {
        ChatRoomMemberModel model = new ChatRoomMemberModel();
        Contacts_Model contacts_model = null;
        try {
            contacts_model = ContactsDao.getInstance().findByJidExact(jid);
        } catch (Exception ext) {
            ext.printStackTrace();
        }
        if (contacts_model != null) {
            model.setmember_headico(contacts_model.getHeadIcon());
            model.setmember_JID(contacts_model.getJid());
            model.setmember_name(contacts_model.getContacts_showName());
            model.setmember_nickName(contacts_model.getNickName());
            model.setmember_remarkName(contacts_model.getRemarkName());
            model.setmember_roomid(member_roomid);
        }
        return model;
    }

    private void setConfirmEnabled(boolean isEnable) {
        // Enabled uses the theme color and disabled uses gray, so the look always matches the
        // enabled state.
        if (isEnable) {
            bar_btn.setEnabled(true);
            bar_btn.setTextColor(ContextCompat.getColor(mContext, R.color.theme));
        } else {
            bar_btn.setEnabled(false);
            bar_btn.setTextColor(ContextCompat.getColor(mContext, R.color.cl_gray2));
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private void registerCreateReceiver() {
        createReceiver = new CreateGroupReceiver();
        receiverFilter = new IntentFilter();
        receiverFilter.addAction("com.nxin.yu.ChatCreateGroupAction");
        registerReceiver(createReceiver, receiverFilter);
    }

    class CreateGroupReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only while creating (no room id yet) and only for a group created by the
            // logged-in user; it saves members, stops the timer and returns 10203 with the new
            // room id.
            if (intent.getAction().equals("com.nxin.yu.ChatCreateGroupAction")) {
                String roomid = intent.getStringExtra("chatRoomID");// 新创建的群
                String createJID = intent.getStringExtra("chatRoomCreateJID");
                MyLogUtil.i(initTag() + "---roomid:" + roomid + "---strChatRoomID:" + chatRoomId);
                if (TextUtils.isEmpty(chatRoomId) && createJID.equals(LoginConfigStore.load().getJID())) {
                    saveCreatedGroupMembers(roomid);
                    stopCreateTimeout();
                    dismissProgress();

                    Intent intent_created = new Intent();
                    intent_created.putExtra("ChatRoom_toJIDList", preselectedJids);
                    intent_created.putExtra("chatRoomID", roomid);
                    ChatInviteFriActivity_V2.this.setResult(10203, intent_created);
                    finish();
                }
            }
        }
    }

}
