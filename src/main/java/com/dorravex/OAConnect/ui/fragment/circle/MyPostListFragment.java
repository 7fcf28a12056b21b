/*
 * Shows one user's own posts, or their collected posts, as a paged list, and keeps that list in
 * step with likes, comments, deletions and blocks made here or on other screens. Every server call
 * goes through httpPost with a request code, and networkCallBack routes each reply by that code: 1
 * loads a page, 2 deletes, 3 praises, 6 collects and 100 blocks. The handlers change the one
 * shared postList, hand it back to the adapter and then decide again whether pull-to-refresh is
 * on. Paging state (pageIndex, noMoreData, refreshing, loadingInProgress) is shared by the scroll
 * listener, onRefresh and the reply handlers. Changes from elsewhere arrive as EventBus events and
 * as a support broadcast, and changes made here are posted back out as events.
 */
package com.dorravex.OAConnect.ui.fragment.circle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.circle.CircleListAdapter;
import com.dorravex.OAConnect.manager.bll.circle.JobSalaryLookup;
import com.dorravex.OAConnect.manager.bll.circle.JobWorkYearsLookup;
import com.dorravex.OAConnect.manager.bll.event.EventPoster;
import com.dorravex.OAConnect.manager.circle.parser.CirclePageParser;
import com.dorravex.OAConnect.manager.dao.CollectionDao;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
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
import com.dorravex.OAConnect.model.eventbus.domain.CircleNoteMsgEvent;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.ui.circle.PostDetailsActivity;
import com.dorravex.OAConnect.ui.circle.PostReportActivity;
import com.dorravex.OAConnect.ui.fragment.BaseRefreshFragment;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.view.CommonEmptyView;
import com.dorravex.OAConnect.view.pullrefreshview.LoadMoreFooterHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Serves as the adapter's action listener for praise taps and item menus as well as the refresh
 * host. initViews must run before initListeners, because the listeners use the adapter, views and
 * receiver that initViews creates.
 */
public class MyPostListFragment extends BaseRefreshFragment implements View.OnClickListener, CircleListAdapter.OnItemActionListener {

    private static final String POSITION_KEY = "position";

    /**
     * Tab position taken from the arguments. 0 selects the user's own posts and any other value
     * selects collected posts; renderPosts also uses it to pick the empty text.
     */
    private int listPosition;

    private Context hostContext;
    private ListView listView;
    private LoadMoreFooterHelper loadMoreFooter;
    private ProgressBar loadProgress;
    private TextView loadMoreText;
    private CommonEmptyView emptyView;
    /**
     * Set when a list request is sent and cleared when its reply arrives, whether it succeeded or
     * failed. While it is set the scroll listener returns at once, so scrolling cannot start a
     * second page request while one is pending.
     */
    private boolean loadingInProgress;

    private CircleListAdapter listAdapter;

    /**
     * Archive id of the user whose posts are listed, read from the host activity's intent and sent
     * with every list request.
     */
    private String archiveId;
    private SupportReceiver supportReceiver;
    /**
     * The one list handed to the adapter. All additions, removals and counter changes are made on
     * this list and then pushed to the adapter.
     */
    private List<circle_list_model> postList = new ArrayList<circle_list_model>();
    /**
     * Zero-based page number sent as currentPage. 0 asks for a fresh first page, and each scroll
     * to the end adds one.
     */
    public int pageIndex = 0;
    /**
     * Page index whose reply came back with no posts; it stays -1 until that happens.
     */
    public int lastEmptyPage = -1;
    /**
     * Set by onRefresh so that the next successful page reply replaces the list instead of
     * appending to it.
     */
    private boolean refreshing;
    public int partType = 0;// 0 我的发布 1 我的收藏
    /**
     * Set once a page reply is empty. The scroll listener then shows the completed footer instead
     * of requesting more, and onRefresh clears it.
     */
    public boolean noMoreData = false;

