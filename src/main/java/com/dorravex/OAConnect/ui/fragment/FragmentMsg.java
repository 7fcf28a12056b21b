/*
 * Shows the messages tab: a list of conversation rows under an advertisement header, with buttons
 * for contacts, search and an add menu, and separate layouts for the logged-out and empty states.
 * Rows are read from ChatMessageListDao on a pool thread. Every change to the shared chatMsgList
 * reaches the adapter through messageHandler, whose what codes are posted by the DAO listeners,
 * the long-press actions and the reload task. Server replies arrive in networkCallBack, keyed by
 * the request code passed to httpPost, and EventBus events trigger reloads, badge updates and
 * scrolling. onAttach must run before onCreateView, because list setup calls the host's
 * ChatListCallback.
 */
package com.dorravex.OAConnect.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.chat.ChatMsgListAdapter;
import com.dorravex.OAConnect.base.common.NoDoubleClickListener;
import com.dorravex.OAConnect.base.common.NoDoubleItemClickListener;
import com.dorravex.OAConnect.data.ChatAccountType;
import com.dorravex.OAConnect.data.config.ApiConfig;
import com.dorravex.OAConnect.im.listener.MessageDeleteListener;
import com.dorravex.OAConnect.im.callback.MessageListCallback;
import com.dorravex.OAConnect.im.cache.EventIMManager;
import com.dorravex.OAConnect.manager.broadcast.BroadcastManager;
import com.dorravex.OAConnect.manager.cache.ChatMessageListCache;
import com.dorravex.OAConnect.manager.cache.ContactsCache;
import com.dorravex.OAConnect.manager.cachedb.ContactInterestCache;
import com.dorravex.OAConnect.manager.c.organize.OrganizeMsgDao;
import com.dorravex.OAConnect.manager.c.notice.GroupNoticeDao;
import com.dorravex.OAConnect.manager.dao.AddFriendsDao;
import com.dorravex.OAConnect.manager.dao.AdvertisementConfigManager;
import com.dorravex.OAConnect.manager.dao.ChatMessageListDao;
import com.dorravex.OAConnect.manager.dao.GroupSendMessageDao;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.manager.dao.PublicAccountDao;
import com.dorravex.OAConnect.manager.json.AdvertisementParser;
import com.dorravex.OAConnect.manager.json.PublicAccountParser;
import com.dorravex.OAConnect.manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.manager.permissions.PermissionRequests;
import com.dorravex.OAConnect.manager.threadpool.constant.ThreadPoolTypeEnum;
import com.dorravex.OAConnect.manager.threadpool.ThreadPools;
import com.dorravex.OAConnect.manager.threadpool.manager.PoolTask;
import com.dorravex.OAConnect.manager.threadpool.manager.PoolTask.OnRunListener;
import com.dorravex.OAConnect.model.AbstractPopMenuModel;
import com.dorravex.OAConnect.model.ContactInterestModel;
import com.dorravex.OAConnect.model.PublicAccountModel;
import com.dorravex.OAConnect.model.System_Config_Model;
import com.dorravex.OAConnect.model.chat.ChatMessageList;
import com.dorravex.OAConnect.model.chat.ChatMessageListAdvertisementModel;
import com.dorravex.OAConnect.model.eventbus.domain.ChatMessageEvent;
import com.dorravex.OAConnect.model.eventbus.domain.LoginMsgEvent;
import com.dorravex.OAConnect.model.eventbus.domain.im.ChatMsgChangeEvent;
import com.dorravex.OAConnect.model.eventbus.domain.im.MessageListEvent;
import com.dorravex.OAConnect.model.eventbus.domain.im.PublicAccountUpdateEvent;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.qrcode.activity.CaptureActivity;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.ui.GlobalApplication;
import com.dorravex.OAConnect.ui.LauncherSwitchActivity;
import com.dorravex.OAConnect.ui.ShakeActivity;
import com.dorravex.OAConnect.ui.WebViewActivity;
import com.dorravex.OAConnect.ui.contacts.ContactsListActivity;
import com.dorravex.OAConnect.ui.contacts.Contacts_SearchMainActivity;
import com.dorravex.OAConnect.ui.control.MenuCommandListener;
import com.dorravex.OAConnect.ui.control.PopMenuHelper;
import com.dorravex.OAConnect.ui.fragment.circle.BaseFragmentMain;
import com.dorravex.OAConnect.ui.group.GroupDetailActivity;
import com.dorravex.OAConnect.ui.group.RecommondGroupActivity;
import com.dorravex.OAConnect.ui.im.ChatActivity;
import com.dorravex.OAConnect.ui.im.ChatGroupMsgSendActivity;
import com.dorravex.OAConnect.ui.im.ChatGroupMsgSendListActivity;
import com.dorravex.OAConnect.ui.im.GroupChatActivity;
import com.dorravex.OAConnect.ui.im.PublicChatActivity;
import com.dorravex.OAConnect.ui.register.RegisterActivity;
import com.dorravex.OAConnect.ui.search.SearchActivity;
import com.dorravex.OAConnect.util.ChatUtil;
import com.dorravex.OAConnect.util.CircleUtil;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.IndustryUtil;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.ShareUtilUser;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.util.WebViewUtil;
import com.dorravex.OAConnect.util.image.GlideUtils;
import com.dorravex.OAConnect.view.dialog.ContactInterestDialog;
import com.dorravex.OAConnect.view.dialog.RecommendDialog;
import com.dorravex.System.System_ConfigManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the list's long-press listener, so the delete and pin dialog is handled in this
 * class rather than by a separate object.
 */
public class FragmentMsg extends BaseFragmentMain implements AdapterView.OnItemLongClickListener {

    private RelativeLayout contactsButton;
    private RelativeLayout searchLayout;
    private RelativeLayout addButton;
    private RelativeLayout networkTipLayout;
    private RelativeLayout webVersionLayout;
    private ImageView adImageView;
    private View emptyLayout;
    private View notLoginLayout;
    private ListView messageListView;
    private ChatMsgListAdapter chatMsgListAdapter;
    private View adHeaderView;
    private ImageView loginNotImageView;
    private Button registerButton, loginButton;
    /**
     * Registered once, when the view is first inflated, and unregistered in onDestroy; the
     * fragment holds this reference so the same instance can be removed.
     */
    private NetworkChangeReceiver networkChangeReceiver;
    /**
     * Host activity cast in onAttach; stays null if the host does not implement ChatListCallback,
     * because the cast failure is caught there.
     */
    private ChatListCallback callback;
    /**
     * Created lazily on the first qualifying showInterestDialog call and reused afterwards, so its
     * confirm listener is attached only once.
     */
    private ContactInterestDialog interestDialog;

