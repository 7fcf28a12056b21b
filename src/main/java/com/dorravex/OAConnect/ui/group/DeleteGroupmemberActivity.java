/*
 * Lets the user tick members of one chat room and remove them from it. Members are loaded from
 * GroupMemberDao for the room ID in the launching intent, with the logged-in user left out, and
 * shown through a ChatRoomMemberAdapter. Checkbox callbacks store the chosen JIDs in selectedJids
 * and checkedStates, and the map is handed back to the adapter after each toggle. The title-bar
 * button asks for confirmation and sends one HTTP post with the JIDs joined by commas. On a
 * response with code 0, the same JIDs are deleted locally and the activity finishes with result
 * 10206. A search box swaps the adapter to DAO results kept in filteredMembers, and a letter
 * sidebar jumps through the unfiltered list using letterPositions.
 */
package com.dorravex.OAConnect.ui.group;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.chatroom.ChatRoomMemberAdapter;
import com.dorravex.OAConnect.manager.dao.GroupMemberDao;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.model.ChatRoomMemberModel;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.ui.contacts.ContactInfoActivity;
import com.dorravex.OAConnect.ui.control.ShowView;
import com.dorravex.OAConnect.ui.me.Me_UserInfo_V2;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.RegexUtil;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.util.image.GlideUtils;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 删除群成员页面
 */
public class DeleteGroupmemberActivity extends BaseNetWorkActivity implements View.OnClickListener {

    private TextView emptyText;
    private ImageView hostPortrait;
    private TextView hostName;
    private LinearLayout hostLayout;
    private ListView memberList;
    private ShowView letterNavigation;
    private TextView overlayText;
    private EditText searchEdit;
    private Drawable clearIcon;
    private WindowManager windowManager;
    private MaterialDialog progressDialog;

    private String chatRoomId;
    /**
     * Rebuilt on every deleteMembers call; it holds the comma-joined JIDs sent in the request.
     */
    private StringBuffer jidBuffer;
    
    //群成员
    private ChatRoomMemberAdapter adapter;
    /**
     * Filled by loadMembers and never reassigned, so the adapter can be pointed back at this same
     * list when a search is cleared.
     */
    private List<ChatRoomMemberModel> members = new ArrayList<>();
    //根据搜索框过滤后的集合
    private List<ChatRoomMemberModel> filteredMembers = new ArrayList<>();
    private LoginConfig loginConfig;

    //首字母位置集
    private HashMap<String,Integer> letterPositions = new HashMap<String, Integer>();

    //要删除的群成员JID
    private List<String> selectedJids = new ArrayList<String>();
    //要删除的群成员名字
    private List<String> selectedNames = new ArrayList<String>();
    /**
     * Keyed by JID; unticking stores false rather than removing the entry, so the map only grows
     * while the page is open.
     */
    private Map<String, Boolean> checkedStates = new HashMap<String, Boolean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The calls below depend on their order: initData writes into views found by initViews,
        // buildLetterIndex reads the members that initData loads, and initListeners needs the
        // adapter created in initData.
        setContentView(R.layout.activity_delete_groupmember);
        //绑定顶部栏，并添加右上角按钮
        initTitleBarBtn(getString(R.string.management_groupmember), getString(R.string.chat_shangchu));

        initViews();
        initData();
        buildLetterIndex(); //建立首字母索引
        initListeners();

