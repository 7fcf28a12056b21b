/*
 * Shows one service listing and its appraisals. It reads the service id, owner archive id and self
 * flag from the launching intent and decides whether the viewer owns the service. It then requests
 * the detail with request code 1 and fills the header, price rows, images and appraisal list from
 * the parsed response. Two sets of loading and empty views exist, and initEmptyState points the
 * shared fields at one of them, so showLoading, showEmptyState and showLoadFailed only work after
 * it has run. Event-bus appraisal events update the list in place, reload the detail after an
 * edit, or show the empty page after a deletion.
 */
package com.dorravex.OAConnect.ui.server;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.adapter.image.SmallImageAdapter;
import com.dorravex.OAConnect.manager.bll.server.ServerInfoParser;
import com.dorravex.OAConnect.manager.cachedb.ContactsDao;
import com.dorravex.OAConnect.manager.dao.AreaManager;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.model.appraise.AppraiseInfo;
import com.dorravex.OAConnect.model.appraise.AppraiseReviewInfo;
import com.dorravex.OAConnect.model.contact.Contacts_Model;
import com.dorravex.OAConnect.model.eventbus.domain.AppraiseMsgEvent;
import com.dorravex.OAConnect.model.server.ZntMyServerImageModel;
import com.dorravex.OAConnect.model.server.ZntMyServerModel;
import com.dorravex.OAConnect.model.server.ZntServerTypeItemModel;
import com.dorravex.OAConnect.ui.appraise.AppraiseActivity;
import com.dorravex.OAConnect.ui.appraise.BaseAppraiseActivity;
import com.dorravex.OAConnect.ui.contacts.ContactInfoActivity;
import com.dorravex.OAConnect.ui.im.ChatActivity;
import com.dorravex.OAConnect.ui.image.ImageShowBigActivity;
import com.dorravex.OAConnect.ui.me.Me_UserInfo_V2;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.RegexURLUtil;
import com.dorravex.OAConnect.util.SmileyParser;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.util.image.GlideUtils;
import com.dorravex.OAConnect.view.ColoredRatingBar;
import com.dorravex.OAConnect.view.ScrollGridView;
import com.dorravex.OAConnect.view.appraise.AppraiseItemView;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 *@描述：服务详情界面
 */

public class ServiceDetailsActivity extends BaseAppraiseActivity implements View.OnClickListener{
    private ScrollView contentScrollView;
    private RelativeLayout contentLayout;
    private LinearLayout topView;
    private LinearLayout emptyLayout;
    /**
     * True when the launcher marks this as the user's own service; combined with an archive-id
     * match, it selects own-service mode.
     */
    private boolean isSelf = false;
    /**
     *服务id
     */
    private String serviceId = "", archiveId = "";
    /**
     * Stays null until a code-1 response is parsed, and is set back to null by event types 2, 4
     * and 5; the click handlers check it before use.
     */
    private ZntMyServerModel serviceModel;//服务model
    /**
     * Built in bindServiceDetail as two parallel lists, so index i of the big list and index i of
     * the small list are the same image; both image click handlers read the big list.
     */
    private ZntMyServerImageModel imageModel;//项目图片和描述图片model
    private ImageView headIcon, singleImage, emptyImage;
    private TextView nicknameText,  scoreText, areaText,  descriptionText, contactText, emptyContent;
    private ColoredRatingBar scoreRatingBar;
    private LinearLayout projectItemsLayout, descriptionAndImgsLayout, descriptionLayout, appraiseSectionLayout, bottomLayout,
            phoneLayout, chatLayout, appraiseLayout, myServiceEmptyLayout;
    private ProgressBar loadingProgress;
    private ScrollGridView serviceImgGridView;
    private RelativeLayout emptyView;
    private Button myServiceEmptyButton;

