/*
 * Shows the settings screen for one chat, whose two endpoints arrive as the "from" and "to" intent
 * extras: the partner's profile card, an invite-to-group entry, a pin toggle and a new-message
 * notification toggle. onCreate reads the pin flag from ChatMessageListDao and the notify flag
 * from ChatNotifyManager before the rows are built, because the toggles take those flags as their
 * starting positions. The pin toggle writes to the local chat list at once. The notify toggle
 * instead posts request 4, and only networkCallBack flips the switch and saves the setting when
 * the response code is 0. On destroy the current chat record is handed to
 * EventIMManager.postSettingMsgTop.
 */
package com.dorravex.OAConnect.ui.im;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.im.cache.EventIMManager;
import com.dorravex.OAConnect.manager.bll.ChatNotifyManager;
import com.dorravex.OAConnect.manager.bll.ContactManager;
import com.dorravex.OAConnect.manager.cachedb.ContactsDao;
import com.dorravex.OAConnect.manager.dao.AreaManager;
import com.dorravex.OAConnect.manager.dao.ChatMessageListDao;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.model.chat.ChatMessageList;
import com.dorravex.OAConnect.model.contact.Contacts_Model;
import com.dorravex.OAConnect.model.eventbus.domain.im.ChatMsgChangeEvent;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.ui.contacts.ContactInfoActivity;
import com.dorravex.OAConnect.ui.group.GroupDetailActivity;
import com.dorravex.OAConnect.ui.me.Me_UserInfo_V2;
import com.dorravex.OAConnect.util.JsonUtils;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.UICreator;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.util.image.GlideUtils;
import com.google.gson.JsonObject;

/**聊天更多功能
 */
public class ChatMoreFunctionActivity extends BaseNetWorkActivity {

    /**
     * Filled by addFunctionItems with the spacer, divider, item and toggle rows that UICreator
     * builds.
     */
    private LinearLayout functionContainer;
    private RelativeLayout userInfoLayout;
    private ImageView userIcon, userSex;
    private TextView userNameView, userAddress;
    /**
     * Not looked up in initViews; it is assigned only when notifyToggleListener fires, so
     * networkCallBack case 4 expects a toggle tap to have come first.
     */
    private SwitchCompat switchToggle;

    /**
     * fromJid and toJid together key this chat's record in ChatMessageListDao; toJid alone keys
     * the contact and the notify setting.
     */
    private String fromJid = "";
    private String toJid = "";
    /**
     * Stays empty unless loadContact finds a cached contact; the profile-card click compares it
     * with the logged-in user's archive id.
     */
    private String archiveId = "";
    /**
     * Holds the user parsed from request 2 until request 3 succeeds, and is then added to the
     * contacts.
     */
    private Contacts_Model contactsModel;
    private ChatMessageListDao chatMsgManager;
    /**
     * Row that holds the notify switch; it is made unclickable while the undisturb request is
     * pending and made clickable again when request 4 returns.
     */
    private LinearLayout toggleParent;
    private boolean isNewChatNotify;
    private boolean isTop = false;

