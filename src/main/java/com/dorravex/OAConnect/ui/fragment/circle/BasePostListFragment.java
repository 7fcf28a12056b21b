/*
 * Shows a paged feed of circle posts for one of two tabs, chosen by the tab number (1 or 2; tab 2
 * adds a "jing" flag to the request), and handles praise, delete, collect, report and shield
 * actions on those posts. The list is first filled from the local CircleListDao cache for the tab
 * and then from the network. Every server call goes through httpPost with a request code, and
 * networkCallBack switches on that code to apply the reply. Paging is driven by pageIndex,
 * noMoreData and loading, which the scroll listener, requestPostList and handlePostListResponse
 * share. Event-bus handlers apply changes made on other screens to the same list and cache.
 */
package com.dorravex.OAConnect.ui.fragment.circle;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.circle.CircleListAdapter;
import com.dorravex.OAConnect.base.common.NoDoubleItemClickListener;
import com.dorravex.OAConnect.manager.bll.circle.CircleTimerConfig;
import com.dorravex.OAConnect.manager.bll.circle.CircleTrendsCounter;
import com.dorravex.OAConnect.manager.bll.circle.JobSalaryLookup;
import com.dorravex.OAConnect.manager.bll.circle.JobWorkYearsLookup;
import com.dorravex.OAConnect.manager.bll.event.CircleEventPoster;
import com.dorravex.OAConnect.manager.bll.label.UserLabelCache;
import com.dorravex.OAConnect.manager.circle.parser.CirclePageParser;
import com.dorravex.OAConnect.manager.dao.CollectionDao;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.manager.circle.CircleListDao;
import com.dorravex.OAConnect.manager.threadpool.ThreadPools;
import com.dorravex.OAConnect.manager.threadpool.manager.PoolTask;
import com.dorravex.OAConnect.model.circle.PostDetails.BuyPostInfo;
import com.dorravex.OAConnect.model.circle.PostDetails.InquiryPostInfo;
import com.dorravex.OAConnect.model.circle.PostDetails.JobPostInfo;
import com.dorravex.OAConnect.model.circle.PostDetails.OrdinaryPostInfo;
import com.dorravex.OAConnect.model.circle.PostDetails.PigDiseasePostInfo;
import com.dorravex.OAConnect.model.circle.PostDetails.RecruitPostInfo;
import com.dorravex.OAConnect.model.circle.PostDetails.SupplyPostInfo;
import com.dorravex.OAConnect.model.circle.circle_list_model;
import com.dorravex.OAConnect.model.circle.details.PostReviewInfo;
import com.dorravex.OAConnect.model.collection.CollectionModel;
import com.dorravex.OAConnect.model.eventbus.domain.CircleFragmentCircleListMsgEvent;
import com.dorravex.OAConnect.model.eventbus.domain.CircleNoteMsgEvent;
import com.dorravex.OAConnect.model.industry.UserLabelModel;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.ui.circle.CircleTrendsActivity;
import com.dorravex.OAConnect.ui.circle.PostDetailsActivity;
import com.dorravex.OAConnect.ui.circle.PostReportActivity;
import com.dorravex.OAConnect.ui.circle.SelectCircleActivity;
import com.dorravex.OAConnect.ui.fragment.BaseRefreshFragment;
import com.dorravex.OAConnect.ui.main.MainActivity;
import com.dorravex.OAConnect.util.CircleUtil;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.ShareUtilUser;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.view.CommonEmptyView;
import com.dorravex.OAConnect.view.pullrefreshview.LoadMoreFooterHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Serves as the list adapter's action listener: praise clicks arrive in onItemChildClick and menu
 * clicks in onItemMenuClick. The pending fields carry context from a request to its reply, and
 * each new request overwrites them, so only the latest request of each kind is remembered.
 */
public class BasePostListFragment extends BaseRefreshFragment implements View.OnClickListener, CircleListAdapter.OnItemActionListener {

    private RelativeLayout trendsLayout;
    private TextView trendsContent;
    private ImageView addImage;
    private ListView listView;
    private CommonEmptyView emptyView;
    private CircleListAdapter adapter;
    /**
     * Backing list shared with the adapter. initListeners replaces it with the cached list; after
     * that it is only changed in place, and each change is followed by adapter.setData or
     * notifyDataSetChanged.
     */
    private List<circle_list_model> postList;
    /**
     * Defaults to 1. setTabNumber should run before initViews, because bindViews reads this value
     * once for the add button. initListeners, the request body and every cache call read it to
     * pick source "1" or "2".
     */
    private int tabIndex;

    private ProgressBar loadMoreProgress;
    private TextView loadMoreText;
    /**
     * True from beginLoading until a request code 1 reply arrives; while it is set, the scroll
     * listener starts no further page request.
     */
    private boolean loading;

    private LoadMoreFooterHelper footerHolder;

    /**
     * Set by onRefresh and by the type 1 note event, so that the next list reply or failure ends
     * the pull-to-refresh indicator.
     */
    private boolean pendingRefresh;

