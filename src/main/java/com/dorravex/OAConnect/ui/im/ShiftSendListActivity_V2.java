/*
 * Lets the user pick friends and group chats and forwards one message payload to each of them.
 * handleIntent fills the payload either from a system share (plain text, or a file that is
 * uploaded first and turned into file JSON) or from extras passed by another screen. onCreate
 * loads contacts and rooms and builds first-letter jump tables. Checkbox taps keep position lists
 * into the full lists, mirrored in static AppKeys maps. The confirm button runs SendTask, which
 * builds, stores and registers one packet per recipient. It then posts 10009, whose handler hands
 * the pending senders to MessageStateManager and finally closes the screen through 10010.
 */
package com.dorravex.OAConnect.ui.im;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.ContactSelectAdapter;
import com.dorravex.OAConnect.data.config.ApiConfig;
import com.dorravex.OAConnect.data.config.AppKeys;
import com.dorravex.OAConnect.im.cache.EventIMManager;
import com.dorravex.OAConnect.im.message.DBNMsgTypeEnum;
import com.dorravex.OAConnect.im.message.PendingMessageSender;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.im.message.nxin.NxinGroupMessagePacket;
import com.dorravex.OAConnect.im.message.nxin.NxinMessagePacket;
import com.dorravex.OAConnect.im.timer.MessageStateManager;
import com.dorravex.OAConnect.manager.bll.UploadManager;
import com.dorravex.OAConnect.manager.bll.group.MessageFactory;
import com.dorravex.OAConnect.manager.bll.group.MessageForwarder;
import com.dorravex.OAConnect.manager.cachedb.ContactsDao;
import com.dorravex.OAConnect.manager.dao.ChatMessageTable;
import com.dorravex.OAConnect.manager.dao.ChatRoomDao;
import com.dorravex.OAConnect.manager.dao.GroupChatMessageDao;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.manager.json.MsgDataJsonManager;
import com.dorravex.OAConnect.model.ChatRoomModel;
import com.dorravex.OAConnect.model.UploadModel;
import com.dorravex.OAConnect.model.chat.ChatMessage;
import com.dorravex.OAConnect.model.chat.ChatRoomMessage;
import com.dorravex.OAConnect.model.contact.Contacts_Model;
import com.dorravex.OAConnect.model.eventbus.domain.ChatMessageEvent;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.ui.BaseNetWorkUploadActivity;
import com.dorravex.OAConnect.ui.GlobalApplication;
import com.dorravex.OAConnect.ui.control.ShowView;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.RegexUtil;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.util.image.ImageUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen that receives the message to forward, the user's recipient choices across two tabs, and
 * the send progress, all kept in instance fields that the background send task reads directly.
 */
public class ShiftSendListActivity_V2 extends BaseNetWorkUploadActivity implements View.OnClickListener {

    private GroupChatMessageDao roomMessageManager;
    private ListView contactListView;
    private TextView overlayTextView;
    private MessageFactory messageBuilder;
    private ChatMessageTable chatManager;
    private String myJid;
    private ChatReceiver chatReceiver;
    private TextView friendTab, groupTab;
    private TextView friendIndicator, groupIndicator;
    private ContactsDao contactManager;
    private ChatRoomDao roomManager;
    private ShowView sideBar;
    private ContactSelectAdapter adapter;
    /**
     * Full, unfiltered lists; both are replaced by buildFriendIndex and buildRoomIndex, and every
     * selected position refers to these lists, never to the filtered ones.
     */
    private List<Contacts_Model> contacts = new ArrayList<>();
    private List<ChatRoomModel> rooms = new ArrayList<>();

    /**
     * Results of the current search on each tab; row positions reported by the adapter refer to
     * these while search text is present.
     */
    private List<Contacts_Model> filteredContacts = new ArrayList<>();
    private List<ChatRoomModel> filteredRooms = new ArrayList<>();

    /**
     * Selected positions in contacts and rooms, stored as decimal strings such as "3"; removing
     * one by value goes through List.remove(Object), so the string is matched, not used as an
     * index.
     */
    private ArrayList<String> selectedFriendIndexes = new ArrayList<>();
    private ArrayList<String> selectedGroupIndexes = new ArrayList<>();

    /**
     * First list position of each initial letter ("A", "B", ..., "#"), used by the side bar to
     * jump.
     */
    private Map<String, Integer> friendLetterIndex = new HashMap<>();
    private Map<String, Integer> groupLetterIndex = new HashMap<>();

    private int currentTab = 0; // if is 0, show friend tab

    /**
     * Payload being forwarded; shiftType picks the branch in sendFriendMsg and sendGroupMsg, and
     * an upload replaces both shiftContent and shiftType.
     */
    private String shiftContent = "";
    private String shiftType = "";
    private String shiftFilePath = "";
    private String shiftMsgId = "";
    /**
     * Used as the "to" address of every group packet and stored group message, with the real room
     * id passed separately.
     */
    private String defaultRoomJid = ApiConfig.componentPackage;