    /**
     * Praise tap state filled in by onItemChildClick. The request-3 reply uses the post id to
     * update the row and the view to enable it again after a failure.
     */
    private View clickedView;
    private int clickedPosition;
    private String clickedPostId;
    private circle_list_model selectedModel;
    /**
     * Collection record built by collectPost. It is saved to the local store only after the
     * request-6 reply reports success.
     */
    private CollectionModel pendingCollect;
    /**
     * Archive id sent in the latest block request. The request-100 reply uses it to drop that
     * user's posts.
     */
    private String selectedArchiveId;
    /**
     * JSON text of the collected item's data object, stored with pendingCollect when the collect
     * succeeds.
     */
    private String collectJson = "";

    /**
     * The tab position travels in the arguments bundle so that initViews can read it back when the
     * fragment's views are created.
     */
    public static MyPostListFragment newInstance(int position) {
        MyPostListFragment fragment = new MyPostListFragment();
        Bundle args = new Bundle();
        args.putInt(POSITION_KEY, position);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_circle_my_post_list;
    }

    @Override
    public boolean isOpenEventBus() {
        return true;
    }

    @Override
    public void initViews() {
        // The arguments must hold POSITION_KEY, so the fragment has to be created through
        // newInstance. Any position other than 0 gives partType 1.
        listPosition = getArguments().getInt(POSITION_KEY);
        hostContext = getActivity();
        // If the extra is absent, archiveId is null and requestPostList sends the text "null",
        // because Java string concatenation turns null into that text.
        archiveId = getActivity().getIntent().getStringExtra("UserInfo_ArchiveId");
        if (listPosition == 0) {
            partType = 0;
        } else {
            partType = 1;
        }

        listView = (ListView) view.findViewById(R.id.lv_pull_to_refresh_view);
        emptyView = (CommonEmptyView) view.findViewById(R.id.ll_empty_view);
        listView.setEmptyView(emptyView);

        // Load-more on the refresh layout stays off; paging is driven by the scroll listener and
        // the list footer instead.
        getRefreshLayout().setEnableLoadMore(false);
        refreshing = false;

        View footer = LayoutInflater.from(hostContext).inflate(R.layout.pull_to_refresh_footer, null, false);
        loadMoreFooter = new LoadMoreFooterHelper(footer.findViewById(R.id.result_footer));

        loadProgress = (ProgressBar) footer.findViewById(R.id.pb_load_more);
        loadMoreText = (TextView) footer.findViewById(R.id.tv_load_more);

        // The footer is added as a non-selectable row after the data rows, so its position equals
        // postList.size(). The item click guard depends on that position.
        listView.addFooterView(footer, null, false);
        loadMoreFooter.hide();

        listAdapter = new CircleListAdapter(hostContext, "");
        listAdapter.setData(postList);
        listView.setAdapter(listAdapter);
        // Pull-to-refresh is on only while the list has rows. postList starts empty, so refresh
        // stays off until the first page arrives. The same check follows every later list change.
        getRefreshLayout().setEnableRefresh(postList.size() == 0 ? false : true);

        // Created here, registered in initListeners and unregistered in onDestroy.
        supportReceiver = new SupportReceiver();
    }

    @Override
    public void initListeners() {
        // Listeners are bound before the first page request, so callbacks such as the empty-view
        // retry already work while that request is pending.
        bindListeners();
        requestPostList();
        registerSupportReceiver();
    }

    private void bindListeners() {
        listAdapter.setCallback(this);

        emptyView.setOnClickListener(new CommonEmptyView.OnEmptyClickListener() {
            @Override
            public void onClickCallback() {
                // Retry resends the current pageIndex; it does not reset paging.
                requestPostList();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past postList.size() belong to the footer and are ignored.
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
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
            }

            @Override
            public void onScroll(AbsListView arg0,
                                 int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (loadingInProgress) return;

                // The request fires only when the rows overflow the screen and the last row is
                // visible. With firstVisibleItem 5, visibleItemCount 6 and totalItemCount 11 it
                // fires, since 5 + 6 = 11 and 11 > 6. The footer counts in totalItemCount.
                if (visibleItemCount > 0
                        && totalItemCount > visibleItemCount
                        && totalItemCount == (firstVisibleItem + visibleItemCount)) {

                    if (NetworkManager.getInstance().isNetworkAvailable()) {
                        if (!noMoreData) {
                            // pageIndex is advanced before the request, so requestPostList sends
                            // the new page and takes postVersion from the last loaded post.
                            pageIndex += 1;
                            loadProgress.setVisibility(View.VISIBLE);
                            loadMoreText.setText(hostContext.getString(R.string.pull_to_loading_more));
                            loadMoreFooter.show();
                            requestPostList();
                        } else {
                            // With no more data, the footer shows the completed text and hides its
                            // spinner, and no request is sent.
                            loadProgress.setVisibility(View.GONE);
                            loadMoreText.setText(getString(R.string.pull_to_load_more_complete));
                            loadMoreFooter.show();
                        }
                    } else {
                        ToastUtil.showToastLong(getString(R.string.error_network));
                    }
                }
            }

        });
    }