    @Override
    public boolean isOpenEventBus() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup errors, such as getExtras() returning null when no extras were passed, are only
        // printed, and the activity stays open with whatever was set up.
        try {
            setContentView(R.layout.chat_more_function);
            fromJid = getIntent().getExtras().getString("from");
            toJid = getIntent().getExtras().getString("to");
            chatMsgManager = ChatMessageListDao.getInstance();
            // Must run before initViews, because addFunctionItems reads isTop and isNewChatNotify
            // to set the toggles' starting positions.
            loadChatState();
            initViews();
            // Runs after initViews because it writes into the profile views found there.
            loadContact();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * A missing chat record counts as not pinned. For example, a record with msgList_top 0 sets
     * isTop to true, while a value of 1 or no record sets it to false.
     */
    public void loadChatState(){
        ChatMessageList chatMsgList = chatMsgManager.findChatModel(fromJid, toJid);
        if (chatMsgList!=null&& chatMsgList.getmsgList_top()==0){//0 为置顶、1为不置顶
            isTop = true;
        }else {
            isTop = false;
        }
        isNewChatNotify = ChatNotifyManager.isChatNotifyOn(toJid);
    }

    private void initViews() {
        initTitleBar(getString(R.string.function), null);
        functionContainer = (LinearLayout) findViewById(R.id.addview);
        userInfoLayout = (RelativeLayout) findViewById(R.id.rl_chat_function_user_info);
        userIcon = (ImageView) findViewById(R.id.user_icon);
        userSex = (ImageView) findViewById(R.id.user_sex);
        userAddress = (TextView) findViewById(R.id.user_address);
        userNameView = (TextView) findViewById(R.id.user_name_icon);
        addFunctionItems();
        setListeners();
    }

    /**
     * Adds the rows in display order: spacer, line, invite item, inset line, pin toggle, line,
     * notify toggle. The flags are passed as strings, so isTop true becomes "true".
     */
    private void addFunctionItems() {
        functionContainer.addView(UICreator.createSpace());
        functionContainer.addView(UICreator.createLine());
        functionContainer.addView(UICreator.createItem(R.string.chat_yaoqingduihua, createGroupListener));
        functionContainer.addView(UICreator.createLineLeftRight());
        functionContainer.addView(UICreator.createItemToggleButton(inflater, R.string.chat_zhiding,"" + isTop, topCheckListener));
        functionContainer.addView(UICreator.createLine());
        functionContainer.addView(UICreator.createItemLayoutToggle(inflater, R.string.chatRoom_bt_newChatNotify, "" + isNewChatNotify, notifyToggleListener));
    }

    /**
     * Fills the profile card from the cached contact for toJid. When nothing is cached, the card
     * keeps its layout defaults and archiveId stays empty.
     */
    private void loadContact(){
        Contacts_Model contactsmodel = ContactsDao.getInstance().findByJidExact(toJid);
        if(contactsmodel !=null){
            // The area line is set only for a non-null, non-empty area id.
            if(contactsmodel.getAreaId() != null && !contactsmodel.getAreaId().equals("")){
                showArea(contactsmodel.getAreaId());
            }
            archiveId = contactsmodel.getArchiveId();
            userNameView.setText(contactsmodel.getContacts_showName());
            //头像
            loadHeadIcon(contactsmodel.getHeadIcon());
            // A sex of "1" shows the male icon and "0" the female icon; any other value leaves the
            // image as laid out.
            if(contactsmodel.getSex().equals("1")){
                userSex.setImageResource(R.drawable.man);
            }
            if(contactsmodel.getSex().equals("0")){
                userSex.setImageResource(R.drawable.women);
            }
        }
    }

    private void showArea(String areaId) {
        String areaName = AreaManager.create(mContext).getFullAreaName(areaId);
        userAddress.setText(areaName);
    }

    private void loadHeadIcon(String icopath){
        // A null or empty path is swapped for the literal "test" before loading, with
        // contacts_user_default passed as the default image; width and height are 63dp converted
        // to pixels.
        GlideUtils.loadImage(icopath == null || icopath.equals("") ? "test" : icopath,R.drawable.contacts_user_default, Utils.dip2px(mContext,63f),Utils.dip2px(mContext,63f),userIcon);
    }

    /**
     * Opens GroupDetailActivity in create mode, with the current partner's JID as the starting
     * member list.
     */
    View.OnClickListener createGroupListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            Intent intent = new Intent(ChatMoreFunctionActivity.this.mContext,GroupDetailActivity.class);
            intent.putExtra("ChatCreateGroupActivity", "ChatCreateGroupActivity");
            intent.putExtra("ChatRoom_Action", "create");
            intent.putExtra("ChatRoom_toJIDList", toJid);
            startActivity(intent);
        }
    };

    private void setListeners() {
        userInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // The user's own profile opens when the partner's archive id equals the logged-in
                // archive id; otherwise the contact page opens with request code 1234, whose
                // result onActivityResult checks.
                if(archiveId.equals(LoginConfigStore.load().getArchiveId())){
                    Intent intent = new Intent(mContext, Me_UserInfo_V2.class);
                    mContext.startActivity(intent);
                }else{
                    Intent intent = new Intent(mContext, ContactInfoActivity.class);
                    intent.putExtra("jid", toJid);
                    intent.putExtra("archiveId", archiveId);
                    startActivityForResult(intent, 1234);
                }
            }
        });
    }

    /**修改消息免打扰状态
     */
    private void updateUndisturb(){
        // Sends the negation of the switch's current state, so a checked switch sends undisturb
        // false. The switch itself is flipped only in networkCallBack case 4.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("fjid", this.toJid);
        jsonObject.addProperty("undisturb", !switchToggle.isChecked());
        // Request code 4 ties the reply to case 4 in networkCallBack.
        httpPost(4, "", ResponseParser.buildRequest("006007", 1,jsonObject, null));
    }


    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        JsonObject userObject;
        JsonObject jsonObject;
        // Dispatches on the code given to httpPost. Code 2 parses a user and chains request 3,
        // code 3 adds that user to the contacts, and code 4 completes the notify toggle.
        switch (message.requestCode) {
            case 2:
                if (message.response.code == 0) {

                    userObject = message.response.domains.get("userInfo").getAsJsonObject();
                    if (userObject != null) {
                        contactsModel = JsonUtils.parserJSONObject(userObject.toString(), Contacts_Model.class);
                        //添加到通信录
                        jsonObject = new JsonObject();
                        jsonObject.addProperty("jid", this.toJid);
                        // The contact is saved locally only after this second request succeeds, in
                        // case 3.
                        httpPost(3, "", ResponseParser.buildRequest("002002", 1,jsonObject, null));
                    }
                }
                break;
            case 3:
                if (message.response.code == 0) {
                    if (contactsModel != null) {
                        ContactManager.getInstance().addContact(contactsModel);
                    }
                }
                break;
            case 4:
                if (message.response.code == 0) {
                    // On success the switch flips and the saved setting follows its new position,
                    // so a switch turned on saves "1". On failure the switch stays as it was and
                    // the server message is shown.
                    switchToggle.setChecked(!switchToggle.isChecked());
                    ChatNotifyManager.saveNewChatNotify(toJid, switchToggle.isChecked() ? "1" : "0");
                }else{
                    ToastUtil.showToastLong(message.response.msg);
                }
                // Re-enabled on both outcomes, so a failed request does not leave the row locked.
                toggleParent.setClickable(true);
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A 230 result from the contact page (request 1234) is passed up as result 201, and this
        // screen closes as well.
        if(resultCode == 230 && requestCode == 1234 ){
            Intent in = new Intent();
            setResult(201, in);
            finish();
        }

        // Any 203 result with a non-empty remarkName replaces the shown name; this check ignores
        // the request code.
        if (resultCode ==203 && data!=null){
            String retrunRemarkName =data.getStringExtra("remarkName");
            if(retrunRemarkName!=null && !retrunRemarkName.equals("")){
                userNameView.setText(retrunRemarkName);
            }
        }
    }

    UICreator.IUICreatorListener notifyToggleListener= new UICreator.IUICreatorListener() {
        @Override
        public void toggleParentListener(SwitchCompat switch_toggle,LinearLayout toggleParent) {

            // Keeps the row and the switch so networkCallBack can flip the switch and re-enable
            // the row. The row is disabled first so repeated taps cannot send overlapping
            // requests.
            ChatMoreFunctionActivity.this.toggleParent =toggleParent;
            switchToggle =switch_toggle;
            ChatMoreFunctionActivity.this.toggleParent.setClickable(false);
            updateUndisturb();
        }
    };

    /**
     *置顶按钮切换监听
     */
    CompoundButton.OnCheckedChangeListener topCheckListener = new CompoundButton.OnCheckedChangeListener(){

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            MyLogUtil.i(initTag() + "---mSlideListener--isChecked:" + isChecked);
            // Pinning stores 0 with the current time and unpinning stores 1 with time 0, which
            // matches the rule loadChatState reads.
            if (isChecked){
                chatMsgManager.updateTopByUsers(fromJid, toJid,0,System.currentTimeMillis());
            }else{
                chatMsgManager.updateTopByUsers(fromJid, toJid,1,0L);
            }
        }
    };

    /**
     * Only event type 20 is handled: it re-reads the cached contact and refreshes the shown name.
     */
    public void onEventMainThread(ChatMsgChangeEvent event) {
        if (event == null) {
            return;
        }
        MyLogUtil.i(initTag() + "---onEventMainThread---ChatMsgChangeEvent--event.type:" + event.type);
        switch (event.type) {
            case 20:
                Contacts_Model contactsmodel = ContactsDao.getInstance().findByJidExact(toJid);
                if (contactsmodel != null) {
                    userNameView.setText(contactsmodel.getContacts_showName());
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Posts the chat record as it stands after any pin changes made on this screen, before the
        // base teardown runs.
        EventIMManager.postSettingMsgTop(chatMsgManager.findChatModel(fromJid, toJid));
        super.onDestroy();
    }
}