    private MaterialDialog progressDialog = null;
    private IntentFilter receiverFilter = null;
    /**
     * A value of 1 means the caller expects a result with a "from" extra: 0 on cancel or back, 1
     * after sending.
     */
    private int fromSource = 0;
    private String videoUrl;
    private String videoSize;
    private String videoProperty;
    private EditText searchEdit;
    private Drawable clearDrawable;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        // The title bar is set up before handleIntent because the share branch of handleIntent
        // disables bar_btn during an upload.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shift_send_list_v2);
        initTitleBarBtn(getString(R.string.xuanzherenyuan), "确定");
        handleIntent();
        myJid = LoginConfigStore.load().getJID();
        messageBuilder = MessageFactory.getInstance();
        chatManager = ChatMessageTable.getInstance();
        initViews();
        bindListeners();
        initOverlay();
        sideBar.setTextView(overlayTextView);

        // The first setData still sees the empty initial lists; the real data only appears after
        // the index builders reload contacts and rooms.
        adapter = new ContactSelectAdapter(this);
        adapter.setData(contacts, rooms, currentTab, false);
        contactListView.setAdapter(adapter);
        contactManager = ContactsDao.getInstance();
        roomManager = ChatRoomDao.getInstance();
        roomMessageManager = GroupChatMessageDao.getInstance();
        // Both builders replace the contacts and rooms fields, so the adapter must be given the
        // new lists again on the next line.
        buildFriendIndex();
        buildRoomIndex();
        adapter.setData(contacts, rooms, currentTab, false);
        registerChatReceiver();

    }

    @Override
    public void onDestroy() {
        // Removal of the overlay is wrapped because finishWithRefresh may already have removed it,
        // in which case removeView throws and the exception is swallowed.
        if (chatReceiver != null) {
            unregisterReceiver(chatReceiver);
        }
        try {

            WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(overlayTextView);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        overlayTextView = null;
        super.onDestroy();
        // The static selection maps are cleared so that checkmarks do not carry over to the next
        // time this screen opens.
        AppKeys.featureMapA.clear();
        AppKeys.featureMapC.clear();
        AppKeys.featureMapD.clear();
        AppKeys.featureMapE.clear();
    }

    /**
     * Adds the letter bubble as its own application window that is neither touchable nor
     * focusable, so touches pass through to the list below; any failure is only logged and the
     * bubble simply stays unattached.
     */
    private void initOverlay() {
        try {
            overlayTextView = (TextView) LayoutInflater.from(this).inflate(R.layout.list_show_overlay, null);
            overlayTextView.setVisibility(View.INVISIBLE);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(overlayTextView, lp);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each broadcast carrying a received packet ID is recorded in GlobalApplication.receivedMap
     * until onDestroy unregisters the receiver.
     */
    private void registerChatReceiver() {
        chatReceiver = new ChatReceiver();
        receiverFilter = new IntentFilter();
        receiverFilter.addAction("com.nxin.yu.CHAT_RECEIVED");
        registerReceiver(chatReceiver, receiverFilter);
    }

    private void initViews() {
        friendTab = (TextView) findViewById(R.id.txtMyFriend);
        groupTab = (TextView) findViewById(R.id.txtGroup);
        friendIndicator = (TextView) findViewById(R.id.friend_indicater);
        groupIndicator = (TextView) findViewById(R.id.group_indicater);
        // Both tab indicators share one LayoutParams object, sized from the 200px and 4px
        // dimensions.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) friendIndicator.getLayoutParams();
        lp.width = getResources().getDimensionPixelOffset(R.dimen.dimens_200px);
        lp.height = getResources().getDimensionPixelOffset(R.dimen.dimens_4px);
        friendIndicator.setLayoutParams(lp);
        groupIndicator.setLayoutParams(lp);

        sideBar = (ShowView) findViewById(R.id.lvShowListView);
        contactListView = (ListView) findViewById(R.id.lsvShiftSend);
        searchEdit = (EditText) findViewById(R.id.shift_Search);
        searchEdit.setHint("搜索好友");
        clearDrawable = getResources().getDrawable(R.drawable.register_delete_ic);
    }

    /**
     * Two sources of payload. An ACTION_SEND share carries either a stream, which is uploaded and
     * becomes file JSON later in networkCallBack, or text, which is sent as a plain text message.
     * Any other start reads the keyed extras, and each missing key leaves its field null.
     */
    private void handleIntent() {
        Intent intent = this.getIntent();
        Bundle extras = intent.getExtras();
        // Get intent's action
        String action = intent.getAction();

        MyLogUtil.i(initTag() + "---intent---action:" + action + "--");
        if (Intent.ACTION_SEND.equals(action)) {
            if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
                try {
                    Uri imageUri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
                    MyLogUtil.i(initTag() + "---intent---imageUri:" + imageUri);
                    String imagePath = ImageUtil.getImageAbsolutePath(this, imageUri);
                    // Files inside this app's private data directory are refused; message 10006
                    // shows the upload-failure toast and re-enables the confirm button.
                    if (isInAppDataDir(imagePath)) {
                        handler.sendEmptyMessage(10006);
                    } else {
                        // Confirm stays disabled until the upload ends in 10005 or 10006, so
                        // nothing can be sent before shiftContent holds the file JSON.
                        bar_btn.setClickable(false);
                        uploadFile(imagePath);
                        // networkCallBack reads this path when the upload response arrives to name
                        // the file, so it must be set before that callback runs.
                        uploadFilePath = imagePath;
                    }
                } catch (Exception e) {
                    Log.e(this.getClass().getName(), e.toString());
                }
            } else if (extras != null && extras.containsKey(Intent.EXTRA_TEXT)) {
                shiftContent = extras.getString(Intent.EXTRA_TEXT, "");
                String parcelable = extras.getString(Intent.EXTRA_SUBJECT, "");
                MyLogUtil.i(initTag() + "---extras---contains-EXTRA_TEXT:" + shiftContent + "--parcelable:" + parcelable);
                // Shared text uses the "msg" type, which the send methods map to a text packet.
                shiftType = NxinChatMessageTypeEnum.msg.toString();
            }
        } else {
            fromSource = getIntent().getIntExtra("from", 0);

            shiftMsgId = getIntent().getStringExtra("keyShiftMsgId");
            shiftContent = getIntent().getStringExtra("keyShiftContent");
            shiftType = getIntent().getStringExtra("keyShifType");
            shiftFilePath = getIntent().getStringExtra("keyShiftFilePath");
            videoProperty = getIntent().getStringExtra("videoProperty");
            videoSize = getIntent().getStringExtra("videoSize");
            videoUrl = getIntent().getStringExtra("videoUrl");
            MyLogUtil.i(initTag() + "--videoProperty:" + videoProperty + "---videoSize:" + videoSize + "---videoUrl:" + videoUrl + "---intentFrom:" + fromSource);
            MyLogUtil.i(initTag() + "---shiftContent:" + shiftContent);
        }
    }

    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved first. Example: with
     * dataDir "/data/data/pkg", the path "/data/data/pkg/../pkg/files/a.jpg" becomes
     * "/data/data/pkg/files/a.jpg" and returns true. Appending the separator keeps
     * "/data/data/pkgx/a.jpg" from matching. A path that cannot be resolved counts as inside, so
     * it is refused too.
     */
    private boolean isInAppDataDir(String path) {
        if (path == null) {
            return false;
        }
        try {
            String target = new File(path).getCanonicalPath();
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void bindListeners() {
        bar_btn.setOnClickListener(this);
        bar_left.setOnClickListener(this);
        sideBar.setOnTouchingLetterChangedListener(new LetterTouchListener());
        friendTab.setOnClickListener(this);
        groupTab.setOnClickListener(this);
        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row tap flips the row's checkbox itself and then runs the same bookkeeping as
                // onCheck.
                CheckBox cb = (CheckBox) view.findViewById(R.id.cbEditSelected);
                cb.toggle();
                updateSelection(cb);
                updateTitleCount();
            }
        });
        contactListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The first visible row is remembered per tab so that switching tabs restores each
                // list's scroll position.
                if (currentTab == 0) {
                    friendScrollPosition = firstVisibleItem;
                }
                if (currentTab == 1) {
                    groupScrollPosition = firstVisibleItem;
                }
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
                // Blank or whitespace-only text hides the clear icon and shows the full lists; any
                // other text shows the icon and runs a search on the trimmed text.
                if (searchEdit.getText().toString().trim().equals("")) {
                    searchEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    adapter.setData(contacts, rooms, currentTab, false);
                } else {
                    searchEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, clearDrawable, null);
                    filterContacts(searchEdit.getText().toString().trim());
                }
            }
        });
        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // The clear icon is hit-tested by position: with a 600 px wide field, a
                        // release at x greater than 473 clears non-empty text. The touch is
                        // forwarded while the input type is TYPE_NULL, and the saved type is
                        // restored afterwards. Returning true consumes the event. Clearing the
                        // text also fires afterTextChanged, which restores the full lists.
                        int curX = (int) event.getX();
                        // a tap near the right edge hits the clear icon
                        if (curX > v.getWidth() - 127 && !searchEdit.getText().toString().equals("")) {
                            searchEdit.setText("");
                            int cacheInputType = searchEdit.getInputType();
                            searchEdit.setInputType(InputType.TYPE_NULL);
                            searchEdit.onTouchEvent(event);
                            searchEdit.setInputType(cacheInputType);
                            searchEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                            bar_title.setText(getString(R.string.xuanzherenyuan));
                            return true;
                        }
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Counts selections on both tabs together, e.g. 3 friends and 2 groups give "转发人员(5)".
     */
    private void updateTitleCount() {
        bar_title.setText("转发人员(" + (selectedFriendIndexes.size() + selectedGroupIndexes.size()) + ")");
    }

    /**
     * Result code 210 always carries the "from" extra: 0 for cancel or back, 1 once sending has
     * been handed off.
     */
    private void setResultCode(int code) {
        Intent in = new Intent();
        in.putExtra("from", code);
        setResult(210, in);
    }

    @Override
    public void onBackPressed() {
        MyLogUtil.i("onBackPressed");
        if (fromSource == 1) {
            setResultCode(0);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_btn:
                // Needs at least one selection; only the friend list counts toward the limit, so
                // 500 or more selected friends are refused whatever the group count.
                if (selectedFriendIndexes.size() < 1 && selectedGroupIndexes.size() < 1) {
                    Toast.makeText(ShiftSendListActivity_V2.this, "请选择发送人员", Toast.LENGTH_SHORT).show();
                } else if (selectedFriendIndexes.size() > 499) {
                    ToastUtil.showToastLong("已经达到群发上限人数500人");
                } else {
                    // The task reads the selected-position lists, not the AppKeys maps, so
                    // clearing the maps right after starting it does not change who receives the
                    // message.
                    new SendTask().execute(new Integer[]{0, 0, 0});
                    progressDialog = DialogHelper.showMessage(mContext, R.string.progress_shiftsend);
                    progressDialog.setCancelable(false);
                    AppKeys.featureMapA.clear();
                    AppKeys.featureMapC.clear();
                }
                break;
            case R.id.bar_left:
                if (fromSource == 1) {
                    setResultCode(0);
                }
                finish();
                break;
            case R.id.txtGroup:
                friendIndicator.setVisibility(View.GONE);
                groupIndicator.setVisibility(View.VISIBLE);
                currentTab = 1;
                // Clearing the search fires afterTextChanged while currentTab already holds the
                // new tab, and the explicit setData that follows shows the full list for that tab
                // before scrolling to its saved position.
                searchEdit.setText("");
                adapter.setData(contacts, rooms, currentTab, false);
                contactListView.setSelection(groupScrollPosition);
                searchEdit.setHint("搜索群");
                break;
            case R.id.txtMyFriend:
                friendIndicator.setVisibility(View.VISIBLE);
                groupIndicator.setVisibility(View.GONE);
                currentTab = 0;
                searchEdit.setText("");
                adapter.setData(contacts, rooms, currentTab, false);
                contactListView.setSelection(friendScrollPosition);
                searchEdit.setHint("搜索好友");
                break;

            default:
                break;
        }
    }

    /**
     * Handles a tap directly on a checkbox. The box has already flipped its own state, so, unlike
     * the row click listener, this method does not call toggle.
     */
    public void onCheck(View view) {
        CheckBox cb = (CheckBox) view;
        updateSelection(cb);
        updateTitleCount();
    }

    /**
     * Maps a spelling to its index key: "zhang" gives "Z", "3abc" gives "#", and null or blank
     * text gives "#". The letter test is RegexUtil.charIsLetter, applied to the first character
     * after trimming.
     */
    private String getLetterKey(String text) {
        String key;
        if (text == null) {
            key = "#";
        } else if (text.trim().length() == 0) {
            key = "#";
        } else {
            char ch = text.trim().substring(0, 1).charAt(0);
            if (RegexUtil.charIsLetter(ch)) {
                key = (ch + "").toUpperCase();
            } else {
                key = "#";
            }
        }

        return key;
    }

    /**
     * Reloads contacts and records where each run of equal initial keys starts; keys A, A, B, #
     * yield A→0, B→2, #→3. The " " seed never equals a real key, so position 0 is always recorded.
     * If a letter appears in two separate runs, the later run's start overwrites the earlier one.
     */
    public void buildFriendIndex() {
        contacts = contactManager.findJoinedContacts();
        for (int i = 0; i < contacts.size(); i++) {
            String currentStr = getLetterKey(contacts.get(i).getFullSpell());
            String previewStr = ((i - 1) >= 0) ? getLetterKey(contacts.get(i - 1).getFullSpell()) : " ";
            if (!previewStr.equals(currentStr)) {
                String name = getLetterKey(contacts.get(i).getFullSpell());
                friendLetterIndex.put(name, i);
            }
        }
    }

    public void buildRoomIndex() {
        // An empty keyword is used here to load the room list, which is then indexed by room
        // pinyin in the same way as contacts.
        rooms = roomManager.searchByKeyword("");

        for (int i = 0; i < rooms.size(); i++) {
            String currentStr = getLetterKey(rooms.get(i).getroom_pingyin());
            String previewStr = ((i - 1) >= 0) ? getLetterKey(rooms.get(i - 1).getroom_pingyin()) : " ";
            if (!previewStr.equals(currentStr)) {
                String name = getLetterKey(rooms.get(i).getroom_pingyin());
                groupLetterIndex.put(name, i);
            }
        }

    }

    /**
     * For each known type, builds a single-chat packet and stores a local copy under the same
     * packet ID, then registers the packet for sending. Any other type leaves msg null, so nothing
     * is stored or sent. Any exception, such as a short location string, marks the stored message
     * with state 1.
     */
    public void sendFriendMsg(String packetID, String jId, String shiftType, String shiftContent) {
        com.dorravex.OAConnect.im.message.nxin.NxinMessagePacket msg = null;
        MyLogUtil.i(initTag() + "---sendFriendMsg--shiftType:" + shiftType);
        try {
            if (shiftType.equals(NxinChatMessageTypeEnum.img.toString())) {
                // getImageSize looks up the stored height and width of the image whose URL equals
                // shiftContent, falling back to "0","0".
                msg = messageBuilder.createSingleMessage(packetID, myJid, jId, NxinChatMessageTypeEnum.img, shiftContent, shiftContent, shiftContent, "", "", "", getImageSize()[0], getImageSize()[1]);
                this.saveFriendMsg(packetID, myJid, jId, NxinChatMessageTypeEnum.img, shiftContent, shiftContent, shiftContent, shiftFilePath, "", getImageSize()[0], getImageSize()[1]);
            } else if (shiftType.equals(NxinChatMessageTypeEnum.json.toString())) {
                msg = messageBuilder.createSingleMessage(packetID, myJid, jId, NxinChatMessageTypeEnum.json, shiftContent, "", Utils.getTitle(shiftContent), "", "", "", "0", "0");
                this.saveFriendMsg(packetID, myJid, jId, NxinChatMessageTypeEnum.json, shiftContent, "", Utils.getTitle(shiftContent), "", "", "0", "0");
            } else if (shiftType.equals(NxinChatMessageTypeEnum.msg.toString())) {
                msg = messageBuilder.createSingleMessage(packetID, myJid, jId, NxinChatMessageTypeEnum.text, shiftContent, "", "", "", "", "", "0", "0");
                this.saveFriendMsg(packetID, myJid, jId, NxinChatMessageTypeEnum.text, shiftContent, "", "", "", "", "0", "0");
            } else if (shiftType.equals(NxinChatMessageTypeEnum.location.toString())) {
                // Location content holds three comma-separated parts. For "Office,30.1,120.2", the
                // packet gets "Office", "30.1" and "120.2" in separate fields, and the stored copy
                // keeps "30.1,120.2" as content with "Office" as property. Fewer than three parts
                // throws and reaches the catch below.
                String[] strings = shiftContent.split(",");
                msg = messageBuilder.createSingleMessage(packetID, myJid, jId, NxinChatMessageTypeEnum.location, "", "", strings[0], strings[1], strings[2], "", "0", "0");
                this.saveFriendMsg(packetID, myJid, jId, NxinChatMessageTypeEnum.location, strings[1] + "," + strings[2], "", strings[0], "", "", "0", "0");
            } else if (shiftType.equals(NxinChatMessageTypeEnum.video.toString())) {
                msg = messageBuilder.createSingleMessage(packetID, myJid, jId, NxinChatMessageTypeEnum.video, shiftContent, videoUrl, videoProperty, "",
                        "", videoSize, "0", "0");
                MyLogUtil.i("video---------------------shiftsendlist------getMsg");
                this.saveFriendMsg(packetID, myJid, jId, NxinChatMessageTypeEnum.video, shiftContent, videoUrl, videoProperty, "",
                        videoSize, "0", "0");
                MyLogUtil.i("video---------------------shiftsendlist------savefriendsMsg");
            }

            MyLogUtil.i(initTag() + "----sendFriendMsg------msg:" + (msg == null) + "");
            if (msg != null) {
                sendPacket(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MyLogUtil.i("video---------------------shiftsendlist------UpdateState");
            chatManager.updateState(packetID, 1);
        }
    }

    /**
     * Stores the sender's own copy of a single-chat message with the current time. The last three
     * parameters are size, height and width, in that order, matching the calls above.
     */
    public void saveFriendMsg(String msgId, String from, String to, NxinChatMessageTypeEnum type, String content, String url, String property, String filePath, String size, String height, String width) {
        ChatMessage chatMsg = messageBuilder.createChatMessage(msgId, from, to, content, type, url, property, filePath, 0, "0", System.currentTimeMillis(), size);
        chatMsg.setMsg_height(height);
        chatMsg.setMsg_width(width);
        chatManager.insertMessageQuietly(chatMsg);
    }

    /**
     * Group version of sendFriendMsg: packets go to defaultRoomJid with the room id alongside. The
     * json branch only needs the type to end with the json name. Types matching no branch are
     * handed to MessageForwarder with the original message id. Exceptions propagate to sendAll,
     * which marks the stored group message with state 1.
     */
    public void sendGroupMsg(String packetID, String roomId, String shiftType, String shiftContent) throws Exception {
        MyLogUtil.i(initTag() + "-----sendGroupMsg--shiftType:" + shiftType);
        if (shiftType.equals(NxinChatMessageTypeEnum.img.toString())) {
            NxinGroupMessagePacket msg = messageBuilder.createRoomPacket(packetID, myJid, defaultRoomJid, roomId, NxinChatMessageTypeEnum.img, shiftContent, shiftContent, shiftContent, "", "", "", getImageSize()[0], getImageSize()[1]);
            this.saveGroupMsg(packetID, myJid, defaultRoomJid, NxinChatMessageTypeEnum.img, roomId, shiftContent, shiftContent, shiftContent, shiftFilePath, "", getImageSize()[0], getImageSize()[1]);
            sendPacket(msg);
        } else if (shiftType.endsWith(NxinChatMessageTypeEnum.json.toString())) {
            NxinGroupMessagePacket msg = messageBuilder.createRoomPacket(packetID, myJid, defaultRoomJid, roomId, NxinChatMessageTypeEnum.json, shiftContent, "", Utils.getTitle(shiftContent), "", "", "", "0", "0");
            this.saveGroupMsg(packetID, myJid, defaultRoomJid, NxinChatMessageTypeEnum.json, roomId, shiftContent, "", Utils.getTitle(shiftContent), "", "", "0", "0");
            sendPacket(msg);
        } else if (shiftType.equals(NxinChatMessageTypeEnum.msg.toString())) {
            NxinGroupMessagePacket msg = messageBuilder.createRoomPacket(packetID, myJid, defaultRoomJid, roomId, NxinChatMessageTypeEnum.text, shiftContent, "", "", "", "", "", "0", "0");
            this.saveGroupMsg(packetID, myJid, defaultRoomJid, NxinChatMessageTypeEnum.text, roomId, shiftContent, "", "", "", "", "0", "0");
            sendPacket(msg);
        } else if (shiftType.equals(NxinChatMessageTypeEnum.location.toString())) {
            String[] strings = shiftContent.split(",");
            // Unlike the friend branch, the group location packet also carries the whole
            // comma-separated string as content.
            NxinGroupMessagePacket msg = messageBuilder.createRoomPacket(packetID, myJid, defaultRoomJid, roomId, NxinChatMessageTypeEnum.location, shiftContent, "", strings[0], strings[1], strings[2], "", "0", "0");
            this.saveGroupMsg(packetID, myJid, defaultRoomJid, NxinChatMessageTypeEnum.location, roomId, strings[1] + "," + strings[2], "", strings[0], "", "", "0", "0");
            sendPacket(msg);
        } else if (shiftType.equals(NxinChatMessageTypeEnum.video.toString())) {
            NxinGroupMessagePacket msg = messageBuilder.createRoomPacket(packetID, myJid, defaultRoomJid, roomId,
                    NxinChatMessageTypeEnum.video, shiftContent, videoUrl, videoProperty, "", "", videoSize, "0", "0");
            this.saveGroupMsg(packetID, myJid, defaultRoomJid, NxinChatMessageTypeEnum.video, roomId,
                    shiftContent, videoUrl, videoProperty, "", videoSize, "0", "0");
            sendPacket(msg);
        } else {
            MessageForwarder.create(this).forward(myJid, defaultRoomJid, roomId, packetID, shiftMsgId, shiftType);
        }
    }

    /**
     * Stores the group copy flagged as the user's own, with the sender set explicitly, through a
     * DAO call that also updates the list.
     */
    public void saveGroupMsg(String msgId, String from, String to, NxinChatMessageTypeEnum type, String roomId, String content, String url, String property, String filePath, String size, String height, String width) {
        ChatRoomMessage chatRoomMsg = messageBuilder.createRoomMessage(msgId, from, to, roomId,
                content, type, url, property, filePath, 0, "0", System.currentTimeMillis(), size);
        chatRoomMsg.setmsg_fromJID(from);
        chatRoomMsg.setIsOwn(true);
        chatRoomMsg.setMsg_height(height);
        chatRoomMsg.setMsg_width(width);
        roomMessageManager.saveMessageAndUpdateList(chatRoomMsg);
    }

    /**
     * Binds the packet to a new PendingMessageSender and keys it by packet ID. These calls run on
     * the SendTask background thread, and the map is read on the main thread only after the task
     * posts 10009.
     */
    private void sendPacket(NxinMessagePacket msg) throws Exception {
        PendingMessageSender messageSender = new PendingMessageSender();
        messageSender.bindPacket(msg, null);
        messageSenders.put(msg.getPacketID(), messageSender);
    }

    MaterialDialog uploadDialog = null;

    public void uploadFile(String filePath) {
        try {
            // Request code 1 ties this upload to the case 1 branch of networkCallBack.
            uploadFileWithProgress(1, null, new File(filePath), "phone", new OnUploadProgressListener() {
                @Override
                public void onProgress(long currentBytesCount, long totalBytesCount) {

                    int progressPercent = (int) (((float) currentBytesCount / (float) totalBytesCount) * 100);

                    // Each progress callback posts 10007, which creates the upload dialog only if
                    // none exists yet.
                    handler.sendEmptyMessage(10007);
                }
            });
        } catch (Exception ex) {
            handler.sendEmptyMessage(10006);
            ex.printStackTrace();
        }

    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        switch (message.requestCode) {
            case 1:
                // On success, the upload response becomes a file JSON payload named after the
                // uploaded file, and the type switches to json so the json branches send it. Any
                // parse failure or non-zero code posts 10006 instead.
                if (message.response.code == 0) {
                    String filename;
                    try {
                        UploadModel upModel = UploadManager.fromResponse(message.response);
                        filename = StringUtil.getFilePathName(uploadFilePath);
                        upModel.setFileName(filename);
                        shiftContent = MsgDataJsonManager.getInstance().buildFileJson(upModel);
                        shiftType = DBNMsgTypeEnum.json.toString();
                        handler.sendEmptyMessage(10005);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        handler.sendEmptyMessage(10006);
                    }
                } else {
                    handler.sendEmptyMessage(10006);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Per-tab scroll positions, written by the scroll listener and restored on tab switch.
     */
    int friendScrollPosition = 0, groupScrollPosition = 0;
    String uploadFilePath = "";

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 10005) {
                if (!isFinishing() && (uploadDialog != null)) {
                    uploadDialog.dismiss();
                }
                ToastUtil.showToastLong(R.string.chat_file_up_success);
                bar_btn.setClickable(true);
            } else if (msg.what == 10006) {
                if (!isFinishing() && (uploadDialog != null)) {
                    uploadDialog.dismiss();
                }
                ToastUtil.showToastLong(R.string.chat_file_up_fail);
                bar_btn.setClickable(true);
            } else if (msg.what == 10007) {
                if (!isFinishing() && (uploadDialog == null)) {
                    uploadDialog = DialogHelper.showMessage(mContext, R.string.chat_file_up_file);
                }
            }

            else if (msg.what == 10010) {
                // Clearing happens after the senders were passed to MessageStateManager, because
                // 10010 is posted only after that handover.
                messageSenders.clear();
                if (!isFinishing() && progressDialog != null) {
                    progressDialog.dismiss();
                    Toast.makeText(ShiftSendListActivity_V2.this, "转发完成", Toast.LENGTH_SHORT).show();
                }
                EventIMManager.postChatMessageListUpdate();
                finishWithRefresh();
            } else if (msg.what == 10009) {
                MyLogUtil.i(initTag() + "------MessageSenderPacketIDThreadMap:" + messageSenders.size());
                // Handing senders over and starting polling run on a new thread. With no senders,
                // for example when every recipient failed, 10010 is posted directly.
                if (messageSenders.size() > 0) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            MessageStateManager.getInstance().replaceSenders(messageSenders);
                            MessageStateManager.getInstance().startPolling();
                            handler.sendEmptyMessage(10010);
                        }
                    };
                    Thread thread = new Thread(runnable);
                    thread.start();
                } else {
                    handler.sendEmptyMessage(10010);
                }
                // The success result is set here, before the screen finishes through 10010.
                if (fromSource == 1)
                    setResultCode(1);
            }
        }
    };

    /**
     * Jumps the list to the first row of the touched letter on the current tab. A letter with no
     * entry leaves the list where it is, but the bubble still shows the letter.
     */
    private class LetterTouchListener implements ShowView.OnTouchingLetterChangedListener {
        @Override
        public void onTouchingLetterChanged(String s) {
            if (!TextUtils.isEmpty(s)) {
                if (currentTab == 0) {
                    if (friendLetterIndex.get(s) != null) {
                        int position = friendLetterIndex.get(s);
                        contactListView.setSelection(position);
                    }
                } else {
                    if (groupLetterIndex.get(s) != null) {
                        int position = groupLetterIndex.get(s);
                        contactListView.setSelection(position);
                    }
                }

                overlayTextView.setText(s);
                overlayTextView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Records each received packet ID, using the ID as both key and value.
     */
    private class ChatReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.nxin.yu.CHAT_RECEIVED")) {
                String packetID = intent.getExtras().getString("com.nxin.yu.CHAT_RECEIVED");
                GlobalApplication.receivedMap.put(packetID, packetID);
            }
        }

    }

    /**
     * Pending senders keyed by packet ID, filled during SendTask and emptied by 10010.
     */
    Map<String, PendingMessageSender> messageSenders = new HashMap<>();

    /**
     * Removes the overlay window only while the activity is not yet finishing. It posts a
     * ChatMessageEvent, then finishes, and onDestroy's later removal attempt falls into its catch.
     */
    private void finishWithRefresh() {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        if (overlayTextView != null && this != null && !this.isFinishing()) {
            if (Build.VERSION.SDK_INT >= 17 && !this.isDestroyed()) {
                windowManager.removeView(overlayTextView);
            } else {
                windowManager.removeView(overlayTextView);
            }
        }
        EventBus.getDefault().post(new ChatMessageEvent("", "", new Date(), 1));

        finish();
    }

    /**
     * Runs the search for the current tab and pre-marks rows in the filtered list that match a
     * selected entry, by display name for friends and by topic for groups. Example: selected [2,
     * 5] on 3 results. The first pass writes true or false for every result row against
     * contacts[2]. Later passes only add true for matches with contacts[5]. With no selection or
     * no results, the maps are left untouched. The final true flag tells the adapter the lists are
     * filtered.
     */
    private void filterContacts(String value) {
        if (currentTab == 0) {
            filteredContacts = contactManager.searchByPinyinOrNull(value, "");
            int searFriendNum = filteredContacts.size();
            int friSelectNum = selectedFriendIndexes.size();
            if (searFriendNum > 0 && friSelectNum > 0) {
                for (int i = 0; i < friSelectNum; i++) {
                    int index = Integer.parseInt(selectedFriendIndexes.get(i));
                    for (int j = 0; j < searFriendNum; j++) {
                        if (contacts.get(index).getContacts_showName().equals(filteredContacts.get(j).getContacts_showName())) {
                            AppKeys.featureMapD.put(j, true);
                        } else if (i == 0) {
                            AppKeys.featureMapD.put(j, false);
                        }
                    }
                }
            }
        } else {
            filteredRooms = roomManager.searchRooms(value);
            int searGroupNum = filteredRooms.size();
            int grouSelectNum = selectedGroupIndexes.size();
            if (searGroupNum > 0 && grouSelectNum > 0) {
                for (int i = 0; i < grouSelectNum; i++) {
                    int index = Integer.parseInt(selectedGroupIndexes.get(i));
                    for (int j = 0; j < searGroupNum; j++) {
                        if (rooms.get(index).getroom_topic().equals(filteredRooms.get(j).getroom_topic())) {
                            AppKeys.featureMapE.put(j, true);
                        } else if (i == 0) {
                            AppKeys.featureMapE.put(j, false);
                        }
                    }
                }
            }

        }
        adapter.setData(filteredContacts, filteredRooms, currentTab, true);
    }

    /**
     * The checkbox tag is the row position in the list being shown. While search text is present,
     * that position refers to the filtered list and is mapped back to every full-list entry with
     * the same display name or topic; the contains check avoids duplicates. Without search, the
     * tag already is the full-list position.
     */
    private void updateSelection(CheckBox cb) {
        if (currentTab == 0) {
            int friendIndex = (Integer) cb.getTag();
            if (!TextUtils.isEmpty(searchEdit.getText().toString()) && filteredContacts.size() > 0) {
                String searchShowName = filteredContacts.get(friendIndex).getContacts_showName();
                for (int i = 0; i < contacts.size(); i++) {
                    if (searchShowName.equals(contacts.get(i).getContacts_showName())) {
                        AppKeys.featureMapA.put(i, cb.isChecked());
                        if (cb.isChecked()) {
                            if (!selectedFriendIndexes.contains(i + "")) selectedFriendIndexes.add(i + "");
                        } else {
                            selectedFriendIndexes.remove(i + "");
                        }
                    }
                }
            } else {
                AppKeys.featureMapA.put(friendIndex, cb.isChecked());
                if (cb.isChecked()) {
                    selectedFriendIndexes.add(friendIndex + "");
                } else {
                    selectedFriendIndexes.remove(friendIndex + "");
                }
            }

        } else {
            int groupIndex = (Integer) cb.getTag();
            if (!TextUtils.isEmpty(searchEdit.getText().toString()) && filteredRooms.size() > 0) {
                String searchTopic = filteredRooms.get(groupIndex).getroom_topic();
                for (int i = 0; i < rooms.size(); i++) {
                    if (searchTopic.equals(rooms.get(i).getroom_topic())) {
                        AppKeys.featureMapC.put(i, cb.isChecked());
                        if (cb.isChecked()) {
                            if (!selectedGroupIndexes.contains(i + "")) selectedGroupIndexes.add(i + "");
                        } else {
                            selectedGroupIndexes.remove(i + "");

                        }
                    }

                }
            } else {
                AppKeys.featureMapC.put(groupIndex, cb.isChecked());
                if (cb.isChecked()) {
                    selectedGroupIndexes.add(groupIndex + "");
                } else {
                    selectedGroupIndexes.remove(groupIndex + "");
                }

            }

        }
    }

    /**
     * Returns {height, width}, taken first from the single-chat message whose URL equals
     * shiftContent, then from the group message. A source is used only if its height is non-empty
     * and not "0"; otherwise both values stay "0".
     */
    public String[] getImageSize() {
        String height = "0";
        String width = "0";
        ChatMessage chatMessage = ChatMessageTable.getInstance().findByUrl(shiftContent);
        if (chatMessage != null && !TextUtils.isEmpty(chatMessage.getMsg_height()) && !chatMessage.getMsg_height().equals("0")) {
            height = chatMessage.getMsg_height();
            width = chatMessage.getMsg_width();
        } else {
            ChatRoomMessage chatRoomMessage = GroupChatMessageDao.getInstance().getImageByUrl(shiftContent);
            if (chatRoomMessage != null && !TextUtils.isEmpty(chatRoomMessage.getMsg_height()) && !chatRoomMessage.getMsg_height().equals("0")) {
                height = chatRoomMessage.getMsg_height();
                width = chatRoomMessage.getMsg_width();
            }
        }
        String[] size = {height, width};
        return size;
    }

    /**
     * Sends off the main thread. doInBackground returns 10009, which onPostExecute forwards to the
     * handler on the main thread.
     */
    class SendTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {

            return sendAll((Integer[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onSendDone((Integer) result);
        }

        /**
         * Each recipient gets a freshly generated packet ID. Friend failures are handled inside
         * sendFriendMsg, and group failures are handled here, so one failing recipient does not
         * stop the rest.
         */
        protected Integer sendAll(Integer... params) {
            int i;

            for (i = 0; i < selectedFriendIndexes.size(); i++) {
                String packetID = messageBuilder.generateMessageId();
                Contacts_Model contatct = contacts.get(Integer.parseInt(selectedFriendIndexes.get(i)));
                sendFriendMsg(packetID, contatct.getJid(), shiftType, shiftContent);
            }

            for (i = 0; i < selectedGroupIndexes.size(); i++) {
                String packetID = messageBuilder.generateMessageId();
                ChatRoomModel roomModel = rooms.get(Integer.parseInt(selectedGroupIndexes.get(i)));
                try {
                    sendGroupMsg(packetID, roomModel.getroom_roomid(), shiftType, shiftContent);
                } catch (Exception e) {
                    roomMessageManager.updateState(packetID, 1);

                    e.printStackTrace();
                }
            }
            return 10009;
        }

        /**
         * Routes the result code to the main-thread handler, which starts the 10009 handover of
         * the pending senders.
         */
        protected void onSendDone(Integer result) {
            super.onPostExecute(result);
            handler.sendEmptyMessage(result);
        }
    }

}