    /**
     * Position, post id and view of the last praise click. The code 3 reply is applied to the post
     * found by this id, wherever it sits in the list when the reply arrives.
     */
    private int pendingPosition;
    private String pendingPostId;
    private View pendingView;


    private circle_list_model selectedModel;

    /**
     * Built by collectPost and read again in the code 6 reply, where it is marked synced and
     * stored locally with collectJson as its data.
     */
    private CollectionModel collectionModel;
    /**
     * Archive id sent by shieldUser; the code 100 reply uses it to remove that author's posts.
     */
    private String pendingArchiveId;

    /**
     * Set when a page comes back empty. The scroll listener then shows the completed footer
     * instead of requesting more, until onRefresh or a type 1 event clears it.
     */
    public boolean noMoreData = false;
    /**
     * Only compared with zero. Zero means the first page, which clears the list and replaces the
     * cache. For any later page the request sends the last post's date as its cursor rather than
     * this index.
     */
    public int pageIndex = 0;
    private String collectJson = "";
    /**
     * Guards the lazy first load, so that setUserVisibleHint and initListeners together load the
     * cache and the first page only once.
     */
    private boolean hasLoaded = false;

    /**
     * Tab 1 is the default until setTabNumber changes it.
     */
    public BasePostListFragment() {
        super();
        postList = new ArrayList<>();
        tabIndex = 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_post_list;
    }

    @Override
    public boolean isOpenEventBus() {
        return true;
    }

    @Override
    public void initViews() {
        bindViews();
        bindListeners();
    }

    /**
     * Covers the case where the fragment becomes visible after its view exists. initListeners runs
     * before hasLoaded is set here, so its own check still passes and it performs the first load.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !hasLoaded && null != view) {
            initListeners();
            hasLoaded = true;
        }
    }

    /**
     * Looks up the views and attaches the load-more footer. The refresh layout's own load-more is
     * switched off, and paging is driven by the ListView footer and the scroll listener instead.
     */
    private void bindViews() {

        addImage = (ImageView) view.findViewById(R.id.circle_add_image);
        // Only tabs 1 and 2 change the add button; any other value keeps the visibility set in the
        // layout.
        if (tabIndex == 1) {
            addImage.setVisibility(View.VISIBLE);
        } else if (tabIndex == 2) {
            addImage.setVisibility(View.GONE);
        }
        trendsLayout = (RelativeLayout) view.findViewById(R.id.circle_trends_relativelayout);
        trendsContent = (TextView) view.findViewById(R.id.circle_trends_content);
        listView = (ListView) view.findViewById(R.id.circle_fragment_listview);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);

        emptyView = (CommonEmptyView) view.findViewById(R.id.ll_empty_view);
        listView.setEmptyView(emptyView);

        getRefreshLayout().setEnableLoadMore(false);

        View footer = LayoutInflater.from(mContext).inflate(R.layout.pull_to_refresh_footer, null, false);
        footerHolder = new LoadMoreFooterHelper(footer.findViewById(R.id.result_footer));
        loadMoreProgress = (ProgressBar) footer.findViewById(R.id.pb_load_more);
        loadMoreText = (TextView) footer.findViewById(R.id.tv_load_more);

