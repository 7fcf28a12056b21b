/*
 * Shows one circle: a header with the circle's icon, name, remark and a join or quit button, its
 * pinned top posts, and a paged list of its posts. onCreate reads the circle id and an optional
 * circle object from the intent, falling back to the local circle cache. It then builds the views,
 * asks for circle details and shows cached posts before asking for the first page. Every server
 * call goes through httpPost with an integer request code, and networkCallBack dispatches each
 * reply by that code; several pending* fields carry the user's action over to its reply. EventBus
 * events keep this list and other circle screens in step in both directions. pageIndex,
 * noMoreData, loading and pendingRefresh together drive paging and the end of a pull-to-refresh.
 */
package com.dorravex.OAConnect.ui.circle;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.circle.CircleListAdapter;
import com.dorravex.OAConnect.manager.bll.circle.CircleInfoManager;
import com.dorravex.OAConnect.manager.bll.circle.CirclePostTypeManager;
import com.dorravex.OAConnect.manager.bll.circle.CircleTimerConfig;
import com.dorravex.OAConnect.manager.bll.circle.JobSalaryLookup;
import com.dorravex.OAConnect.manager.bll.circle.JobWorkYearsLookup;
import com.dorravex.OAConnect.manager.bll.event.EventPoster;
import com.dorravex.OAConnect.manager.circle.CircleInfoDao;
import com.dorravex.OAConnect.manager.circle.CircleInfoPostTypeDao;
import com.dorravex.OAConnect.manager.circle.CircleListDao;
import com.dorravex.OAConnect.manager.circle.CirclePostTypeDao;
import com.dorravex.OAConnect.manager.circle.parser.CircleInfoParser;
import com.dorravex.OAConnect.manager.circle.parser.CirclePageParser;
import com.dorravex.OAConnect.manager.dao.CollectionDao;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.manager.threadpool.ThreadPools;
import com.dorravex.OAConnect.manager.threadpool.manager.PoolTask;
import com.dorravex.OAConnect.model.circle.PostDetails.BuyPostInfo;
import com.dorravex.OAConnect.model.circle.PostDetails.InquiryPostInfo;
import com.dorravex.OAConnect.model.circle.PostDetails.JobPostInfo;
import com.dorravex.OAConnect.model.circle.PostDetails.OrdinaryPostInfo;
import com.dorravex.OAConnect.model.circle.PostDetails.PigDiseasePostInfo;
import com.dorravex.OAConnect.model.circle.PostDetails.RecruitPostInfo;
import com.dorravex.OAConnect.model.circle.PostDetails.SupplyPostInfo;
import com.dorravex.OAConnect.model.circle.circle_info;
import com.dorravex.OAConnect.model.circle.circle_info_posttype;
import com.dorravex.OAConnect.model.circle.circle_list_model;
import com.dorravex.OAConnect.model.circle.circle_post_top_info;
import com.dorravex.OAConnect.model.circle.circle_posttype;
import com.dorravex.OAConnect.model.circle.details.PostReviewInfo;
import com.dorravex.OAConnect.model.collection.CollectionModel;
import com.dorravex.OAConnect.model.eventbus.domain.CircleFragmentCircleListMsgEvent;
import com.dorravex.OAConnect.model.eventbus.domain.CircleNoteMsgEvent;
import com.dorravex.OAConnect.model.eventbus.domain.LoginMsgEvent;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.ui.BaseRefreshActivity;
import com.dorravex.OAConnect.util.CircleUtil;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.ShareUtilUser;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.image.GlideUtils;
import com.dorravex.OAConnect.view.CommonEmptyView;
import com.dorravex.OAConnect.view.pullrefreshview.LoadMoreFooterHelper;
import com.dorravex.OAConnect.webbrowse.WebNavigator;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.umeng.socialize.UMShareAPI;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Handles clicks on the post button and the join button itself, and receives the adapter's
 * per-item praise and menu callbacks through OnItemActionListener.
 */
public class CircleDetailsActivity extends BaseRefreshActivity implements View.OnClickListener, CircleListAdapter.OnItemActionListener{

    /**
     * Tells the base activity that this screen takes EventBus events; the onEventMainThread
     * handlers further down depend on that.
     */
    @Override
    public boolean isOpenEventBus(){return true;}

    /**
     * Set to true when a page reply holds zero posts; reset to false by pull-to-refresh and by a
     * list-refresh event. While true, reaching the end of the list only shows the finished footer
     * and sends no request.
     */
    public boolean noMoreData = false; // 当没有加载更多数据的时候

    /**
     * Only the difference between 0 and non-zero is read: 0 means the first page, which asks with
     * postVersion "0" and clears the list when the reply arrives. Any other value means the last
     * post's date is used as the cursor. Scrolling to the end and removePostsByArchive increment
     * it; refreshes set it back to 0.
     */
    public int pageIndex = 0;
    // //////////////////////Head/////////////////////
    private View headerView;
    private Button joinButton;
    private ImageView circleIconView;
    private TextView circleNameView;
    private TextView circleRemarkView;
    private LinearLayout topPostLayout;

    // //////////////////////Content//////////////////
    private ListView postListView;
    /**
     * Shows a loading state for each list request and an error state when one fails; tapping it
     * retries the list request.
     */
    private CommonEmptyView postEmptyView;
    /**
     * The tapped praise view, kept so a failed praise reply can enable it again.
     */
    private View pendingView;

    private ImageView addImageView;

    private CircleListAdapter postAdapter;
    /**
     * The adapter's data; ListView positions are one higher than indexes here because the header
     * takes position 0.
     */
    private List<circle_list_model> postList;
    /**
     * True while a pull-to-refresh or a refresh event waits for its list reply; that reply, or the
     * error path, stops the refresh animation and clears the flag.
     */
    private boolean pendingRefresh;

    /**
     * Shown when the list ends up empty, either after a page reply or after the last post is
     * deleted.
     */
    private CommonEmptyView noDataView;