    private ImageView addressListIcon;
    /**
     * Stays null until the add button is pressed; buildPopMenuItems then rebuilds it from scratch
     * on every press.
     */
    private List<AbstractPopMenuModel> popMenuItems = null;
    private PopMenuHelper popMenu;
    /**
     * Shared between the UI thread and the reload task: loadChatMessageList swaps in a new list
     * from a pool thread, and the handler, event methods and long-press code mutate it on the UI
     * thread.
     */
    private List<ChatMessageList> chatMsgList = new ArrayList<ChatMessageList>();
    /**
     * Second gate on top of NoDoubleItemClickListener: cleared on each accepted row tap and set
     * again 1000 ms later by a posted Runnable.
     */
    private boolean itemClickEnabled = true;
    /**
     * Target of the advertisement header; filled from the stored config in updateAdView and opened
     * when list position 0 is tapped.
     */
    private String adUrl = "";
    /**
     * Advertisement size in pixels from the server; updateAdView reloads both from stored config,
     * and either one at zero switches it to the fixed 4:19 height.
     */
    private int adHeight = 0;
    private int adWidth = 0;
    /**
     * Filled asynchronously by Glide in showAddAccountDialog; the add-shortcut button works only
     * once it is non-null, and createShortcut uses it as the launcher icon.
     */
    private Bitmap accountIconBitmap = null;
    /**
     * Set when the recommendation dialog is built and read later by networkCallBack case 6, after
     * the add request returns, to name the shortcut.
     */
    private String publicAccountId;
    private String publicAccountName;

    /**
     * Created without an explicit Looper, so it runs on the thread that constructs the fragment.
     * Pool tasks and DAO callbacks post here so that list and adapter changes happen on that
     * thread.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            MyLogUtil.d(initTag() + "---handler---msg.what:" + msg.what);
            switch (msg.what) {
                // Ignores any bundle and reloads the whole list asynchronously; the reload
                // finishes through case 11209.
                case 11200:
                    loadChatMessageList();
                    break;
                // Handles one or all deleted conversations. DAO callbacks store the row under
                // "UPDATE_CHATLIST", while deleteChatMessage uses "MsgListModel", so both keys are
                // checked. For a delete-all the bundle is empty, nothing is removed and only the
                // adapter reset and delete event run.
                case 11203:
                    if (data != null) {
                        ChatMessageList model = null;
                        if(data.getSerializable("UPDATE_CHATLIST") != null){
                            model = (ChatMessageList) data.getSerializable("UPDATE_CHATLIST");
                            if(model != null){
                                // Removal relies on ChatMessageList equality, so the row is
                                // dropped only if an equal element is in the list.
                                chatMsgList.remove(model);
                            }
                        }else if(data.getSerializable("MsgListModel") != null){
                            model = (ChatMessageList) data.getSerializable("MsgListModel");
                            if(model != null){
                                chatMsgList.remove(model);
                            }
                        }
                        // When the removed row is of the group-send type, all group-send records
                        // are cleared as well.
                        if (model != null && model.getmsgList_account_type().equals(ChatAccountType.GroupSendChat.toString())) {
                            GroupSendMessageDao.getInstance().deleteAll();
                        }
                        chatMsgListAdapter.setList(chatMsgList);
                        MyLogUtil.d(initTag() + "---hanler---delChatMessageSuccess---");
                        EventIMManager.postDeleteChatMessageList();
                    }
                    break;
                // Sent after a pin toggle: a row that is present is taken out and appended at the
                // end, and then the whole list is handed back to the adapter.
                case 11204:
                    if(data !=null){
                        ChatMessageList model = (ChatMessageList)data.getSerializable("MsgListModel");
                        if (chatMsgList.contains(model)) {
                            chatMsgList.remove(model);
                            chatMsgList.add(model);
                        }
                        chatMsgListAdapter.setList(chatMsgList);
                    }
                    break;
                // Upsert from the DAO state callback: an equal row is replaced in place, otherwise
                // appended. Login views are refreshed even when the bundle carries no row, because
                // the empty-list layout depends on chatMsgList.size().
                case 11206:
                    if (data != null) {
                        ChatMessageList model = (ChatMessageList) data.getSerializable("UPDATE_CHATLIST");
                        if (model != null) {
                            if (chatMsgList.contains(model)) {
                                chatMsgList.set(chatMsgList.indexOf(model), model);
                            } else {
                                chatMsgList.add(model);
                            }
                            chatMsgListAdapter.setList(chatMsgList);
                        }
                    }
                    updateLoginViews();
                    break;
                // Posted by the reload task once it has replaced chatMsgList. The adapter receives
                // the new list reference here, because it still holds the list it was built with.
                case 11209:
                    chatMsgListAdapter.setList(chatMsgList);
                    updateLoginViews();
                    break;
                // Posted by networkCallBack case 2 with the advertisement config read back from
                // storage.
                case 11208:
                    if (data != null) {
                        System_Config_Model model = (System_Config_Model) data.getSerializable("model");
                        updateAdView(model);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_msg, container, false);
            initViews();
            registerNetworkReceiver();
            initListAndAd();
            showInterestDialog();
            requestPublicAccount();
            requestOnlineStatus();
        }
        breakParent();

        return view;
    }

    @Override
    public boolean isOpenEventBus() {
        return true;
    }

    private void initViews() {
        addressListIcon = (ImageView) view.findViewById(R.id.addressListUnread);
        contactsButton = (RelativeLayout) view.findViewById(R.id.bar_main_chatmsglist_btn1);
        searchLayout = (RelativeLayout) view.findViewById(R.id.search_layout);
        addButton = (RelativeLayout) view.findViewById(R.id.bar_main_chatmsglist_btn3);

        contactsButton.setOnClickListener(clickListener);
        searchLayout.setOnClickListener(clickListener);
        addButton.setOnClickListener(clickListener);
        // The press colour is applied to each of the three title-bar buttons after they get their
        // click listener.
        setTitleColor();
        setTitlePressColor(contactsButton);
        setTitlePressColor(searchLayout);
        setTitlePressColor(addButton);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateLoginViews();
        updateAddressBadge();
        // Empties the global list of audio image views and blanks the playing id and type, so no
        // row on this screen is treated as playing.
        GlobalApplication.audioImageView.clear();
        GlobalApplication.audioPlayerInfo.put("APPLICATION_AUDIO_PLAYING_ID", "");
        GlobalApplication.audioPlayerInfo.put("APPLICATION_AUDIO_TYPE", "");

        updateNetworkTip();
        requestAdvertisement();
    }

    /**
     * Builds six fixed entries each time the add button is pressed, then creates a new
     * PopMenuHelper; showPopMenu does nothing until this has run once.
     */
    private void buildPopMenuItems() {
        popMenuItems = new ArrayList<AbstractPopMenuModel>();
        popMenuItems.add(new AbstractPopMenuModel("", "add","add", getString(R.string.add_fri), R.drawable.ic_menu_contacts_add));
        popMenuItems.add(new AbstractPopMenuModel("", "join", "join", getString(R.string.pop_join_group), R.drawable.ic_menu_group_add));
        popMenuItems.add(new AbstractPopMenuModel("", "createGroup", "createGroup", getString(R.string.pop_build_group),
                R.drawable.ic_menu_create_group));
        popMenuItems.add(new AbstractPopMenuModel("", "groupSend", "groupSend", getString(R.string.pop_send_group_msg),
                R.drawable.ic_menu_send_group_msg));
        popMenuItems.add(new AbstractPopMenuModel("", "QRCOde", "QRCOde", getString(R.string.contacts_scan), R.drawable.ic_menu_sweep));
        popMenuItems.add(new AbstractPopMenuModel("", "shake", "shake", getString(R.string.contacts_shake), R.drawable.ic_menu_shake));
        popMenu = new PopMenuHelper(mContext);
    }