    private void registerSupportReceiver() {
        IntentFilter ifter = new IntentFilter();
        // Only broadcasts with exactly this action reach SupportReceiver; the receiver checks the
        // action again.
        ifter.addAction("com.nxin.yu.UI.Circle.CircleDetailsSupport");
        getActivity().registerReceiver(supportReceiver, ifter);
    }

    /**
     * Builds a collection record from a list post, fills its display text and image from the
     * post's typed content, wraps it in a request body and sends it as request 6. The record is
     * saved locally only in the request-6 reply.
     */
    private void collectPost(circle_list_model circleModel) {
        pendingCollect = new CollectionModel();
        pendingCollect.collectType = 1;
        // Removing the dashes from a random UUID leaves a 32-character hex id.
        pendingCollect.collectID = UUID.randomUUID().toString().replace("-", "");
        pendingCollect.originId = circleModel.getArchiveId();
        pendingCollect.originName = circleModel.getNickName();
        pendingCollect.originImg = circleModel.getIcon();
        pendingCollect.resourceId = circleModel.getNote_Id();
        // Current time in milliseconds, stored as text.
        pendingCollect.datetime = System.currentTimeMillis() + "";

        // If the type text is not a number, or parsing the content throws, control lands in the
        // catch. Fields set up to that point are kept, and the request below is still built and
        // sent. Types outside 1 to 8 set no content fields.
        try {
            int postType = Integer.parseInt(circleModel.getType());
            switch (postType) {
                case 1:
                    OrdinaryPostInfo ordinaryPost = new OrdinaryPostInfo();
                    ordinaryPost.getPostJsonObject(circleModel.getContent());
                    String collectContent;
                    // Order of precedence: title, then share summary, then summary, then a fixed
                    // string. For example, with an empty title, summary "abc" and share summary
                    // "xyz", content1 becomes "xyz".
                    if (!TextUtils.isEmpty(ordinaryPost.getTitle())) {
                        collectContent = ordinaryPost.getTitle();
                    } else if (!TextUtils.isEmpty(ordinaryPost.getSummary())) {
                        if (!TextUtils.isEmpty(ordinaryPost.getShareSummary())) {
                            collectContent = ordinaryPost.getShareSummary();
                        } else {
                            collectContent = ordinaryPost.getSummary();
                        }
                    } else if (!TextUtils.isEmpty(ordinaryPost.getShareSummary())) {
                        collectContent = ordinaryPost.getShareSummary();
                    } else {
                        collectContent = mContext.getString(R.string.circle_image_share_title);
                    }
                    pendingCollect.content1 = collectContent;

                    // A shared link supplies its own URL and icon. Otherwise the first attached
                    // image, if there is one, is used.
                    if (!TextUtils.isEmpty(ordinaryPost.getShareSummary())) {
                        pendingCollect.siteUrl = ordinaryPost.getShareUrl();
                        pendingCollect.imgUrl = ordinaryPost.getShareIcon();
                    } else if (circleModel.getPostImageList().size() > 0) {
                        pendingCollect.imgUrl = circleModel.getPostImageList().get(0);
                    }
                    break;
                case 2:
                    PigDiseasePostInfo pig = new PigDiseasePostInfo();
                    // The value returned by getPostJsonObject is the parsed post, so it replaces
                    // the empty instance.
                    pig = pig.getPostJsonObject(circleModel.getContent());

                    pendingCollect.content1 = "【" + pig.getSickPhaseTitle() + "】" + pig.getSummary();
                    if (circleModel.getPostImageList().size() > 0) {
                        pendingCollect.imgUrl = circleModel.getPostImageList().get(0);
                    }
                    break;
                case 3:
                    InquiryPostInfo inquiry = new InquiryPostInfo();
                    inquiry = inquiry.getPostJsonObject(circleModel.getContent());

                    pendingCollect.content1 = inquiry.getTitle();
                    pendingCollect.content2 = inquiry.getSummary();
                    if (circleModel.getPostImageList().size() > 0) {
                        pendingCollect.imgUrl = circleModel.getPostImageList().get(0);
                    }
                    break;
                case 4:
                    BuyPostInfo buy = new BuyPostInfo();
                    buy = buy.getPostJsonObject(circleModel.getContent());

                    pendingCollect.content1 = buy.getProductName();
                    // Buy posts set no image, only the product name and a quantity line.
                    pendingCollect.content2 = getResources().getString(R.string.collect_shuliang) + buy.getTotal();

                    break;
                case 5:
                    SupplyPostInfo supply = new SupplyPostInfo();
                    supply = supply.getPostJsonObject(circleModel.getContent());
                    pendingCollect.content1 = supply.getProductName();
                    pendingCollect.content2 = getResources().getString(R.string.collect_danjia) + supply.getUnitPrice();

                    if (circleModel.getPostImageList().size() > 0) {
                        pendingCollect.imgUrl = circleModel.getPostImageList().get(0);
                    }
                    break;
                case 6:
                    // Type 6 is parsed with the same InquiryPostInfo class as type 3, so it fills
                    // the same title and summary fields.
                    InquiryPostInfo info = new InquiryPostInfo();
                    info = info.getPostJsonObject(circleModel.getContent());
                    pendingCollect.content1 = info.getTitle();
                    pendingCollect.content2 = info.getSummary();
                    if (circleModel.getPostImageList().size() > 0) {
                        pendingCollect.imgUrl = circleModel.getPostImageList().get(0);
                    }
                    break;
                case 7:
                    JobPostInfo job = new JobPostInfo();
                    job = job.getPostJsonObject(circleModel.getContent());

                    pendingCollect.content1 = job.getExpectPositionName();
                    // The work-year code is turned into display text by JobWorkYearsLookup before
                    // the label is added.
                    pendingCollect.content2 = getResources().getString(R.string.collect_workyear) + JobWorkYearsLookup.getInstance().getRecruitWorkYears(job.getWork_year());

                    break;
                case 8:
                    RecruitPostInfo recruit = new RecruitPostInfo();
                    recruit = recruit.getPostJsonObject(circleModel.getContent());

                    pendingCollect.content1 = recruit.getJobName();
                    pendingCollect.content2 = getResources().getString(R.string.collect_salary) + JobSalaryLookup.getInstance().getSalary(recruit.getSalaryRange());
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Builds the body as {collect: [{collectID, collectType, originId, originImg, originName,
        // datetime, data: {id, imgUrl, siteUrl, content1, content2}}]}.
        JsonObject domain = new JsonObject();
        JsonArray array = new JsonArray();
        JsonObject object = new JsonObject();
        object.addProperty("collectID", pendingCollect.collectID);
        object.addProperty("collectType", pendingCollect.collectType);
        object.addProperty("originId", pendingCollect.originId);
        object.addProperty("originImg", pendingCollect.originImg);
        object.addProperty("originName", pendingCollect.originName);
        object.addProperty("datetime", pendingCollect.datetime);

        JsonObject data = new JsonObject();
        data.addProperty("id", pendingCollect.resourceId);
        data.addProperty("imgUrl", pendingCollect.imgUrl);
        data.addProperty("siteUrl", pendingCollect.siteUrl);
        // Both text fields are cut to 60 characters before they are added. For example, a
        // 75-character title keeps only its first 60.
        if (pendingCollect.content1.length() > 60) {
            pendingCollect.content1 = pendingCollect.content1.substring(0, 60);
        }
        data.addProperty("content1", pendingCollect.content1);
        if (pendingCollect.content2.length() > 60) {
            pendingCollect.content2 = pendingCollect.content2.substring(0, 60);
        }
        data.addProperty("content2", pendingCollect.content2);
        object.add("data", data);
        array.add(object);
        domain.add("collect", array);

        // Only the inner data object is kept as text, for storing with the record once the request
        // succeeds.
        collectJson = data.toString();
        httpPost(6, "正在收藏...", ResponseParser.buildRequest("026001", 2, null, domain));
        MyLogUtil.i(ResponseParser.buildRequest("026001", 2, null, domain) + "");
    }

    /**
     * Sends request 1 for pageIndex and marks loading in progress. The reply is handled in
     * networkCallBack case 1.
     */
    private void requestPostList() {
        showLoadingState();

        JsonObject dObject = new JsonObject();
        dObject.addProperty("currentPage", "" + pageIndex);
        dObject.addProperty("archiveId", "" + archiveId);
        // The first page always uses pushType 1 and postVersion "0". Later pages use pushType 0
        // and the date of the last post already loaded, which presumably lets the server continue
        // after that post.
        if (pageIndex == 0) {
            dObject.addProperty("pushType", 1);
            dObject.addProperty("postVersion", "0");
        } else {
            dObject.addProperty("pushType", 0);
            // An empty list on a later page falls back to postVersion "0", the same as the first
            // page.
            if (postList.size() > 0) {
                dObject.addProperty("postVersion", postList.get(postList.size() - 1).getDate());
            } else {
                dObject.addProperty("postVersion", "0");
            }
        }

        dObject.addProperty("partType", partType);
        httpPost(1, "", ResponseParser.buildRequest("020002", 4, dObject, null));
    }

    @Override
    public void onItemChildClick(int position, String postId, View view) {
        // Post id and view are kept for the request-3 callback, which updates that post or
        // enables the view again.
        clickedPosition = position;
        clickedPostId = postId;
        clickedView = view;

        // Praise request sent as request 3 with praise type "1" and the tapped post as its target.
        JsonObject dObject = new JsonObject();
        dObject.addProperty("postPraiseType", "1");
        dObject.addProperty("targetId", postId);
        httpPost(3, "uncancel" + mContext.getString(R.string.progress_fasong), ResponseParser.buildRequest("023001", 1, dObject, null));
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        // Every reply carries the request code given to httpPost. Codes not listed here are
        // ignored.
        switch (message.requestCode) {
            case 1:
                if (message.response.code == 0) {
                    renderPosts(message.response.domains.toString());
                } else {
                    showLoadFailed(message.response.msg);
                }
                // The loading flag is cleared after success and after failure, which lets the
                // scroll listener request pages again.
                if (loadingInProgress) {
                    loadingInProgress = false;
                }
                break;
            case 2:
                if (message.response.code == 0) {
                    // With no id in attrs, the probe carries an empty id and is unlikely to match
                    // any loaded post.
                    String postId = "";
                    if (message.response.attrs.has("id")) {
                        postId = message.response.attrs.get("id").getAsString().trim();
                    }
                    circle_list_model model = new circle_list_model();
                    model.setNote_Id(postId);
                    // Removal uses circle_list_model equality on a probe that holds only the note
                    // id, so matching depends on how that class defines equals.
                    postList.remove(model);

                    listAdapter.setData(postList);
                    getRefreshLayout().setEnableRefresh(postList.size() == 0 ? false : true);
                    // Posts a type-3 event so other screens drop the post. The event handler here
                    // skips type-3 events from this source, since the row is already gone.
                    notifyPostDeleted(postId);
                }
                // The server message is shown whether the delete succeeded or failed.
                ToastUtil.showToastLong(message.response.msg);
                break;
            case 3:
                if (message.response.code == 0) {
                    // The praised post is found by the id sent, wherever it now sits in the list.
                    circle_list_model probe = new circle_list_model();
                    probe.setNote_Id(clickedPostId);
                    int praiseIndex = postList.indexOf(probe);
                    if (praiseIndex >= 0) {
                        circle_list_model model = postList.get(praiseIndex);
                        // The row is changed in place, then a Support event with the row index is
                        // posted for other screens.
                        model.setIsSupport("true");
                        model.setPraiseTotal(model.getPraiseTotal() + 1);

                        listAdapter.setData(postList);
                        getRefreshLayout().setEnableRefresh(postList.size() == 0 ? false : true);
                        postNoteEvent(CircleNoteMsgEvent.CircleDataType.Support, "", "", model.getNote_Id(), praiseIndex);
                    }

                    // The credit toast appears only when the server sent a non-empty message.
                    if (!message.response.msg.equals("")) {
                        ToastUtil.showToastCredit(mContext, message.response.msg);
                    }
                } else {
                    // On failure the tapped view is set enabled again, if one was recorded.
                    if (clickedView != null) {
                        clickedView.setEnabled(true);
                    }
                    ToastUtil.showToastLong(message.response.msg);
                }
                break;
            case 6:
                if (message.response.code == 0) {
                    // The record is marked as synced and saved with its data JSON only after the
                    // server accepts it.
                    pendingCollect.isSync = 1;
                    pendingCollect.data = collectJson;
                    CollectionDao.getInstance().insert(pendingCollect);
                    ToastUtil.showToastShort("收藏成功");
                } else {
                    ToastUtil.showToastShort(message.response.msg);
                }
                break;
            // Request code 100 is the block sent by blockUser.
            case 100:
                if (message.response.code == 0) {

                    // When the list is empty nothing is removed and no event is posted.
                    if ((postList != null) && (postList.size() > 0)) {
                        removePostsByArchive(selectedArchiveId);
                        // Tells other screens which archive was blocked, tagged with this fragment
                        // as the source.
                        EventPoster.postCircleNoteEvent(this.selectedArchiveId, CircleNoteMsgEvent.CircleNoteSource.CircleFragmentMyList);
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
     * Applies a successful page reply. A pending refresh first clears the old rows, so they stay
     * on screen until new data arrives. An empty page marks the end of the data. A null parse
     * result changes nothing apart from the footer and the empty text.
     */
    private void renderPosts(String jsonStr) {
        if (refreshing) {
            refreshing = false;
            finishRefreshAndLoadMore();
            postList.clear();
        }
        loadMoreFooter.hide();

        // The empty text matches the tab: own posts for position 0, collections otherwise.
        if (listPosition == 0) {
            emptyView.setEmptyText(getString(R.string.circle_my_fabu_no));
        } else {
            emptyView.setEmptyText(getString(R.string.circle_my_shou_no));
        }

        List<circle_list_model> jsonList = CirclePageParser.getInstance().parsePostList(jsonStr);
        if (jsonList != null) {
            // For example, if page 3 returns no posts, noMoreData becomes true and lastEmptyPage
            // becomes 3, so later scrolls only show the completed footer.
            if (jsonList.size() == 0) {
                noMoreData = true;
                lastEmptyPage = pageIndex;
            } else {
                postList.addAll(jsonList);
                listAdapter.setData(postList);
                getRefreshLayout().setEnableRefresh(postList.size() == 0 ? false : true);
            }
        }
    }

    /**
     * Shows the server message and switches the empty view to its error state. It ends any pending
     * refresh but leaves the rows already loaded in place.
     */
    private void showLoadFailed(String message) {
        ToastUtil.showToastLong(message);
        emptyView.showError();
        if (refreshing) {
            refreshing = false;
            finishRefreshAndLoadMore();
        }
        loadMoreFooter.hide();
    }

    /**
     * Runs before each list request; networkCallBack clears the flag.
     */
    private void showLoadingState() {
        emptyView.showLoading();
        loadingInProgress = true;
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        super.onRefresh(refreshlayout);
        // A refresh resets paging to the first page and clears noMoreData, so scrolling can load
        // more again after the new first page.
        if (NetworkManager.getInstance().isNetworkAvailable()) {
            pageIndex = 0;
            noMoreData = false;
            refreshing = true;
            requestPostList();
        } else {
            ToastUtil.showToastLong(getString(R.string.error_network));
            // Without a network the refresh spinner is stopped at once, and no request is sent.
            finishRefreshAndLoadMore();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemMenuClick(final int position, final circle_list_model model) {
        clickedPosition = position;
        selectedModel = model;

        String[] options;
        if (LoginConfigStore.load().getArchiveId().equals(model.getArchiveId())) {
            options = new String[]{"收藏", "删除"};
        } else if (model.getFromType() == 1) {
            options = new String[]{"收藏", "举报", "屏蔽"};
        } else {
            options = new String[]{"收藏", "举报"};
        }

        DialogHelper.showList(mContext, options, new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                // Ownership is checked again inside the callback so that each index maps to the
                // same entry that was shown. Index 2 exists only in the three-entry menu, where it
                // means block.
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
                        blockUser(model.getArchiveId());
                    }
                }
            }
        });
    }

    /**
     * An empty archive id sends nothing. Otherwise the id is kept for the reply and a block
     * request goes out as request 100 with switch set to true.
     */
    private void blockUser(String archiveId) {
        if (!TextUtils.isEmpty(archiveId)) {
            this.selectedArchiveId = archiveId;
            JsonObject object = new JsonObject();
            object.addProperty("archiveId", archiveId);
            object.addProperty("switch", true);
            this.httpPost(100, "", ResponseParser.buildRequest("103017", 1, object, null));
        }
    }

    /**
     * Asks for confirmation, then sends request 2 for the post id. The list is changed only in the
     * request-2 reply.
     */
    private void confirmDeletePost(final String noteid) {
        DialogHelper.showChoice(mContext, "是否删除贴子?",
                R.string.confirm, R.string.cancel, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                JsonObject dObject = new JsonObject();
                dObject.addProperty("id", "" + noteid);
                httpPost(2, "uncancel" + mContext.getString(R.string.progress_shanchu), ResponseParser.buildRequest("020003", 1, dObject, null));
            }
        });
    }

    /**
     * 发布消息到广播
     */
    private void postNoteEvent(CircleNoteMsgEvent.CircleDataType dataType, String id, String replyContent, String postId, int mPosition) {
        // Type-0 event carrying the row index both as text and as a number, tagged with this
        // fragment as the source.
        EventBus.getDefault().post(new CircleNoteMsgEvent(postId, mPosition + "", new Date(), 0, mPosition, id, replyContent, CircleNoteMsgEvent.CircleNoteSource.CircleFragmentMyList, dataType));
    }

    private void notifyPostDeleted(String postId) {
        // Type 3 marks a deleted post; the handler below removes posts for type-3 events from
        // other sources.
        EventBus.getDefault().post(new CircleNoteMsgEvent(postId, "", new Date(), 3, null, CircleNoteMsgEvent.CircleNoteSource.CircleFragmentMyList));
    }

    /**
     * 接收其他页面的帖子变化并同步列表
     * @param event
     */
    public void onEventMainThread(CircleNoteMsgEvent event) {
        // The first branch handles type-0 updates that come from the details, friend-list or
        // review-details screens and carry a data type. Comments, praise and comment deletion then
        // change the matching row.
        if ((event.source.toString().equals(CircleNoteMsgEvent.CircleNoteSource.CircleDetails.toString()) ||
                event.source.toString().equals(CircleNoteMsgEvent.CircleNoteSource.CircleFriendList.toString()) ||
                event.source.toString().equals(CircleNoteMsgEvent.CircleNoteSource.CircleReviewDetails.toString()))
                && event.type == 0 && (event.dataType != null)) {

            // event.content must be numeric text here; parseInt throws a NumberFormatException
            // otherwise.
            Integer.parseInt(event.content);
            String postId = event.mid;
            String id = event.id;
            String replyContent = event.replyContent;
            PostReviewInfo reviewInfo = event.reviewInfo;

            circle_list_model model = new circle_list_model();
            model.setNote_Id(postId);
            // Events for posts not loaded in this list are ignored.
            int index = postList.indexOf(model);
            if (index >= 0) {

                circle_list_model post = postList.get(index);
                if (event.dataType.toString().equals(CircleNoteMsgEvent.CircleDataType.Observation.toString())) {
                    PostReviewInfo bean = new PostReviewInfo();
                    bean.setContent(replyContent);
                    bean.setPostId(post.getNote_Id());
                    bean.setId(id);
                    bean.setArchiveId(LoginConfigStore.load().getArchiveId());
                    bean.setHeadIcon(LoginConfigStore.load().getUserLogoPath());
                    bean.setName(LoginConfigStore.load().getNickname());
                    bean.setCreateDate("" + new Date().getTime());
                    bean.setPostReplyVos(null);

                    // The new comment is built from the logged-in user's stored profile and the
                    // reply text carried by the event.
                    post.getCommentList().add(bean);
                    post.setCommentTotal(post.getCommentTotal() + 1);
                    listAdapter.notifyDataSetChanged();
                }
                if (event.dataType.toString().equals(CircleNoteMsgEvent.CircleDataType.Support.toString())) {
                    post.setIsSupport("true");
                    post.setPraiseTotal(post.getPraiseTotal() + 1);
                    listAdapter.setData(postList);
                    getRefreshLayout().setEnableRefresh(postList.size() == 0 ? false : true);
                }
                // Removes the event's review from the post's comments if the list holds any. The
                // comment count is lowered by one in every case.
                if (event.dataType.toString().equals(CircleNoteMsgEvent.CircleDataType.Delete.toString())) {
                    ArrayList<PostReviewInfo> commentList = post.getCommentList();
                    if (commentList != null) {
                        if (commentList.size() > 0) {
                            commentList.remove(reviewInfo);
                        }
                    }

                    post.setCommentTotal(post.getCommentTotal() - 1);
                    listAdapter.notifyDataSetChanged();
                }
            }
        }else{
            // Deletions posted by this fragment are skipped because the request-2 reply has
            // already removed the row.
            if(!event.source.toString().equals(CircleNoteMsgEvent.CircleNoteSource.CircleFragmentMyList.toString())
                    && (event.type == 3) && (!TextUtils.isEmpty(event.mid))){

                circle_list_model model = new circle_list_model();
                model.setNote_Id(event.mid);
                postList.remove(model);
                listAdapter.setData(postList);
                getRefreshLayout().setEnableRefresh(postList.size() == 0 ? false : true);
            }else{
                // Type 7 treats event.mid as an archive id and drops every post by that author,
                // from any source.
                if((event.type == 7) && (!TextUtils.isEmpty(event.mid))){
                    removePostsByArchive(event.mid);
                }
            }

        }
    }

    @Override
    public void onDestroy() {
        // Matches the registration done in initListeners.
        if (supportReceiver != null) {
            getActivity().unregisterReceiver(supportReceiver);
        }

        super.onDestroy();
    }

    /**
     * Removes every loaded post whose archive id equals archiveID, then refreshes the adapter.
     * archiveID must not be null, because equals is called on it.
     */
    private void removePostsByArchive(String archiveID){
        Iterator<circle_list_model> iterator = postList.iterator();
        while (iterator.hasNext()){
            circle_list_model model = iterator.next();
            if(archiveID.equals(model.getArchiveId())){
                iterator.remove();
            }
        }
        listAdapter.setData(postList);
        // 剩余不足一页时继续加载下一页
        if (postList.size() < 10) {
            // For example, if blocking leaves 7 rows, pageIndex goes from 2 to 3 and page 3 is
            // requested, with the last remaining post's date as postVersion.
            pageIndex++;
            requestPostList();
        }
    }

    /**
     * Handles the support broadcast by marking the post with the given NoteID as praised and
     * raising its praise count.
     */
    class SupportReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.nxin.yu.UI.Circle.CircleDetailsSupport")) {
                String NoteID = intent.getStringExtra("NoteID");
                intent.getIntExtra("position", -1);
                // Broadcasts without a note id are ignored.
                if (TextUtils.isEmpty(NoteID)) {
                    return;
                }
                try {
                    circle_list_model model = new circle_list_model();
                    model.setNote_Id(NoteID);

                    // For an id that is not loaded, indexOf returns -1 and get throws. The catch
                    // below absorbs this, so unknown posts leave the list unchanged.
                    circle_list_model post = postList.get(postList.indexOf(model));
                    post.setIsSupport("true");
                    post.setPraiseTotal(post.getPraiseTotal() + 1);

                    listAdapter.setData(postList);
                    getRefreshLayout().setEnableRefresh(postList.size() == 0 ? false : true);
                } catch (Exception ext) {
                    ext.printStackTrace();
                }
            }
        }
    }
}
