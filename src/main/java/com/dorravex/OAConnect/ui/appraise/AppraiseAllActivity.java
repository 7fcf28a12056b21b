/*
 * Shows every comment attached to one item, picked by the belongType and belongId intent extras,
 * and lets the user page through, refresh, praise, delete and reply to them. Each action sends an
 * httpPost with its own request code: 1 for the list, 2 for delete, 3 for praise, 4 for reply.
 * networkCallBack later matches the response by that code and updates appraiseList through the
 * shared AppraiseAdapter. Adapter callbacks record the target position and holder before each
 * request, because the response handlers read them back when they arrive. AppraiseMsgEvent traffic
 * on the EventBus keeps this list in step with the details screen. When belongType is 1, this
 * screen also posts its own praise, reply and delete events.
 */
package com.dorravex.OAConnect.ui.appraise;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.appraise.AppraiseAdapter;
import com.dorravex.OAConnect.manager.bll.appraise.AppraiseParser;
import com.dorravex.OAConnect.manager.cachedb.ContactsDao;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.model.appraise.AppraiseInfo;
import com.dorravex.OAConnect.model.appraise.AppraiseReviewInfo;
import com.dorravex.OAConnect.model.contact.Contacts_Model;
import com.dorravex.OAConnect.model.eventbus.domain.AppraiseMsgEvent;
import com.dorravex.OAConnect.model.server.ZntMyServerModel;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.ui.BaseRefreshActivity;
import com.dorravex.OAConnect.ui.im.ChatActivity;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.view.CommonEmptyView;
import com.dorravex.OAConnect.view.CommonInputBox;
import com.dorravex.OAConnect.view.KeyboardListenLayout;
import com.dorravex.OAConnect.view.pullrefreshview.LoadMoreFooterHelper;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 所有的评论界面
 */
public class AppraiseAllActivity extends BaseRefreshActivity implements View.OnClickListener,AppraiseAdapter.AppraiseCallback {

    /**
     * Both values go into the refreshType field of the list request; only LOAD_MORE_TYPE requests
     * also carry the commentId cursor.
     */
    private static final int LOAD_MORE_TYPE = 0;
    private static final int REFRESH_TYPE = 1;

    /**
     * Set only by onRefresh; while true, the next list response clears appraiseList before
     * appending, so a pull-to-refresh replaces the list instead of extending it.
     */
    private boolean refreshing;
    private KeyboardListenLayout keyboardLayout;
    private ListView listView;
    private CommonEmptyView emptyView;
    private ProgressBar loadMoreProgress;
    private TextView loadMoreText;
    private LinearLayout bottomLayout;
    //客服底部布局
    private LinearLayout phoneLayout;
    private LinearLayout chatLayout;
    private LinearLayout appraiseLayout;
    private TextView contactText;

    private LinearLayout inputBoxContainer;
    private CommonInputBox inputBox;

    private LinearLayout replyLayout;
    private EditText inputEditText;
    private View inputDivider;
    private Button sendButton;
    //标记状态
    private AppraiseAdapter.ViewHolder pendingHolder;
    /**
     * One slot shared by delete, praise and reply. Responses for request codes 2 and 3 read it
     * when they arrive, so it must still hold the position the request was sent for.
     */
    private int pendingPosition;
    // Position and content of the reply request last sent, read by the response for code 4.
    private int sentReplyPosition;
    private String sentReplyContent = "";
    /**
     * Stays -1 when the extra is missing, and then loadIntentData stops early. The value 1
     * switches on the service bottom bar and the outgoing AppraiseMsgEvent posts.
     */
    private int belongType = -1;
    private String belongId;
    //实体
    private ZntMyServerModel serverModel;
    //适配器
    private AppraiseAdapter adapter;
    //评论列表
    private List<AppraiseInfo> appraiseList;
    /**
     * Paging cursor: onScroll fills it with the last loaded item's commentId just before a
     * load-more, and onRefresh resets it to empty.
     */
    private String lastCommentId = "";

    /**
     * Set when a list response parses to no items; after that, reaching the list end shows the
     * completion text instead of sending a request. Only onRefresh clears it.
     */
    private boolean noMoreData = false;