    /**
     * Hides the soft keyboard before showing the menu. The command listener and the voice item are
     * refreshed first, so they reflect the current config each time the menu opens.
     */
    public void showPopMenu(View v) {
        if (popMenu != null) {
            Utils.hideSoftInput(mContext);
            setPopMenuListener();
            updateVoiceMenuItem();
            popMenu.setMenuItems(popMenuItems);
            popMenu.show(v);
        }
    }

    private void setPopMenuListener() {
        popMenu.setOnCommandListener(new MenuCommandListener() {
            @Override
            public boolean OnClick(String commandType, String commandName, String commandValue, String menuTitle) {
                if (commandName.equals("add")) {
                    Utils.onEventClick(mContext,"jh_tjhy");
                    Intent intent = new Intent(mContext, Contacts_SearchMainActivity.class);
                    intent.putExtra("contacts_type", "");
                    mContext.startActivity(intent);
                } else if (commandValue.equals("refresh")) {
                    // refresh needs no action here
                } else if (commandName.equals("join")) {
                    Intent intent = new Intent(mContext, RecommondGroupActivity.class);
                    mContext.startActivity(intent);
                } else if (commandName.equals("createGroup")) {
                    Utils.onEventClick(mContext,"jh_jlqz");
                    Intent intent = new Intent(mContext, GroupDetailActivity.class);
                    intent.putExtra("ChatCreateGroupActivity", "ChatMessageListMoreActivity");
                    intent.putExtra("ChatRoom_Action", "create");
                    intent.putExtra("chatRoomID", "");
                    mContext.startActivity(intent);
                } else if (commandValue.equals("groupSend")) {
                    Utils.onEventClick(mContext,"jh_qfxx");
                    Intent intent = new Intent(mContext, ChatGroupMsgSendActivity.class);
                    mContext.startActivity(intent);
                } else if (commandName.equals("voicePlay")) {
                    if (commandValue.equals("audioPlay")) {
                        Utils.onEventClick(mContext,"jh_ttms");
                        System_Config_Model model = new System_Config_Model();
                        model.setSystem_Name("me_new_message_receiver_slidButton");
                        model.setSystem_Value("true");
                        model.setSystem_Type("system_config");
                        model.setSystem_Enable("true");
                        System_ConfigManager.getInstance().save_System_Config(model);

                        ToastUtil.showToastShort(R.string.fragment_menu_audio_tt_toast);
                    }else{
                        System_Config_Model model = new System_Config_Model();
                        model.setSystem_Name("me_new_message_receiver_slidButton");
                        model.setSystem_Value("false");
                        model.setSystem_Type("system_config");
                        model.setSystem_Enable("true");
                        System_ConfigManager.getInstance().save_System_Config(model);
                        ToastUtil.showToastShort(R.string.fragment_menu_audio_ysq_toast);
                    }

                } else if (commandName.equals("QRCOde")) {
                    Utils.onEventClick(mContext,"jh_sys");
                    // Opens the QR scanner only after the camera and storage permissions are
                    // granted; a denial shows a long toast and nothing else.
                    PermissionRequests.requestCameraStorage(mContext, new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            MyLogUtil.d(initTag() + "------onGranted---");
                            Intent intent = new Intent(mContext, CaptureActivity.class);
                            mContext.startActivity(intent);
                        }

                        @Override
                        public void onDenied(String permission) {
                            MyLogUtil.d(initTag() + "onDenied------permission---" + permission);
                            ToastUtil.showToastLong(getString(R.string.Permissons_Not_Camra));
                        }
                    });

                } else if (commandName.equals("feedback")) {
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("title", getString(R.string.me_about_feedback));
                    intent.putExtra("url", ApiConfig.adviseUrl);
                    intent.putExtra("from", 1);
                    mContext.startActivity(intent);
                } else if (commandName.equals("shake")) {
                    Utils.onEventClick(mContext,"jh_yyy");
                    // Shake requires a complete user profile; otherwise a completion dialog
                    // appears instead of the activity.
                    if (CircleUtil.needCompleteInfo()) {
                        CircleUtil.showCompleteInfoDialog(mContext, R.string.user_perfect_info_warning);
                    } else {
                        Intent intent = new Intent(mContext, ShakeActivity.class);
                        mContext.startActivity(intent);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Edits only items whose command is "voicePlay" and does nothing when no config row exists.
     * With the flag at "true" the item gets value "voicePlay", so the next tap saves "false"; with
     * "false" it gets "audioPlay", so the next tap saves "true".
     */
    private void updateVoiceMenuItem() {
        System_Config_Model model_receiver = System_ConfigManager.getInstance().getModel("me_new_message_receiver_slidButton");
        if (model_receiver != null) {
            for (int i = 0; i < popMenuItems.size(); i++) {
                if ("voicePlay".equals(popMenuItems.get(i).command)) {
                    if ("true".equals(model_receiver.getSystem_Value())) {
                        popMenuItems.get(i).title = getString(R.string.voice_receiver_mode);
                        popMenuItems.get(i).value ="voicePlay";
                        popMenuItems.get(i).icon =R.drawable.ic_menu_model_voice;
                    }else{
                        popMenuItems.get(i).title = getString(R.string.voice_speaker_mode);
                        popMenuItems.get(i).value = "audioPlay";
                        popMenuItems.get(i).icon = R.drawable.ic_menu_model_speaker;
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mContext.unregisterReceiver(networkChangeReceiver);
        BroadcastManager.sendCoreServerBroadcast(mContext);
    }

    /**
     * Reacts only to connectivity broadcasts and redraws the offline tip and the web-version link;
     * other actions are logged and ignored.
     */
    class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, final Intent intent) {
            MyLogUtil.d(initTag() + "---onReceive---action:" + intent.getAction());
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                updateNetworkTip();
            }
        }

    }

    private void registerNetworkReceiver() {
        networkChangeReceiver = new NetworkChangeReceiver();
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(networkChangeReceiver, iFilter);
    }

    /**
     * The header view is inflated without a parent so it can be added to the ListView. Chat
     * listeners are registered before the list is built, so DAO changes made during setup already
     * reach the handler.
     */
    private void initListAndAd() {
        networkTipLayout = (RelativeLayout) view.findViewById(R.id.layout1);
        webVersionLayout = (RelativeLayout) view.findViewById(R.id.layout2);
        adHeaderView = LayoutInflater.from(mContext).inflate(R.layout.msg_adview, null);
        adImageView = (ImageView) adHeaderView.findViewById(R.id.ad_image);

        webVersionLayout.setOnClickListener(clickListener);
        networkTipLayout.setOnClickListener(clickListener);
        registerChatListeners();
        initMessageList();
        messageListView.setOnItemClickListener(itemClickListener);
        messageListView.setOnItemLongClickListener(this);
    }

    private void initMessageList() {
        emptyLayout = view.findViewById(R.id.chat_msg_list_empty_layout);
        messageListView = (ListView) view.findViewById(R.id.lsvchatMessageListViewMainV2);
        // The header is added before setAdapter, which older ListView versions require. It also
        // makes adapter index equal to list position minus one everywhere below.
        messageListView.addHeaderView(adHeaderView);
        // Starts the asynchronous read; the adapter is built with whatever chatMsgList holds right
        // now, and the real rows arrive later through case 11209.
        loadChatMessageList();
        chatMsgListAdapter = new ChatMsgListAdapter(mContext, chatMsgList);
        messageListView.setAdapter(chatMsgListAdapter);
        callback.onChatListChanged();
        notLoginLayout = view.findViewById(R.id.chat_msg_list_not_login_layout);
        registerButton = (Button) notLoginLayout.findViewById(R.id.registor_sumit_btn);
        loginButton = (Button) notLoginLayout.findViewById(R.id.login_sumit_btn);
        loginNotImageView = (ImageView) view.findViewById(R.id.login_not_imageview);
        registerButton.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        loginNotImageView.setImageResource(R.drawable.chatmsglist_not_login_icon);
        ((TextView) view.findViewById(R.id.login_not_title)).setText(mContext.getString(R.string.send_receive_msg_with_friends));
    }

    /**
     * Visibility table: the add button and (except in the isQlwApp build) the contacts button show
     * only when logged in. The not-logged-in layout shows only when logged out. When logged in,
     * the empty layout shows if there are no rows and the list shows if there is at least one; for
     * example, logged in with zero rows shows only the empty layout.
     */
    void updateLoginViews() {
        addButton.setVisibility(isLogin() ? View.VISIBLE : View.GONE);
        if (IndustryUtil.isQlwApp()) {
            contactsButton.setVisibility(View.GONE);
        } else {
            contactsButton.setVisibility(isLogin() ? View.VISIBLE : View.GONE);
        }
        notLoginLayout.setVisibility(isLogin() ? View.GONE : View.VISIBLE);
        emptyLayout.setVisibility((isLogin() && chatMsgList.size() == 0) ? View.VISIBLE : View.GONE);
        messageListView.setVisibility(isLogin() && chatMsgList.size() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The three request methods send nothing when logged out. Their request codes 1, 2 and 5 pick
     * the matching case in networkCallBack.
     */
    private void requestOnlineStatus(){
        if(isLogin()){
            httpPost(1, "",
                    ResponseParser.buildRequest("002001", 1, null, null));
        }
    }

    private void requestAdvertisement(){
        if(isLogin()){
            httpPost(2, "",
                    ResponseParser.buildRequest("004001", 1, null, null));
        }
    }

    private void requestPublicAccount(){
        if (isLogin()) {
            httpPost(5, "",
                    ResponseParser.buildRequest("007014", 1, null, null));
        }
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        switch (message.requestCode) {
            case 1:
                if (message.response.code == 0) {
                    // A non-zero isWebOnline is stored as true; the web-version link then shows
                    // only while the offline tip is hidden.
                    ShareUtilUser.setBoolean("IsOnlineWebZNT", message.response.attrs.get("isWebOnline").getAsInt() != 0);
                    updateWebVersionVisibility();
                }
                break;
            case 2:
                if (message.response.code == 0) {
                    JsonObject attrs = message.response.attrs;
                    JsonObject domains = message.response.domains;
                    // Server width and height are kept only if present; the values that
                    // updateAdView actually uses come from the stored config.
                    if(domains.has("height")){
                        adHeight = domains.get("height").getAsInt();
                    }
                    if(domains.has("width")){
                        adWidth = domains.get("width").getAsInt();
                    }
                    if(domains.has("activityList")){
                        JsonArray array = domains.getAsJsonArray("activityList").getAsJsonArray();
                        List<ChatMessageListAdvertisementModel> list = AdvertisementParser.getInstance().parse(attrs, array);
                        // Only the first advertisement in the list is saved.
                        if (list != null && list.size() > 0) {
                            ChatMessageListAdvertisementModel model = list.get(0);
                            AdvertisementConfigManager dal = new AdvertisementConfigManager(GlobalApplication.globalContext);
                            dal.saveAdConfig(model.getImaeURL(), model.getURL(),model.getState(),adWidth, adHeight);
                        }
                        // The stored config is read back and posted even when the parsed list was
                        // empty, so an earlier saved advertisement is shown in that case.
                        AdvertisementConfigManager dal = new AdvertisementConfigManager(GlobalApplication.globalContext);
                        System_Config_Model configmodel = dal.getAdConfig();
                        Message msg = new Message();
                        msg.what = 11208;
                        Bundle data = new Bundle();
                        data.putSerializable("model", configmodel);
                        msg.setData(data);
                        messageHandler.sendMessage(msg);
                    }
                }
                break;
            case 3:
                // Both outcomes show the server message as a long toast.
                if (message.response.code == 0) {
                    ToastUtil.showToastLong(message.response.msg);
                } else {
                    ToastUtil.showToastLong(message.response.msg);
                }
                break;
            case 6:
                if (message.response.code != 0) {
                    ToastUtil.showToastShort(message.response.msg);
                } else {
                    // The new account gets the current highest order plus one, so it sorts after
                    // every stored account; for example, a maximum of 4 gives order 5.
                    int max = PublicAccountDao.getInstance().maxOrder();
                    JsonObject domains = message.response.domains;
                    JsonObject publicAccount = domains.get("publicAccount").getAsJsonObject();
                    JsonArray menuList = domains.get("menulist").getAsJsonArray();
                    PublicAccountModel netPublicModel = PublicAccountParser.getInstance().parse(publicAccount, menuList);
                    netPublicModel.setaccount_state(1);
                    netPublicModel.setaccount_order(max + 1);
                    netPublicModel.setaccount_forceTime(System.currentTimeMillis());
                    PublicAccountDao.getInstance().save(netPublicModel);
                    // The update event carries true, so this fragment's own
                    // PublicAccountUpdateEvent handler reloads the list. The shortcut then uses
                    // the id and name saved when the dialog was shown.
                    EventBus.getDefault().post(new PublicAccountUpdateEvent(true));
                    createShortcut(publicAccountId, publicAccountName);
                }
                break;
            case 5:
                if (message.response.code == 0) {
                    JsonObject domainsJsonObject = message.response.domains;
                    // A missing "account" key means there is nothing to recommend, and it is only
                    // logged.
                    if (domainsJsonObject.has("account")) {
                        JsonObject  publicAccount = (JsonObject) domainsJsonObject.get("account");
                        showAddAccountDialog(publicAccount);
                    } else {
                        MyLogUtil.d(initTag() + "-- account == null --007014");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Connects both DAO listeners to handler codes: new rows reload the list (11200), state
     * changes upsert one row (11206), and deletions go to 11203. A delete-all passes null, giving
     * an empty bundle.
     */
    private void registerChatListeners() {
        ChatMessageListDao.getInstance().setChangeListener(new MessageListCallback() {

            @Override
            public void setChatMessageList(ChatMessageList cml) {
                MyLogUtil.d(initTag() + "----BinderChatMessageListListener-setChatMessageList");
                sendHandlerMessage(cml, 11200);
            }

            @Override
            public void updateChatMessageListState(ChatMessageList cml) {
                MyLogUtil.d(initTag() + "---updateChatMessageListState---updateChatMessageListState");
                sendHandlerMessage(cml, 11206);
            }
        });

        ChatMessageListDao.getInstance().setDeleteListener(new MessageDeleteListener() {

            @Override
            public void deleteChatMessage(ChatMessageList model) {
                MyLogUtil.d(initTag() + "---setdelAllChatMessageListener---deleteChatMessage---");
                sendHandlerMessage(model, 11203);
            }

            @Override
            public void deleteAllChatMessage() {
                MyLogUtil.d(initTag() + "-----setdelAllChatMessageListener--deleteAllChatMessage---");
                sendHandlerMessage(null, 11203);
            }
        });

    }

    /**
     * Always puts the row under "UPDATE_CHATLIST", the key that cases 11203 and 11206 read. A null
     * row leaves the bundle empty rather than omitting it.
     */
    private void sendHandlerMessage(ChatMessageList cml, int what) {
        Message msg = Message.obtain();
        msg.what = what;
        Bundle data = new Bundle();
        if (cml != null) {
            data.putSerializable("UPDATE_CHATLIST", cml);
        }
        msg.setData(data);
        messageHandler.sendMessage(msg);
    }

    NoDoubleItemClickListener itemClickListener = new NoDoubleItemClickListener() {

        @Override
        protected void onNoDoubleItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (itemClickEnabled) {
                itemClickEnabled = false;
                if (position == 0) {
                    WebViewUtil.ToNewProcessWebActivity(adUrl, LoginConfigStore.load().getArchiveId(), LoginConfigStore.load().getNickname(),
                            LoginConfigStore.load().getUserLogoPath(), "", false);
                } else {
                    Intent intent = null;
                    int iPostion = 0;
                    if (position > 1) {
                        iPostion = position - 1;
                    }
                    // Leaves when the adapter reports fewer items than the index or holds nothing
                    // at it; this return happens before the re-enable Runnable is posted.
                    if (chatMsgListAdapter.getCount() < iPostion || chatMsgListAdapter.getItem(iPostion) == null) {
                        return;
                    }
                    ChatMessageList chatMsgList = (ChatMessageList) chatMsgListAdapter.getItem(iPostion);
                    // The row is marked read in the cache before its chat screen opens.
                    ChatMessageListCache.getInstance().markRead(chatMsgList);

                    if (chatMsgList.getmsgList_account_type().equals(ChatAccountType.Chat.toString())) {
                        intent = new Intent(mContext, ChatActivity.class);
                        // Source "0" uses msgList_to as the peer and otherwise msgList_from, the
                        // same rule onActivityResult applies.
                        intent.putExtra("toJid", "0".equals(chatMsgList.getmsgList_Source()) ? chatMsgList.getmsgList_to() : chatMsgList.getmsgList_from());
                    } else if (chatMsgList.getmsgList_account_type().equals(ChatAccountType.GroupChat.toString())) {
                        intent = new Intent(mContext, GroupChatActivity.class);
                        intent.putExtra("chatRoomID", chatMsgList.getmsgList_publicid());
                    } else if (chatMsgList.getmsgList_account_type().equals(ChatAccountType.PublicAccount.toString())) {
                        intent = new Intent(mContext, PublicChatActivity.class);
                        intent.putExtra("accountId", chatMsgList.getmsgList_publicid());
                        intent.putExtra("from", "from_info");
                    } else if (chatMsgList.getmsgList_account_type().equals(ChatAccountType.GroupSendChat.toString())) {
                        intent = new Intent(mContext, ChatGroupMsgSendListActivity.class);
                    }
                    // Row types not matched above open nothing. The extra carries the raw list
                    // position, which counts the header.
                    if (intent != null) {
                        intent.putExtra("ChatMsgListPosition", position);
                        startActivityForResult(intent, 201);
                    }

                }

                // Re-enables taps after one second on the handler's thread, whichever branch ran
                // above.
                messageHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        itemClickEnabled = true;
                    }
                }, 1000);
            }
        }
    };

    NoDoubleClickListener clickListener = new NoDoubleClickListener() {

        @Override
        protected void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.bar_main_chatmsglist_btn1:
                    startActivity(new Intent(mContext, ContactsListActivity.class));
                    break;
                case R.id.bar_main_chatmsglist_btn3:
                    Utils.onEventClick(mContext,"xx_jh");
                    // The menu is rebuilt before each show, since showPopMenu needs popMenu to be
                    // non-null.
                    buildPopMenuItems();
                    showPopMenu(addButton);
                    break;
                case R.id.layout1:
                    NetworkManager.getInstance().toWirelessSet();
                    break;
                case R.id.layout2: //web
                    // The click acts only while the link is visible, which
                    // updateWebVersionVisibility allows only when the web client is online and the
                    // network tip is hidden.
                    if (webVersionLayout.getVisibility() == View.VISIBLE) {
                        Bundle extras = new Bundle();
                        extras.putString("title", mContext.getString(R.string.web_version));
                        extras.putString("url", ApiConfig.personalHtmlUrl);
                        extras.putInt("from", 6);
                        Intent intent = new Intent(mContext, WebViewActivity.class);
                        intent.putExtras(extras);
                        startActivity(intent);
                    }
                    break;

                case R.id.registor_sumit_btn:
                    startActivity(new Intent(mContext, RegisterActivity.class));
                    break;
                case R.id.login_sumit_btn:
                    toLoginActivity();
                    break;
                case R.id.search_layout:
                    Utils.onEventClick(mContext,"xx_ss");

                    Intent intentSearch = new Intent(mContext, SearchActivity.class);
                    intentSearch.putExtra("from", "SEARCH_ALL_FROM_MESSAGE");
                    // The comma list in "i1" tells SearchActivity which result categories to
                    // search.
                    intentSearch.putExtra("i1", "product,shop,answer,expert,disease,news");
                    startActivity(intentSearch);

                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            int iPostion = 0;
            if (position == 0) {
                return true;
            }
            // Same header offset as the tap handler: position 1 stays at index 0, and higher
            // positions drop by one.
            if (position > 1) {
                iPostion = position - 1;
            }
            String[] arrays;
            if (chatMsgListAdapter.getCount() > iPostion && chatMsgListAdapter.getItem(iPostion) != null) {
                final ChatMessageList chatListModel = (ChatMessageList) chatMsgListAdapter.getItem(iPostion);
                // The string array chosen depends on whether the row is pinned. Choice 0 deletes
                // and choice 1 toggles the pin.
                if (chatListModel != null && chatListModel.getmsgList_top() == 1) {
                    arrays = mContext.getResources().getStringArray(R.array.dialog_item_delete_stick);
                } else {
                    arrays = mContext.getResources().getStringArray(R.array.dialog_item_delete_cancelStick);
                }
                DialogHelper.showList(mContext, arrays, new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        if (which == 0) {
                            deleteChatMessage(chatListModel);
                        } else if (which == 1) {
                            toggleChatTop(chatListModel);
                        }
                    }
                });
            }
        } catch (Exception ext) {
            ext.printStackTrace();
        }
        return true;
    }

    /**
     * The DAO delete runs on the task pool. Message 11203 is sent even if the delete or key lookup
     * throws, so the row leaves the on-screen list either way. The bundle uses "MsgListModel", the
     * second key case 11203 checks.
     */
    private void deleteChatMessage(final ChatMessageList chatListModel) {
        PoolTask taskObject = new PoolTask();
        taskObject.setTaskName("FragmentMsg_LongPressDeleteMessageList");
        taskObject.setOnRunListener(new OnRunListener() {
            @Override
            public void onRun() {
                if (chatListModel != null) {
                    Message msg = new Message();
                    msg.what = 11203;
                    Bundle data = new Bundle();
                    data.putSerializable("MsgListModel", chatListModel);
                    try {
                        ChatMessageListDao.getInstance().deleteModel(chatListModel);
                        String key = ChatUtil.getChatMessageKey(chatListModel);
                        data.putString("key", key);
                    } catch (Exception ext) {
                        ext.printStackTrace();
                    }
                    msg.setData(data);
                    messageHandler.sendMessage(msg);
                }
            }
        });
        ThreadPools.getTaskPool().addTask(taskObject);
    }

    /**
     * Runs its DAO write on the calling thread. Unpinning stamps the current time into the pin
     * timer and pinning resets it to 0.
     */
    private void toggleChatTop(ChatMessageList chatListModel) {

        MyLogUtil.d(initTag() + "----toSetMessageListTop:" + chatListModel.getmsgList_top());
        if (chatListModel.getmsgList_top() == 1) {
            // Cancel the top
            chatListModel.setmsgList_top(0);
            chatListModel.setMsgList_topTimer(System.currentTimeMillis());
        } else {
            //Top
            chatListModel.setmsgList_top(1);
            chatListModel.setMsgList_topTimer(0L);
        }
        String chatType = chatListModel.getmsgList_account_type();
        // Single chats update the whole row; other types update the pin state of every row with
        // the same public id.
        if (chatType.equals(ChatAccountType.Chat.toString())) {
            ChatMessageListDao.getInstance().update(chatListModel);
        } else {
            ChatMessageListDao.getInstance().updateTopByPublicId(chatListModel.getmsgList_publicid(), chatListModel.getmsgList_top(),
                    chatListModel.getMsgList_topTimer());
        }
        // Message 11204 moves the changed row to the end of chatMsgList before the adapter gets
        // the list.
        Message msg = new Message();
        msg.what = 11204;
        Bundle data = new Bundle();
        data.putSerializable("MsgListModel", chatListModel);
        msg.setData(data);
        messageHandler.sendMessage(msg);
    }

    /**
     * The lock covers only building and queuing the task; the query itself runs later on a work
     * pool thread. That thread swaps in a new list instead of editing the old one, and message
     * 11209 then gives it to the adapter.
     */
    public synchronized void loadChatMessageList() {
        PoolTask taskObject = new PoolTask(ThreadPoolTypeEnum.THREAD_TYPE_WORK);
        taskObject.setOnRunListener(new OnRunListener() {
            @Override
            public void onRun() {
                List<ChatMessageList> chatMsgList = ChatMessageListDao.getInstance().getAllMessageLists();
                // A null result becomes an empty list, so later size() calls and the visibility
                // checks never see null.
                if (chatMsgList == null) {
                    chatMsgList = new ArrayList<ChatMessageList>();
                }
                FragmentMsg.this.chatMsgList = chatMsgList;
                MyLogUtil.write(initTag() + "---selectChatMsgList---chatMsgList.size:" + chatMsgList.size());
                Message msg = Message.obtain();
                msg.what = 11209;
                messageHandler.sendMessage(msg);
            }
        });
        ThreadPools.getTaskPool().addTask(taskObject);
    }

    /**
     * The tip is set first because updateWebVersionVisibility reads its visibility; with the
     * network down the tip shows and the web link is hidden.
     */
    private void updateNetworkTip() {
        if (NetworkManager.getInstance().isNetworkAvailable()) {
            networkTipLayout.setVisibility(View.GONE);
        } else {
            networkTipLayout.setVisibility(View.VISIBLE);
        }
        updateWebVersionVisibility();
    }

    private void updateWebVersionVisibility() {
        Boolean isWebOnline = ShareUtilUser.getBoolean("IsOnlineWebZNT", false);
        int isVisible = networkTipLayout.getVisibility();
        // For example, web online with the tip gone shows the link, while web online with the tip
        // visible hides it.
        webVersionLayout.setVisibility((isWebOnline && (isVisible == View.GONE)) ? View.VISIBLE : View.GONE);
    }

    private void updateAdView(System_Config_Model model) {
        // An enable flag of "0" hides the image. Otherwise System_Type is used as the image URL
        // and System_Value as the tap target stored in adUrl.
        if ("0".equals(model.getSystem_Enable())) {
            adImageView.setVisibility(View.GONE);
        } else {
            adImageView.setVisibility(View.VISIBLE);
            String imageurl = model.getSystem_Type();
            adUrl = model.System_Value;
            AdvertisementConfigManager ad_dal = new AdvertisementConfigManager(mContext);
            if (!imageurl.equals("")) {
                adWidth = ad_dal.getAdWidth();
                adHeight = ad_dal.getAdHeight();

                ViewGroup.LayoutParams advertiseLayoutParams = adImageView.getLayoutParams();
                // Height keeps the server aspect ratio across the screen width, multiplying before
                // dividing to keep integer precision. For example, a 1080 px screen with a 750x200
                // ad gives 1080*200/750 = 288. Without a size the 4:19 fallback gives 1080*4/19 =
                // 227.
                if(adWidth > 0 && adHeight > 0){
                    advertiseLayoutParams.height = DeviceUtil.getScreenWidth()*adHeight/adWidth;
                }else {
                    advertiseLayoutParams.height =  DeviceUtil.getScreenWidth()*4/19;
                }
                adImageView.setLayoutParams(advertiseLayoutParams);
                // The image is loaded only while the fragment is attached to an activity; the
                // layout height is set even when it is not.
                if(getActivity()!=null) {
                GlideUtils.loadImage(imageurl,R.drawable.chatlist_acitvity_defalut_background,adImageView);
                }
            } else {
                adImageView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MyLogUtil.d(initTag() + "----onActivityResult--resultCode:" + resultCode);
        // The row comes back from the started chat screen under "chatListModel_fragmentMsg_key".
        // Case 11200 ignores it and reloads the full list.
        if (resultCode == 10205) {
            if (data != null) {
                ChatMessageList model = (ChatMessageList) data.getSerializableExtra("chatListModel_fragmentMsg_key");
                if (model != null) {
                    String jid;
                    // Source "0" takes msgList_to as the peer, and otherwise msgList_from. The
                    // list is reloaded only if that jid is a known contact.
                    if ("0".equals(model.getmsgList_Source())) {
                        jid = model.getmsgList_to();
                    } else {
                        jid = model.getmsgList_from();
                    }
                    if (ContactsCache.getInstance().getByJid(jid) != null) {
                        sendHandlerMessage(model, 11200);
                    }
                }
            }
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(LoginMsgEvent event) {
        MyLogUtil.d(initTag() + "---onEventMainThread--LoginMsgEvent--event.type:" + event.type);
        if (event.type == 999) {
            updateLoginViews();
        } else if (event.type == 1000) {
            updateLoginViews();
        } else if (event.type == 998) {
            updateWebVersionVisibility();
        }
    }

    /**
     * Implemented by the host activity. It is called once after the list is built and again when a
     * type 9 ChatMessageEvent reloads the list.
     */
    public interface ChatListCallback {

        void onChatListChanged();
    }

    public void onEventMainThread(ChatMessageEvent event) {
        MyLogUtil.d(initTag() + "---onEventMainThread--ChatMessageEvent--event.type:" + event.type);
        // Type 7 jumps to the next unread row. Type 8 waits 500 ms, then selects the first row
        // after the header. Type 9 reloads and notifies the host, and 10 refreshes the contacts
        // badge.
        if (event.type == 7) {
            scrollToUnread();
        } else if (event.type == 8) {
            messageListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    messageListView.requestFocusFromTouch();
                    MyLogUtil.i(initTag() + "---headerCount:" + messageListView.getHeaderViewsCount());
                    messageListView.setSelection(messageListView.getHeaderViewsCount());
                }
            }, 500);
        } else if (event.type == 9){
            loadChatMessageList();
            callback.onChatListChanged();
        }else if(event.type == 10){
            updateAddressBadge();
        }
    }

    public void onEventMainThread(ChatMsgChangeEvent event) {
        if(event == null){
            return;
        }
        MyLogUtil.d(initTag() + "---onEventMainThread---ChatMsgChangeEvent--event.type:" + event.type);
        // Types 20 and 22 reload the list, and 23, 28 and 31 only refresh the badge. Type 30 swaps
        // a group's icon in place, 29 only redraws, and 27 does both badge and reload when its
        // event list is non-empty.
        if (event.type == 22) {
            loadChatMessageList();
        } else  if(event.type == 20){
            loadChatMessageList();
        } else if (event.type == 23) {
            updateAddressBadge();
        } else if (event.type == 28) {
            updateAddressBadge();
        } else if (event.type == 31) {
            updateAddressBadge();
        } else if (event.type == 30) {
            if (!TextUtils.isEmpty(event.ChatMsg_RoomId) && !TextUtils.isEmpty(event.roomIcon)) {
                String jid = event.ChatMsg_RoomId;
                // The latest row for the room id is fetched and matched by equality. Rows not
                // currently shown are left untouched.
                ChatMessageList model = ChatMessageListDao.getInstance().findPublicModelLatest(jid);
                if (chatMsgList.contains(model)) {
                    chatMsgList.get(chatMsgList.indexOf(model)).setmsgList_headico(event.roomIcon);
                    chatMsgListAdapter.setList(chatMsgList);
                }
            }
        } else if (event.type == 29) {
            if (!TextUtils.isEmpty(event.ChatMsg_RoomId)) {
                String jid = event.ChatMsg_RoomId;
                ChatMessageList model = ChatMessageListDao.getInstance().findPublicModelLatest(jid);
                if (chatMsgList.contains(model)) {
                    chatMsgListAdapter.notifyDataSetChanged();
                }
            }
        } else if (event.type == 27){
            if(event.eventList != null && event.eventList.size()!=0) {
                updateAddressBadge();
                loadChatMessageList();
            }
        }
    }

    /**
     * Collects the unread row indices and picks the first one strictly after the first visible
     * row. For example, with one header and first visible position 3 (item 2), unread rows [1, 2,
     * 5] select item 5, which is list position 6. With no later unread row, scrollIndex stays -1
     * and the selection becomes position 0, the header at the top.
     */
    private void scrollToUnread() {
        List<Integer> unReadItemIndexList = new ArrayList<>();
        for(int i=0;i<chatMsgList.size();i++){
            ChatMessageList msg = chatMsgList.get(i);
            if (msg.getmsgList_UnReadCount() > 0) {
                unReadItemIndexList.add(i);
            }
        }
        if(unReadItemIndexList.size()==0){
            return;
        }
        int scrollIndex = -1;
        int firstVisiblePosition = messageListView.getFirstVisiblePosition();
        int headerViewsCount = messageListView.getHeaderViewsCount(); //adHeaderView in index 0
        int firstVisibleItemIndex = firstVisiblePosition - headerViewsCount;
        if (firstVisibleItemIndex < 0) {
            firstVisibleItemIndex = 0;
        }

        for(int k = 0;k<unReadItemIndexList.size();k++){
            if(unReadItemIndexList.get(k) > firstVisibleItemIndex){
                scrollIndex = unReadItemIndexList.get(k);
                break;
            }
        }

        final int finalScrollIndex = scrollIndex + headerViewsCount;
        // Selection is deferred by 500 ms, after the list takes touch focus.
        messageListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                messageListView.requestFocusFromTouch();
                messageListView.setSelection(finalScrollIndex);
            }
        }, 500);
    }

    /**
     * Shows the dialog only when more than five suggestions are stored. It cannot be cancelled,
     * and the cache is cleared right after showing, so the same batch is offered once.
     */
    private void showInterestDialog() {
        List<ContactInterestModel> dataList = ContactInterestCache.getInstance().listAll();
        if (dataList != null && dataList.size() > 5 && !getActivity().getSupportFragmentManager().isDestroyed()) {
            if (interestDialog == null) {
                interestDialog = new ContactInterestDialog(mContext);
                interestDialog.setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirm sends only the suggestions the user selected; see addContacts.
                        addContacts(interestDialog.getInterestList());
                    }
                });
            }
            interestDialog.show();
            interestDialog.setCancelable(false);
            ContactInterestCache.getInstance().deleteAll();
        }
    }

    /**
     * All four keys must be present and the fragment must be added; otherwise no dialog appears
     * and the stored id and name are unchanged. The icon loads in the background while the dialog
     * shows.
     */
    private void showAddAccountDialog(JsonObject publicAccount) {
        if (publicAccount.has("accountId") && publicAccount.has("summary")
                && publicAccount.has("name") && publicAccount.has("icon") && isAdded()) {
            publicAccountId =publicAccount.get("accountId").getAsString();
            String accountSummary = publicAccount.get("summary").getAsString();
            publicAccountName = publicAccount.get("name").getAsString();
            String accountIcon = publicAccount.get("icon").getAsString();
            GlideUtils.loadImageWithTarget(mContext, accountIcon, new SimpleTarget() {
                @Override
                public void onResourceReady(Object bitmap, com.bumptech.glide.request.animation.GlideAnimation glideAnimation) {
                    setIconBitmap((Bitmap) bitmap, glideAnimation);
                }
                public void setIconBitmap(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation glideAnimation) {
                    accountIconBitmap = resource;
                }
            });
            final RecommendDialog recommendDialog = new RecommendDialog(mContext, R.style.PhotoSelectDialog, accountIcon, publicAccountName, accountSummary);
            recommendDialog.setCancelable(false);
            recommendDialog.setCanceledOnTouchOutside(false);
            recommendDialog.setRightButton(mContext.getString(R.string.msg_notice_add_shortcut), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Adding needs the loaded icon, because createShortcut uses it; if Glide has
                    // not delivered it yet, a failure toast shows instead and the dialog still
                    // closes.
                    if(accountIconBitmap != null){
                        addPublicAccount(publicAccountId);
                    }else {
                        ToastUtil.showToastShort(mContext.getString(R.string.add_shortcut_failure));
                    }
                    recommendDialog.dismiss();
                }
            });
            recommendDialog.show();
        }
    }

    /**
     * Sent with request code 6 and a progress text. On success, networkCallBack stores the account
     * and then creates the shortcut.
     */
    private void addPublicAccount(String accountId) {
        JsonObject attrsObj = new JsonObject();
        attrsObj.addProperty("accountId", accountId);
        httpPost(6,
                mContext.getResources().getString(R.string.progress_add),
                ResponseParser.buildRequest("007010", 1, attrsObj, null));

    }

    private void createShortcut(String accountId, String name) {
        // Uses the launcher install-shortcut broadcast, with "duplicate" set to false. The
        // shortcut opens LauncherSwitchActivity with extras i1 = 1 and i2 = the account id,
        // clearing activities above it.
        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        intent.putExtra("duplicate", false);
        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
        shortcutIntent.putExtra("i1", 1);
        shortcutIntent.putExtra("i2", accountId);
        shortcutIntent.setClass(mContext, LauncherSwitchActivity.class);
        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, accountIconBitmap);
        mContext.sendBroadcast(intent);
        ToastUtil.showToastShort(String.format(getString(R.string.service_send_success), name));
    }

    /**
     * Joins the ids of the selected entries with commas; for example, selected ids 12 and 40 give
     * "12,40". When nothing is selected no request is sent.
     */
    private void addContacts(List<ContactInterestModel> dataList) {
        String strArchiveIds = "";
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).isUserSelected()) {
                if (StringUtil.notEmpty(strArchiveIds)) {
                    strArchiveIds += ",";
                }
                strArchiveIds += dataList.get(i).getUserId();
            }
        }
        if (!StringUtil.empty(strArchiveIds)) {
            JsonObject attrsObj = new JsonObject();
            attrsObj.addProperty("archiveIds", strArchiveIds);
            httpPost(3, "", ResponseParser.buildRequest("006006", 1, attrsObj, null));
        }
    }

    /**
     * Shows the highlighted contacts icon when any source has pending items, checking them in
     * order and stopping at the first hit: the stored "c1" string, then unread friend requests,
     * group notices and organization messages. Otherwise the plain icon shows. The DAO counts run
     * on the calling thread.
     */
    public synchronized void updateAddressBadge() {
        if (addressListIcon != null) {
            String last = ShareUtilUser.getString("c1", "");
            if (!TextUtils.isEmpty(last)) {
                // split drops trailing empty strings, so a value made only of semicolons such as
                // ";;" yields zero elements and falls through to the DAO checks.
                String arr[] = last.split(";");
                if (arr.length > 0) {
                    addressListIcon.setBackgroundResource(R.drawable.ic_address_home2);
                    return;
                }
            }
            if (AddFriendsDao.getInstance().countUnread() > 0) {
                addressListIcon.setBackgroundResource(R.drawable.ic_address_home2);
                return;
            }
            if (GroupNoticeDao.getInstance().countUnread() > 0) {
                addressListIcon.setBackgroundResource(R.drawable.ic_address_home2);
                return;
            }
           if (OrganizeMsgDao.getInstance().countUnread()>0) {
                addressListIcon.setBackgroundResource(R.drawable.ic_address_home2);
                return;
            }
            addressListIcon.setBackgroundResource(R.drawable.ic_address_home1);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement ChatListCallback; if it does not, the ClassCastException is
            // printed and callback stays null.
            callback = (ChatListCallback) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void onEventMainThread(PublicAccountUpdateEvent event) {
        if (event == null) {
            return;
        }
        MyLogUtil.d(initTag() + "---onEventMainThread--PublicAccountUpdateEvent--event.isUpdate:" + event.isUpdateAll);
        // Only a full update reloads the list; partial updates are just logged.
        if (event.isUpdateAll) {
            loadChatMessageList();
        }
    }

    public void onEventMainThread(MessageListEvent event) {
        if (event == null) {
            return;
        }
        MyLogUtil.d(initTag() + "---onEventMainThread--MessageListEvent--event.type:" + event.type);

        // Blanks the preview of the first row whose message id matches the deleted message, then
        // redraws. Type 31 replaces an equal row with the event's model.
        if (event.type == event.type_delete_last_msg) { // Delete the last message list and update the interface
            MyLogUtil.d(initTag() + "--onEvent---MessageListEvent:" + event.model.getmsg_msgid());
            for (int i = 0; i < chatMsgList.size(); i++) {
                if (chatMsgList.get(i).getmsg_msgid().equals(event.model.getmsg_msgid())) {
                    chatMsgList.get(i).setmsgList_content("");
                    break;
                }
            }
            chatMsgListAdapter.setList(chatMsgList);
        } else if (event.type == 31) {
            if(chatMsgList.contains(event.model)) {
                chatMsgList.set(chatMsgList.indexOf(event.model), event.model);
                chatMsgListAdapter.setList(chatMsgList);
            }
        }
    }
}