        // overlayText is created here, so the sidebar can only be given it after this call.
        addLetterOverlay();//添加逐个字母显示
        letterNavigation.setTextView(overlayText);

    }

    /**
     * 初始化UI
     */
    private void initViews() {
        hostPortrait = findViewById(R.id.group_host_portrait);
        hostName = findViewById(R.id.group_host_name);
        memberList = findViewById(R.id.group_member_list);
        hostLayout = findViewById(R.id.ll_group_host);
        letterNavigation = findViewById(R.id.letter_navigation);
        searchEdit = findViewById(R.id.et_delete);
        // Shown at the right end of the search field only while it holds non-blank text.
        clearIcon = ContextCompat.getDrawable(mContext, R.drawable.register_delete_ic);
        LinearLayout nosearch_view = findViewById(R.id.nosearch_view);
        emptyText = findViewById(R.id.nosearch_text);
        // The empty view appears whenever the adapter has no rows; its message is set by
        // loadMembers or searchMembers.
        memberList.setEmptyView(nosearch_view);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The room ID keys both the DAO queries and the delete request.
        chatRoomId = getIntent().getStringExtra("chatRoomID");
        loginConfig = LoginConfigStore.load();
        String name = loginConfig.getNickname();
        String icon = loginConfig.getUserLogoPath();
        hostName.setText(name);
        // The host avatar is loaded at 50dp by 50dp, with a default contact picture.
        GlideUtils.loadImage(icon, R.drawable.contacts_user_default, Utils.dip2px(mContext, 50), Utils.dip2px(mContext, 50), hostPortrait);
        // loadMembers needs loginConfig, set above, to exclude the current user; the adapter then
        // receives the same members list object.
        loadMembers();
        adapter = new ChatRoomMemberAdapter(mContext);
        adapter.setMembers(members);
        memberList.setAdapter(adapter);
    }

    /**
     * 初始化监听器
     */
    private void initListeners() {
        //顶部栏返回按钮
        bar_left.setOnClickListener(this);
        //顶部栏右上角
        bar_btn.setOnClickListener(this);
        hostLayout.setOnClickListener(this);

        memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, ContactInfoActivity.class);
                //搜索中时列表显示的是搜索结果
                List<ChatRoomMemberModel> shownMembers = filteredMembers.size() > 0 ? filteredMembers : members;
                intent.putExtra("jid", shownMembers.get(position).getmember_JID());
                startActivity(intent);
            }
        });

        adapter.setCheckListener(new ChatRoomMemberAdapter.CheckBoxClickListener() {
            @Override
            public void onCheckChanged(int position, String name, boolean check) {
                String selectedMemberJID;
                // Uses the same rule as the item click to turn an adapter position into a JID.
                if(filteredMembers.size()>0){
                    //如果正在搜索中，则获取搜索结果中该position的JID
                    selectedMemberJID = filteredMembers.get(position).getmember_JID();
                }else{
                    //如果不在搜索中，则获取原始数据源集合中该position的JID
                    selectedMemberJID = members.get(position).getmember_JID();
                }
                // The contains checks keep each JID in selectedJids at most once, while
                // selectedNames is appended on every tick. For example, ticking then unticking
                // member A leaves selectedJids empty and checkedStates as {A=false}.
                if (check) {
                    if (!selectedJids.contains(selectedMemberJID)) {
                        selectedJids.add(selectedMemberJID);
                    }
                    checkedStates.put(selectedMemberJID, true);
                    selectedNames.add(name);
                } else {
                    if (selectedJids.contains(selectedMemberJID)) {
                        selectedJids.remove(selectedMemberJID);
                    }
                    checkedStates.put(selectedMemberJID, false);
                    selectedNames.remove(name);
                }
                adapter.setCheckedMap(checkedStates);
            }
        });

        //首字母导航，定位主列表
        letterNavigation.setOnTouchingLetterChangedListener(new LetterTouchListener());
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled. Blank input is still consumed by
                // returning true, but it leaves the list unchanged.
                if(actionId==EditorInfo.IME_ACTION_SEARCH) {
                    String keyWords = searchEdit.getText().toString().trim();
                    if (!TextUtils.isEmpty(keyWords)) {
                        searchMembers(keyWords);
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
                // Emptying the field restores the full list, shows the sidebar again and clears
                // filteredMembers, so position lookups fall back to members.
                String editString = searchEdit.getText().toString().trim();
                if (TextUtils.isEmpty(editString)) {
                    searchEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    adapter.setMembers(members);
                    letterNavigation.setVisibility(View.VISIBLE);
                    filteredMembers.clear();
                } else {
                    // Non-blank text gets extra right padding and the clear icon; the touch
                    // listener below treats taps in that area as a clear request.
                    searchEdit.setPadding(DeviceUtil.dp2px(6),0,Utils.dip2px(mContext, 10),0);
                    searchEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
                }
            }
        });

        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        int curX = (int) event.getX();
                        //点击右侧清除图标区域时清空搜索框
                        if (curX > (v.getWidth() - 127) && !searchEdit.getText().toString().equals("")) {
                            searchEdit.setText("");
                            searchEdit.onTouchEvent(event);
                            filteredMembers.clear();
                            Utils.hideSoftInputEditText(mContext, searchEdit);
                            return true;
                        }
                }
                return false;
            }
        });
    }

    /**
     * The request carries roomId and a single jid string. For example, selected JIDs [a, b, c]
     * give "a,b,c", and a single selection gives "a" with no trailing comma.
     */
    private void deleteMembers() {
        JsonObject attrsObject = new JsonObject();
        attrsObject.addProperty("roomId", chatRoomId);
        jidBuffer = new StringBuffer();
        for (int i = 0; i < selectedJids.size(); i++) {
            if (i == selectedJids.size() - 1) {
                jidBuffer.append(selectedJids.get(i));
            } else {
                jidBuffer.append(selectedJids.get(i)).append(",");
            }
        }
        attrsObject.addProperty("jid", jidBuffer.toString());
        // Request code 1 routes the response to case 1 of networkCallBack, which reads
        // selectedJids again, so the selection must not change in between.
        httpPost(1, "", ResponseParser.buildRequest("040003", 1, attrsObject, null));
    }

    //网络请求回调
    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        switch (message.requestCode) {
            case 1:
                // Code 0 means success. Each selected JID is then removed from the local member
                // table before the result is set, so the local rows match the server.
                if (message.response.code == 0) {
                    for (int i = 0; i < selectedJids.size(); i++) {
                        GroupMemberDao.getInstance().deleteByRoomAndJid(chatRoomId, selectedJids.get(i));
                    }
                    Intent intent = new Intent();
                    setResult(10206, intent);
                    finish();
                } else {
                    // On failure, the progress dialog shown after confirmation is dismissed here.
                    // On success it is not dismissed, because the activity finishes.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showToastShort(message.response.msg);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent();
        setResult(10206, intent);
        finish();
    }

    /**
     * The back key is consumed here and finishes with the same result 10206 and an empty intent
     * that onBackPressed sets.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            setResult(10206, intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 点击事件处理
     * @param v  View
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_btn://删除群成员按钮
                MyLogUtil.i(initTag()+"040003----selectedJID-----" + selectedJids.size());
                // With nothing ticked the button does nothing. After confirmation the request is
                // sent first, then a progress dialog that cannot be cancelled is shown.
                if(selectedJids.size() != 0){
                    DialogHelper.showChoice(mContext, getString(R.string.group_alert_delete_member), R.string.confirm, R.string.cancel, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            deleteMembers();//删除群成员的网络请求
                            progressDialog = DialogHelper.showMessage(mContext, R.string.progress_shanchu);
                            progressDialog.setCancelable(false);
                        }
                    });
                }
                break;
            // This path finishes without calling setResult, unlike the back key.
            case R.id.bar_left://顶部左按钮
                Utils.hideSoftInput(this);
                finish();
                break;
            case R.id.ll_group_host:
                Intent intent = new Intent(mContext, Me_UserInfo_V2.class);
                // The host row opens the user's own profile with request code 10201.
                startActivityForResult(intent, 10201);
                break;
            default:
                break;
        }
    }

    /**
     * 初始化一个文本视图到窗口上，首字母导航显示逐个字母用，默认为不可见
     */
    private void addLetterOverlay() {
        // The overlay is added to the window as invisible, not focusable and not touchable, so it
        // never takes input from the list. Any exception is only printed, which can leave the view
        // unattached.
        try {
            overlayText = (TextView) LayoutInflater.from(mContext).inflate(R.layout.list_show_overlay, null);
            overlayText.setVisibility(View.INVISIBLE);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);
            windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(overlayText, lp);
        } catch (Exception ext) {
            ext.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // The parent check limits removal to the case where addView succeeded, since
        // addLetterOverlay may have failed after inflating.
        if (windowManager != null && overlayText != null && overlayText.getParent() != null) {
            windowManager.removeView(overlayText);
        }
        super.onDestroy();
    }

    /**
     *  建立首字母的索引，对应的位置
     */
    private void buildLetterIndex() {
        // Walks members in order and records the index where the section letter first changes. For
        // example, with letters A, A, B, #, the entries are A→0, B→2 and #→3. The blank " " used
        // before index 0 never equals a section letter, so index 0 is always recorded. A letter
        // that appears again later has its entry overwritten. The comparison uses the pinyin form,
        // while the stored key comes from the raw full spell.
        if(members.size() > 0){
            for (int i = 0; i < members.size(); i++) {
                String currentStr = getSectionLetter(StringUtil.getPinYin(members.get(i).getMember_fullSpell()));
                String previewStr = (i - 1) >= 0 ?
                        getSectionLetter(StringUtil.getPinYin(members.get(i - 1).getMember_fullSpell())) : " ";
                if (!previewStr.equals(currentStr)) {
                    String name = getSectionLetter(members.get(i).getMember_fullSpell());
                    letterPositions.put(name, i);
                }
            }
        }
    }

    /**
     * 取得一个英文字母
     * @param text
     */
    private String getSectionLetter(String text) {
        // Null or blank text gives "#". Otherwise the first non-space character is upper-cased if
        // RegexUtil.charIsLetter accepts it, or else becomes "#". For example, " zhang" gives "Z".
        String sectionLetter;
        if (text == null) {
            sectionLetter = "#";
        } else if (text.trim().length() == 0) {
            sectionLetter = "#";
        } else {
            char ch = text.trim().substring(0, 1).charAt(0);
            sectionLetter = RegexUtil.charIsLetter(ch) ?
                    ("" + ch).toUpperCase() : "#";
        }
        return sectionLetter;
    }

    /**
     * 根据搜索框关键字模糊查询群成员
     * @param value  搜索框文本
     */
    private void searchMembers(String value){
        // Reassigning filteredMembers switches both click listeners to the search results. The
        // sidebar is hidden because letterPositions indexes only the full list.
        filteredMembers.clear();
        filteredMembers = GroupMemberDao.getInstance().searchMembers(chatRoomId, value);
        adapter.setMembers(filteredMembers);
        letterNavigation.setVisibility(View.GONE);
        emptyText.setText("没有找到相关人员");
    }


    /**
     * 点击首字母导航，实现listView的滚动
     */
    private class LetterTouchListener implements ShowView.OnTouchingLetterChangedListener{
        @Override
        public void onTouchingLetterChanged(String letter) {
            // A recorded letter scrolls to its first row. "#" is checked afterwards and always
            // scrolls to the top, overriding any stored "#" entry. The overlay then shows the
            // touched letter.
            if(null!=letter&&!letter.equals("")) {
                //该字母首次出现的位，如果有，则说明要定位
                if (letterPositions.get(letter) != null) {
                    int position = letterPositions.get(letter);
                    memberList.setSelection(position);
                }

                if (letter != null && letter.equals("#")) { //#的时候回到顶部
                    memberList.setSelection(0);
                }

                overlayText.setText(letter);
                overlayText.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * 加载群成员，将自己排除
     */
    private void loadMembers() {
        // The DAO returns the room's members by full spell. Only the first entry whose JID matches
        // the logged-in user is removed, and the loop stops right after, so the index shift caused
        // by remove is never reached. The result is copied into members in place, and an empty
        // list sets the empty-view message.
        List<ChatRoomMemberModel> tempMemberList  = GroupMemberDao.getInstance().listByRoomFullSpell(chatRoomId);

        //目的是找出自己，并从集合中移除
        for (int i = 0 ; i < tempMemberList.size(); i++) {
            if (tempMemberList.get(i).getmember_JID().equals(loginConfig.getJID())) {
                tempMemberList.remove(i);
                //remove后便跳出循环
                break;
            }
        }
        
        members.clear();
        members.addAll(tempMemberList);
        if(members.size() == 0){
            emptyText.setText("没有可以删除的群成员");
        }
    }
}