    /**
     * Set by beginLoading and cleared only by the code 1 response, so onScroll cannot fire a
     * second page request while one is pending.
     */
    private boolean loading;
    private LoadMoreFooterHelper loadMoreFooter;

    /**
     * Last value reported by KeyboardListenLayout, and -1 until the first report. -3 gives the
     * divider its focus colour and makes back hide the keyboard, while -2 restores the normal
     * colour. The adapter reads it through getInputState.
     */
    private int keyboardState = -1;

    @Override
    public boolean isOpenEventBus() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(getString(R.string.appraise_all_title), null);
        // Order matters: listeners attach to views created in initViews, and loadIntentData uses
        // the input box views and the list, then sends the first request.
        initViews();
        initListeners();
        loadIntentData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.appraise_all;
    }

    private void initViews(){
        keyboardLayout = (KeyboardListenLayout) findViewById(R.id.root);
        //列表
        listView = (ListView) findViewById(R.id.lv_appraise_all);
        // The refresh layout's own load-more is off; paging is driven by the list footer from
        // onScroll instead.
        getRefreshLayout().setEnableLoadMore(false);
        emptyView = (CommonEmptyView)findViewById(R.id.ll_empty_view);
        listView.setEmptyView(emptyView);
        View footer = LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_footer, null, false);
        loadMoreFooter = new LoadMoreFooterHelper(footer.findViewById(R.id.result_footer));
        loadMoreProgress = (ProgressBar)footer.findViewById(R.id.pb_load_more);
        loadMoreText = (TextView)footer.findViewById(R.id.tv_load_more);
        // The footer is added as a non-selectable item, but it still counts in the adapter
        // positions, which is why onItemClick checks position against appraiseList.size().
        listView.addFooterView(footer, null, false);
        loadMoreFooter.hide();
        refreshing = false;

        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);

        //输入框
        inputBoxContainer = (LinearLayout) findViewById(R.id.ll_bottom_input_box);
        // The input box is built in code, and its edit text, divider and send button are pulled
        // out so this activity and the adapter work on the same widgets.
        inputBox =  new CommonInputBox(this);
        inputBoxContainer.addView(inputBox.getView());
        replyLayout = inputBox.getReplyLayout();
        inputEditText = inputBox.getEditText();
        inputDivider = inputBox.getDivider();
        sendButton = inputBox.getSendButton();

        //底部布局
        bottomLayout = (LinearLayout)findViewById(R.id.ll_appraise_all_bottom_layout);
    }

    private void initListeners(){
        //发送按钮
        sendButton.setOnClickListener(this);
        //空布局设置重试
        emptyView.setOnClickListener(new CommonEmptyView.OnEmptyClickListener() {
            @Override
            public void onClickCallback() {
                // Retry asks for the first page again from the empty or error view.
                loadList(REFRESH_TYPE);
            }
        });
        //键盘
        keyboardLayout.setOnKeyboardStateChangedListener(new KeyboardListenLayout.KeyboardStateListener() {

            @Override
            public void onKeyboardStateChanged(int state) {
                // Kept even for states other than -2 and -3, so that onBackPressed and the adapter
                // see the latest value.
                keyboardState = state;
                if (state == -2) {
                    inputDivider.setBackgroundColor(getResources().getColor(R.color.edittext_normal));
                }else if(state == -3){
                    inputDivider.setBackgroundColor(getResources().getColor(R.color.edittext_focus));
                }
            }
        });
        //列表
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position equal to the list size is the footer; ignoring it avoids an
                // out-of-range get.
                if(position < appraiseList.size()) {
                    // An open reply box is cleared and closed before leaving, so a half-typed
                    // reply does not stay attached to the old target.
                    if(replyLayout.getVisibility() == View.VISIBLE){
                        inputEditText.setText("");
                        inputBox.hideKeyboard();
                        inputBox.hideFacePanel();
                        replyLayout.setVisibility(View.GONE);
                    }
                    AppraiseInfo appraiseInfo = appraiseList.get(position);
                    // The details screen gets the same belong fields plus the tapped comment's id.
                    Intent intent = new Intent(mContext,AppraiseDetailsActivity.class);
                    intent.putExtra("belongType",belongType);
                    intent.putExtra("belongId",belongId);
                    intent.putExtra("commentId", appraiseInfo.getCommentId());
                    startActivity(intent);
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView arg0, int status) {
                // Any change of scroll state dismisses an open reply box and drops its text.
                if(replyLayout.getVisibility() == View.VISIBLE){
                    inputEditText.setText("");
                    inputBox.hideKeyboard();
                    inputBox.hideFacePanel();
                    replyLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScroll(AbsListView arg0, int first,
                                 int visible, int total) {
                MyLogUtil.i(initTag()+"---onScroll---");
                // True when the last adapter item, the footer, is visible. Example: 10 comments
                // plus the footer gives total 11; with first 5 and visible 6, 5 + 6 = 11, so
                // loading starts. visible > 0 skips layout passes with nothing on screen.
                if(!loading && visible > 0 && total >= visible && (total == first + visible)){
                    if(NetworkManager.getInstance().isNetworkAvailable()){
                        // Paging needs at least one loaded item to supply the cursor; with an
                        // empty list, reaching the end does nothing.
                        if (appraiseList != null && appraiseList.size() > 0) {
                            AppraiseInfo info = appraiseList.get(appraiseList.size()-1);
                            lastCommentId = info.getCommentId();
                            loadMoreFooter.show();
                            // The footer is shown in both branches, and only its text and spinner
                            // differ once the server has run out of items.
                            if(!noMoreData){
                                loadMoreProgress.setVisibility(View.VISIBLE);
                                loadMoreText.setText(getString(R.string.pull_to_loading_more));
                                loadList(LOAD_MORE_TYPE);
                            }else{
                                loadMoreProgress.setVisibility(View.GONE);
                                loadMoreText.setText(getString(R.string.pull_to_load_more_complete));
                            }
                        }
                    }else{
                        ToastUtil.showToastLong(getString(R.string.error_network));
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The network check comes before the switch, so it also blocks sending a reply while
        // offline.
        if(!NetworkManager.getInstance().isNetworkAvailable()){
            ToastUtil.showToastLong(R.string.chat_net_fail);
            return;
        }
        switch (v.getId()) {
            case R.id.ll_service_details_phone:
                if(serverModel != null){
                    Utils.onEventClick(mContext, "FW_DHLX");
                    DeviceUtil.openDial(this, serverModel.getPhoneno());
                }
                break;
            case R.id.ll_service_details_chat:
                if(serverModel != null){
                    Contacts_Model contact = ContactsDao.getInstance().findByJidExact(serverModel.getJid());

                    //如果本地联系人对象没有jid或archiveId，需要更新联系人列表并存储
                    if(TextUtils.isEmpty(contact.getJid()) || TextUtils.isEmpty(contact.getArchiveId())){
                        contact.setJid(serverModel.getJid());
                        contact.setArchiveId(serverModel.getArchiveId());
                        contact.setNickName(serverModel.getNickName());
                        contact.setHeadIcon(serverModel.getHeadIcon());
                        ContactsDao.getInstance().save(contact);
                    }
                    Utils.onEventClick(mContext, "FW_ZNTDH");
                    Intent chatIntent = new Intent(mContext, ChatActivity.class);
                    chatIntent.putExtra("toJid", serverModel.getJid());
                    startActivity(chatIntent);
                }
                break;
            case R.id.ll_service_details_appraise:
                if(serverModel != null){
                    // This flag stops a second appraisal. A successful delete here sets it back to
                    // false, and a new-comment event of Service type sets it to true.
                    if(serverModel.isAppraised()){
                        ToastUtil.showToastLong(getString(R.string.appraise_already_warning));
                    }else{
                        Intent appraiseIntent = new Intent(mContext,AppraiseActivity.class);
                        appraiseIntent.putExtra("belongType", belongType);
                        appraiseIntent.putExtra("belongId", belongId);
                        startActivity(appraiseIntent);
                    }
                }
                break;
            case R.id.bt_reply_review://发送评论或回复
                if(!TextUtils.isEmpty(inputEditText.getText().toString().trim())){
                    // The button is disabled until the code 4 response re-enables it, which stops
                    // repeated taps from sending duplicates. The target position is the one last
                    // set by onReplyAction.
                    sendButton.setEnabled(false);
                    postReply(pendingPosition,inputEditText.getText().toString().trim());
                }else{
                    ToastUtil.showToastLong(getString(R.string.article_review_content_empty_warning));
                }
                break;
        }
    }

    /**
     * 拿到传递过来的数据
     */
    private void loadIntentData(){
        Intent intent = getIntent();
        if(intent != null){
            belongType = intent.getIntExtra("belongType",-1);
            belongId = intent.getStringExtra("belongId");
            serverModel = (ZntMyServerModel)intent.getSerializableExtra("serverBaseModel");
        }

        // Without both extras the method returns before the list, the adapter and the first
        // request are set up.
        if(belongType == -1|| TextUtils.isEmpty(belongId))return;

        inputEditText.setHint(getResources().getString(R.string.appraise_input_box_hinting));
        sendButton.setText(getString(R.string.send_msg));

        // The service bottom bar is added only for belongType 1, when the server's archiveId
        // differs from the logged-in user's.
        String archiveId = LoginConfigStore.load().getArchiveId();
        // 只有不是自己的才显示底部导航
        if (belongType == 1
                && serverModel != null && !archiveId.equals(serverModel.getArchiveId())) {
            addBottomLayout();
        }

        appraiseList = new ArrayList<>();
        // The adapter receives this same list instance; the handlers mutate appraiseList and then
        // call updateList.
        adapter = new AppraiseAdapter(this, belongType, belongId,inputBox,appraiseList);
        adapter.setCallback(this);
        listView.setAdapter(adapter);
        //请求数据
        loadList(REFRESH_TYPE);
    }

    /**
     * 添加客服页面的底部布局
     */
    private void addBottomLayout(){
        View view = null;
        if(belongType == 1){
            // Each of the three parts of the bottom bar sends its clicks to onClick, which tells
            // them apart by view id.
            view = inflater.inflate(R.layout.service_details_bottom_layout, null);
            phoneLayout = (LinearLayout) view.findViewById(R.id.ll_service_details_phone);
            contactText = (TextView) view.findViewById(R.id.tv_service_details_contact);
            chatLayout = (LinearLayout) view.findViewById(R.id.ll_service_details_chat);
            appraiseLayout = (LinearLayout) view.findViewById(R.id.ll_service_details_appraise);

            if(serverModel != null){
                contactText.setText(serverModel.getContact());
            }

            phoneLayout.setOnClickListener(this);
            chatLayout.setOnClickListener(this);
            appraiseLayout.setOnClickListener(this);
        }
        bottomLayout.addView(view);
    }

    /**
     * 请求列表数据
     * @param refreshType 控制刷新状态
     */
    public void loadList(int refreshType) {
        // The empty view shows its loading state and the loading flag is raised before the request
        // leaves.
        beginLoading();
        JsonObject attrs = new JsonObject();

        attrs.addProperty("belong", belongType);
        attrs.addProperty("belongId", belongId);
        // Refresh requests omit the cursor, so the server returns the newest page.
        if(refreshType != REFRESH_TYPE){
            attrs.addProperty("commentId", lastCommentId);
        }
        attrs.addProperty("refreshType", refreshType);

        httpPost(1, "", ResponseParser.buildRequest("050004", 1,
                attrs, null));
        MyLogUtil.i("全部评价的链接:"+ResponseParser.buildRequest("050004", 1,
                attrs, null));
    }

    /**
     * 评论删除
     * @param holder holder
     * @param position 列表位置
     */
    @Override
    public void onDeletePraise(AppraiseAdapter.ViewHolder holder, int position) {
        //删除评论
        AppraiseInfo appraiseInfo= appraiseList.get(position);
        if(appraiseInfo != null){
            // Holder and position are stored for the code 2 response, which re-enables the
            // holder's delete layout and removes the row at that position.
            this.pendingHolder = holder;
            this.pendingPosition = position;
            JsonObject dObject = new JsonObject();
            dObject.addProperty("commentId", appraiseInfo.getCommentId());
            httpPost(2, getString(R.string.progress_shanchu),
                    ResponseParser.buildRequest("050002", 1,
                            dObject, null));
        }
    }

    /**
     * 点赞
     * @param holder holder
     * @param position 位置
     */
    @Override
    public void onPraiseRequest(AppraiseAdapter.ViewHolder holder, int position) {
        AppraiseInfo appraiseInfo= appraiseList.get(position);
        if(appraiseInfo != null){
            this.pendingHolder = holder;
            this.pendingPosition = position;

            JsonObject dObject = new JsonObject();
            dObject.addProperty("belong", belongType);
            dObject.addProperty("belongId", belongId);
            dObject.addProperty("commentId", appraiseInfo.getCommentId());

            httpPost(3, "", ResponseParser.buildRequest("050005", 1,
                    dObject, null));
            MyLogUtil.i("全部评价点赞的链接:"+ResponseParser.buildRequest("050005", 1,
                    dObject, null));
        }
    }

    /**
     * 回复
     * @param position
     */
    @Override
    public void onReplyAction(int position) {
        // Only records the target; the request is sent later, when the send button is pressed with
        // non-blank text.
        this.pendingPosition = position;
    }

    /**
     * 发送评论以及回复内容
     * @param position
     * @param postReviewReplyContent
     */
    private void postReply(int position,String postReviewReplyContent){
        // A request is built only when the item has a clickReplyInfo, whose replyId and toId name
        // the reply target.
        AppraiseInfo appraiseInfo= appraiseList.get(position);
        if(appraiseInfo != null){
            AppraiseReviewInfo replyInfo= appraiseInfo.getClickReplyInfo();
            if(replyInfo != null) {
                JsonObject dObject = new JsonObject();
                dObject.addProperty("belong", belongType);
                dObject.addProperty("belongId", belongId);
                dObject.addProperty("commentId", appraiseInfo.getCommentId());
                dObject.addProperty("replyId", replyInfo.getReplyId());
                dObject.addProperty("toId", replyInfo.getToId());
                dObject.addProperty("content", postReviewReplyContent);
                // Copied into separate fields so the code 4 response still finds the right row and
                // text if pendingPosition changes in between.
                sentReplyPosition = position;
                sentReplyContent = postReviewReplyContent;

                httpPost(4, "", ResponseParser.buildRequest("050006", 1,
                        dObject, null));
                MyLogUtil.i("全部评价评论或回复的链接:"+ResponseParser.buildRequest("050006", 1,
                        dObject, null));
            }
        }
    }

    /**
     * 监听回调
     * @return
     */
    @Override
    public CommonInputBox getReviewInputBox() {
        // These three getters let the adapter use this screen's input box, edit text and keyboard
        // state.
        return inputBox;
    }

    @Override
    public EditText getEditText() {
        return inputEditText;
    }

    @Override
    public int getInputState() {
        return keyboardState;
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        // The cases match the request codes passed to httpPost; a response code of 0 means success
        // in each case.
        switch (message.requestCode) {
            case 1://列表
                if(message.response.code ==0){
                    handleListResult(message.response.domains.toString());
                } else {
                    handleLoadError(message.response.msg);
                }
                // Cleared after success or failure alike, so scrolling to the end can page again.
                if(loading){
                    loading = false;
                }
                break;
            case 3://点赞
                if(message.response.code ==0){
                    // On success the adapter adds the praise at the stored position, and the
                    // checkbox is disabled so it cannot be toggled back.
                    adapter.addPraise(pendingPosition);
                    pendingHolder.getPraiseCheckBox().setEnabled(false);
                    //发通知
                    if(belongType == 1){
                        postReplyEvent("","",null,appraiseList.get(pendingPosition), AppraiseMsgEvent.AppraiseType.Service, AppraiseMsgEvent.AppraiseDataType.Praise);
                    }
                }else{
                    ToastUtil.showToastShort(message.response.msg);
                    // On failure the checkbox returns to unchecked and enabled so the user can try
                    // again.
                    pendingHolder.getPraiseCheckBox().setChecked(false);
                    pendingHolder.getPraiseCheckBox().setEnabled(true);
                }
                break;
            case 2://删除
                if(message.response.code ==0){
                    //发通知
                    if(belongType == 1){
                        // The event is posted before removeItem, because after removal the same
                        // position would point at the next comment.
                        postServiceEvent(appraiseList.get(pendingPosition), AppraiseMsgEvent.AppraiseType.Service);
                    }
                    adapter.removeItem(pendingPosition);
                    if(belongType == 1){
                        // Clearing the flag lets the user appraise the service again from the
                        // bottom bar.
                        serverModel.setAppraised(false);
                    }
                }else{
                    ToastUtil.showToastShort(message.response.msg);
                }
                // The delete control is re-enabled whether the delete succeeded or failed.
                pendingHolder.getDeleteLayout().setEnabled(true);
                break;
            case 4://评论回复
                if(message.response.code ==0){
                    String replyId = "";
                    JsonObject object = message.response.attrs;
                    // replyId stays empty when the response attrs have no such key.
                    if(object.has("replyId")){
                        replyId = object.get("replyId").getAsString();
                    }
                    // The content and position are the ones stored when the request was sent.
                    String replyContent = sentReplyContent;
                    // The input is cleared and hidden only on success; on failure the typed text
                    // stays for another try.
                    inputEditText.setText("");
                    inputBox.hideKeyboard();
                    inputBox.hideFacePanel();
                    replyLayout.setVisibility(View.GONE);
                    adapter.addReview(sentReplyPosition, replyId, replyContent);
                    AppraiseInfo appraiseInfo = appraiseList.get(sentReplyPosition);
                    if(belongType == 1){
                        postReplyEvent(replyId,replyContent,appraiseInfo.getClickReplyInfo(),appraiseInfo, AppraiseMsgEvent.AppraiseType.Service, AppraiseMsgEvent.AppraiseDataType.Comment);
                    }
                }else{
                    ToastUtil.showToastShort(message.response.msg);
                }
                // Re-enabled after both outcomes, undoing the disable done in onClick.
                sendButton.setEnabled(true);
                break;
        }
    }

    /**
     * A refresh response first clears the list, then parsed items are appended. A null or empty
     * parse only sets noMoreData. Example: a refresh returning zero items empties the list and
     * shows the "no comments" empty text.
     */
    private void handleListResult(String jsonStr) {
        if(refreshing){
            refreshing = false;
            finishRefreshAndLoad();
            appraiseList.clear();
        }
        loadMoreFooter.hide();
        // Replaces the loading state set by beginLoading, so an empty list now reads as having no
        // comments.
        emptyView.setEmptyText(getString(R.string.appraise_all_no));
        List<AppraiseInfo> dataList = AppraiseParser.getInstance().parseList(jsonStr);
        if (dataList != null && dataList.size() > 0) {
            appraiseList.addAll(dataList);
            adapter.updateList(appraiseList);
        } else {//没有更多
            noMoreData = true;
        }
    }

    /**
     * Keeps whatever is already in appraiseList; it only reports the error, shows it on the empty
     * view and ends any refresh animation.
     */
    private void handleLoadError(String message) {
        ToastUtil.showToastLong(message);
        emptyView.showError();
        if(refreshing){
            refreshing = false;
            finishRefreshAndLoad();
        }
        loadMoreFooter.hide();
    }

    /**
     * Called at the start of every loadList, which is what raises the loading flag for every list
     * request.
     */
    private void beginLoading() {
        emptyView.showLoading();
        loading = true;
    }

    /**
     * Resets the cursor and noMoreData so paging starts over. When offline, it ends the refresh at
     * once so the spinner does not hang.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);
        if(NetworkManager.getInstance().isNetworkAvailable()){
            lastCommentId = "";
            noMoreData = false;
            refreshing = true;
            loadList(REFRESH_TYPE);
        }else{
            ToastUtil.showToastLong(getString(R.string.error_network));
            finishRefreshAndLoad();
        }
    }

    /**
     * 给服务页提供接口
     * @param appraiseInfo
     */
    private void postServiceEvent(AppraiseInfo appraiseInfo,AppraiseMsgEvent.AppraiseType appraiseType){
        // Type 3 is the delete type that onEventMainThread checks. The source tag is
        // AppraiseAllActivity, and the type 3 and type 0 branches there act only on
        // AppraiseDetailsActivity events.
        EventBus.getDefault().post(new AppraiseMsgEvent(appraiseInfo.getCommentId(),
                "", new Date(), 3,appraiseInfo,appraiseType, AppraiseMsgEvent.AppraiseNoteSource.AppraiseAllActivity));
    }

    /**
     * 提供评论或回复出去
     * @param replyId string
     * @param replyContent string
     * @param clickReplyInfo replyInfo
     * @param appraiseInfo 评论列表中的一条信息
     * @param appraiseDataType 数据类型（点赞或评论）
     */
    private void postReplyEvent(String replyId, String replyContent, AppraiseReviewInfo clickReplyInfo,AppraiseInfo appraiseInfo,AppraiseMsgEvent.AppraiseType appraiseType,AppraiseMsgEvent.AppraiseDataType appraiseDataType){
        // Type 0 carries praise or reply data, told apart by appraiseDataType; for a praise,
        // replyId and replyContent are empty and clickReplyInfo is null.
        EventBus.getDefault().post(new AppraiseMsgEvent(appraiseInfo.getCommentId(),
                "", new Date(), 0,replyId,replyContent,clickReplyInfo,appraiseInfo,appraiseType, AppraiseMsgEvent.AppraiseNoteSource.AppraiseAllActivity,appraiseDataType));
    }

    /**
     * 监听评论通知
     * @param event
     */
    public void onEventMainThread(AppraiseMsgEvent event) {
        // Type 1 events are inserted at the top from any source, filled with the logged-in user's
        // archiveId, icon and nickname. Types 3 and 0 are applied only when they come from the
        // details screen.
        AppraiseInfo appraiseInfo = event.appraiseInfo;
        if(event.type == 1){//评论
            // LoginConfigStore.load() is called once per field here; each call supplies one value
            // of the current user's identity.
            appraiseInfo.setArchiveId(LoginConfigStore.load().getArchiveId());
            appraiseInfo.setHeadIcon(LoginConfigStore.load().getUserLogoPath());
            appraiseInfo.setName(LoginConfigStore.load().getNickname());
            appraiseList.add(0, appraiseInfo);
            adapter.updateList(appraiseList);
            if(event.appraiseType == AppraiseMsgEvent.AppraiseType.Service){
                serverModel.setAppraised(true);
            }
        }else if(event.type == 3){//删除
            if(event.appraiseNoteSource == AppraiseMsgEvent.AppraiseNoteSource.AppraiseDetailsActivity){
                if(event.appraiseType == AppraiseMsgEvent.AppraiseType.Service){
                    serverModel.setAppraised(false);
                }
                // indexOf relies on AppraiseInfo equality; when the event's item is not found, the
                // list is left as it is.
                int index = appraiseList.indexOf(appraiseInfo);
                if(index >= 0) {
                    appraiseList.remove(index);
                    adapter.updateList(appraiseList);
                }
            }
        }else if(event.type == 0){//点赞或回复
            if(event.appraiseNoteSource == AppraiseMsgEvent.AppraiseNoteSource.AppraiseDetailsActivity){
                int index = appraiseList.indexOf(appraiseInfo);
                if(index >= 0){
                    if(event.appraiseDataType ==  AppraiseMsgEvent.AppraiseDataType.Praise){
                        adapter.addPraise(index);
                    }else if(event.appraiseDataType == AppraiseMsgEvent.AppraiseDataType.Comment){
                        String replyId = event.replyId;
                        String replyContent = event.replyContent;
                        AppraiseReviewInfo clickReplyInfo = event.clickReplyInfo;
                        // The reply target is written onto this list's own item before addReview,
                        // so that item carries the clickReplyInfo from the event.
                        appraiseList.get(index).setClickReplyInfo(clickReplyInfo);
                        adapter.addReview(index, replyId, replyContent);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With the reply box open, back first hides the keyboard, then the face panel, and only a
        // further press closes the screen.
        if(replyLayout.getVisibility() == View.VISIBLE){
            if(keyboardState == -3){
                inputBox.hideKeyboard();
                return;
            }else if(inputBox.isFacePanelVisible()){
                inputBox.hideFacePanel();
                return;
            }
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK){
            WindowManager.LayoutParams windowManager = getWindow().getAttributes();
            // This branch tests the window's soft input mode, not keyboardState. The back key is
            // consumed by returning true in every branch.
            if(windowManager.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE){//单击返回时如果键盘是显示的，则关闭键盘
                inputBox.hideKeyboard();
            }else if(inputBox.isFacePanelVisible()){//单击返回按钮时如果表情面板显示，则关闭表情面板
                inputBox.hideFacePanel();
            }else{
                finish();
            }
        }else{
            // Keys other than back keep the default handling.
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
}