    // 加载更多
    private TextView loadMoreText;
    private ProgressBar loadMoreProgress;
    /**
     * Wraps the footer row so it can be shown while a further page loads and hidden once any list
     * reply arrives.
     */
    private LoadMoreFooterHelper loadMoreFooter;
    /**
     * Taken from the "i1" extra and sent with every circle, post-list and join or quit request.
     */
    private String circleId = "";
    /**
     * Set by startLoading and cleared when the list reply arrives, whatever its result. While set,
     * onScroll ignores the end of the list, so only one page request runs at a time.
     */
    private boolean loading;
    /**
     * May stay null until the details reply arrives; an isadd value of "1" means the user has
     * joined this circle.
     */
    private circle_info circleInfo;
    /**
     * JSON text of the "data" object built by collectPost, copied into collectModel only after the
     * collect request succeeds.
     */
    private String collectData="";
    /**
     * Built by collectPost and written to CollectionDao when the collect reply (code 100)
     * succeeds.
     */
    private CollectionModel collectModel;
    private int pendingPosition;
    /**
     * Id of the post being praised; the praise reply finds the post by this id rather than by
     * position, so a list that changed in the meantime still gets the right post.
     */
    private String pendingPostId;
    /**
     * Author whose posts are being blocked; the block reply (code 10) removes that author's posts
     * from the list and the cache.
     */
    private String pendingArchiveId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras: "i1" is the circle id and "i2" an optional serialized circle_info.
        circleId = getIntent().getStringExtra("i1");
        circleInfo = (circle_info) getIntent().getSerializableExtra("i2");
        // Without a passed circle object the local circle table is read; circleInfo can still be
        // null here, and every later use checks for that.
        if (circleInfo == null) {
            loadCircleFromCache();
        }
        // Views must exist before listeners are bound. The details request is sent before the
        // cached posts are shown and the first page is asked for.
        initViews();
        bindListeners();
        requestCircleInfo();
        loadLocalPosts();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_circle_details;
    }


    private void initViews() {
        if (circleInfo == null) {
            // Title stays empty until the details reply arrives and refreshCircleHeader sets it.
            initTitleBar("",null);
        } else {
            initTitleBar(circleInfo.getCirclename(),null);
        }


        // //////////////////////Head/////////////////////
        this.postListView = (ListView) findViewById(R.id.circle_post_list_listview);
        this.addImageView = (ImageView) findViewById(R.id.circle_add_image);
        // The refresh layout's own load-more is turned off because paging is driven by the
        // ListView scroll listener and the footer row.
        getRefreshLayout().setEnableLoadMore(false);

        // Inflated with no parent and added as a ListView header, so it scrolls with the posts and
        // takes position 0.
        this.headerView = LayoutInflater.from(mContext).inflate(
                R.layout.circle_post_list_header, null, false);

        joinButton = (Button) headerView.findViewById(R.id.circle_info_add_button);// 加入圈子
        circleIconView = (ImageView) headerView.findViewById(R.id.circle_info_icon_imageView);
        circleNameView = (TextView) headerView.findViewById(R.id.circle_info_name_textView);
        circleRemarkView = (TextView) headerView.findViewById(R.id.circle_info_remark_textView);
        topPostLayout = (LinearLayout) headerView.findViewById(R.id.ll_circle_info_top_post);

        // Passing true makes the header selectable, so taps on it reach the item listener, which
        // then ignores position 0.
        this.postListView.addHeaderView(this.headerView, null, true);

        // 加载更多
        View footerView = LayoutInflater.from(mContext).inflate(R.layout.pull_to_refresh_footer, null, false);
        loadMoreFooter = new LoadMoreFooterHelper(footerView.findViewById(R.id.result_footer));
        loadMoreProgress = (ProgressBar) footerView.findViewById(R.id.pb_load_more);
        loadMoreText = (TextView) footerView.findViewById(R.id.tv_load_more);
        postListView.addFooterView(footerView, null, true);

        // //////////////////////Content//////////////////
        this.postEmptyView = (CommonEmptyView)this.findViewById(R.id.ll_empty_view_a);
        this.noDataView = (CommonEmptyView) this.findViewById(R.id.ll_empty_view_b);
        this.pendingRefresh = false;
        this.postListView.setHeaderDividersEnabled(false);
        this.postListView.setFooterDividersEnabled(false);
        // A transparent cache color hint keeps the list from drawing a solid background behind
        // rows while scrolling.
        this.postListView.setCacheColorHint(0);

        // The adapter is given the circle id as well as the context.
        this.postAdapter = new CircleListAdapter(mContext, circleId);
        this.postListView.setAdapter(this.postAdapter);
    }

    private void bindListeners(){
        // 点赞
        this.postAdapter.setCallback(this);
        this.addImageView.setOnClickListener(this);
        this.joinButton.setOnClickListener(this);
        // Tapping the empty or error view asks for the post list again with the current pageIndex.
        this.postEmptyView.setOnClickListener(new CommonEmptyView.OnEmptyClickListener() {

            @Override
            public void onClickCallback() {
                requestPostList();
            }
        });

        this.postListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Position 0 is the header and positions 1 to size map to postList index position
                // - 1; the footer at size + 1 fails the test. For example, with 3 posts, position
                // 2 opens the post at index 1 and position 4 (the footer) opens nothing.
                if (position != 0 && position <= postList.size()) {
                    Intent intent = new Intent(mContext,
                            PostDetailsActivity.class);
                    intent.putExtra("postId", postList.get(position - 1)
                            .getNote_Id());
                    // The list index is passed on; pinned top posts pass -1 instead.
                    intent.putExtra("position", position -  1);
                    mContext.startActivity(intent);
                }
            }
        });
        this.postListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView arg0, int arg1) {

            }

            public void onScroll(AbsListView arg0, int firstVisibleItem,
                                 int visibleItemCount, int count) {
                // Ignores scrolling while a list request is still out, so the same end of the list
                // does not start a second request.
                if (loading) {
                    return;
                }

                // Fires only when the list is longer than the screen and the last visible row is
                // the last row (the footer). For example, 12 rows (header, 10 posts, footer) with
                // 6 visible from row 6 gives 6 + 6 == 12. A short list that fits on screen never
                // triggers it.
                if (visibleItemCount > 0 && count > visibleItemCount) {
                    if ((firstVisibleItem + visibleItemCount) == count) {
                        if (NetworkManager.getInstance().isNetworkAvailable()) {
                            if(!noMoreData){
                                // The page number only needs to become non-zero; requestPostList
                                // then takes the last post's date as its cursor.
                                pageIndex++;
                                loadMoreProgress.setVisibility(View.VISIBLE);
                                loadMoreText.setText(mContext.getString(R.string.pull_to_loading_more));
                                loadMoreFooter.show();
                                requestPostList();
                            }else {

                                loadMoreProgress.setVisibility(View.GONE);
                                loadMoreText.setText(getString(R.string.pull_to_load_more_complete));
                                loadMoreFooter.show();
                            }

                        } else {
                            // Nothing is requested while offline; only a toast is shown.
                            ToastUtil.showToastLong(getString(R.string.error_network));
                        }
                    }
                }
            }
        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.circle_add_image: //发信息
                // Posting needs, in order, a login, a completed profile and membership of this
                // circle.
                if (!isLogin()) {
                    CircleUtil.toLogin(mContext);
                    return;
                }
                if (CircleUtil.needCompleteInfo()) {
                    CircleUtil.showCompleteInfoDialog(mContext,
                            R.string.user_perfect_info_post_warning);
                    return;
                }
               // The "circleInfo" flag in ShareUtilUser marks that the local circle tables were
               // synced. The first time, syncCircleData runs instead, and its reply sets the flag
               // and opens the post chooser.
               if (circleInfo != null && "1".equals(circleInfo.getIsadd())) {
                    boolean isUpdateCircleInfo =  ShareUtilUser.getBoolean("circleInfo", false);
                    if (isUpdateCircleInfo) {
                        openIssuePost();
                    }else{
                        syncCircleData();//同步圈子数据
                    }
                } else {
                    ToastUtil.showToastShort("亲，请先加入圈子再发贴子");
                }
                break;
                case R.id.circle_info_add_button://加入圈子
                if (!isLogin()) {
                    toLoginActivity();
                    return;
                }

                // quitting guards against double taps. It is cleared when the quit dialog closes,
                // when the join reply arrives, or when a quit fails. A successful quit finishes
                // the activity with the flag still set.
                if (!quitting) {
                    quitting = true;
                    // 是否已加入这个圈子的判断
                    if (circleInfo != null && "1".equals(circleInfo.getIsadd())) {// 退出圈子
                        DialogHelper.showChoice(mContext, R.string.circle_info_quit_title,
                                R.string.confirm, R.string.cancel,
                                new MaterialDialog.SingleButtonCallback() {

                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog,
                                                        @NonNull DialogAction which) {

                                        // quitCircle runs only from the confirm button, while the
                                        // dismiss listener below runs however the dialog closes
                                        // and releases the guard.
                                        quitCircle();
                                    }
                                }).setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                quitting = false;
                            }
                        });
                    } else {// 加入圈子
                        requestCircleDetail( circleId);
                    }
                }
                break;
        }
    }

    /**
     * Declared here but read by the join-button branch of onClick and the join and quit replies.
     */
    private boolean quitting = false;

    /**
     * Shows the posts cached for this circle under source "3" at once, then asks for the first
     * page, whose reply replaces them.
     */
    private void loadLocalPosts() {
        postList = new ArrayList<>();
        postList =CircleListDao.getInstance().queryBySourceAndCircle("3",circleId);
        if(postList.size()>0){
            postEmptyView.setVisibility(View.GONE);
        }
        postAdapter.setData(postList);
        requestPostList();
    }

    /**
     * 加载首页贴子
     */
    private void requestPostList() {
        // Marks a request as out, which blocks further scroll-triggered requests until
        // networkCallBack clears it.
        startLoading();
        JsonObject dObject = new JsonObject();
        // The first page sends pushType 1 and postVersion "0". Later pages send pushType 0 and the
        // last post's getDate() as postVersion, falling back to "0" when the list is empty. For
        // example, if the last post's date is 12345, postVersion is "12345".
        if (pageIndex == 0) {
            dObject.addProperty("pushType",1);
            dObject.addProperty("postVersion","0");
        }else {
            dObject.addProperty("pushType",0);
            if(postList.size()>0){
                circle_list_model model=postList.get(postList.size()-1);
                dObject.addProperty("postVersion",model.getDate()+"");
            }else {
                dObject.addProperty("postVersion","0");
            }
        }
        dObject.addProperty("partType", 0);
        dObject.addProperty("circleId", circleId);

        // Request code 1 routes the reply to the post-list case of networkCallBack.
        httpPost(1, "", ResponseParser.buildRequest("020002",
                4, dObject, null));
    }

    @Override
    public void onItemChildClick(int position, final String postId, View view) {
        pendingPosition = position;
        pendingPostId = postId;
        pendingView = view;
        JsonObject dObject = new JsonObject();
        dObject.addProperty("postPraiseType", "1");// 点赞1取消点赞0
        dObject.addProperty("targetId", postId);
        httpPost(3, "uncancel" + mContext.getString(R.string.progress_fasong),
                ResponseParser.buildRequest("023001",
                        1, dObject, null));
    }

    /**
     * Sends the join request as code 4; its reply marks the circle joined, saves it and its post
     * types locally and tells other screens.
     */
    private void requestCircleDetail(String circle_id) {
        JsonObject dObject = new JsonObject();
        dObject.addProperty("id", circle_id);
        httpPost(4, "", ResponseParser.buildRequest("024003",
                1, dObject, null));
        MyLogUtil.i("MyCircleListFragment-requestData=" + ResponseParser.buildRequest("024003",
                1, dObject, null).toString());
    }

    /**
     * Asks for circle details as request code 5. It is called on start, on refresh, after login
     * and after a join that arrived before any details.
     */
    private void requestCircleInfo() {
        JsonObject dObject = new JsonObject();
        dObject.addProperty("circleId", circleId);
        httpPost(5, "", ResponseParser.buildRequest("020008",
                1, dObject, null));
        MyLogUtil.i("MyCircleListFragment-requestData=" + ResponseParser.buildRequest("020008",
                1, dObject, null).toString());
    }



    /**
     * Asks for the user's whole circle list as request code 8, without parameters. A successful
     * reply rebuilds the local circle and post-type tables and then opens the post chooser.
     */
    protected void syncCircleData() {
        httpPost(8, getString(R.string.circle_synchronize_data_loading) + "uncancel",
                ResponseParser.buildRequest("024006",
                        1, null, null));
        MyLogUtil.i("某个圈子里同步圈子数据：" + ResponseParser.buildRequest("024006",
                1, null, null).toString());
    }




    /**
     * Sends the quit request as code 9 for this circle id; it is called only after the user
     * confirms.
     */
    private void quitCircle() {
        JsonObject attrs = new JsonObject();
        attrs.addProperty("id", circleId);
        httpPost(9, getString(R.string.progress_exit) + "uncancel",
                ResponseParser.buildRequest("024004",
                        1, attrs, null));
    }

    /**
     * Builds a CollectionModel from a post, fills content1, content2 and the image per post type,
     * and sends it as request code 100. The model and the JSON snapshot stay in fields until the
     * reply saves them locally.
     */
    private void collectPost(circle_list_model circleModel) {
        collectModel = new CollectionModel();
        collectModel.collectType = 1;
        // A random UUID with its four dashes removed, giving a 32-character hex id.
        collectModel.collectID = UUID.randomUUID().toString().replace("-", "");
        collectModel.originId = circleModel.getArchiveId();
        collectModel.originName = circleModel.getNickName();
        collectModel.originImg = circleModel.getIcon();
        collectModel.resourceId = circleModel.getNote_Id();
        collectModel.datetime = "" + System.currentTimeMillis();

        try {
            // The type arrives as a string. A non-numeric value throws NumberFormatException,
            // which the catch below swallows, so no type-specific fields are set and the request
            // is still built.
            int type = Integer.parseInt(circleModel.getType());
            // The type number picks the parser for the content JSON: 1 ordinary, 2 pig disease, 3
            // and 6 inquiry, 4 buy, 5 supply, 7 job, 8 recruit. Unknown numbers set no content.
            switch (type) {
                case 1:
                    OrdinaryPostInfo ordinaryPostInfo = new OrdinaryPostInfo();
                    ordinaryPostInfo.getPostJsonObject(circleModel.getContent());
                    String collectContent = "";
                    // content1 takes the title first. Failing that, when a summary exists the
                    // share summary wins over it if present, otherwise the summary is used. With
                    // no summary the share summary is used, and failing that a fixed string
                    // resource. For example, an empty title, summary "a" and share summary "b"
                    // give "b".
                    if (!TextUtils.isEmpty(ordinaryPostInfo.getTitle())) {
                        collectContent = ordinaryPostInfo.getTitle();
                    } else if (!TextUtils.isEmpty(ordinaryPostInfo.getSummary())) {
                        if (!TextUtils.isEmpty(ordinaryPostInfo.getShareSummary())) {
                            collectContent = ordinaryPostInfo.getShareSummary();
                        } else {
                            collectContent = ordinaryPostInfo.getSummary();
                        }
                    } else if (!TextUtils.isEmpty(ordinaryPostInfo.getShareSummary())) {
                        collectContent = ordinaryPostInfo.getShareSummary();
                    } else {
                        collectContent = mContext
                                .getString(R.string.circle_image_share_title);
                    }
                    collectModel.content1 = collectContent;
                    // A post with a share summary takes its link and icon from the share fields;
                    // otherwise the first post image is used, when there is one.
                    if (!TextUtils.isEmpty(ordinaryPostInfo.getShareSummary())) {
                        collectModel.siteUrl = ordinaryPostInfo.getShareUrl();
                        collectModel.imgUrl = ordinaryPostInfo.getShareIcon();
                    } else {
                        if (circleModel.getPostImageList().size() > 0) {
                            collectModel.imgUrl = circleModel.getPostImageList().get(0);
                        }
                    }
                    break;
                case 2:
                    PigDiseasePostInfo pigDisease_model = new PigDiseasePostInfo();
                    pigDisease_model = pigDisease_model.getPostJsonObject(circleModel.getContent());
                    // content1 takes the form 【sick phase title】summary.
                    collectModel.content1 = "【" + pigDisease_model.getSickPhaseTitle() + "】" + pigDisease_model.getSummary();
                    if (circleModel.getPostImageList().size() > 0) {
                        collectModel.imgUrl = circleModel.getPostImageList().get(0);
                    }
                    break;
                case 3:
                    InquiryPostInfo inquiry_model = new InquiryPostInfo();
                    inquiry_model = inquiry_model.getPostJsonObject(circleModel.getContent());
                    collectModel.content1 = inquiry_model.getTitle();
                    collectModel.content2 = inquiry_model.getSummary();
                    if (circleModel.getPostImageList().size() > 0) {
                        collectModel.imgUrl = circleModel.getPostImageList().get(0);
                    }
                    break;
                case 4:
                    BuyPostInfo buy_model = new BuyPostInfo();
                    buy_model = buy_model.getPostJsonObject(circleModel.getContent());
                    collectModel.content1 = buy_model.getProductName();
                    // Buy posts get a count label plus the total as content2 and no image; job and
                    // recruit posts below also set no image.
                    collectModel.content2 = getResources().getString(R.string.collect_shuliang) + buy_model.getTotal();
                    break;
                case 5:
                    SupplyPostInfo supply_model = new SupplyPostInfo();
                    supply_model = supply_model.getPostJsonObject(circleModel.getContent());
                    collectModel.content1 = supply_model.getProductName();
                    collectModel.content2 = getResources().getString(R.string.collect_danjia) + supply_model.getUnitPrice();

                    if (circleModel.getPostImageList().size() > 0) {
                        collectModel.imgUrl = circleModel.getPostImageList().get(0);
                    }
                    break;
                case 6:
                    InquiryPostInfo inquiry_model1 = new InquiryPostInfo();
                    inquiry_model1 = inquiry_model1.getPostJsonObject(circleModel.getContent());
                    collectModel.content1 = inquiry_model1.getTitle();
                    collectModel.content2 = inquiry_model1.getSummary();
                    if (circleModel.getPostImageList().size() > 0) {
                        collectModel.imgUrl = circleModel.getPostImageList().get(0);
                    }
                    break;
                case 7:
                    JobPostInfo job_model = new JobPostInfo();
                    job_model = job_model.getPostJsonObject(circleModel.getContent());
                    collectModel.content1 = job_model.getExpectPositionName();
                    // The stored work-year value is turned into display text by JobWorkYearsLookup
                    // before it is added after the label.
                    collectModel.content2 = getResources().getString(R.string.collect_workyear) + JobWorkYearsLookup.getInstance().getRecruitWorkYears(job_model.getWork_year());
                    break;
                case 8:
                    RecruitPostInfo recruit_model = new RecruitPostInfo();
                    recruit_model = recruit_model.getPostJsonObject(circleModel.getContent());
                    collectModel.content1 = recruit_model.getJobName();
                    collectModel.content2 = getResources().getString(R.string.collect_salary) + JobSalaryLookup.getInstance().getSalary(recruit_model.getSalaryRange());
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Body shape: {"collect":[{collectID, collectType, originId, originImg, originName,
        // datetime, "data":{id, imgUrl, siteUrl, content1, content2}}]}, passed as buildRequest's
        // fourth argument with null for the third.
        JsonObject domain=new JsonObject();
        JsonArray array = new JsonArray();
        JsonObject object = new JsonObject();
        object.addProperty("collectID", collectModel.collectID);
        object.addProperty("collectType", collectModel.collectType);
        object.addProperty("originId", collectModel.originId);
        object.addProperty("originImg", collectModel.originImg);
        object.addProperty("originName", collectModel.originName);
        object.addProperty("datetime", collectModel.datetime);

        JsonObject data = new JsonObject();
        data.addProperty("id", collectModel.resourceId);
        data.addProperty("imgUrl", collectModel.imgUrl);
        data.addProperty("siteUrl", collectModel.siteUrl);
        // Both texts are cut to 60 characters before they are added, so the request and the
        // locally stored model hold the same short text; a 75-character title keeps its first 60.
        if (collectModel.content1.length() > 60) {
            collectModel.content1 = collectModel.content1.substring(0, 60);
        }
        data.addProperty("content1", collectModel.content1);
        if (collectModel.content2.length() > 60) {
            collectModel.content2 = collectModel.content2.substring(0, 60);
        }
        data.addProperty("content2", collectModel.content2);
        object.add("data", data);
        // Snapshot of the data object as sent, stored with the model if the server accepts it.
        collectData = data.toString();
        array.add(object);
        domain.add("collect", array);

        httpPost(100,"正在收藏...",ResponseParser.buildRequest("026001",2,null,domain));
        MyLogUtil.i(""+ResponseParser.buildRequest("026001",2,null,domain));
    }


    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        // A response code of 0 means success; on failure most cases show the server's msg as a
        // toast.
        switch (message.requestCode) {
            case 1: //获取贴子列表
                if (message.response.code == 0) {
                    handlePostListResponse(message.response.domains.toString());
                } else {
                    showLoadError(message.response.msg);
                }
                // Cleared whatever the result, so scrolling to the end can request again after an
                // error too.
                if (loading) {
                    loading = false;
                }
                break;
            case 2: // 删除贴子
                if (message.response.code == 0) {
                    // The reply carries the deleted post's id; without an "id" key postId stays
                    // empty and the lookup below decides what happens.
                    String postId = "";
                    if(message.response.domains.has("id")){
                        postId = message.response.domains.get("id").getAsString().trim();
                    }

                    // A probe holding only the note id is passed to indexOf, so the index found
                    // depends on how circle_list_model defines equals; the same probe lookup is
                    // used for praise and for events.
                    circle_list_model model=new circle_list_model();
                    model.setNote_Id(postId);

                    int index=postList.indexOf(model);
                    if (index < 0) {
                        break;
                    }

                    circle_list_model item=postList.get(index);
                    postList.remove(item);

                    postAdapter.setData(postList);
                    if(postList.size()==0){

                        // With the last post gone, the list shrinks to wrap its content and the
                        // no-data view appears, matching handlePostListResponse.
                        AbsListView.LayoutParams params = (AbsListView.LayoutParams) postListView.getLayoutParams();
                        params.height=AbsListView.LayoutParams.WRAP_CONTENT;
                        postListView.setLayoutParams(params);

                        noDataView.setVisibility(View.VISIBLE);
                    }

                    // The cached row is deleted by source "3" and the post's date. The removal
                    // event carries source CirclePostList, which this activity's own type 3
                    // handler skips, so the post is not removed twice.
                    CircleListDao.getInstance().deleteBySourceAndDate("3",item.getDate());
                    postRemovedEvent(postId);
                }
                ToastUtil.showToastLong(message.response.msg);
                break;
            case 3: // 点赞
                if (message.response.code == 0) {
                    // The reply is applied to the praised post wherever it now sits in the list.
                    circle_list_model probe = new circle_list_model();
                    probe.setNote_Id(pendingPostId);
                    int praiseIndex = postList.indexOf(probe);
                    if (praiseIndex >= 0) {
                        circle_list_model circleModel = postList.get(praiseIndex);

                        // Source "3" is set before the DAO update so the row is stored under this
                        // list's source. The count goes up by one, for example from 4 to 5.
                        circleModel.setSource("3");
                        circleModel.setIsSupport("true");
                        circleModel.setPraiseTotal(circleModel.getPraiseTotal() + 1);

                        postAdapter.setData(postList);
                        CircleListDao.getInstance().update(circleModel);
                        //发送Eventbus消息CircleNoteMsgEvent给圈子列表、xx圈子的列表更新
                        postNoteEvent(CircleNoteMsgEvent.CircleDataType.Support, "", "",
                                circleModel.getNote_Id(), praiseIndex);
                    }
                    // A non-empty message is shown through the credit toast instead of a plain
                    // one.
                    if (!message.response.msg.equals("")) {
                        ToastUtil.showToastCredit(mContext, message.response.msg);
                    }


                } else {
                    // Enables the tapped view again so the user can retry the praise.
                    if (pendingView != null) {
                        pendingView.setEnabled(true);
                    }
                    ToastUtil.showToastLong(message.response.msg);
                }
                break;
            case 4: // 加入圈子
                if (message.response.code == 0) {
                    // Joined before the circle details arrived: the circle is stored by its id and
                    // the details are asked for again, which fill in the rest.
                    if (circleInfo == null) {
                        circleInfo = new circle_info().setCircleid(circleId);
                        requestCircleInfo();
                    }
                    // The join is saved locally, with the post types from the reply. The event
                    // with type 1 reaches this activity's own handler too, which switches the
                    // button to quit.
                    circleInfo.setIsadd("1");
                    CircleInfoDao.getInstance().insert(this.circleInfo);
                    CirclePostTypeManager.getInstance().saveCirclePostTypes(
                            message.response.domains, circleInfo.getCircleid());

                    CircleUtil.handleAllCircleCache(false, circleInfo);
                    ToastUtil.showToastShort("加入成功");
                    EventBus.getDefault().post(
                            new CircleFragmentCircleListMsgEvent(
                                    circleInfo.getCircleid(), "", new Date(), 1, circleInfo));
                } else {
                    ToastUtil.showToastShort(message.response.msg);
                }
                // Released whether the join succeeded or failed.
                quitting = false;
                break;
            case 5:// 获取圈子详情
                if (message.response.code == 0) {
                    // The parsed details replace circleInfo. The local circle row is updated only
                    // when the user has joined, and post types are saved only when a local row for
                    // this circle exists.
                    circleInfo = CircleInfoParser.getInstance().parseCircle(message.response.domains);
                    if(circleInfo.getIsadd().equals("1")){
                        CircleInfoDao.getInstance().update(circleInfo);
                    }
                    refreshCircleHeader();
                    if (CircleInfoDao.getInstance().findByCircleId(circleId) != null) {
                        CirclePostTypeManager.getInstance().saveCirclePostTypes(
                                message.response.domains, circleId);
                    }
                    // Type 5 lets other circle lists pick up the fresh details.
                    EventBus.getDefault().post(
                            new CircleFragmentCircleListMsgEvent(
                                    circleInfo.getCircleid(), "", new Date(), 5,circleInfo));
                } else {
                    // On failure the header is still filled from whatever circleInfo holds, either
                    // passed in or read from the cache.
                    refreshCircleHeader();
                    ToastUtil.showToastShort(message.response.msg);
                }
                break;
            case 8: //获取圈子列表

                if (message.response.code == 0) {
                    JsonObject domainsObj=message.response.domains;
                    if(domainsObj.has("circleList")){
                        JsonArray circleListJsonArray=domainsObj.getAsJsonArray("circleList");
                        if(circleListJsonArray!=null&&circleListJsonArray.size()>0){

                            // Old local circle info is deleted before the server's list is added
                            // and the post types are saved. Only when all three report success are
                            // the sync flag set and the post chooser opened; otherwise nothing
                            // more happens.
                            boolean isDeleteCircleInfo=CircleInfoManager.getInstance().deleteCircleInfo(circleListJsonArray);
                            boolean isAddCircleInfo=CircleInfoManager.getInstance().addCircleInfo(circleListJsonArray);
                            boolean isAddCirclePostType= CirclePostTypeManager.getInstance().saveCircleList(circleListJsonArray);
                            if(isDeleteCircleInfo&&isAddCircleInfo&&isAddCirclePostType){

                                ShareUtilUser.setBoolean("circleInfo", true);
                                openIssuePost();
                            }
                        }
                    }
                } else {
                    ToastUtil.showToastShort(message.response.msg);


                }
                break;
            case 9: // 退圈

                if (message.response.code == 0) {

                    // 脏删除圈子数据
                    CircleInfoDao.getInstance().deleteByCircleId(circleId);
                    // 发送CircleFragmentCircleListMsgEvent
                    EventBus.getDefault().post(
                            new CircleFragmentCircleListMsgEvent(
                                    circleId, "", new Date(), 3,circleInfo));

                    CircleUtil.handleAllCircleCache(true, circleInfo);
                    ToastUtil.showToastShort("退出成功");
                    finish();
                } else {
                    ToastUtil.showToastShort(message.response.msg);
                    quitting = false;
                }
                break;
            case 10://禁用贴子
                if (message.response.code == 0) {
                    // Runs only when the list holds posts; it removes the blocked author's posts
                    // from the list and the cache, then tells other lists.
                    if(postList!=null&&postList.size()>0){
                        removePostsByArchive(pendingArchiveId);
                        CircleListDao.getInstance().deleteByArchiveId(pendingArchiveId);
                        EventPoster.postCircleNoteEvent(pendingArchiveId, CircleNoteMsgEvent.CircleNoteSource.CirclePostList);
                    }

                } else {
                    ToastUtil.showToastShort(message.response.msg);
                }
                break;
            case 100://收藏
                if (message.response.code == 0) {
                    // The collection is stored locally only after the server accepts it, marked as
                    // synced and holding the snapshot taken when the request was built.
                    collectModel.isSync=1;
                    collectModel.data=collectData;
                    CollectionDao.getInstance().insert(collectModel);
                    ToastUtil.showToastShort("收藏成功");
                } else {
                    ToastUtil.showToastShort(message.response.msg);
                }
                break;
        }
    }

    /**
     * Ends a pending refresh, hides the footer, rebuilds the top posts and adds the page's posts.
     * It then caches the first page, adjusts the list height and empty views, and jumps to the top
     * on the first page.
     */
    private void handlePostListResponse(String jsonStr) {
        if (pendingRefresh) {
            pendingRefresh = false;
            finishRefreshAndLoad();

        }
        loadMoreFooter.hide();

        noDataView.setEmptyTitle(getString(R.string.circle_list_not_data_title));

        List<circle_post_top_info> topList = CirclePageParser.getInstance().parseTopList(jsonStr);
        if (topList != null && topList.size() > 0) {
            topPostLayout.setVisibility(View.VISIBLE);
            showTopPosts(topList);
        } else {
            topPostLayout.setVisibility(View.GONE);
        }
        // On the first page the list is cleared before parsing, so a reply whose post list parses
        // to null leaves the list empty.
        if (pageIndex == 0) {
            postList.clear();
        }

        List<circle_list_model> postListData = CirclePageParser.getInstance().parsePostList(jsonStr);
        if (postListData != null) {
            // A page with zero posts ends paging; a null parse result leaves noMoreData unchanged.
            if (postListData.size() == 0) {
                noMoreData = true;
            } else {
                if (pageIndex == 0) {
                    // Only the first page is cached, replacing this circle's cached rows, so the
                    // next visit starts from the newest page.
                    cachePosts(postListData);
                }
                postList.addAll(postListData);
            }
        }
        // Records the current time in milliseconds as the circle-list timer after each successful
        // page.
        CircleTimerConfig.getInstance().setCircleListTimer("" + System.currentTimeMillis());
        postEmptyView.setVisibility(View.GONE);
        postAdapter.setData(postList);
        /*
            如数据不为空，则把高度设为match_parent
         */
        ViewGroup.LayoutParams params=postListView.getLayoutParams();
        // A list with posts fills the parent; an empty one wraps its content so the header and the
        // no-data view stay visible.
        if (postList.size() >0) {

            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            noDataView.setVisibility(View.GONE);
        }else {
                /*
            如数据为空，则把高度设为wrap_content
             */
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            noDataView.setVisibility(View.VISIBLE);
        }
        postListView.setLayoutParams(params);
        if (pageIndex == 0) {
            // Only a first page jumps back to the top; later pages keep the scroll position.
            postListView.setSelection(0);
        }
    }

    /**
     * Runs on the task pool so the database work stays off the main thread. The circle's old rows
     * under source "3" are deleted before the new page is saved.
     */
    private void cachePosts(final List<circle_list_model> postListData) {
        PoolTask taskObject = new PoolTask();
        taskObject.setOnRunListener(new PoolTask.OnRunListener() {

            @Override
            public void onRun() {
                CircleListDao.getInstance().deleteBySourceAndCircle("3",circleId);
                CircleListDao.getInstance().saveList(postListData, "3");
            }
        });

        ThreadPools.getTaskPool().execute(taskObject);
    }

    /**
     * Shows the message and the error state, and ends a pending refresh and the footer just as a
     * successful reply does.
     */
    private void showLoadError(String message) {
        ToastUtil.showToastLong(message);
        postEmptyView.showError();
        if (pendingRefresh) {
            pendingRefresh = false;
            finishRefreshAndLoad();
        }
        loadMoreFooter.hide();
    }

    private void startLoading() {
        postEmptyView.showLoading();
        loading = true;
    }

    /**
     * Reads the joined circle from the local table; this gives null when no row exists for
     * circleId.
     */
    private void loadCircleFromCache(){
        this.circleInfo = CircleInfoDao.getInstance().findByCircleId(circleId);
    }

    /**
     * Does nothing without circleInfo. updateJoinState also writes the isadd value back into
     * circleInfo; the icon is loaded at 60 by 60 dp with rounded corners.
     */
    private void refreshCircleHeader() {
        if (circleInfo != null) {
            // join button
            updateJoinState(circleInfo.getIsadd());
            initTitleBar(circleInfo.getCirclename(),null);
            GlideUtils.loadRoundImageWithCenterCrop(circleInfo.getImgUrl(),8, DeviceUtil.dp2px(60),DeviceUtil.dp2px(60),circleIconView);
            circleNameView.setText(circleInfo.getCirclename());
            circleRemarkView.setText(circleInfo.getSubtitle());
        }
    }


    /**
     * The layout is emptied and rebuilt on each reply. Each row opens PostDetailsActivity with
     * position -1, and rows after the first get a 10 dp top margin.
     */
    private void showTopPosts(List<circle_post_top_info> topList) {
        if (this.topPostLayout.getChildCount() > 0) {
            this.topPostLayout.removeAllViews();
        }
        for(int i=0;i<topList.size();i++){
            View view = LayoutInflater.from(this).inflate(R.layout.circle_post_top, null);

            TextView circlePostTopMark = (TextView) view.findViewById(R.id.tv_circle_top_post_mark);
            TextView circlePostTopContent = (TextView) view.findViewById(R.id.tv_circle_top_post_content);
            final circle_post_top_info postTopInfo = topList.get(i);
            //设置推荐是否显示
            if (postTopInfo.isJing()) {
                circlePostTopMark.setVisibility(View.VISIBLE);
            }else {
                circlePostTopMark.setVisibility(View.GONE);
            }
            circlePostTopContent.setText(postTopInfo.getContent());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CircleDetailsActivity.this.mContext,PostDetailsActivity.class);
                    intent.putExtra("postId", postTopInfo.getId());
                    intent.putExtra("position", -1);
                    startActivity(intent);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (i != 0) {
                params.topMargin = DeviceUtil.dp2px(10);
            }
            this.topPostLayout.addView(view, params);

        }
    }
    //筛选发贴子类型

    private void openIssuePost() {
        if (!TextUtils.isEmpty(circleId)) {
            String strfield="circle_id=? ";
            String [] strfieldvaluelist={circleId};
            List<circle_info_posttype> postTypeList = CircleInfoPostTypeDao.getInstance().queryList(strfield, strfieldvaluelist,"");
            if(postTypeList!=null){
                if (postTypeList.size() == 1) {
                    // Post type ids are stored as strings and must be numeric; parseInt throws
                    // otherwise.
                    int postTypeId = Integer.parseInt(postTypeList.get(0).getPosttypeid());

                    String postTypeIdField="posttypeid=? ";
                    String [] postTypeIdValueList={""+postTypeId};
                    List<circle_posttype> postTypeInfoList = CirclePostTypeDao.getInstance().query(postTypeIdField,postTypeIdValueList,"");
                    if(postTypeInfoList!=null&&postTypeInfoList.size()>0){
                        circle_posttype postTypeInfo=postTypeInfoList.get(0);

                        if (postTypeInfo.isNative()) {

                            Intent intent = new Intent(CircleDetailsActivity.this, IssuePostActivity.class);
                            intent.putExtra("from", 1);
                            intent.putExtra("i1", circleId);
                            intent.putExtra("i2", postTypeId);
                            startActivity(intent);
                        } else {
                            String url = postTypeInfo.getUrl();
                            if (!TextUtils.isEmpty(url)) {
                                // The circle id is appended with "&", so the stored url is
                                // expected to carry a query string already.
                                WebNavigator.openWebPage(url + "&circleId="+circleId, this);
                            }
                        }
                    }
                } else if (postTypeList.size() == 2) { // 招聘和供应
                    int postTypeIdOne = Integer.parseInt(postTypeList.get(0).getPosttypeid());
                    int postTypeIdTwo = Integer.parseInt(postTypeList.get(1).getPosttypeid());
                    if (postTypeIdOne == 7
                            || postTypeIdOne == 8) {// 招聘和求职
                        // 跳转招聘和求职选择页
                        if (postTypeIdTwo == 7
                                || postTypeIdTwo == 8) {
                            Intent intent = new Intent(CircleDetailsActivity.this, SelectPostTypeActivity.class);
                            intent.putExtra("i1", "JobRecruitPost");
                            intent.putExtra("i2", circleId);
                            // The list is cast to Serializable for the intent extra, so the list
                            // the DAO returns must be serializable at runtime.
                            intent.putExtra("i3", (Serializable) postTypeList);
                            startActivity(intent);
                        }
                    } else if (postTypeIdOne == 5
                            || postTypeIdOne == 4) {
                        // 跳转供应和采购选择页
                        if (postTypeIdTwo == 4
                                || postTypeIdTwo == 5) {
                            Intent intent = new Intent(CircleDetailsActivity.this, SelectPostTypeActivity.class);
                            intent.putExtra("i1", "SupplyBuyPost");
                            intent.putExtra("i2", circleId);
                            intent.putExtra("i3", (Serializable) postTypeList);
                            startActivity(intent);
                        }
                    } else {
                        ToastUtil.showToastLong(R.string.circle_post_type_unsupport);
                    }
                } else {
                    ToastUtil.showToastLong(R.string.circle_post_type_unsupport);
                }
            }
        }
    }
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);
        if (NetworkManager.getInstance().isNetworkAvailable()) {
            noMoreData = false;
            pendingRefresh = true;
            pageIndex = 0;
            requestPostList();
            requestCircleInfo();
        } else {
            ToastUtil.showToastLong(getString(R.string.error_network));
            finishRefreshAndLoad();
        }
    }

    /**
     * 帖子操作菜单：收藏、删除、举报、屏蔽
     */
    @Override
    public void onItemMenuClick(int position, final circle_list_model model) {
        // The options depend on the post: own posts offer collect and delete, posts with fromType
        // 1 offer collect, report and block, and others offer collect and report. The selection
        // handler repeats the ownership test so each index maps to the option shown, and index 2
        // exists only in the three-option menu.
        pendingPosition = position;
        String[] options;
        if(LoginConfigStore.load().getArchiveId().equals(model.getArchiveId())){
            options=new String[]{"收藏","删除"};
        }else if(model.getFromType()==1){
            options=new String[]{"收藏","举报","屏蔽"};
        }else{
            options=new String[]{"收藏","举报"};
        }
        DialogHelper.showList(mContext, options, new MaterialDialog.ListCallback() {

            @Override
            public void onSelection(MaterialDialog dialog, View view, int which,
                                    CharSequence text) {
                if(LoginConfigStore.load().getArchiveId().equals(model.getArchiveId())){
                    if(which==0){//收藏
                        collectPost(model);
                    }else if(which == 1) {//删除
                        confirmDeletePost(model.getNote_Id());
                    }
                }else {
                    if(which==0){//收藏
                        collectPost(model);
                    }else if(which == 1) {//举报
                        Intent intent = new Intent(mContext,PostReportActivity.class);
                        intent.putExtra("SendPostPersonNickName", model.getNickName());
                        intent.putExtra("postId", model.getNote_Id());
                        mContext.startActivity(intent);
                    }else {//屏蔽
                        blockUser(model.getArchiveId());
                    }
                }
            }
        });
    }

    /**
     * Sends request code 10 with switch true for the author; an empty id sends nothing and leaves
     * pendingArchiveId unchanged.
     */
    private void blockUser(String targetArchiveID){
        if(!TextUtils.isEmpty(targetArchiveID)){
            pendingArchiveId = targetArchiveID;
            JsonObject object = new JsonObject();
            object.addProperty("archiveId",targetArchiveID);
            object.addProperty("switch", true);
            httpPost(10,"",ResponseParser.buildRequest("103017",1,object,null));
        }
    }

    /**
     * 确认删除贴子
     *
     * @param noteid
     */
    private void confirmDeletePost(final String noteid) {

        // The delete request (code 2) is sent only from the confirm button.
        DialogHelper.showChoice(mContext, "是否删除贴子?", R.string.confirm, R.string.cancel,
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        JsonObject dObject = new JsonObject();
                        dObject.addProperty("id",
                                "" + noteid);
                        httpPost(2, "", ResponseParser.buildRequest("020003",
                                1, dObject,
                                null));
                    }
                });
    }



    /**
     * Writes the value back into circleInfo, so callers must make sure circleInfo is not null;
     * both callers do.
     */
    private void updateJoinState(String isAdd) {
        circleInfo.setIsadd(isAdd);
        if ("1".equals(isAdd)) {
            joinButton.setText(getString(R.string.circle_details_quit));
        } else {
            joinButton.setText(getString(R.string.circle_details_join));
        }
    }



    /**
     * 修改赞 评论
     *
     * @param dataType
     * @param id           评论回复ID
     * @param replyContent 评论回复内容
     */
    private void postNoteEvent(CircleNoteMsgEvent.CircleDataType dataType, String id,
                               String replyContent, String postId, int mPosition) {
        // The position is sent both as the content string and as an int; receivers that handle
        // type 0 parse the content back to a number.
        EventBus.getDefault().post(
                new CircleNoteMsgEvent(postId, "" + mPosition, new Date(), 0, mPosition, id,
                        replyContent, CircleNoteMsgEvent.CircleNoteSource.CirclePostList, dataType));
    }

    /**
     * 贴子已经删除
     *
     * @param noteId
     */
    private void postRemovedEvent(String noteId) {
        // Type 3 tells other lists the post was removed.
        EventBus.getDefault().post(
                new CircleNoteMsgEvent(noteId, "", new Date(), 3, null,
                        CircleNoteMsgEvent.CircleNoteSource.CirclePostList));
    }

    /*
     * 登录事件
     */
    public void onEventMainThread(LoginMsgEvent event) {
        // Type 999 asks for the circle details again, which also refreshes the join button for the
        // user now logged in.
        if (event.type == 999) {
            // 重新回刷一遍数据
            requestCircleInfo();
        }
    }

    public void onEventMainThread(CircleFragmentCircleListMsgEvent msgEvent) {
        // Type 1 means joined and type 3 means quit, matching the events sent from the join and
        // quit replies. Only this circle's events change its state.
        if (circleInfo == null || !TextUtils.equals(circleId, msgEvent.mid)) {
            return;
        }
        if (msgEvent.type == 1) {// 加入圈子
            updateJoinState("1");
        }
        if (msgEvent.type == 3) {// 退出圈子
            updateJoinState("0");
        }
    }

    /**
     * 刷新帖子的评论、点赞
     *
     * @param event
     */
    public void onEventMainThread(CircleNoteMsgEvent event) {

        // Four branches. Type 1 from any source except CircleMyListFragment or
        // CircleMyIndustryLabel reloads the first page. Type 0 with a data type from
        // CircleDetails, CircleFriendList or CircleReviewDetails updates one post in place. Type 3
        // from any source but this list removes a post, and type 7 removes every post by the
        // archive id in mid.
        if (event == null)
            return;
        // Sources and data types are compared by their toString values.
        if (!event.source.toString().equals(
                CircleNoteMsgEvent.CircleNoteSource.CircleMyListFragment.toString())
                && !event.source.toString().equals(
                CircleNoteMsgEvent.CircleNoteSource.CircleMyIndustryLabel.toString())
                && event.type == 1) {// 需要更新当前列表
            noMoreData = false;
            pendingRefresh = true;
            pageIndex = 0;
            requestPostList();
        } else if ((event.source.toString().equals(
                CircleNoteMsgEvent.CircleNoteSource.CircleDetails.toString())
                || event.source.toString().equals(
                CircleNoteMsgEvent.CircleNoteSource.CircleFriendList.toString())
                || event.source.toString().equals(
                CircleNoteMsgEvent.CircleNoteSource.CircleReviewDetails.toString()))
                && event.type == 0 && event.dataType != null) {// 修改评论或赞

            @SuppressWarnings("unused")
            int mPosition = Integer.parseInt(event.content);
            String postId = event.mid;
            String id = event.id;
            String replyContent = event.replyContent;
            PostReviewInfo reviewInfo = event.reviewInfo;
            circle_list_model postModel = new circle_list_model();
            postModel.setNote_Id(postId);

            // The post is found by its note id; if it is not in this list the event changes
            // nothing.
            int index = postList.indexOf(postModel);
            if (index >= 0) {
                postModel = postList.get(index);
                postModel.setSource("3");


                /**
                 * 添加评论
                 */
                if (event.dataType.toString().equals(
                        CircleNoteMsgEvent.CircleDataType.Observation.toString())) {

                    // The new comment is built from the current login's archive id, icon and
                    // nickname, with the current time in milliseconds and no replies. The post's
                    // comment count then goes up by one.
                    PostReviewInfo postReviewInfo = new PostReviewInfo();
                    postReviewInfo.setContent(replyContent);
                    postReviewInfo.setPostId(postModel.getNote_Id());
                    postReviewInfo.setId(id);
                    postReviewInfo.setArchiveId(LoginConfigStore.load().getArchiveId());
                    postReviewInfo.setHeadIcon(LoginConfigStore.load().getUserLogoPath());
                    postReviewInfo.setName(LoginConfigStore.load().getNickname());
                    postReviewInfo.setCreateDate(new Date().getTime()+"");
                    postReviewInfo.setPostReplyVos(null);

                    postModel.getCommentList().add(postReviewInfo);
                    postModel.setCommentTotal(postModel.getCommentTotal() + 1);
                    postAdapter.notifyDataSetChanged();
                    //刷新本地数据库
                    CircleListDao.getInstance().update(postModel);
                }

                /**
                 * 点赞
                 */
                if (event.dataType.toString().equals(
                        CircleNoteMsgEvent.CircleDataType.Support.toString())) {
                    postModel.setIsSupport("true");
                    postModel.setPraiseTotal(postModel.getPraiseTotal() + 1);

                    postAdapter.setData(postList);
                    //刷新本地数据库
                    CircleListDao.getInstance().update(postModel);

                }

                /**
                 * 删除评论
                 */
                if (event.dataType.toString().equals(
                        CircleNoteMsgEvent.CircleDataType.Delete.toString())) {// 删除评论
                    // 加入从评论详情界面去删除评论
                    ArrayList<PostReviewInfo> commentList = postModel
                            .getCommentList();
                    if (commentList != null && commentList.size() > 0) {
                        // The comment is removed by PostReviewInfo equality and the count drops by
                        // one, then the row is saved to the cache.
                        commentList.remove(reviewInfo);
                    }
                    postModel.setCommentTotal(postModel.getCommentTotal() - 1);
                    postAdapter.notifyDataSetChanged();
                    //刷新本地数据库
                    CircleListDao.getInstance().update(postModel);

                }

            }
        } else if (!event.source.toString().equals(
                CircleNoteMsgEvent.CircleNoteSource.CirclePostList.toString())
                && event.type == 3 && !TextUtils.isEmpty(event.mid)) {
            circle_list_model cm = new circle_list_model();
            cm.setNote_Id(event.mid);

            // A post not in this list is ignored; otherwise it leaves the list and its cached row
            // is deleted by source "3" and its date.
            int index = postList.indexOf(cm);
            if (index < 0) {
                return;
            }
            circle_list_model item = postList.get(index);
            postList.remove(item);
            postAdapter.setData(postList);
            CircleListDao.getInstance().deleteBySourceAndDate("3",item.getDate());
        }else if(event.type==7&&!TextUtils.isEmpty(event.mid)){
            // mid holds the blocked author's archive id here, and those posts leave both the list
            // and the cache.
            removePostsByArchive(event.mid);
            CircleListDao.getInstance().deleteByArchiveId(event.mid);
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Passes the result on to the share library so its share and login flows get their
        // callbacks.
        UMShareAPI.get(this ).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Releases the share library's hold on this activity before the base class tears it down.
        UMShareAPI.get(this).release();
        super.onDestroy();
    }

    /**
     * Removes every post by the given author through the iterator, which allows removal while
     * iterating. If fewer than 10 posts remain, the next page is requested so the screen fills
     * again; for example, 12 posts with 5 by that author leave 7 and trigger a request. The id
     * must not be null, and both callers pass a non-empty one.
     */
    private void removePostsByArchive(String targetArchiveID){
        Iterator<circle_list_model> iterator = postList.iterator();
        while (iterator.hasNext()){
            circle_list_model model = iterator.next();
            if(targetArchiveID.equals(model.getArchiveId())){
                iterator.remove();
            }
        }
        postAdapter.setData(postList);
        if(postList.size()<10){
            pageIndex++;
            requestPostList();
        }
    }
}