    /**
     * The order matters: views must be bound before listeners are attached, and initData comes
     * last because it starts the first request and toggles views that must already exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_details);
        initViews();
        initListeners();
        initData();
    }

    @Override
    public boolean isOpenEventBus() { return true; }

    @Override
    protected void initViews(){
        // The superclass setup runs first; bar_btn, appraiseDivider, moreView and inflater, used
        // later, are not declared in this class.
        super.initViews();
        contentLayout = findViewById(R.id.rl_service_details_content_layout);
        contentScrollView = findViewById(R.id.sv_service_details_content);
        topView = findViewById(R.id.ll_service_details_top_view);
        headIcon = findViewById(R.id.iv_service_details_headicon);
        nicknameText = findViewById(R.id.tv_service_details_nickname);
        scoreRatingBar =  findViewById(R.id.rb_service_details_score);
        scoreText =  findViewById(R.id.tv_service_details_score);
        areaText = findViewById(R.id.tv_service_details_area);
        projectItemsLayout = findViewById(R.id.ll_service_details_project_items);
        descriptionAndImgsLayout = findViewById(R.id.ll_service_details_description_and_imgs);
        descriptionLayout = findViewById(R.id.ll_service_details_description);
        descriptionText = findViewById(R.id.tv_service_details_description);
        singleImage = findViewById(R.id.iv_service_details_single_image);
        serviceImgGridView = findViewById(R.id.gv_service_details_imgs_gridview);
        appraiseSectionLayout = findViewById(R.id.ll_service_details_appraise_layout);
        bottomLayout = findViewById(R.id.ll_service_details_bottom_layout);
        phoneLayout = findViewById(R.id.ll_service_details_phone);
        contactText = findViewById(R.id.tv_service_details_contact);
        chatLayout = findViewById(R.id.ll_service_details_chat);
        appraiseLayout = findViewById(R.id.ll_service_details_appraise);
        // emptyLayout is used when viewing someone else's service, myServiceEmptyLayout when
        // viewing one's own; the loading and empty views inside them are bound later in
        // initEmptyState.
        emptyLayout = findViewById(R.id.ll_service_details_empty_layout);
        myServiceEmptyLayout = findViewById(R.id.ll_my_service_empty_layout);
        myServiceEmptyButton = findViewById(R.id.bt_my_service_empty);
    }
    @Override
    protected void initListeners(){
        super.initListeners();
        headIcon.setOnClickListener(this);
        singleImage.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        chatLayout.setOnClickListener(this);
        appraiseLayout.setOnClickListener(this);
        myServiceEmptyButton.setOnClickListener(this);
        // The tapped grid position indexes the big-image list, so the viewer opens on that image
        // and also receives the whole list for paging. The cast to ArrayList holds because
        // bindServiceDetail builds that list as an ArrayList.
        serviceImgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(imageModel != null && imageModel.getBigImgList() != null && imageModel.getBigImgList().size() > 0){
                    Intent intent = new Intent(mContext, ImageShowBigActivity.class);
                    intent.putExtra("type", "znt_server");
                    intent.putExtra("imageUri", imageModel.getBigImgList().get(position));
                    intent.putStringArrayListExtra("imageUrls", (ArrayList<String>) imageModel.getBigImgList());
                    mContext.startActivity(intent);
                }
            }
        });
    }
    /**
     * If the intent lacks an extra, getStringExtra returns null, so serviceId or archiveId can be
     * null from here on.
     */
    private void initData(){
        Intent intent = getIntent();
        if(intent != null){
            serviceId = intent.getStringExtra("serviceId");
            archiveId = intent.getStringExtra("archiveId");
            isSelf = intent.getBooleanExtra("isSelf", false);
        }
        // belongType and belongId are what the appraise click forwards to AppraiseActivity; for
        // the owner, bindServiceDetail later replaces belongId with the sid returned by the
        // server.
        setBelongType(1);
        setBelongId(serviceId);
       initEmptyState();
    }
    /**
     * Picks own-service or visitor mode, chooses the title and the matching set of empty-state
     * views, then starts the first request. In own mode the service id comes from shared
     * preferences, not from the intent.
     */
    private void initEmptyState(){
        LoginConfig loginConfig = LoginConfigStore.load();
        // The mode is own when the logged-in archive id equals the intent's archiveId, or when
        // isSelf is set. For example, logged-in "A1" with archiveId "A1" gives own mode even when
        // isSelf is false. A null archiveId makes equals return false.
        if(loginConfig.getArchiveId().equals(archiveId) || isSelf){
            initTitleBarBtn(getString(R.string.my_service_title),"");
            topView.setVisibility(View.GONE);
            myServiceEmptyLayout.setVisibility(View.VISIBLE);
            emptyView = findViewById(R.id.my_empty_view);
            loadingProgress = findViewById(R.id.my_loading_progress);
            emptyImage = findViewById(R.id.my_empty_image);
            emptyContent = findViewById(R.id.my_empty_content);
            // Mode 0 is Context.MODE_PRIVATE; a missing "serviceId" key yields an empty sid.
            SharedPreferences sp = getSharedPreferences("sp_ad", 0);
            requestServiceDetail(sp.getString("serviceId",""));
        }else{
            initTitleBarBtn(getString(R.string.service_details_title),"");
            topView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyView = findViewById(R.id.empty_view);
            loadingProgress = findViewById(R.id.loading_progress);
            emptyImage = findViewById(R.id.empty_image);
            emptyContent = findViewById(R.id.empty_content);
            requestServiceDetail(serviceId);
        }
        // bar_btn is only made visible with edit text in bindServiceDetail for the owner, but the
        // listener is attached here in both modes.
        bar_btn.setOnClickListener(this);
        // The retry view starts disabled, so taps during the first load do nothing; only
        // showLoadFailed enables it.
        emptyView.setEnabled(false);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                // After showing the spinner, the retry waits 1000 ms on the main thread. It then
                // re-runs the same ownership test, so it requests the same sid source as the first
                // load.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoginConfig loginConfig = LoginConfigStore.load();
                        if(loginConfig.getArchiveId().equals(archiveId) || isSelf){
                            SharedPreferences sp = getSharedPreferences("sp_ad", 0);
                            requestServiceDetail(sp.getString("serviceId",""));
                        }else{
                            requestServiceDetail(serviceId);
                        }
                    }
                }, 1000);
            }
        });
    }

    /**
     * 获取服务详情数据
     * @param sid
     */
    public void requestServiceDetail(String sid){
        // Sends the sid as the only attribute with request code 1, which networkCallBack handles
        // in case 1. The request is built a second time only for logging.
        JsonObject attrs = new JsonObject();
        attrs.addProperty("sid", sid);
        httpPost(1,"", ResponseParser.buildRequest("030004",2,attrs,null));
        MyLogUtil.i("服务详情数据:"+ResponseParser.buildRequest("030004",2,attrs,null));
    }
    @Override
    public void onClick(View v) {
        // Every click, including the edit button, requires a network connection; without one, only
        // a toast appears.
        if (!NetworkManager.getInstance().isNetworkAvailable()) {
            ToastUtil.showToastShort(R.string.chat_net_fail);
        } else {
            switch (v.getId()) {
                case R.id.bar_btn://编辑
                    Intent intent = new Intent(mContext, MyServiceActivity.class);
                    startActivity(intent);
                    break;
                case R.id.bt_my_service_empty://我的服务空页面，去发布服务
                    // Publishing needs a complete profile: a non-empty logo path that
                    // RegexURLUtil.IsHttp accepts, and a non-empty nickname. Otherwise the user is
                    // first sent to ServicePerfectInfoActivity.
                    LoginConfig loginConfig = LoginConfigStore.load();
                    if(!TextUtils.isEmpty(loginConfig.getUserLogoPath()) && RegexURLUtil.IsHttp(loginConfig.getUserLogoPath()) &&
                            !TextUtils.isEmpty(loginConfig.getNickname())){
                        startActivity(new Intent(this, IssueServiceActivity.class));
                    }else {
                        startActivity(new Intent(this, ServicePerfectInfoActivity.class));
                    }
                    break;
                case R.id.iv_service_details_headicon://查看个人档案
                    if(serviceModel != null){
                        openArchiveDetail(serviceModel.getArchiveId());
                    }
                    break;
                case R.id.iv_service_details_single_image:
                    // The single-image view is only shown when there is exactly one image, so it
                    // always opens the first big image.
                    if(imageModel != null && imageModel.getBigImgList() != null){
                        Intent in =new Intent(mContext, ImageShowBigActivity.class);
                        in.putExtra("type","znt_server");
                        in.putExtra("imageUri", imageModel.getBigImgList().get(0));
                        in.putStringArrayListExtra("imageUrls", (ArrayList<String>) imageModel.getBigImgList());
                        mContext.startActivity(in);
                    }
                    break;
                case R.id.ll_service_details_appraise:
                    if(serviceModel != null){
                        // The appraised flag blocks a second appraisal. It is set true when event
                        // type 1 adds the user's appraisal, and set false after a delete.
                        if(serviceModel.isAppraised()){
                            ToastUtil.showToastLong(getString(R.string.appraise_already_warning));
                        }else {
                            Intent intentAppraise = new Intent(this, AppraiseActivity.class);
                            intentAppraise.putExtra("belongType", getBelongType());
                            intentAppraise.putExtra("belongId", getBelongId());
                            startActivity(intentAppraise);
                        }
                    }
                    break;
                case R.id.ll_service_details_chat://发起聊天
                    if(serviceModel != null){
                        // If the local contact record for this jid lacks a jid or archive id, it
                        // is filled from the service model and saved before the chat opens. The
                        // code uses the returned object directly without a null check.
                        Contacts_Model contact = ContactsDao.getInstance().findByJidExact(serviceModel.getJid());
                        if(TextUtils.isEmpty(contact.getJid()) || TextUtils.isEmpty(contact.getArchiveId())){
                            contact.setJid(serviceModel.getJid());
                            contact.setArchiveId(serviceModel.getArchiveId());
                            contact.setNickName(serviceModel.getNickName());
                            contact.setHeadIcon(serviceModel.getHeadIcon());
                            ContactsDao.getInstance().save(contact);
                        }
                        Utils.onEventClick(this.mContext, "FW_ZNTDH");
                        Intent chat = new Intent(this, ChatActivity.class);
                        chat.putExtra("toJid", serviceModel.getJid());
                        startActivity(chat);
                    }
                    break;
                case R.id.ll_service_details_phone://打电话
                    if(serviceModel != null){
                        Utils.onEventClick(this.mContext, "FW_DHLX");
                        DeviceUtil.openDial(this, serviceModel.getPhoneno());
                    }
                    break;
            }
        }
    }
    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        // Request code 1 is the detail load. Codes 2 and 3 are appraisal delete and praise
        // requests, which act on position, a field this class does not declare.
        switch(message.requestCode){
            case 1:
                if (message.response.code== 0) {
                    String jsonAttrs = message.response.attrs.toString();
                    String jsonDomains = message.response.domains.toString();
                    // The response counts as a real service only when the attrs JSON text contains
                    // both "sid" and "archiveId" as substrings. For example, attrs of "{}" with
                    // code 0 leads to the empty page.
                    if(!TextUtils.isEmpty(jsonAttrs) && jsonAttrs.contains("sid") && jsonAttrs.contains("archiveId")){
                        contentLayout.setVisibility(View.VISIBLE);
                        myServiceEmptyLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        // The attrs hold the base service fields, and the domains hold the images,
                        // price items and appraisals. These three are copied onto the base model
                        // before it is shared with the superclass and bound.
                        serviceModel = ServerInfoParser.getInstance().parseServerModel(jsonAttrs);
                        ZntMyServerModel serverModel = ServerInfoParser.getInstance().parseServerDetail(jsonDomains);
                        serviceModel.setImgList(serverModel.getImgList());
                        serviceModel.setItems(serverModel.getItems());
                        serviceModel.setAppraises(serverModel.getAppraises());
                        this.setServerModel(serviceModel);
                        bindServiceDetail(serviceModel);
                    }else{
                        // The empty message uses the same ownership test as initEmptyState, so the
                        // owner sees the own-service warning.
                        contentLayout.setVisibility(View.GONE);
                        LoginConfig loginConfig = LoginConfigStore.load();
                        if(loginConfig.getArchiveId().equals(archiveId) || isSelf){
                            showEmptyState(getString(R.string.my_service_empty_warning));
                        }else{
                            showEmptyState(getString(R.string.service_details_empty_warning));
                        }
                    }
                }else{
                    // A non-zero code shows the failure page with retry enabled, plus the server's
                    // message as a toast.
                    showLoadFailed();
                    ToastUtil.showToastLong(message.response.msg);
                }
                break;
            case 2:
                if(message.response.code == 0){
                    // After a successful delete, the appraisal at position is removed and the list
                    // rebound. The flag is cleared so the user may appraise again. On failure, the
                    // delete button is re-enabled for another try.
                    this.appraiseInfos.remove(position);
                    this.setAppraiseList(this.appraiseInfos);
                    refreshAppraiseSection();
                    serviceModel.setAppraised(false);
                }else{
                    ToastUtil.showToastShort(message.response.msg);
                    this.appraiseViews.get(position).getDeleteView().setEnabled(true);
                }
                break;
            case 3:
                // On success the praise is recorded and the checkbox locked. On failure it is
                // unchecked and re-enabled, so the user can retry.
                AppraiseItemView v = this.appraiseViews.get(position);
                if (message.response.code == 0) {
                    this.markPraised(position);
                    v.getPraiseCheckBox().setEnabled(false);
                } else {
                    ToastUtil.showToastShort(message.response.msg);
                    v.getPraiseCheckBox().setChecked(false);
                    v.getPraiseCheckBox().setEnabled(true);
                }
                break;
        }
    }
    //展示页面数据
    private void bindServiceDetail(ZntMyServerModel serverModel){
        LoginConfig loginConfig = LoginConfigStore.load();
        if(loginConfig.getArchiveId().equals(serverModel.getArchiveId())){
            bar_btn.setText(getString(R.string.edit));
            bar_btn.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            setBelongId(serverModel.getSid());
        }else{
            bottomLayout.setVisibility(View.VISIBLE);
        }
        if(!TextUtils.isEmpty(serverModel.getHeadIcon())){
            GlideUtils.loadImage(serverModel.getHeadIcon(), R.drawable.contacts_user_default, DeviceUtil.dp2px(48), DeviceUtil.dp2px(48), headIcon);
        }
        nicknameText.setText(serverModel.getNickName());
        scoreRatingBar.setRating(serverModel.getScore());
        // A score of 0 shows the "no appraisal" text; any other score is shown as the number
        // followed by the score unit string.
        if(serverModel.getScore() == 0){
            scoreText.setText(getString(R.string.appraise_no));
        }else{
            scoreText.setText(serverModel.getScore()+getString(R.string.appraise_score));
        }
        areaText.setText(AreaManager.create(this).getDisplayAreaName(serverModel.getArea()));
        contactText.setText(serverModel.getContact());
        if(!TextUtils.isEmpty(serverModel.getDesc())){
            descriptionLayout.setVisibility(View.VISIBLE);
            descriptionText.setText(SmileyParser.getInstance().addSmileySpansCricle(serverModel.getDesc()));
        }else{
            descriptionLayout.setVisibility(View.GONE);
        }
        String tip;
        int start,end;
        // Adds one inflated row per price item to projectItemsLayout. Rows accumulate, so each
        // event that reloads the detail clears this layout first.
        List<ZntServerTypeItemModel> selectServiceProjectList = serverModel.getItems();
        if(selectServiceProjectList != null && selectServiceProjectList.size() > 0){
            for (ZntServerTypeItemModel serviceItemModel : selectServiceProjectList) {
                View serviceItemView = inflater.inflate(R.layout.view_service_details_project_item,null);
                TextView serviceItemName = serviceItemView.findViewById(R.id.tv_service_details_project_item_name);
                TextView serviceItemPrice = serviceItemView.findViewById(R.id.tv_service_details_project_item_price);
                serviceItemName.setText(serviceItemModel.getTitle());
                // An empty price, or one that parses to zero (for example "0.0"), shows the free
                // text fully coloured. Any other price shows price plus unit, and only the price
                // part is coloured. For example, price "50" with unit "/h" gives tip "50/h", start
                // 0, end 2. A non-empty price must be numeric text, because Double.parseDouble
                // throws otherwise.
                if(!TextUtils.isEmpty(serviceItemModel.getPrice())){
                    if(Double.parseDouble(serviceItemModel.getPrice()) == 0){//价格为0时显示为免费
                        tip = getString(R.string.set_service_project_price_free);
                        start = 0;
                        end = start+tip.length();
                    }else{
                        tip = serviceItemModel.getPrice()+serviceItemModel.getPriceUnit();
                        start = tip.indexOf(serviceItemModel.getPrice());
                        end = start + serviceItemModel.getPrice().length();
                    }
                }else {
                    tip = getString(R.string.set_service_project_price_free);
                    start = 0;
                    end = start+tip.length();
                }
                SpannableStringBuilder style=new SpannableStringBuilder(tip);
                // SPAN_EXCLUSIVE_INCLUSIVE makes the colour also cover text later appended at the
                // end of the span.
                style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.service_map_theme)),start,end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                serviceItemPrice.setText(style);
                projectItemsLayout.addView(serviceItemView);
            }
        }
        // imageModel is only replaced when the response has images; otherwise the previous value
        // stays, which is why the reload events null it first.
        List<ZntMyServerImageModel> imageList = serverModel.getImgList();
        if(imageList!=null && imageList.size() > 0){
            imageModel = new ZntMyServerImageModel();
            List<String> bigImgList = new ArrayList<String>();
            List<String> smallImgList = new ArrayList<String>();
            for (ZntMyServerImageModel imgModel  : imageList){
                bigImgList.add(imgModel.getBigImage());
                smallImgList.add(imgModel.getSmallImage());
            }
            imageModel.setBigImgList(bigImgList);
            imageModel.setSmallImgList(smallImgList);
        }
        // With more than one small image, a grid is shown. With exactly one, a single image capped
        // at dimens_200 is shown, loaded from the big URL. With none, the section stays visible
        // only if a description exists.
        if(imageModel!=null){//项目图片和描述图片
            List<String> bigImageList = imageModel.getBigImgList();
            List<String> smallImageList = imageModel.getSmallImgList();
            if(smallImageList!=null&&smallImageList.size()>0){
                descriptionAndImgsLayout.setVisibility(View.VISIBLE);
                if(smallImageList.size() > 1){
                    singleImage.setVisibility(View.GONE);
                    serviceImgGridView.setVisibility(View.VISIBLE);
                    serviceImgGridView.setLeftMargin(10);
                    serviceImgGridView.setRightMargin(10);
                    serviceImgGridView.setColWidth(1);
                    serviceImgGridView.setImages(serviceImgGridView, bigImageList, smallImageList);
                }else if(smallImageList.size() == 1){
                    singleImage.setVisibility(View.VISIBLE);
                    serviceImgGridView.setVisibility(View.GONE);
                    singleImage.setMaxWidth((int) getResources().getDimension(R.dimen.dimens_200));
                    singleImage.setMaxHeight((int) getResources().getDimension(R.dimen.dimens_200));
                    String imageurl = bigImageList.get(0);
                    if(TextUtils.isEmpty(imageurl)){
                        imageurl = "test";
                    }
                    GlideUtils.loadImage(imageurl,singleImage);
                }
            }else{
                singleImage.setVisibility(View.GONE);
                serviceImgGridView.setVisibility(View.GONE);
                if(!TextUtils.isEmpty(serverModel.getDesc())){
                    descriptionAndImgsLayout.setVisibility(View.VISIBLE);
                }else{
                    descriptionAndImgsLayout.setVisibility(View.GONE);
                }
            }
        }else{
            singleImage.setVisibility(View.GONE);
            serviceImgGridView.setVisibility(View.GONE);
            if(!TextUtils.isEmpty(serverModel.getDesc())){
                descriptionAndImgsLayout.setVisibility(View.VISIBLE);
            }else{
                descriptionAndImgsLayout.setVisibility(View.GONE);
            }
        }
        this.contentScrollView.smoothScrollTo(0, 20);
        // A non-empty list becomes appraiseInfos. An empty one is replaced by a fresh list, so a
        // later event of type 1 has a list to insert into.
        List<AppraiseInfo> appraiseList = serverModel.getAppraises();
        if(appraiseList != null && appraiseList.size()>0){
            appraiseInfos = appraiseList;
            this.setAppraiseList(appraiseInfos);
            refreshAppraiseSection();
        }else{
            appraiseSectionLayout.setVisibility(View.GONE);
            appraiseInfos = new ArrayList<>();
            this.setAppraiseList(appraiseInfos);
        }
    }
    /**
     * Shows the section only when appraisals exist. The divider appears only when the description
     * and images section above is visible, and the "more" view only when the model reports more
     * appraisals.
     */
    private void refreshAppraiseSection(){
        if(appraiseInfos.size() > 0){
            this.appraiseSectionLayout.setVisibility(View.VISIBLE);
            if (this.descriptionAndImgsLayout.getVisibility() == View.GONE) {
                this.appraiseDivider.setVisibility(View.GONE);
            } else {
                this.appraiseDivider.setVisibility(View.VISIBLE);
            }
            if (serviceModel != null && serviceModel.isMore()) {
                this.moreView.setVisibility(View.VISIBLE);
            } else {
                this.moreView.setVisibility(View.GONE);
            }
        }else{
            this.appraiseSectionLayout.setVisibility(View.GONE);
        }
    }
    /**
     * The logged-in user's own archive opens their profile screen; any other archive opens the
     * contact screen with that archive id.
     */
    private void openArchiveDetail(String archiveID) {
        LoginConfig loginConfig = LoginConfigStore.load();
        if (loginConfig.getArchiveId().equals(archiveID)) {
            Intent in = new Intent(this, Me_UserInfo_V2.class);
            startActivity(in);
        } else {
            Intent in = new Intent(this, ContactInfoActivity.class);
            in.putExtra("archiveId", archiveID);
            startActivity(in);
        }
    }
    /**
     * Acts on whichever empty-state view set initEmptyState chose, and disables retry while the
     * request runs.
     */
    public void showLoading() {
        loadingProgress.setVisibility(View.VISIBLE);
        emptyImage.setVisibility(View.GONE);
        emptyContent.setText(R.string.loading);
        emptyView.setEnabled(false);
    }
    /**
     * The publish button appears only when the own-service empty layout is showing, so visitors
     * never see it.
     */
    public void showEmptyState(String emptyContent) {
        if(myServiceEmptyLayout.getVisibility() == View.VISIBLE){
            myServiceEmptyButton.setVisibility(View.VISIBLE);
        }else {
            myServiceEmptyButton.setVisibility(View.GONE);
        }
        loadingProgress.setVisibility(View.GONE);
        emptyImage.setImageResource(R.drawable.image_data_empty);
        emptyImage.setVisibility(View.VISIBLE);
        this.emptyContent.setText(emptyContent);
        emptyView.setEnabled(false);
    }
    /**
     * This is the only state that enables emptyView, making a tap start the delayed retry.
     */
    public void showLoadFailed() {
        loadingProgress.setVisibility(View.GONE);
        emptyImage.setImageResource(R.drawable.image_loading_fail);
        emptyImage.setVisibility(View.VISIBLE);
        emptyContent.setText(R.string.click_to_refresh);
        emptyView.setEnabled( true);
    }
    /**
     * Handles only service appraisal events. Type 1 adds a new appraisal, 3 removes one, 0 records
     * a praise or reply, 5 and 2 reload the detail with event.mid, and 4 shows the deleted state.
     */
    public void onEventMainThread(AppraiseMsgEvent event) {
        if(event.appraiseType == AppraiseMsgEvent.AppraiseType.Service) {
            AppraiseInfo appraiseInfo = event.appraiseInfo;
            if (event.type == 1) {
                // The new appraisal is shown with the current user's archive id, logo and
                // nickname, taken from the login config.
                appraiseInfo.setArchiveId(LoginConfigStore.load().getArchiveId());
                appraiseInfo.setHeadIcon(LoginConfigStore.load().getUserLogoPath());
                appraiseInfo.setName(LoginConfigStore.load().getNickname());
                // Keeps at most three images by removing the last one (imgTotal - 3) times. For
                // example, imgTotal 5 with five images leaves three.
                if(appraiseInfo.getImgTotal() > 3) {
                    List<ZntMyServerImageModel> imgList = appraiseInfo.getImgList();
                    for (int i = 3; i < appraiseInfo.getImgTotal(); i++) {
                        imgList.remove(imgList.size() - 1);
                    }
                }
                this.appraiseInfos.add(0, appraiseInfo);
                this.setAppraiseList(this.appraiseInfos);
                refreshAppraiseSection();
                serviceModel.setAppraised(true);
            } else if (event.type == 3) {
                serviceModel.setAppraised(false);
                // The appraisal is located with indexOf, which compares with equals; an index of
                // -1 means it is not shown, and nothing changes.
                int index = this.appraiseInfos.indexOf(appraiseInfo);
                if (index >= 0) {
                    this.appraiseInfos.remove(index);
                    this.setAppraiseList(this.appraiseInfos);
                    refreshAppraiseSection();
                }
            }else if(event.type == 0) {
                int index = this.appraiseInfos.indexOf(appraiseInfo);
                if (index >= 0) {
                    AppraiseInfo info;
                    if (event.appraiseDataType == AppraiseMsgEvent.AppraiseDataType.Praise) {
                        this.markPraised(index);
                        // The praise checkbox is checked and locked, the same way as after a
                        // successful code-3 response.
                        AppraiseItemView appraiseView = this.appraiseViews.get(index);
                        appraiseView.getPraiseCheckBox().setChecked(true);
                        appraiseView.getPraiseCheckBox().setEnabled(false);
                    } else if (event.appraiseDataType == AppraiseMsgEvent.AppraiseDataType.Comment) {
                        String replyId = event.replyId;
                        String replyContent = event.replyContent;
                        AppraiseReviewInfo clickReplyInfo = event.clickReplyInfo;
                        info = appraiseInfos.get(index);
                        info.setClickReplyInfo(clickReplyInfo);
                        addReply(index, replyId, replyContent);
                    }
                }
            }else if(event.type == 5){
                // Price rows and models are cleared before the reload, because bindServiceDetail
                // only appends rows and keeps an old imageModel when the new response has no
                // images.
                if(projectItemsLayout.getChildCount() > 0){
                    projectItemsLayout.removeAllViews();
                }
                imageModel = null;
                serviceModel = null;
                requestServiceDetail(event.mid);
            }else if(event.type == 2){
                if(projectItemsLayout.getChildCount() > 0){
                    projectItemsLayout.removeAllViews();
                }
                // The image lists are emptied in place and the grid's adapter is notified, so the
                // grid stops showing the old images before the reload arrives.
                if(imageModel != null && imageModel.getSmallImgList() != null){
                    imageModel.getSmallImgList().clear();
                    imageModel.getBigImgList().clear();
                    if(serviceImgGridView.getAdapter() != null) {
                        ((SmallImageAdapter) serviceImgGridView.getAdapter()).notifyDataSetChanged();
                    }
                }
                imageModel = null;
                serviceModel = null;
                requestServiceDetail(event.mid);
            }else if(event.type == 4){//删除服务
                bar_btn.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
                myServiceEmptyLayout.setVisibility(View.VISIBLE);
                showEmptyState(getString(R.string.my_service_empty_warning));
                if(projectItemsLayout.getChildCount() > 0){
                    projectItemsLayout.removeAllViews();
                }
                imageModel = null;
                serviceModel = null;
            }
        }
    }
}