        // The footer counts as an adapter row, so list positions run one past the last index of
        // postList.
        listView.addFooterView(footer, null, true);

    }

    private void bindListeners() {
        trendsLayout.setOnClickListener(this);
        addImage.setOnClickListener(this);


        // Tapping the empty or error view retries the current page request.
        emptyView.setOnClickListener(new CommonEmptyView.OnEmptyClickListener() {
            @Override
            public void onClickCallback() {
                requestPostList();
            }
        });

        listView.setOnItemClickListener(new NoDoubleItemClickListener() {
            @Override
            public void onNoDoubleItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions at or beyond the post count belong to the footer and are ignored.
                if (position < postList.size()) {
                    Intent intent = new Intent(mContext, PostDetailsActivity.class);
                    intent.putExtra("postId", postList.get(position).getNote_Id());
                    intent.putExtra("position", position);
                    mContext.startActivity(intent);
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // No new page is requested while one is loading, when nothing is shown, or when
                // every row fits on screen. That last case includes an empty list holding only the
                // footer, where total and visible are both 1.
                if (loading || visibleItemCount <= 0 || totalItemCount <= visibleItemCount) {
                    return;
                }
                // Load the next page once the last item becomes visible
                if ((visibleItemCount + firstVisibleItem) == totalItemCount) {
                    // For example, 15 rows above the screen, 5 visible and 20 in total (footer
                    // included) gives 15 + 5 = 20, so this branch runs. When offline, only a toast
                    // is shown and pageIndex stays unchanged.
                    if (NetworkManager.getInstance().isNetworkAvailable()) {
                        if (!noMoreData) {
                            // pageIndex is advanced before the request so that requestPostList
                            // builds a follow-on page with pushType 0 and the last post's date.
                            pageIndex++;
                            loadMoreProgress.setVisibility(View.VISIBLE);
                            loadMoreText.setText(mContext.getString(R.string.pull_to_loading_more));
                            footerHolder.show();
                            requestPostList();
                        } else {
                            // With noMoreData set, the footer only shows the finished text,
                            // without a spinner.
                            loadMoreProgress.setVisibility(View.GONE);
                            loadMoreText.setText(getString(R.string.pull_to_load_more_complete));
                            footerHolder.show();
                        }
                    } else {

                        ToastUtil.showToastLong(mContext.getString(R.string.error_network));
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.circle_add_image:
                // Guests are sent to login. Logged-in users must still pass the sync and profile
                // checks below before the circle picker opens with "from" set to 1.
                if (!isLogin()) {
                    CircleUtil.toLogin(mContext);
                } else {
                    boolean isAlreadySyncUserInfo = ShareUtilUser.getBoolean("userInfo", false);
                    // Posting needs a profile that has already been synced. Otherwise the main
                    // activity requests the user info.
                    if (!isAlreadySyncUserInfo) {
                        ((MainActivity) mContext).requestUserInfo();
                        return;
                    }

                    // An incomplete profile shows a dialog and stops here instead of opening the
                    // picker.
                    boolean needCompleteInfo = CircleUtil.needCompleteInfo();
                    if (needCompleteInfo) {
                        CircleUtil.showCompleteInfoDialog(mContext, R.string.user_perfect_info_post_warning);
                        return;
                    }

                    Intent intent = new Intent(mContext, SelectCircleActivity.class);
                    intent.putExtra("from", 1);
                    startActivity(intent);
                }
                break;
            case R.id.circle_trends_relativelayout:
                Intent intent = new Intent(mContext, CircleTrendsActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Runs the first load once per fragment, and only while visible. It shows this tab's cached
     * posts at once, attaches the adapter with this fragment as callback, then asks the server for
     * page 0. Calling it while hidden or after the first load does nothing.
     */
    @Override
    public void initListeners() {
        if (getUserVisibleHint() && !hasLoaded) {
            hasLoaded = true;
            if (tabIndex == 1) {
                // postList is replaced by the cached list, so the adapter created below shares
                // that same instance.
                postList = CircleListDao.getInstance().queryBySource("1");
            } else if (tabIndex == 2) {
                postList = CircleListDao.getInstance().queryBySource("2");
            }
            // Hides the empty view when cached rows exist.
            if (postList.size() > 0) {
                emptyView.setVisibility(View.GONE);
            }
            adapter = new CircleListAdapter(mContext, "");
            adapter.setCallback(this);
            adapter.setData(postList);
            listView.setAdapter(adapter);

            requestPostList();
        }

    }

    /**
     * Sets loading and sends the list request with code 1. Page 0 sends pushType 1 and postVersion
     * "0". Later pages send pushType 0 and the date of the last post in postList as postVersion,
     * or "0" if the list is empty.
     */
    private void requestPostList() {
        beginLoading();
        JsonObject dObject = new JsonObject();
        if (tabIndex == 2) {
            dObject.addProperty("jing", 1);
        }
        // Only for guests, the cached label's level1 value is added as labelBusiness, and only
        // when it is greater than zero.
        if (!isLogin()) {
            UserLabelModel labelModel = UserLabelCache.getUserLabel();
            if (null != labelModel && labelModel.getLevel1() > 0) {
                dObject.addProperty("labelBusiness", UserLabelCache.getUserLabel().getLevel1());
            }
        }

        dObject.addProperty("partType", 0);
        dObject.addProperty("circleId", "-1");
        // The archive id is always sent, concatenated into a string.
        dObject.addProperty("archiveId", LoginConfigStore.load().getArchiveId() + "");
        if (pageIndex == 0) {
            dObject.addProperty("pushType", 1);
            dObject.addProperty("postVersion", "0");
        } else {
            dObject.addProperty("pushType", 0);
            if (postList.size() > 0) {
                dObject.addProperty("postVersion", postList.get(postList.size() - 1).getDate());
            } else {
                dObject.addProperty("postVersion", "0");
            }

        }

        httpPost(1, "", ResponseParser.buildRequest("020002", 4, dObject, null));
    }

    /**
     * Shows a confirmation and sends the delete with code 2 from the dialog's button callback. The
     * reply, not this call, removes the post locally, using the id echoed in the reply's attrs.
     */
    private void confirmDeletePost(final String noteid) {

        DialogHelper.showChoice(mContext, "是否删除贴子?", R.string.confirm, R.string.cancel, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                JsonObject dObject = new JsonObject();
                dObject.addProperty("id", noteid + "");
                httpPost(2,
                        getString(R.string.progress_shanchu) + "uncancel",
                        ResponseParser.buildRequest("020003", 1, dObject, null));
            }
        });
    }

    /**
     * Sends a praise for postId with request code 3. The post id and view are remembered so the
     * reply can update that post or re-enable the view.
     */
    @Override
    public void onItemChildClick(final int position, String postId, View view) {
        pendingPosition = position;
        pendingPostId = postId;
        pendingView = view;

        JsonObject dObject = new JsonObject();
        dObject.addProperty("postPraiseType", "1");
        dObject.addProperty("targetId", postId);

        httpPost(3, "uncancel" + mContext.getString(R.string.progress_fasong),
                ResponseParser.buildRequest("023001", 1, dObject, null));

    }

    /**
     * Builds a collection record from the post, sends it with code 6 and keeps the model in
     * collectionModel for the reply. The post's type string picks the parser for its JSON content.
     * A parse or number error is caught and printed, and the request is still sent with whatever
     * fields were filled so far.
     */
    private void collectPost(circle_list_model circleModel) {
        collectionModel = new CollectionModel();
        collectionModel.collectType = 1;
        // collectID is a random UUID with its dashes removed, so 36 characters become 32 hex
        // digits.
        String s = UUID.randomUUID().toString();
        collectionModel.collectID = s.replace("-", "");
        collectionModel.originId = circleModel.getArchiveId();
        collectionModel.originName = circleModel.getNickName();
        collectionModel.originImg = circleModel.getIcon();
        collectionModel.resourceId = circleModel.getNote_Id();
        collectionModel.datetime = System.currentTimeMillis() + "";

        try {
            int postType = Integer.parseInt(circleModel.getType());
            switch (postType) {
                case 1:
                    OrdinaryPostInfo ordinaryPostInfo = new OrdinaryPostInfo();
                    ordinaryPostInfo.getPostJsonObject(circleModel.getContent());



                    String collectContent;
                    // Text choice for plain posts: the title comes first. Otherwise, when a
                    // summary exists, the share summary wins if present. Otherwise the share
                    // summary is used alone, and failing that a fixed string resource.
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
                        collectContent = mContext.getString(R.string.circle_image_share_title);
                    }
                    collectionModel.content1 = collectContent;

                    // Posts with a share summary take the share link and icon. The others fall
                    // back to the first attached image and leave siteUrl unset.
                    if (!TextUtils.isEmpty(ordinaryPostInfo.getShareSummary())) {

                        collectionModel.siteUrl = ordinaryPostInfo.getShareUrl();
                        collectionModel.imgUrl = ordinaryPostInfo.getShareIcon();

                    } else {
                        if (circleModel.getPostImageList().size() > 0) {
                            collectionModel.imgUrl = circleModel.getPostImageList().get(0);
                        }
                    }


                    break;
                case 2:
                    // Disease posts prefix the summary with the phase title in brackets.
                    PigDiseasePostInfo pigDisease_model = new PigDiseasePostInfo();
                    pigDisease_model = pigDisease_model.getPostJsonObject(circleModel.getContent());
                    collectionModel.content1 = "【" + pigDisease_model.getSickPhaseTitle() + "】"  + pigDisease_model.getSummary();
                    if (circleModel.getPostImageList().size() > 0) {
                        collectionModel.imgUrl = circleModel.getPostImageList().get(0);
                    }
                    break;
                // Types 3 and 6 are both parsed as InquiryPostInfo and filled the same way.
                case 3:
                    InquiryPostInfo inquiry_model = new InquiryPostInfo();
                    inquiry_model = inquiry_model.getPostJsonObject(circleModel.getContent());
                    collectionModel.content1 = inquiry_model.getTitle();
                    collectionModel.content2 = inquiry_model.getSummary();
                    if (circleModel.getPostImageList().size() > 0) {
                        collectionModel.imgUrl = circleModel.getPostImageList().get(0);
                    }
                    break;
                // Types 4, 7 and 8 set no image.
                case 4:
                    BuyPostInfo buy_model = new BuyPostInfo();
                    buy_model = buy_model.getPostJsonObject(circleModel.getContent());
                    collectionModel.content1 = buy_model.getProductName();
                    collectionModel.content2 = getResources().getString(R.string.collect_shuliang) + buy_model.getTotal();
                    break;
                case 5:
                    SupplyPostInfo supply_model = new SupplyPostInfo();
                    supply_model = supply_model.getPostJsonObject(circleModel.getContent());
                    collectionModel.content1 = supply_model.getProductName();
                    collectionModel.content2 = getResources().getString(R.string.collect_danjia) + supply_model.getUnitPrice();
                    if (circleModel.getPostImageList().size() > 0) {
                        collectionModel.imgUrl = circleModel.getPostImageList().get(0);
                    }
                    break;
                case 6:
                    InquiryPostInfo inquiry_model1 = new InquiryPostInfo();
                    inquiry_model1 = inquiry_model1.getPostJsonObject(circleModel.getContent());
                    collectionModel.content1 = inquiry_model1.getTitle();
                    collectionModel.content2 = inquiry_model1.getSummary();
                    if (circleModel.getPostImageList().size() > 0) {
                        collectionModel.imgUrl = circleModel.getPostImageList().get(0);
                    }
                    break;
                case 7:
                    JobPostInfo job_model = new JobPostInfo();
                    job_model = job_model.getPostJsonObject(circleModel.getContent());

                    collectionModel.content1 = job_model.getExpectPositionName();

                    // Work-year and salary codes go through their lookup singletons, and the
                    // resulting display text follows a string-resource label.
                    collectionModel.content2 = getResources().getString(R.string.collect_workyear) + JobWorkYearsLookup.getInstance().getRecruitWorkYears(job_model.getWork_year());
                    break;
                case 8:
                    RecruitPostInfo recruit_model = new RecruitPostInfo();
                    recruit_model = recruit_model.getPostJsonObject(circleModel.getContent());
                    collectionModel.content1 = recruit_model.getJobName();

                    collectionModel.content2 = getResources().getString(R.string.collect_salary) + JobSalaryLookup.getInstance().getSalary(recruit_model.getSalaryRange()) ;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Request body: domain.collect is an array with one object. That object holds the record
        // fields plus a nested data object with id, imgUrl, siteUrl and the two text fields.
        JsonObject domain = new JsonObject();
        JsonArray array = new JsonArray();
        JsonObject object = new JsonObject();
        object.addProperty("collectID", collectionModel.collectID);
        object.addProperty("collectType", collectionModel.collectType);
        object.addProperty("originId", collectionModel.originId);
        object.addProperty("originImg", collectionModel.originImg);
        object.addProperty("originName", collectionModel.originName);
        object.addProperty("datetime", collectionModel.datetime);


        JsonObject data = new JsonObject();
        data.addProperty("id", collectionModel.resourceId);
        data.addProperty("imgUrl", collectionModel.imgUrl);
        data.addProperty("siteUrl", collectionModel.siteUrl);
        // Both texts are cut to 60 characters before sending, so a 75-character title keeps
        // characters 0 to 59. The model itself is trimmed too, so the stored copy matches what was
        // sent.
        if (collectionModel.content1.length() > 60) {
            collectionModel.content1 = collectionModel.content1.substring(0, 60);
        }
        data.addProperty("content1", collectionModel.content1);
        if (collectionModel.content2.length() > 60) {
            collectionModel.content2 = collectionModel.content2.substring(0, 60);
        }
        data.addProperty("content2", collectionModel.content2);

        object.add("data", data);
        array.add(object);
        domain.add("collect", array);

        // Only the nested data object is kept as text; the code 6 reply stores it as the model's
        // data.
        collectJson = data.toString();

        httpPost(6, "正在收藏...", ResponseParser.buildRequest("026001", 2, null, domain));

        // The request is built a second time here only to log it.
        MyLogUtil.i("" + ResponseParser.buildRequest("026001", 2, null, domain));
    }
    /**
     * Empty archive ids are ignored. Otherwise the id is remembered and a shield request with
     * switch true is sent with code 100.
     */
    private void shieldUser(String archiveId) {
        if (!TextUtils.isEmpty(archiveId)) {
            pendingArchiveId = archiveId;
            JsonObject object = new JsonObject();
            object.addProperty("archiveId", archiveId);
            object.addProperty("switch", true);
            httpPost(100, "", ResponseParser.buildRequest("103017", 1, object, null));
        }
    }
    /**
     * Applies each reply by its request code: 1 list page, 2 delete, 3 praise, 6 collect, 100
     * shield. Any other code is ignored.
     */
    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        switch (message.requestCode) {

            case 1:
                // On success, the page is merged and the trends count refreshed; on failure, the
                // empty view shows an error. In both cases loading is cleared, so scrolling can
                // request again.
                if (message.response.code == 0) {
                    String jsonStr = message.response.domains.toString();
                    handlePostListResponse(jsonStr);

                    refreshDynamicCount();

                } else {
                    showLoadFailed();
                }
                if (loading) {
                    loading = false;
                }
                break;

            // On success, the deleted post's id is read from attrs; without an id the probe keeps
            // an empty id.
            case 2:
                if (message.response.code == 0) {
                    String noteId = "";
                    if (message.response.attrs.has("id")) {
                        noteId = message.response.attrs.get("id").getAsString().trim();
                    }
                    circle_list_model model = new circle_list_model();
                    model.setNote_Id(noteId);
                    // indexOf with a probe holding only the note id depends on how
                    // circle_list_model defines equals. The same probe lookup is used for the
                    // praise reply and the note events below.
                    int index = postList.indexOf(model);
                    if (index >= 0) {
                        circle_list_model modelItem = postList.get(index);
                        postList.remove(modelItem);
                        adapter.setData(postList);
                        // Cached rows are deleted by the tab's source and the post's date, not by
                        // note id.
                        if (tabIndex == 1) {
                            CircleListDao.getInstance().deleteBySourceAndDate("1", modelItem.getDate());
                        } else if (tabIndex == 2) {
                            CircleListDao.getInstance().deleteBySourceAndDate("2", modelItem.getDate());
                        }
                    }
                }
                break;

            case 3:
                if (message.response.code == 0) {
                    circle_list_model probe = new circle_list_model();
                    probe.setNote_Id(pendingPostId);
                    int praiseIndex = postList.indexOf(probe);
                    if (praiseIndex >= 0) {
                        circle_list_model model = postList.get(praiseIndex);
                        // The tab's source value is set on the model before it is written back
                        // with update.
                        if (tabIndex == 1) {
                            model.setSource("1");
                        } else if (tabIndex == 2) {
                            model.setSource("2");
                        }
                        model.setIsSupport("true");
                        // For example, a post showing 4 praises becomes 5 and is marked as
                        // supported.
                        model.setPraiseTotal(model.getPraiseTotal() + 1);
                        adapter.setData(postList);
                        CircleListDao.getInstance().update(model);
                    }
                    // A non-empty server message on success is shown as a credit toast.
                    if (!TextUtils.isEmpty(message.response.msg)) {
                        ToastUtil.showToastCredit(mContext, message.response.msg);
                    }
                } else {
                    // On failure, the clicked view is enabled again and then the server message is
                    // shown.
                    if (pendingView != null) {
                        pendingView.setEnabled(true);
                    }
                    ToastUtil.showToastLong(message.response.msg);
                }
                break;
            case 6:
                if (message.response.code == 0) {
                    // On success, the record is marked synced and inserted through CollectionDao,
                    // with the data JSON that collectPost saved.
                    collectionModel.isSync = 1;
                    collectionModel.data = collectJson;
                    CollectionDao.getInstance().insert(collectionModel);
                    ToastUtil.showToastShort("收藏成功");
                } else {

                    ToastUtil.showToastShort(message.response.msg);
                }
                break;
            case 100:
                if (message.response.code == 0) {
                    // Nothing happens locally when the list is empty. Otherwise the author's posts
                    // and cached rows are removed, a refill is requested if fewer than 10 posts
                    // remain, and an event tagged with this tab's source is posted. The type 7
                    // handler below skips events carrying this tab's own source.
                    if (null != postList) {
                        if (postList.size() > 0) {
                            removePostsByArchive(pendingArchiveId);
                            CircleListDao.getInstance().deleteByArchiveId(pendingArchiveId);
                            // removePostsByArchive has already requested the next page in this
                            // same fewer-than-10 case; this call also asks the refresh layout to
                            // load more.
                            if (postList.size() < 10) {
                                getRefreshLayout().autoLoadMore();
                            }
                            if (tabIndex == 1) {
                                CircleEventPoster.postShieldUserEvent(pendingArchiveId, CircleNoteMsgEvent.CircleNoteSource.MyCircleListFragment);
                            } else if (tabIndex == 2) {
                                CircleEventPoster.postShieldUserEvent(pendingArchiveId, CircleNoteMsgEvent.CircleNoteSource.CreamPostListFragment);
                            }
                        }
                    }
                } else {
                    ToastUtil.showToastShort(message.response.msg);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Merges one page of list JSON. It ends a pending pull-to-refresh, clears the list for page 0,
     * hides the footer, parses the posts and appends them. A null parse result adds nothing, and
     * an empty one sets noMoreData. Page 0 also replaces the cache and scrolls to the top.
     */
    private void handlePostListResponse(String jsonStr) {

        if (pendingRefresh) {
            pendingRefresh = false;
            finishRefreshAndLoadMore();
        }

        if (pageIndex == 0) {
            postList.clear();
        }

        footerHolder.hide();

        // The no-data title is set before parsing, for the case where the list ends up empty.
        emptyView.setEmptyText(getString(R.string.circle_list_not_data_title));
        List<circle_list_model> jsonList = CirclePageParser.getInstance().parsePostList(jsonStr);

        if (jsonList != null) {
            if (jsonList.size() == 0) {
                noMoreData = true;
            } else {
                if (pageIndex == 0) {
                    // Only the first page is cached, on a pool thread, and only this reply's posts
                    // are saved.
                    cachePosts(jsonList);
                }
                postList.addAll(jsonList);
            }
        }
        if (null != adapter) {
            adapter.setData(postList);
        }
        if (pageIndex == 0) {
            listView.setSelection(0);
        }
        // The refresh time is saved after every successful list reply, whether or not it is the
        // first page.
        saveLastRefreshTime();
    }

    /**
     * Shows the error state, ends a pending pull-to-refresh and hides the footer. pageIndex and
     * the list are left unchanged.
     */
    private void showLoadFailed() {
        emptyView.showError();
        if (pendingRefresh) {
            pendingRefresh = false;
            finishRefreshAndLoadMore();
        }
        footerHolder.hide();
    }

    /**
     * Shows the empty view's loading state and sets loading, which the scroll listener checks and
     * the code 1 reply clears.
     */
    private void beginLoading() {
        emptyView.showLoading();
        loading = true;
    }


    /**
     * Replaces this tab's cached posts on a pool thread. The old rows for source "1" or "2" are
     * deleted, then the new page is saved under the same source. tabIndex is read when the task
     * runs, not when it is queued.
     */
    private void cachePosts(final List<circle_list_model> jsonList) {
        PoolTask taskObject = new PoolTask();

        taskObject.setOnRunListener(new PoolTask.OnRunListener() {
            @Override
            public void onRun() {
                if (tabIndex == 1) {

                    CircleListDao.getInstance().deleteBySource("1");
                    CircleListDao.getInstance().saveList(jsonList, "1");
                } else if (tabIndex == 2) {
                    CircleListDao.getInstance().deleteBySource("2");
                    CircleListDao.getInstance().saveList(jsonList, "2");
                }

            }
        });

        ThreadPools.getTaskPool().execute(taskObject);

    }

    /**
     * Records the current time in milliseconds, as a string, as the list's last refresh time, on a
     * pool thread.
     */
    private void saveLastRefreshTime() {
        PoolTask taskObject = new PoolTask();
        taskObject.setOnRunListener(new PoolTask.OnRunListener() {
            @Override
            public void onRun() {
                CircleTimerConfig.getInstance().setCircleListTimer("" + System.currentTimeMillis());
            }
        });
        ThreadPools.getTaskPool().execute(taskObject);
    }


    /**
     * Reads the trends count on a pool thread, then updates the banner on the UI thread. A count
     * above zero shows the banner with the number followed by a fixed suffix, so a count of 3
     * starts with "3". Zero or less hides the banner.
     */
    private void refreshDynamicCount() {
        PoolTask taskObject = new PoolTask();
        taskObject.setOnRunListener(new PoolTask.OnRunListener() {
            @Override
            public void onRun() {
                final int circleMessageDynamicCount = CircleTrendsCounter.getInstance().getTrendsNumber();
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (circleMessageDynamicCount > 0) {
                            trendsLayout.setVisibility(View.VISIBLE);
                            trendsContent.setText(circleMessageDynamicCount + "条动态通知");
                        } else {
                            trendsLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
        ThreadPools.getTaskPool().execute(taskObject);
    }

    /**
     * A pull refresh resets paging to page 0, clears noMoreData and marks the refresh pending
     * before requesting. When offline, only a toast is shown and the indicator ends at once.
     */
    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        super.onRefresh(refreshlayout);
        if (NetworkManager.getInstance().isNetworkAvailable()) {
            pageIndex = 0;
            noMoreData = false;
            pendingRefresh = true;
            requestPostList();
        } else {
            ToastUtil.showToastLong(mContext.getString(R.string.error_network));

            finishRefreshAndLoadMore();
        }
    }


    /**
     * Builds the post menu according to who wrote the post. Own posts get two items: index 0
     * collect, index 1 delete. Other posts get collect and report, plus shield when fromType is 1.
     * The selection callback repeats the ownership check to map the index back to an action.
     */
    @Override
    public void onItemMenuClick(int position, final circle_list_model model) {
        pendingPosition = position;
        selectedModel = model;
        final String[] menuItems;
        if (LoginConfigStore.load().getArchiveId().equals(model.getArchiveId())) {
            menuItems = new String[]{"收藏", "删除"};
        } else {
            if (model.getFromType() == 1) {
                menuItems = new String[]{"收藏", "举报", "屏蔽"};
            } else {
                menuItems = new String[]{"收藏", "举报"};
            }
        }
        DialogHelper.showList(mContext, menuItems, new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                if (LoginConfigStore.load().getArchiveId().equals(model.getArchiveId())) {
                    if (which == 0) {
                        collectPost(model);
                    } else if (which == 1) {
                        confirmDeletePost(model.getNote_Id());
                    }
                } else {
                    if (which == 0) {
                        collectPost(model);
                    } else if (which == 1) {
                        Intent intent = new Intent(mContext, PostReportActivity.class);
                        intent.putExtra("SendPostPersonNickName", model.getNickName());
                        intent.putExtra("postId", model.getNote_Id());
                        mContext.startActivity(intent);
                    } else {
                        // Index 2 is the only remaining index, and it exists only in the
                        // three-item menu, so this branch is the shield item.
                        shieldUser(model.getArchiveId());
                    }
                }
            }
        });
    }

    /**
     * Selects which tab's source, request flag and add-button visibility this fragment uses.
     */
    public void setTabNumber(int tabNumber) {
        tabIndex = tabNumber;
    }

    /**
     * Drops every post by the given author from the list and refreshes the adapter. If fewer than
     * 10 posts remain, pageIndex is advanced and the next page is requested to refill the list;
     * for example, 12 posts with 4 by that author leave 8 and trigger a request. Callers pass a
     * non-empty id, since equals is called on it.
     */
    private void removePostsByArchive(String archiveID) {
        Iterator<circle_list_model> it = postList.iterator();
        while (it.hasNext()) {
            circle_list_model model = it.next();
            if (archiveID.equals(model.getArchiveId())) {
                it.remove();
            }
        }
        adapter.setData(postList);
        if (postList.size() < 10) {
            pageIndex++;
            requestPostList();
        }
    }
    /**
     * A type 7 list message scrolls to the top and starts an automatic refresh through the refresh
     * layout.
     */
    public void onEventMainThread(CircleFragmentCircleListMsgEvent msgEvent) {
        if (msgEvent.type == 7) {
            listView.setSelection(0);
            getRefreshLayout().autoRefresh();
        }
    }


    /**
     * Handles note events in order, and the first matching branch wins. A type 0 event from the
     * chat notification source, or a type 4 event from trends, refreshes the trends count. Type 1
     * reloads page 0 as a refresh. Other type 0 events with a dataType update one post. Type 3
     * removes one post, and type 7 removes an author's posts. Because the chat branch comes first,
     * a type 0 chat event never updates a post.
     */
    public void onEventMainThread(CircleNoteMsgEvent event) {
        if (event != null) {

            if ((event.source.toString().equals(CircleNoteMsgEvent.CircleNoteSource.NxinChatMessagePacketReceiveNotify.toString()))
                    && (event.type == 0)) {
                refreshDynamicCount();
            } else if (event.type == 1) {
                noMoreData = false;
                pendingRefresh = true;
                pageIndex = 0;
                requestPostList();
            } else if ((event.source.toString().equals(CircleNoteMsgEvent.CircleNoteSource.CircleTrends.toString())) && event.type == 4) {
                refreshDynamicCount();
            } else if ((event.type == 0) && (null != event.dataType)) {
                // The post is found by event.mid through the probe lookup, and the tab's source is
                // set on it before each cache update.
                String postId = event.mid;
                String id = event.id;
                String replyContent = event.replyContent;
                PostReviewInfo reviewInfo = event.reviewInfo;
                circle_list_model model = new circle_list_model();
                model.setNote_Id(postId);
                int index = postList.indexOf(model);
                if (index >= 0) {
                    model = postList.get(index);
                    if (tabIndex == 1) {
                        model.setSource("1");
                    } else if (tabIndex == 2) {
                        model.setSource("2");
                    }
                    // A new comment is appended with the logged-in user's archive id, avatar and
                    // nickname from LoginConfigStore and the current time in milliseconds, and the
                    // comment total goes up by one.
                    if (event.dataType.toString().equals(CircleNoteMsgEvent.CircleDataType.Observation.toString())) {
                        PostReviewInfo postReviewInfo = new PostReviewInfo();
                        postReviewInfo.setContent(replyContent);
                        postReviewInfo.setPostId(model.getNote_Id());
                        postReviewInfo.setId(id);
                        postReviewInfo.setArchiveId(LoginConfigStore.load().getArchiveId());
                        postReviewInfo.setHeadIcon(LoginConfigStore.load().getUserLogoPath());
                        postReviewInfo.setName(LoginConfigStore.load().getNickname());
                        postReviewInfo.setCreateDate(new Date().getTime() + "");
                        postReviewInfo.setPostReplyVos(null);
                        model.getCommentList().add(postReviewInfo);
                        int count = model.getCommentTotal() + 1;
                        model.setCommentTotal(count);
                        adapter.notifyDataSetChanged();
                        CircleListDao.getInstance().update(model);
                    }
                    if (event.dataType.toString().equals(CircleNoteMsgEvent.CircleDataType.Support.toString())) {
                        model.setIsSupport("true");
                        model.setPraiseTotal(model.getPraiseTotal() + 1);
                        adapter.setData(postList);
                        CircleListDao.getInstance().update(model);
                    }
                    // The comment that equals event.reviewInfo is removed, and the comment total
                    // is lowered by one.
                    if (event.dataType.toString().equals(CircleNoteMsgEvent.CircleDataType.Delete.toString())) {
                        ArrayList<PostReviewInfo> commentList = model.getCommentList();
                        if (commentList != null && commentList.size() > 0) {
                            commentList.remove(reviewInfo);
                        }
                        int count = model.getCommentTotal() - 1;
                        model.setCommentTotal(count);
                        adapter.notifyDataSetChanged();
                        CircleListDao.getInstance().update(model);
                    }
                }
            } else if (event.type == 3 && !TextUtils.isEmpty(event.mid)) {
                // A type 3 event with a post id removes that post and its cached row, keyed by tab
                // source and date as in the code 2 reply.
                circle_list_model model = new circle_list_model();
                model.setNote_Id(event.mid);
                int index = postList.indexOf(model);
                if(index>=0){
                    model = postList.get(index);
                    postList.remove(model);
                    adapter.setData(postList);
                    if (tabIndex == 1) {
                        CircleListDao.getInstance().deleteBySourceAndDate("1", model.getDate());
                    } else if (tabIndex == 2) {
                        CircleListDao.getInstance().deleteBySourceAndDate("2", model.getDate());
                    }


                }

            } else if (event.type == 7 && !TextUtils.isEmpty(event.mid)
                    && (tabIndex != 1 || !event.source.toString().equals(CircleNoteMsgEvent.CircleNoteSource.MyCircleListFragment.toString()))
                    && (tabIndex != 2 || !event.source.toString().equals(CircleNoteMsgEvent.CircleNoteSource.CreamPostListFragment.toString()))) {
                // Skip shield events this tab posted itself
                removePostsByArchive(event.mid);
                CircleListDao.getInstance().deleteByArchiveId(event.mid);
            }
        }
    }

}
