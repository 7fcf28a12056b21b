/*
 * Shows the phone's address book as a searchable list indexed by first letter, synced with the
 * server. From it the user can open registered contacts and send friend requests, or pick members
 * when opened from organization creation. Once contacts permission is granted, a worker thread
 * collects the phone numbers and message 0 posts them as request 1, or loads the local table
 * directly. The reply is parsed on a worker into temp_simInfos; message 3203 marks those rows
 * synced and reloads them through getData, and message 3200 hands the list to the adapter. The
 * list, arg2 and alphaIndexer are shared between pool threads and the main-thread handler.
 */
package com.dorravex.OAConnect.ui.contacts;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.adapter.contacts.PhoneContactsAdapter;
import com.dorravex.OAConnect.manager.cache.ContactsCache;
import com.dorravex.OAConnect.manager.bll.PhoneContactsManager;
import com.dorravex.OAConnect.manager.cachedb.ContactsDao;
import com.dorravex.OAConnect.manager.cachedb.PhoneContactsDao;
import com.dorravex.OAConnect.manager.threadpool.ThreadPools;
import com.dorravex.OAConnect.manager.threadpool.constant.ThreadPoolTypeEnum;
import com.dorravex.OAConnect.manager.threadpool.manager.PoolTask;
import com.dorravex.OAConnect.manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.manager.permissions.PermissionRequests;
import com.dorravex.OAConnect.model.PhoneContacts_Model;
import com.dorravex.OAConnect.model.contact.Contacts_Model;
import com.dorravex.OAConnect.model.organize.OrganizeMemberModel;
import com.dorravex.OAConnect.model.organize.OrganizeModel;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.ui.control.ShowView;
import com.dorravex.OAConnect.util.JsonUtils;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.RegexUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.view.CommonEmptyView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Handles clicks for the title-bar "添加" button and the search button; list rows, invite buttons
 * and the letter bar have their own listeners.
 */
