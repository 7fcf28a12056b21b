/*
 * Shows one user's circle posts (archive id taken from the intent) in a paged list, with like,
 * collect and report actions on each row. loadPostList sends request code 1 with the current page,
 * and networkCallBack routes each response by request code: 1 goes to handleListResult or
 * showListError, 3 updates the liked row, and 6 stores the collected post locally. Scrolling to
 * the footer increments currentPage and loads the next page until an empty page sets isLastPage.
 * Pull-to-refresh resets to page 0 and sets isRefreshing so the next result replaces the list.
 * Like and comment counts also stay in step through a broadcast receiver and EventBus events from
 * detail screens, both matched by note id.
 */
package com.dorravex.OAConnect.ui.circle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.circle.CircleListAdapter;
import com.dorravex.OAConnect.manager.bll.circle.JobSalaryLookup;
import com.dorravex.OAConnect.manager.bll.circle.JobWorkYearsLookup;
import com.dorravex.OAConnect.manager.dao.CollectionDao;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.manager.circle.parser.CirclePageParser;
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
import com.dorravex.OAConnect.ui.BaseRefreshActivity;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.view.CommonEmptyView;
import com.dorravex.OAConnect.view.pullrefreshview.LoadMoreFooterHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.umeng.socialize.UMShareAPI;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class FirendCircleListActivity extends BaseRefreshActivity implements View.OnClickListener, CircleListAdapter.OnItemActionListener{
	private ListView listView;//朋友圈列表
	private CommonEmptyView emptyView;
	private List<circle_list_model> postList;//请求列表
	private CircleListAdapter adapter;
	/**
	 * Set by showLoading and cleared when a list response arrives; while true, the scroll listener
	 * starts no further page request.
	 */
	private boolean isLoading;//是否正在刷新
	private CircleSupportReceiver supportReceiver;//点赞广播监听
	/**
	 * Becomes true when a page comes back empty; the scroll listener then shows the "complete"
	 * footer instead of requesting more, and only onRefresh resets it.
	 */
	public boolean isLastPage = false;// 是否最后一页
	/**
	 * Zero-based page sent to the server; page 0 also selects the refresh form of the request in
	 * loadPostList.
	 */
	public int currentPage = 0;// 当前页号
	/**
	 * Records which page came back empty, set together with isLastPage in handleListResult.
	 */
	public int lastPageIndex = -1;
	private String archiveId = "";
	private LoadMoreFooterHelper loadMoreFooter;
    private ProgressBar loadMoreProgress;//加载更多进度条
    private TextView loadMoreText;//加载更多文字
    private View praiseView;//点赞
    /**
     * The three praise fields are set when the like request is sent and read in networkCallBack
     * when code 3 returns, so only the most recent like is tracked.
     */
    private int praisePosition;//点赞的位置
    private String praisePostId;//点赞的帖子id
    private circle_list_model selectedModel;
    /**
     * Built by collectPost and kept until the code 6 response, when it is marked synced and
     * inserted into the local collection table.
     */
    private CollectionModel collectModel;//收藏model
    /**
     * JSON of the collected item's data block, saved so the local record can store it after the
     * server accepts the collection.
     */
    private String collectJson = "";
    /**
     * Set only by onRefresh; handleListResult and showListError use it to end the refresh
     * animation, and handleListResult also clears the old rows.
     */
    private boolean isRefreshing;

	@Override
	public boolean isOpenEventBus() {
		return true;
	}

	@Override
	public int getLayoutId() {
		return R.layout.circle_friend_list;
	}
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must run first because initData attaches the adapter to listView and the
		// receiver registered last is created in initViews.
		initViews();
        initData();//初始化数据
        initListeners();//设置监听器
        loadPostList();//请求列表
        registerSupportReceiver();//注册点赞
	}
	
	private void initViews() {
		initTitleBar(getString(R.string.circle_friend_info_TA_title), null);
        listView= (ListView) findViewById(R.id.circle_firend_listview);
        // Paging is driven by the list's scroll listener and its own footer, not by the refresh
        // layout, so the layout's load-more is turned off.
        getRefreshLayout().setEnableLoadMore(false);
        emptyView = (CommonEmptyView) findViewById(R.id.ll_empty_view);
        // The list shows emptyView by itself whenever the adapter has no rows, which is how
        // loading, retry and no-data states appear.
        listView.setEmptyView(emptyView);
        View footer = LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_footer, null, false);
        loadMoreFooter = new LoadMoreFooterHelper(footer.findViewById(R.id.result_footer));
        loadMoreProgress = (ProgressBar) footer.findViewById(R.id.pb_load_more);
        loadMoreText = (TextView) footer.findViewById(R.id.tv_load_more);
        // The footer is added here, before initData sets the adapter; it takes one extra position
        // at the end of the list, which the item click handler skips.
        listView.addFooterView(footer, null, true);
        isRefreshing = false;
        supportReceiver=new CircleSupportReceiver();
	}

    /**
     * Receives like and comment broadcasts from the detail screen and bumps the matching row's
     * counters.
     */
    class CircleSupportReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.nxin.yu.UI.Circle.CircleDetailsSupport")) {
                String NoteID = intent.getStringExtra("NoteID");
                String dataType = intent.getStringExtra("dataType");
                // A broadcast without a note id cannot be matched to a row, so it is dropped.
                if(TextUtils.isEmpty(NoteID))return;
                try {
                    // A probe that holds only the note id is used for indexOf, so matching depends
                    // on circle_list_model equality by that id; if no row matches, get(-1) throws
                    // and the catch leaves the list unchanged.
                    circle_list_model model = new circle_list_model();
                    model.setNote_Id(NoteID);
                    model = postList.get(postList.indexOf(model));
                    // Any data type other than Support is counted as a comment.
                    if(dataType.equals(CircleNoteMsgEvent.CircleDataType.Support.toString())){
                        model.setIsSupport("true");
                        model.setPraiseTotal(model.getPraiseTotal()+1);
                    }else{
                        model.setCommentTotal(model.getCommentTotal()+1);
                    }
                    adapter.setData(postList);
                } catch (Exception ext) {
                    ext.printStackTrace();
                }
            }
        }
    }

	private void initData() {
		archiveId = getIntent().getStringExtra("UserInfo_ArchiveId");
		postList = new ArrayList<>();
		// The adapter keeps a reference to postList; later code changes the list in place and
		// calls setData or notifyDataSetChanged to redraw.
		adapter = new CircleListAdapter(this, "");
		adapter.setData(postList);
		listView.setAdapter(adapter);
	}

	private void initListeners() {
		adapter.setCallback(this);
		emptyView.setOnClickListener(new CommonEmptyView.OnEmptyClickListener() {
			@Override
			public void onClickCallback() {
				// Tapping the empty view's retry state requests the current page again.
				loadPostList();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions at or past postList.size() belong to the footer. For example, with 10
				// posts the footer sits at position 10 and is ignored.
				if(position<postList.size()){
					Intent intent = new Intent(mContext, PostDetailsActivity.class);
					intent.putExtra("postId",postList.get(position).getNote_Id());
					// The position is passed along with the post id so the detail screen can
					// report back which row it came from.
					intent.putExtra("position",position);
					mContext.startActivity(intent);
				}
			}
			});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView arg0, int status) {
		}
		
		@Override
		public void onScroll(AbsListView arg0, int first, int visible, int total) {
					// Fires only when the last item, the footer, is fully on screen and the list
					// is longer than one screen. For example, first=5, visible=6, total=11 gives
					// 5+6=11, so the next page loads; with total equal to visible, nothing
					// happens.
					if (!isLoading && visible>0 && total > visible
                            && total == first + visible) {
                        if(NetworkManager.getInstance().isNetworkAvailable()){
                            if (!isLastPage) {
                                // The page number is advanced before the request, so loadPostList
                                // sends the new page.
                                currentPage++;
                                loadMoreProgress.setVisibility(View.VISIBLE);
                                loadMoreText.setText(getString(R.string.pull_to_loading_more));
                                loadMoreFooter.show();
                                loadPostList();//加载更多
                            } //最后一页不显示toast
                            else{
                                // On the last page the footer stays visible but shows the finished
                                // text without a spinner.
                                loadMoreProgress.setVisibility(View.GONE);
                                loadMoreText.setText(getString(R.string.pull_to_load_more_complete));
                                loadMoreFooter.show();
                            }
                        }else{
                            ToastUtil.showToastLong(getString(R.string.error_network));
                        }
                    }
			}
		});
	}
	
	/**
	 * 请求好友列表数据
	 */
	private void loadPostList() {
		// Marks the activity as loading, which blocks the scroll listener until networkCallBack
		// clears isLoading.
		showLoading();
		JsonObject dObject = new JsonObject();
        dObject.addProperty("partType", 0);
        dObject.addProperty("currentPage", currentPage + "");//加载更多
        dObject.addProperty("archiveId", archiveId + "");
        // Page 0 asks with pushType 1 and version "0" to get the newest posts. Later pages use
        // pushType 0 and send the last loaded post's date as a cursor, so the server continues
        // after the oldest row already shown.
        if(currentPage==0){
        	 dObject.addProperty("pushType", 1);
             dObject.addProperty("postVersion", "0");//刷新版本
        }else{
            dObject.addProperty("pushType", 0);
            if(postList.size()>0) {
                dObject.addProperty("postVersion", postList.get(postList.size()-1).getDate());//加载更多 时间戳 取最后一条 的时间
            }else{
                dObject.addProperty("postVersion", "0");
            }
        }
        // Request code 1 makes the response come back to networkCallBack's list branch.
        httpPost(1, "", ResponseParser.buildRequest("020002", 4, dObject, null));
	}
	@Override
	/**
	 * 点赞
	 */
	public void onItemChildClick(int position, String postId, View view) {
		// Position, post id and view are stored because the result arrives later in
		// networkCallBack under request code 3.
		praisePosition=position;
		praisePostId=postId;
    	praiseView=view;
    	JsonObject dObject = new JsonObject();
    	dObject.addProperty("postPraiseType", "1");
    	dObject.addProperty("targetId", postId);
    	// Sends the like as request code 3; postPraiseType "1" and the target post id form the
    	// body.
    	httpPost(3, "uncancel" + mContext.getString(R.string.progress_fasong),
    			ResponseParser.buildRequest("023001", 1, dObject, null));
	}
	
	//收藏微帖
    private void collectPost(circle_list_model circleModel){
        // Builds a fresh collection record on each call. The collect id is a random UUID with its
        // dashes removed, and datetime is the current time in milliseconds.
        collectModel=new CollectionModel();
        collectModel.collectType=1;
        collectModel.collectID= UUID.randomUUID().toString().replace("-","");
        collectModel.originId=circleModel.getArchiveId();
        collectModel.originName=circleModel.getNickName();
        collectModel.originImg=circleModel.getIcon();
        collectModel.resourceId=circleModel.getNote_Id();
        collectModel.datetime=System.currentTimeMillis()+"";
        try{
            // The post's type string selects which detail parser reads the content JSON; a
            // non-numeric type or a parse failure is caught below, and the request is still sent
            // with whatever fields were filled.
            int postType = Integer.parseInt(circleModel.getType());
            switch (postType) {
                case 1:
                    OrdinaryPostInfo ordinaryPost = new OrdinaryPostInfo();
                    ordinaryPost.getPostJsonObject(circleModel.getContent());
                    String content1;
                    // Text choice for ordinary posts: the title if present; otherwise the summary,
                    // preferring the share summary when both exist; otherwise the share summary;
                    // otherwise a fixed image-share caption. For example, an empty title with
                    // summary "abc" and share summary "xyz" gives "xyz".
                    if(!TextUtils.isEmpty(ordinaryPost.getTitle())){//分享标题
                        content1=ordinaryPost.getTitle();
                    }else if(!TextUtils.isEmpty(ordinaryPost.getSummary())){//创建帖子为式描述
                        if(!TextUtils.isEmpty(ordinaryPost.getShareSummary())){
                            content1 = ordinaryPost.getShareSummary();
                        }else{
                            content1 = ordinaryPost.getSummary();
                        }
                    }else if(!TextUtils.isEmpty(ordinaryPost.getShareSummary())){//分享
                        content1 = ordinaryPost.getShareSummary();
                    }else{//创建帖子为图片
                        content1 = mContext.getString(R.string.circle_image_share_title);
                    }
                    collectModel.content1=content1;
                    // Shared links keep their URL and share icon. Other posts use their first
                    // attached image, if there is one.
                    if(!TextUtils.isEmpty(ordinaryPost.getShareSummary())){
                        collectModel.siteUrl=ordinaryPost.getShareUrl();
                        collectModel.imgUrl=ordinaryPost.getShareIcon();
                    }else{
                        if (circleModel.getPostImageList().size() > 0){
                            collectModel.imgUrl=circleModel.getPostImageList().get(0);
                        }
                    }
                    break;

                case 2:
                    PigDiseasePostInfo pigDisease_model = new PigDiseasePostInfo();
                    pigDisease_model = pigDisease_model.getPostJsonObject(circleModel.getContent());
                    collectModel.content1="【"+pigDisease_model.getSickPhaseTitle()+"】"+pigDisease_model.getSummary();
                    if (circleModel.getPostImageList().size() > 0){
                        collectModel.imgUrl=circleModel.getPostImageList().get(0);
                    }
                    break;
                case 3:
                    InquiryPostInfo inquiry_model = new InquiryPostInfo();
                    inquiry_model = inquiry_model.getPostJsonObject(circleModel.getContent());
                    collectModel.content1=inquiry_model.getTitle();
                    collectModel.content2=inquiry_model.getSummary();
                    if (circleModel.getPostImageList().size() > 0){
                        collectModel.imgUrl=circleModel.getPostImageList().get(0);
                    }
                    break;
                case 4:
                    BuyPostInfo buy_model = new BuyPostInfo();
                    buy_model = buy_model.getPostJsonObject(circleModel.getContent());
                    collectModel.content1=buy_model.getProductName();
                    // Buy posts show the quantity after a localized label and set no image.
                    collectModel.content2=getResources().getString(R.string.collect_shuliang)+buy_model.getTotal();
                    break;
                case 5:
                    SupplyPostInfo supply_model = new SupplyPostInfo();
                    supply_model= supply_model.getPostJsonObject(circleModel.getContent());
                    collectModel.content1=supply_model.getProductName();
                    collectModel.content2=getResources().getString(R.string.collect_danjia)+supply_model.getUnitPrice();
                    if (circleModel.getPostImageList().size() > 0){
                        collectModel.imgUrl=circleModel.getPostImageList().get(0);
                    }
                    break;
                case 6:
                    // Type 6 is handled the same way as type 3, through the inquiry parser.
                    InquiryPostInfo inquiry_model1 = new InquiryPostInfo();
                    inquiry_model1 = inquiry_model1.getPostJsonObject(circleModel.getContent());
                    collectModel.content1=inquiry_model1.getTitle();
                    collectModel.content2=inquiry_model1.getSummary();
                    if (circleModel.getPostImageList().size() > 0){
                        collectModel.imgUrl=circleModel.getPostImageList().get(0);
                    }
                    break;
                case 7:
                    JobPostInfo job_model=new JobPostInfo();
                    job_model=job_model.getPostJsonObject(circleModel.getContent());
                    collectModel.content1=job_model.getExpectPositionName();
                    // The work-year value from the post is turned into display text by
                    // JobWorkYearsLookup before it is shown.
                    collectModel.content2=getResources().getString(R.string.collect_workyear)+ JobWorkYearsLookup.getInstance().getRecruitWorkYears(job_model.getWork_year());
                    break;
                case 8:
                    RecruitPostInfo recruit_model=new RecruitPostInfo();
                    recruit_model=recruit_model.getPostJsonObject(circleModel.getContent());
                    collectModel.content1=recruit_model.getJobName();
                    // The salary range from the post is turned into display text by
                    // JobSalaryLookup.
                    collectModel.content2=getResources().getString(R.string.collect_salary)+ JobSalaryLookup.getInstance().getSalary(recruit_model.getSalaryRange());
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Request shape: a "collect" array holding one object with the record's metadata and a
        // nested "data" block of display fields.
        JsonObject domain = new JsonObject();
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
        // Both content fields are cut to their first 60 characters before being sent and stored. A
        // 75-character title keeps characters 0 through 59.
        if(collectModel.content1.length()>60)
            collectModel.content1=collectModel.content1.substring(0,60);//截取60个字
        data.addProperty("content1", collectModel.content1);
        if(collectModel.content2.length()>60)
            collectModel.content2=collectModel.content2.substring(0,60);//截取60个字
        data.addProperty("content2", collectModel.content2);
        object.add("data", data);
        array.add(object);
        domain.add("collect", array);
        // Only the data block is kept, and it is written to the local record once code 6 succeeds.
        collectJson=data.toString();
        // Request code 6 routes the reply to the collect branch of networkCallBack.
        httpPost(6, "正在收藏...", ResponseParser.buildRequest("026001", 2, null, domain));
        MyLogUtil.i(ResponseParser.buildRequest("026001", 2, null, domain)+"");
    }
	
	@Override
	protected void networkCallBack(ResponseEnvelope message) {
		if(message.requestCode == 1){
			if(message.response.code==0){
				handleListResult(message.response.domains.toString());
			}else{
				showListError(message.response.msg);
			}
			// Clearing the flag on success and on error alike lets the scroll listener request
			// again.
			if(isLoading) isLoading=false;
		}else if(message.requestCode==3 ){//点赞
			if(message.response.code==0){
                // The liked row is found by its post id, wherever it now sits in the list.
                circle_list_model probe = new circle_list_model();
                probe.setNote_Id(praisePostId);
                int praiseIndex = postList.indexOf(probe);
                // If a refresh removed the row while the like was pending, indexOf returns -1 and
                // no row is updated.
                if (praiseIndex >= 0) {
                    circle_list_model model = postList.get(praiseIndex);
                    model.setIsSupport("true");
                    model.setPraiseTotal(model.getPraiseTotal() + 1);
                    adapter.setData(postList);
                    // Announces the like with this screen as the source; this screen's own event
                    // handler ignores that source, so the count is not raised twice.
                    postCircleEvent(CircleNoteMsgEvent.CircleDataType.Support, "", "", model.getNote_Id(),praiseIndex);
                }
                // A non-empty message on success is shown as a credit toast.
                if(!message.response.msg.equals("")){
                    ToastUtil.showToastCredit(mContext,message.response.msg);
                }
			}else{
                if(praiseView != null){
                    // On failure the tapped like view is enabled again so the user can retry.
                    praiseView.setEnabled(true);//点赞
                }
                ToastUtil.showToastLong(message.response.msg);
			}
		}else if (message.requestCode == 6){
            if(message.response.code==0 ){
                // The record is saved as already synced because the server accepted it, together
                // with the JSON built in collectPost.
                collectModel.isSync=1;
                collectModel.data=collectJson;
                CollectionDao.getInstance().insert(collectModel);
                ToastUtil.showToastShort("收藏成功");
            }else{
                ToastUtil.showToastShort(message.response.msg);
            }
        }
	}

    /**
     * 注册 点赞广播
     */
    private void registerSupportReceiver() {
        // The action matches the one checked in CircleSupportReceiver.onReceive; the receiver is
        // unregistered in onDestroy.
        IntentFilter ifter = new IntentFilter();
        ifter.addAction("com.nxin.yu.UI.Circle.CircleDetailsSupport");//点赞评论
        registerReceiver(supportReceiver, ifter);
    }
	private void handleListResult(String jsonStr) {
		// A refresh result replaces the list: old rows are cleared only now, after the response
		// arrives, so they stay visible while the refresh is in flight.
		if(isRefreshing){
            isRefreshing=false;
            finishRefreshAndLoad();
            postList.clear();
        }
		loadMoreFooter.hide();
		emptyView.setEmptyText(getString(R.string.circle_friend_nodata));
		getRefreshLayout().setEnableRefresh(true);
		List<circle_list_model> jsonList = CirclePageParser.getInstance().parsePostList(jsonStr);
		if (jsonList != null) {
			// An empty page marks the end of paging. A null parse result changes nothing, and the
			// list is redrawn with its current rows.
			if(jsonList.size()==0){
				isLastPage=true;
				lastPageIndex = currentPage;
			}else{
				postList.addAll(jsonList);//将请求到不一样的数据添中到原数据中
			}
		}
		adapter.setData(postList);
	}
	private void showListError(String message) {
		ToastUtil.showToastLong(message);
		// The empty view switches to its retry state; tapping it calls loadPostList again for the
		// same page.
		emptyView.showRetry();// 显示的是刷新提示
		if(isRefreshing){
			isRefreshing=false;
			finishRefreshAndLoad();
		}
		loadMoreFooter.hide();
	}
	
	private void showLoading() {
		emptyView.showLoading();
		isLoading = true;
	}

    /**
     * 下拉刷新
     * @param refreshlayout
     */
    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        super.onRefresh(refreshlayout);
        if(NetworkManager.getInstance().isNetworkAvailable()){
            // Resetting to page 0 and clearing isLastPage restarts paging, and isRefreshing makes
            // handleListResult drop the old rows.
            currentPage = 0;//第一页
            isLastPage = false;//数据是否是最后一页
            isRefreshing=true;
            loadPostList();//刷新
        }else{
            ToastUtil.showToastLong(getString(R.string.error_network));
            // Without a network the refresh animation is stopped at once, since no response will
            // arrive to stop it.
            finishRefreshAndLoad();
        }
    }

    @Override
    public void onItemMenuClick(int position, final circle_list_model model) {
        praisePosition=position;
        selectedModel=model;
        String[] strings = new String[] {"收藏","举报"};
        // Index 0 collects the post and index 1 opens the report screen with the poster's nickname
        // and post id.
        DialogHelper.showList(mContext, strings, new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                if (which == 0) {//收藏
                    collectPost(model);
                }else if (which==1){
                    Intent intent = new Intent(mContext, PostReportActivity.class);
                    intent.putExtra("SendPostPersonNickName", model.getNickName());
                    intent.putExtra("postId", model.getNote_Id());
                    mContext.startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    private void postCircleEvent(CircleNoteMsgEvent.CircleDataType dataType, String id, String replyContent, String postId,int mPosition) {
    	// The position is sent both as a string and as an int, with type 0 and this list as the
    	// source.
    	EventBus.getDefault().post(new CircleNoteMsgEvent(postId,mPosition+"", new Date(), 0, mPosition, id, replyContent, CircleNoteMsgEvent.CircleNoteSource.CircleFriendList, dataType));
    }
    
    public void onEventMainThread(CircleNoteMsgEvent event) {
        if (event != null) {
            // Only events from the post detail and review detail screens are handled. Events this
            // screen posts itself, with the friend-list source, are ignored.
            if ((event.source.toString().equals(CircleNoteMsgEvent.CircleNoteSource.CircleDetails.toString())
            		||event.source.toString().equals(CircleNoteMsgEvent.CircleNoteSource.CircleReviewDetails.toString()))) {
                if (event.type == 0) {
                    if (event.dataType != null) {//点赞、评论
                    	String postId = event.mid;
                        String id = event.id;
                        String replyContent = event.replyContent;
                        PostReviewInfo reviewInfo = event.reviewInfo;
                        circle_list_model model = new circle_list_model();
                        model.setNote_Id(postId);
                        int index = postList.indexOf(model);
	                    // Posts not currently in the list are skipped, so older pages that are not
	                    // loaded are not touched.
	                    if (index >= 0) {//只对当前页处理
	                        model = postList.get(index);
                        	if (event.dataType .toString().equals(CircleNoteMsgEvent.CircleDataType.Observation.toString())) {
                        		// The new comment is built locally from the event's text and id
                        		// plus the signed-in user's profile from LoginConfigStore, with
                        		// the current time as its date.
                        		PostReviewInfo postReviewInfo = new PostReviewInfo();
	                            postReviewInfo.setContent(replyContent);
	                            postReviewInfo.setPostId(model.getNote_Id());
	                            postReviewInfo.setId(id);
	                            postReviewInfo.setArchiveId(LoginConfigStore.load().getArchiveId());
	                            postReviewInfo.setHeadIcon(LoginConfigStore.load().getUserLogoPath());
	                            postReviewInfo.setName(LoginConfigStore.load().getNickname());
	                            postReviewInfo.setCreateDate(System.currentTimeMillis()+"");
	                            postReviewInfo.setPostReplyVos(null);
	                            model.getCommentList().add(postReviewInfo);
                                model.setCommentTotal(model.getCommentTotal() + 1);
                                adapter.notifyDataSetChanged();
                        	}
                        	if(event.dataType.toString().equals(CircleNoteMsgEvent.CircleDataType.Support.toString())){//点赞
                                model.setIsSupport("true");
                                model.setPraiseTotal(model.getPraiseTotal()+ 1);
                                adapter.setData(postList);
                            }
                            //评论删除
                            if (event.dataType.toString().equals(CircleNoteMsgEvent.CircleDataType.Delete.toString())) {//评论
                                // The deleted review is removed by equality with event.reviewInfo,
                                // and the total is lowered by one even when nothing was removed.
                                ArrayList<PostReviewInfo> commentList = model.getCommentList();
                                if (commentList!=null&&commentList.size()>0) {
                                    commentList.remove(reviewInfo);
                                }
                                model.setCommentTotal(model.getCommentTotal()-1);
                                adapter.notifyDataSetChanged();
                            }
	                   	}
                    }
                }
            }
        }
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Result intents are forwarded to the share SDK so its callbacks can complete.
	    UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
	
    @Override
	public void onDestroy() {
        if(supportReceiver != null) {
			// Pairs with the registration in onCreate; the share SDK is released before the base
			// class is destroyed.
			unregisterReceiver(supportReceiver);
		}
        UMShareAPI.get(this).release();
		super.onDestroy();
	}
}