public class PhoneContactsActivity extends BaseNetWorkActivity implements
        View.OnClickListener {

    private EditText contacts_search_title_edittext;
    private Drawable mIconSearchClear;
    private Button contacts_top_btnSearch;
    private CommonEmptyView commonEmptyView;
    private ListView phone_contacts_list;
    // 等边字符显示列表
    private ShowView lvShowListView;
    private TextView overlay; // 显示首字母

    /**
     * Backing list for the adapter and for every position lookup. getData and getSerachData
     * replace the reference rather than refilling it, so the adapter only sees new data through
     * setContacts or updateContacts in message 3200.
     */
    private List<PhoneContacts_Model> list;
    /**
     * Built in onCreate from the "i1" extra split on ";", e.g. "a;b" gives ["a", "b"]; stays null
     * when the extra is empty, and is passed to the adapter as is.
     */
    private List<String> recommends;
    private PhoneContactsAdapter adapter;
    /**
     * Holds the latest getData task so onDestroy can remove it from the pool.
     */
    private PoolTask taskObject;
    /**
     * Filled on a worker thread by ContactSync and read by message 3203; nothing here clears it,
     * so entries accumulate across syncs within one activity.
     */
    private List<PhoneContacts_Model> temp_simInfos = new ArrayList<PhoneContacts_Model>(); // 同步后带有 archiveId 的联系人

    // 机构中已加入的成员
    private ArrayList<OrganizeMemberModel> organizeJoinList;
    /**
     * Set only in organization-pick mode; its auth value is passed to the adapter in message 3200.
     */
    private OrganizeModel organizeModel;

    // 邀请人返回时所对应的联系人Item位置
    private int arg2;

    // 来的方式(是否是从 创建机构跳过来的)
    private String from;

    // 等边字符集合
    private HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
    /**
     * Obtained in initOverlay and needed again by removeOverlay to detach the overlay window.
     */
    private WindowManager windowManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_contacts);

        initView();
        setListener();

        Intent in = getIntent();
        String contactNew = in.getStringExtra("i1");
        // An empty or missing "i1" extra leaves recommends null.
        if (!TextUtils.isEmpty(contactNew)) {
            String[] arr = contactNew.split(";");
            recommends = Arrays.asList(arr);
        }

        from = in.getStringExtra("from");
        // Organization-pick mode shows the bar button and reads the joined members and
        // organization model. Otherwise both stay null, and message 3200 checks the same condition
        // before using them.
        if (!TextUtils.isEmpty(from) && from.equals("CreateOrganizationActivity")) {
            bar_btn.setVisibility(View.VISIBLE);
            organizeJoinList = (ArrayList<OrganizeMemberModel>) in
                    .getSerializableExtra("intent_joined_jids_key");
            organizeModel = (OrganizeModel) in.getSerializableExtra(
                    "intent_organize_model_key");
        } else {
            bar_btn.setVisibility(View.GONE);
        }

        list = new ArrayList<PhoneContacts_Model>();
        // The handler is given to the adapter; message 180001 below expects an Integer row
        // position in msg.obj.
        adapter = new PhoneContactsAdapter(this, handler, list, recommends);
        adapter.setClickListener(new PhoneContactsAdapter.OnInviteClickListener() {
            @Override
            public void click(int position, String ArchivesID, String contacts_name) {
                // The row position is saved before the request because the reply to request 3, and
                // the later message 101, find the row through arg2.
                arg2 = position;
                requestAddFirend(ArchivesID, contacts_name);
            }
        });


        phone_contacts_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows in state 2 or 3 open the contact details screen. This class itself
                // sets state 3 after an accepted request (message 101) and state 1 on message
                // 180001.
                int state = list.get(position).getPhoneContacts_State();
                if (state == 2 || state == 3) {
                    String archiveID = list.get(position).getPhoneContacts_ArchivesID();
                    String jid = list.get(position).getPhoneContacts_JID();
                    Intent in = new Intent(mContext, ContactInfoActivity.class);
                    in.putExtra("archiveId", archiveID);
                    in.putExtra("jid", jid);
                    mContext.startActivity(in);
                }
            }
        });
        phone_contacts_list.setAdapter(adapter);

        // Importing starts only once permission is granted; on denial nothing is imported and the
        // empty view shows an explanation instead of the loading state.
        PermissionRequests.requestContacts(this, new PermissionCallback() {
            @Override
            public void onGranted() {
                importPhoneContacts();
            }

            @Override
            public void onDenied(String permission) {
                ToastUtil.showToastShort(R.string.Permissons_Not_Contacts);
                commonEmptyView.showEmptyText("无法获取通讯录权限");
            }
        });
        PhoneContactsManager.getInstance().setAddNameCount(0);

        // The overlay must exist before it is handed to the letter bar, which writes the touched
        // letter into it.
        initOverlay();
        lvShowListView.setTextView(overlay);
    }

    private void initView() {
        initTitleBarBtn(getString(R.string.main_phone_contacts_title), "添加");
        contacts_top_btnSearch = (Button) findViewById(R.id.contacts_search_button);
        contacts_top_btnSearch.setOnClickListener(this);
        contacts_search_title_edittext = (EditText) findViewById(R.id.edtMessageSearch);
        mIconSearchClear = ContextCompat.getDrawable(this, R.drawable.register_delete_ic);
        contacts_search_title_edittext.setHint("搜索姓名/手机号");

        commonEmptyView = (CommonEmptyView) findViewById(R.id.ll_empty_view);
        phone_contacts_list = (ListView) findViewById(R.id.phone_contacts_list);
        lvShowListView = (ShowView) findViewById(R.id.lvSingerShowListView);

        // The list shows the empty view, in its loading state, until message 3200 or a search
        // fills the adapter.
        phone_contacts_list.setEmptyView(commonEmptyView);
        commonEmptyView.showLoading();
    }

    private void setListener() {
        bar_btn.setOnClickListener(this);
        contacts_search_title_edittext
                .addTextChangedListener(new TextWatcher() {
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                        // The search button is enabled and orange only while the field holds any
                        // characters, spaces included. For "  " the button is enabled, yet
                        // afterTextChanged trims to "" and reloads the full list.
                        if (contacts_search_title_edittext.getText().length() > 0) {
                            contacts_top_btnSearch.setEnabled(true);
                            Drawable btnSearchEnabledDrawable = ContextCompat.getDrawable(mContext, R.drawable.button_orange_backcolor_selector);
                            contacts_top_btnSearch.setBackground(btnSearchEnabledDrawable);
                        } else {
                            contacts_top_btnSearch.setEnabled(false);
                            Drawable btnSearchNotEnabledDrawable = ContextCompat.getDrawable(mContext, R.drawable.button_grey_backcolor);
                            contacts_top_btnSearch.setBackground(btnSearchNotEnabledDrawable);
                        }
                    }

                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {

                    }

                    public void afterTextChanged(Editable s) {
                        // Blank text, after trimming, hides the clear icon and reloads everything
                        // through getData. Any other text shows the icon and runs a search on
                        // every edit.
                        if (contacts_search_title_edittext.getText().toString()
                                .trim().equals("")) {
                            contacts_search_title_edittext
                                    .setCompoundDrawablesWithIntrinsicBounds(null,
                                            null, null, null);
                            getData();
                        } else {
                            contacts_search_title_edittext
                                    .setCompoundDrawablesWithIntrinsicBounds(null,
                                            null, mIconSearchClear, null);
                            getSerachData(contacts_search_title_edittext.getText().toString().trim());
                        }
                    }
                });
        // A touch released within the rightmost 127 pixels of a non-empty field is treated as a
        // tap on the clear icon. Clearing the text also fires afterTextChanged, which reloads the
        // full list.
        contacts_search_title_edittext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        int curX = (int) event.getX();
                        if (curX > (v.getWidth() - 127) &&
                                !(contacts_search_title_edittext.getText().toString().equals(""))) {
                            contacts_search_title_edittext.setText("");
                            // The input type is set to TYPE_NULL while the event is forwarded, so
                            // the forwarded touch does not open the soft keyboard; the saved type
                            // is restored right after.
                            int cacheInputType = contacts_search_title_edittext.getInputType();// backup the input type
                            contacts_search_title_edittext.setInputType(InputType.TYPE_NULL);// disable soft input
                            contacts_search_title_edittext.onTouchEvent(event);// call native handler
                            contacts_search_title_edittext.setInputType(cacheInputType);// restore input type
                            contacts_search_title_edittext.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);//清空，隐藏图片
                            // Returning true consumes only the clear tap; other touches fall
                            // through to the normal EditText handling.
                            result = true;
                        }
                        break;
                }
                return result;
            }
        });
        lvShowListView.setOnTouchingLetterChangedListener(new ShowViewListner());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_btn:

                // Keys of the sparse array are indexes into list, so they must match the list the
                // adapter was last given.
                SparseBooleanArray booleanArray = adapter.getSelected();
                if (booleanArray == null || booleanArray.size() == 0) {
                    ToastUtil.showToastShort("您没有选择人员");
                    return;
                }
                ArrayList<OrganizeMemberModel> organizeMembers = new ArrayList<OrganizeMemberModel>();
                // Each selected row becomes a member carrying its archive id, name and phone, with
                // an empty icon.
                for (int i = 0; i < booleanArray.size(); i++) {
                    int position = booleanArray.keyAt(i);
                    PhoneContacts_Model model = list.get(position);
                    OrganizeMemberModel memberModel = new OrganizeMemberModel();
                    memberModel.archiveId = model.getPhoneContacts_ArchivesID();
                    memberModel.name = model.getPhoneContacts_Name();
                    memberModel.phone = model.getPhoneContacts_PhoneNumber();
                    memberModel.icon = "";
                    organizeMembers.add(memberModel);
                    MyLogUtil.d(initTag() + "--archiveId2--:" + memberModel.archiveId
                            + ",--name2--" + memberModel.name);
                }

                Intent intent = new Intent();
                intent.putExtra("intent_select_model_key", organizeMembers);
                // Returns the selected members to the caller under "intent_select_model_key" with
                // result code 3001, then closes.
                setResult(3001, intent);
                finish();

                break;
            case R.id.contacts_search_button:
                // Runs the same search that typing triggers, using the trimmed text.
                getSerachData(contacts_search_title_edittext.getText().toString().trim());
                break;
            default:
                break;
        }
    }

    // 导通讯录
    private void importPhoneContacts() {
        // Syncing the phone contacts runs on a work thread. The resulting number string reaches
        // the main thread in a Bundle under "phonelist" via message 0, where the network decision
        // is made.
        PoolTask taskObject = new PoolTask(
                ThreadPoolTypeEnum.THREAD_TYPE_WORK);
        taskObject.setOnRunListener(new PoolTask.OnRunListener() {
            @Override
            public void onRun() {
                String phonelist = PhoneContactsManager.getInstance().syncPhoneContacts();
                MyLogUtil.i(initTag() + "---importPhoneContacts:" + phonelist);
                Message msg = handler.obtainMessage();
                Bundle data = new Bundle();
                data.putString("phonelist", phonelist);
                msg.setData(data);
                msg.what = 0;
                msg.sendToTarget();
            }
        });
        ThreadPools.getTaskPool().addTask(taskObject);
    }

    private void getNewUserInfo() { // 获取最新的用户信息
        // Request code 2 re-fetches the user info for row arg2; its reply is cached, saved and
        // followed by message 101.
        JsonObject attrsObj = new JsonObject();
        attrsObj.addProperty("archiveId", list.get(arg2).getPhoneContacts_ArchivesID());
        httpPost(2, "",
                ResponseParser.buildRequest("002009", 4, attrsObj, null));
    }

    // 请求加好友的接口  006001
    private synchronized void requestAddFirend(String ArchivesID, String contacts_name) {
        // Request code 3 sends the archive id with the contact name as remark; networkCallBack
        // case 3 handles the reply.
        JsonObject attrsObj = new JsonObject();
        attrsObj.addProperty("archiveId", ArchivesID);
        attrsObj.addProperty("remark", contacts_name);
        httpPost(3, "请稍后...", ResponseParser.buildRequest("006001",
                1, attrsObj, null));
        // Builds the request a second time only to log it.
        MyLogUtil.i("" + ResponseParser.buildRequest("006001",
                1, attrsObj, null));
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        // Dispatches on the request code given to httpPost. A non-zero response code is ignored
        // for codes 1 and 2 and shown as a toast for code 3.
        switch (message.requestCode) {
            case 1:
                if (message.response.code == 0) {
                    // Sync reply: parsing happens off the main thread in ContactSync.
                    JsonObject domainsJsonObject = message.response.domains;
                    ContactSync(domainsJsonObject);

                }
                break;
            case 2:
                if (message.response.code == 0) {
                    // The reply to getNewUserInfo updates the in-memory cache and the database
                    // before the row state changes in message 101.
                    JsonObject userObject = message.response.domains.get("userInfo").getAsJsonObject();
                    if (userObject != null) {
                        Contacts_Model contactsmodel = JsonUtils.parserJSONObject(
                                userObject.toString(), Contacts_Model.class);
                        ContactsCache.getInstance().putByArchiveId(contactsmodel.getArchiveId(),
                                contactsmodel);
                        ContactsDao.getInstance().save(contactsmodel);
                        handler.obtainMessage(101).sendToTarget();
                    }
                }
                break;
            case 3:
                if (message.response.code == 0) {
                    JsonObject attrs = message.response.attrs;
                    // If the request passed directly, a broadcast is sent and the user info
                    // refreshed, which ends in message 101 marking the row state 3. Otherwise the
                    // verification screen opens for the same row, with its archive id under the
                    // extra key "archiveld".
                    if (attrs.get("isPass").getAsBoolean()) {
                        Intent in = new Intent("com.nxin.yu.PhoneContactsIsPassAction");
                        sendBroadcast(in);
                        getNewUserInfo();
                    } else {
                        Intent intentTo = new Intent(mContext,
                                AddFriendsVerificationActivity.class);
                        intentTo.putExtra("archiveld", list.get(arg2)
                                .getPhoneContacts_ArchivesID());
                        intentTo.putExtra("contactsName", list.get(arg2).getPhoneContacts_Name());
                        startActivity(intentTo);
                    }
                } else {
                    ToastUtil.showToastShort(message.response.msg);
                }
                break;
            default:
                break;
        }
    }

    // 获取联系人数据
    private void getData() {
        // Clears the current list, then on a pool thread replaces it with every row from the
        // table. The letter index is built before posting 3200, because the index holds positions
        // in the new list.
        list.clear();
        taskObject = new PoolTask();
        taskObject.setTaskName("Phone_Contacts");
        taskObject.setOnRunListener(new PoolTask.OnRunListener() {
            @Override
            public void onRun() {
                list = PhoneContactsDao.getInstance().listAll();
                getContactsPingYin();
                handler.obtainMessage(3200).sendToTarget();
            }
        });
        ThreadPools.getTaskPool().addTask(taskObject);
    }

    /**
     * 搜索联系人数据
     */
    private void getSerachData(String value) {
        // Searches synchronously on the calling thread. With no hits, the adapter gets the empty
        // list, any selections are dropped and the empty view shows a message; otherwise message
        // 3200 shows the results.
        list.clear();
        list = PhoneContactsManager.getInstance().searchPhoneContacts(value);
        if (list.size() == 0) {
            adapter.setContacts(list);
            if (adapter.getSelected() != null)
                adapter.getSelected().clear();
            commonEmptyView.showEmptyText("搜索不到相关人");
        } else
            handler.obtainMessage(3200).sendToTarget();
    }

    // 处理业务
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The accepted friend request marks row arg2 as state 3, saves it and redraws the
                // list.
                case 101: // 请求成功
                    list.get(arg2)
                            .setPhoneContacts_State(3);
                    PhoneContactsDao.getInstance().insert(list.get(arg2));
                    adapter.notifyDataSetChanged();
                    break;

                // In organization-pick mode the adapter gets the joined members, the
                // organization's auth and the value 1 alongside the list; otherwise it gets only
                // the list. The letter bar is shown only when there is at least one contact.
                case 3200: // 获取联系人数据成功
                    if (list != null && list.size() > 0) {
                        if (!TextUtils.isEmpty(from) && from.equals("CreateOrganizationActivity")) {
                            adapter.updateContacts(list, organizeJoinList, organizeModel.getAuth(), 1);
                            for (int i = 0; i < organizeJoinList.size(); i++) {
                                MyLogUtil.d(initTag() + "--archiveId1--:" + organizeJoinList.get(i).archiveId
                                        + "--name1--:" + organizeJoinList.get(i).name);
                            }
                        } else {
                            adapter.setContacts(list);
                        }
                        lvShowListView.setVisibility(View.VISIBLE);
                    } else {
                        commonEmptyView.showEmptyText("暂无联系人");
                    }
                    break;
                // Runs after ContactSync has collected every matched contact: those rows are
                // marked synced in the database, then the list is reloaded.
                case 3203:
                    // 数据库
                    PhoneContactsDao.getInstance().markSynced(temp_simInfos);
                    getData();
                    break;
                // With no numbers or no network, the local table is shown without a server call;
                // otherwise the numbers go out as request 1 with a progress dialog.
                case 0:// 联系人同步
                    String phonelist = msg.getData().getString("phonelist");
                    if (TextUtils.isEmpty(phonelist) || !NetworkManager.getInstance().isNetworkAvailable()) {
                        getData();
                    } else {
                        JsonObject attrsJsonObject = new JsonObject();
                        attrsJsonObject.addProperty("mobileNums", phonelist);
                        httpPost(1, "同步中...uncancel",
                                ResponseParser
                                        .buildRequest(
                                                "002015",
                                                2, attrsJsonObject, null));
                    }
                    break;
                // The bounds check skips positions beyond the current list size. For example, a
                // 5-row list ignores position 7, which can happen after a search or reload has
                // replaced the list since the message was posted.
                case 180001:
                    int position = (int) msg.obj;
                    if (position < list.size()) {
                        list.get(position)
                                .setPhoneContacts_State(1);
                        PhoneContactsDao.getInstance().insert(list.get(position));
                        adapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        // The overlay lives in its own window, so it has to be detached from the window manager
        // before the activity goes away. The pending load task is also withdrawn.
        removeOverlay();
        PhoneContactsDao.getInstance().hideSyncedContacts();
        if (taskObject != null)
            ThreadPools.getTaskPool().removeTask(taskObject);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard for the search field after the default back handling.
        super.onBackPressed();
        Utils.hideSoftInputEditText(mContext, contacts_search_title_edittext);
    }

    // 解析同步结果
    private void ContactSync(final JsonObject domainsJsonObject) {
        // For each addressBookInfo entry a model is built from mobilePhone (which must be present)
        // and the optional archiveId and name. Only entries whose archive id is not "" are kept
        // for syncing.
        PoolTask workThread = new PoolTask(ThreadPoolTypeEnum.THREAD_TYPE_WORK);
        workThread.setOnRunListener(new PoolTask.OnRunListener() {
            @Override
            public void onRun() {
                JsonArray addressBookInfoArrayList = domainsJsonObject.getAsJsonArray(
                        "addressBookInfo");
                for (int i = 0; i < addressBookInfoArrayList.size(); i++) {
                    JsonObject phoneContactsJsonObject = (JsonObject) addressBookInfoArrayList
                            .get(i);
                    PhoneContacts_Model model = new PhoneContacts_Model();
                    model.setPhoneContacts_PhoneNumber(phoneContactsJsonObject.get("mobilePhone").getAsString());
                    if (phoneContactsJsonObject.has("archiveId")) {
                        model.setPhoneContacts_ArchivesID(phoneContactsJsonObject.get("archiveId").getAsString());
                    }
                    if (phoneContactsJsonObject.has("name")) {
                        model.setPhoneContacts_NickName(phoneContactsJsonObject.get("name")
                                .getAsString());
                    }
                    if (!model.PhoneContacts_ArchivesID.equals("")) {
                        temp_simInfos.add(model);
                        MyLogUtil.i(initTag() + "--mobilePhone=" + model.PhoneContacts_PhoneNumber + ";" + "archiveId=" + model.PhoneContacts_ArchivesID);
                    }
                }
                // Posted once after the loop, so the database update and reload run on the main
                // thread with the full set collected.
                handler.obtainMessage(3203).sendToTarget();
            }
        });
        ThreadPools.getTaskPool().addTask(workThread);
    }

    /**
     * 获取Contacts ShowView
     */
    private class ShowViewListner implements ShowView.OnTouchingLetterChangedListener {
        @Override
        public void onTouchingLetterChanged(String s) {
            if ((s != null && !s.equals(""))) {
                if (alphaIndexer.get(s) != null) {
                    int position = alphaIndexer.get(s);
                    phone_contacts_list.setSelection(position);
                }
                if (s != null && s.equals("#")) {
                    phone_contacts_list.setSelection(0);
                }
                overlay.setText(s);
                overlay.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The overlay is a separate application window that takes no touches or focus and starts
     * invisible. Any exception is printed and swallowed.
     */
    private void initOverlay() {
        try {
            overlay = (TextView) LayoutInflater.from(mContext).inflate(R.layout.list_show_overlay, null);
            overlay.setVisibility(View.INVISIBLE);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(overlay, lp);
        } catch (Exception ext) {
            ext.printStackTrace();
        }
    }

    /**
     * Setting overlay to null makes a second call do nothing.
     */
    public void removeOverlay() {
        if (overlay != null) {
            windowManager.removeView(overlay);
            overlay = null;
        }
    }

    /**
     * Records, for each first letter, the index where a run of that letter starts. Full spellings
     * "an", "bo", "bei" give A→0 and B→1. Row 0 is always recorded, because the " " it is compared
     * with is never returned by getAlpha. A letter appearing in two separate runs keeps the later
     * start, and entries from earlier loads stay until overwritten.
     */
    private void getContactsPingYin() {
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                String currentStr = getAlpha(list.get(i).getPhoneContacts_fullspell());
                String previewStr = (i - 1) >= 0 ? getAlpha(list.get(i - 1).getPhoneContacts_fullspell()) : " ";
                if (!previewStr.equals(currentStr)) {
                    String name = getAlpha(list.get(i).getPhoneContacts_fullspell());
                    alphaIndexer.put(name, i);
                }
            }
        }
    }

    /**
     * Null or blank text maps to "#". Otherwise the first non-space character is used: uppercased
     * if RegexUtil counts it as a letter (e.g. " zhang" gives "Z"), or "#" if not.
     */
    private String getAlpha(String str) {
        if (str == null) {
            return "#";
        }
        if (str.trim().length() == 0) {
            return "#";
        }
        char c = str.trim().substring(0, 1).charAt(0);
        if (RegexUtil.charIsLetter(c)) {
            return (c + "").toUpperCase();
        } else {
            return "#";
        }
    }
}
