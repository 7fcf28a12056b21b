/*
 * Lists circles the user can pick as the target of a new post (from=1) or a share (from=2), and
 * then opens the matching page. initData reads the caller's extras and either loads joined circles
 * from the local tables or requests them from the server (request 1). networkCallBack dispatches
 * each reply by request code: 1 joined list, 2 first recommended batch, 3 next recommended page, 4
 * join result. A reply to request 2 always chains into a request 3, so recommended circles arrive
 * in two steps. All replies feed the shared circleList, which the adapter shows, while
 * fallbackLoaded, noMoreData and refreshing control when paging and the pull-to-refresh indicator
 * may run.
 */
package com.dorravex.OAConnect.ui.circle;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.adapter.image.CircleInfoAdapter;
import com.dorravex.OAConnect.manager.circle.CircleInfoDao;
import com.dorravex.OAConnect.manager.circle.CircleInfoPostTypeDao;
import com.dorravex.OAConnect.manager.circle.CirclePostTypeDao;
import com.dorravex.OAConnect.manager.circle.parser.CircleInfoParser;
import com.dorravex.OAConnect.manager.bll.circle.CircleInfoManager;
import com.dorravex.OAConnect.manager.bll.circle.CirclePostTypeManager;
import com.dorravex.OAConnect.model.SharePublicAccountModel;
import com.dorravex.OAConnect.model.circle.circle_info;
import com.dorravex.OAConnect.model.circle.circle_info_posttype;
import com.dorravex.OAConnect.model.circle.circle_posttype;
import com.dorravex.OAConnect.model.eventbus.domain.CircleFragmentCircleListMsgEvent;
import com.dorravex.OAConnect.ui.BaseRefreshActivity;
import com.dorravex.OAConnect.util.IndustryUtil;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.ShareUtilUser;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.view.CommonEmptyView;
import com.dorravex.OAConnect.view.pullrefreshview.LoadMoreFooterHelper;
import com.dorravex.OAConnect.webbrowse.WebNavigator;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SelectCircleActivity extends BaseRefreshActivity{

    private static final String TAG = SelectCircleActivity.class.getSimpleName();

    private ListView listView;
    private CommonEmptyView emptyView;
    /**
     * Footer wrapper shown while a page request runs or once noMoreData is set, and hidden again
     * when a request 3 answers.
     */
    private LoadMoreFooterHelper loadMoreFooter;//加载更多
    private ProgressBar loadMoreProgress;
    private TextView loadMoreText;
    private CircleInfoAdapter adapter;

    /**
     * Backing list for the adapter. It is replaced by initData and loadLocalCircles and appended
     * to by replies 1, 2 and 3.
     */
    private List<circle_info> circleList =  new ArrayList<>();
    /**
     * Circle whose add button was tapped; it is read again when the request-4 reply arrives, so it
     * must stay set until then.
     */
    private circle_info selectedCircle;

    /**
     * Set when a request-3 page parses to an empty list and reset on pull to refresh; while true
     * the scroll listener stops paging and the footer shows the completion text.
     */
    private boolean noMoreData = false;//无更多数据

    /**
     * True from a pull to refresh with network until the next request-3 reply, success or error,
     * which ends the refresh indicator.
     */
    private boolean refreshing;
    /**
     * Recomputed on every onScroll call and read only when scrolling becomes idle.
     */
    private boolean reachedBottom;

    /**
     * 1 means posting and 2 means sharing; 3 suppresses the recommended fallback, and any other
     * value makes loadLocalCircles query nothing.
     */
    private int sourceType; // 来源："from"参数
    private SharePublicAccountModel shareModel;

    /**
     * Loaded from the "circleInfo" user flag, which is set only after a joined-list reply has been
     * stored in all three local tables.
     */
    private boolean hasCachedCircles;//是否有已缓存的圈子列表数据

    /**
     * Set when the recommended fallback starts; paging is allowed only after it is set, and pull
     * to refresh requests recommended circles again only when it is set.
     */
    boolean fallbackLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: setListeners attaches to the adapter and empty view that initViews
        // creates, and initData calls adapter.setData.
        initTitleBar(getResources().getString(R.string.circle_choose_circle_info_list_title),null);
        initViews();
        setListeners();
        initData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.circle_info_choose_list;
    }

    private void initViews(){

        listView = (ListView) findViewById(R.id.lv_pull_to_refresh_view);

        emptyView = (CommonEmptyView) findViewById(R.id.ll_empty_view);//内容为空时显示
        listView.setEmptyView(emptyView);

        // Paging is driven by the list's scroll listener and its own footer, not by the refresh
        // layout's load-more.
        getRefreshLayout().setEnableLoadMore(false);

        // load more
        View footer = LayoutInflater.from(mContext).inflate(R.layout.pull_to_refresh_footer, null, false);
        loadMoreFooter = new LoadMoreFooterHelper(footer.findViewById(R.id.result_footer));
        loadMoreProgress = (ProgressBar) footer.findViewById(R.id.pb_load_more);
        loadMoreText = (TextView) footer.findViewById(R.id.tv_load_more);
        loadMoreFooter.hide();
        listView.addFooterView(footer);


        adapter = new CircleInfoAdapter(mContext);
        listView.setAdapter(adapter);

        // circleList is still empty here, so pull to refresh starts disabled; every later change
        // to the list re-evaluates this setting.
        getRefreshLayout().setEnableRefresh(circleList.size() != 0);

    }

    private void setListeners(){

        adapter.setListener(new CircleInfoAdapter.CircleClickListener() {
            @Override
            public void onCircleAdd(circle_info model) {
                selectedCircle = model;
                joinCircle(model.getCircleid());
            }
        });

        emptyView.setOnClickListener(new CommonEmptyView.OnEmptyClickListener() {
            @Override
            public void onClickCallback() {
                // Retry from the empty view: with no cached circles the joined list is requested
                // again, otherwise recommended circles are requested.
                if(!hasCachedCircles)
                    loadJoinedCircles();
                else
                    loadRecommendCircles();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                // Positions at or past the list size belong to the footer row and are ignored.
                if(position < circleList.size()){
                    // Only circles flagged "1" can be picked. Joined-list results are forced to
                    // "1" and a successful join sets it, while recommended circles keep their
                    // parsed value.
                    if(!circleList.get(position).getIsadd().equals("1")){//只能选圈子列表中的圈子
                        ToastUtil.showToastShort(R.string.circle_not_choose_circle_info_list_title);
                    }else{
                        if (sourceType == 1){
                            String circleId=circleList.get(position).getCircleid();
                            if(!TextUtils.isEmpty(circleId)) {
                                // The next page is started before this screen closes; with an
                                // empty id, nothing opens and the screen stays.
                                openPostTypes(circleId);
                                finish();
                            }
                        }else if (sourceType == 2){
                            // Sharing is allowed only into circles that have a default post type
                            // in the local post-type table.
                            if (CirclePostTypeDao.getInstance().hasDefaultType(circleList.get(position).getCircleid())){
                                Intent intent =new Intent(mContext,IssuePostActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("shareModel", shareModel);
                                // The share model is forwarded with from=2 and the circle id as
                                // "i1".
                                bundle.putInt("from", 2);
                                bundle.putString("i1", circleList.get(position).getCircleid());
                                intent.putExtras(bundle);
                                startActivity(intent);
                                finish();
                            }else {
                                ToastUtil.showToastShort(circleList.get(position).getCirclename()+"不支持分享");
                            }
                        }
                    }
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Largest visible count seen so far. A list that fits on one screen never counts as
            // reaching the bottom: with 8 rows total and 8 visible, 8 is not greater than 8. After
            // paging, with 20 total, first visible 12 and 8 visible, 20 == 12+8 and 20 > 8, so
            // reachedBottom is true.
            int maxVisibleItems;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // 停止滚动且已到底部时加载下一页
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (reachedBottom) {
                        // An offline check comes first, so a toast appears even when no page would
                        // be requested.
                        if (!NetworkManager.getInstance().isNetworkAvailable()) {
                            ToastUtil.showToastLong(getString(R.string.error_network));
                            return;
                        }

                        // Paging starts only after the recommended fallback has started and stops
                        // once an empty page has arrived.
                        if (noMoreData || !fallbackLoaded)
                            return;

                        loadMoreProgress.setVisibility(View.VISIBLE);
                        loadMoreText.setText(getString(R.string.pull_to_loading_more));
                        loadMoreFooter.show();

                        if(circleList.size() > 0) {//加载更多分页数据
                            // The last listed circle's id is the paging cursor for the next
                            // request 3.
                            String circleId = circleList.get(circleList.size() - 1).getCircleid();
                            loadMoreCircles(circleId);
                        }

                    }

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (visibleItemCount > maxVisibleItems) {
                    maxVisibleItems = visibleItemCount;
                }
                // 第一个判定是，可见项 > 0， 一开始进来的时候，可见项为0。
                reachedBottom = (visibleItemCount > 0 && totalItemCount > maxVisibleItems && totalItemCount == (firstVisibleItem + visibleItemCount));

                // Once paging is exhausted, each scroll event redraws the footer as "load
                // complete".
                if (noMoreData) {
                    loadMoreProgress.setVisibility(View.GONE);
                    loadMoreText.setText(getString(R.string.pull_to_load_more_complete));
                    loadMoreFooter.show();
                }
            }
        });
    }

    private void initData(){
        Intent intent = getIntent();
        if (intent != null) {
            // A missing "from" extra gives 0, so loadLocalCircles queries nothing for it.
            sourceType = intent.getIntExtra("from", 0);
            shareModel = (SharePublicAccountModel) intent.getSerializableExtra("shareModel");
        }
        // 初始化为空list
        circleList = new ArrayList<>();
        hasCachedCircles = ShareUtilUser.getBoolean("circleInfo",false);

        if (hasCachedCircles) {

            loadLocalCircles();

            adapter.setData(circleList);
            getRefreshLayout().setEnableRefresh(circleList.size() != 0);

            // With cached circles but none found locally, recommended circles are requested,
            // except when sourceType is 3.
            if(circleList.size() == 0 && sourceType != 3) {
                // 本地没有圈子时，请求网络加载推荐圈子
                fallbackLoaded = true;
                showLoading();
                loadRecommendCircles();
            }

        }else {
            loadJoinedCircles();
        }
    }

    private void loadLocalCircles(){
        if (sourceType == 1) {
            // Posting uses all stored circles, while sharing uses only circles that have post
            // types.
            circleList = CircleInfoDao.getInstance().getAll();
        }else if (sourceType == 2) {
            circleList = CircleInfoDao.getInstance().getAllWithPostType();
        }

    }

    /**
     *  获取已加入的圈子列表
     */
    protected void loadJoinedCircles(){

        showLoading();
        int requestCode = 1;
        String msgid = "";
        // requestCode 1 routes the reply to case 1 of networkCallBack; the same request is built
        // again below only for logging.
        httpPost(requestCode, msgid, ResponseParser.buildRequest("024006", 1, null, null));
        MyLogUtil.i(TAG + "-HasJoined" + ResponseParser.buildRequest("024006", 1, null, null).toString());
    }

    /**
     * Synchronized on the activity, like loadMoreCircles, so the two recommended requests are not
     * built at the same time.
     */
    protected synchronized void loadRecommendCircles(){

        JsonObject attrsObj = new JsonObject();
        int requestCode = 2;
        String msgid = "";
        attrsObj.addProperty("type", 1);
        attrsObj = IndustryUtil.addProperty(attrsObj);
        // Whatever the outcome, the reply to this request 2 triggers loadMoreCircles("") in
        // networkCallBack.
        httpPost(requestCode, msgid, ResponseParser.buildRequest("024005", 2, attrsObj, null));
    }

    /**
     * 加载更多圈子
     */
    protected synchronized void loadMoreCircles(String circleId){

        JsonObject attrsObj = new JsonObject();
        int requestCode = 3;
        String msgid = "";
        attrsObj.addProperty("type", 2);
        // The cursor is an empty string when called after request 2, and the last listed circle's
        // id when called from the scroll listener.
        attrsObj.addProperty("circleId", circleId);
        attrsObj = IndustryUtil.addProperty(attrsObj);
        httpPost(requestCode, msgid, ResponseParser.buildRequest("024005", 2, attrsObj, null));
    }

    /**
     *  加入指定的圈子
     */
    protected void joinCircle(String circleId){

        JsonObject attrsObj = new JsonObject();
        attrsObj.addProperty("id", circleId);
        // 加入圈子
        int requestCode = 4;
        // Unlike the list requests, this one passes a non-empty msgid made from the progress text
        // and an "uncancel" suffix.
        String msgid = getString(R.string.progress_add)+"uncancel";
        httpPost(requestCode, msgid, ResponseParser.buildRequest("024003", 1, attrsObj, null));
        MyLogUtil.i(TAG + ResponseParser.buildRequest("024003", 1, attrsObj, null).toString());
    }

    // ------------------------------------------------------- 基本功能 -----------------------------------------------

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {

        super.onRefresh(refreshlayout);

        if(NetworkManager.getInstance().isNetworkAvailable()) {
            // Paging is re-enabled and the reply to the next request 3 will end the refresh
            // indicator.
            noMoreData = false;
            refreshing = true;
            // 刷新之前，数据清空
            circleList.clear();

            // When the fallback is active, recommended circles are requested again and the
            // indicator ends on their request-3 reply. Otherwise it ends right away below, without
            // waiting for any joined-list reply.
            if(fallbackLoaded){
                if (hasCachedCircles) {
                    // loadLocalCircles replaces circleList with a new list from the DAO when
                    // sourceType is 1 or 2.
                    loadLocalCircles();
                    adapter.setData(circleList);
                    getRefreshLayout().setEnableRefresh(circleList.size() != 0);
                } else {
                    loadJoinedCircles();
                }
                loadRecommendCircles();
            }else
            {
                if (hasCachedCircles) {
                    loadLocalCircles();
                    adapter.setData(circleList);
                    getRefreshLayout().setEnableRefresh(circleList.size() != 0);
                } else {
                    loadJoinedCircles();
                }

                finishRefreshAndLoad();
            }

        } else {
            ToastUtil.showToastLong(getString(R.string.error_network));
            finishRefreshAndLoad(); // 结束刷新操作
        }
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        // The codes match those set in loadJoinedCircles (1), loadRecommendCircles (2),
        // loadMoreCircles (3) and joinCircle (4).
        switch (message.requestCode) {
            case 1:
                // 已加入的圈子列表
                if (message.response.code == 0) {

                    JsonObject domainsObj = message.response.domains;
                    // A reply without a "circleList" key changes nothing and starts no fallback.
                    if (domainsObj.has("circleList")) {
                        JsonArray circleListJsonArray = domainsObj.getAsJsonArray("circleList");

                        if (circleListJsonArray != null && circleListJsonArray.size() > 0) {
                            List<circle_info> circleInfoList = null;
                            try {
                                // A parse failure leaves the list null, so nothing is shown, but
                                // the local tables are still rewritten from the raw array below.
                                circleInfoList = CircleInfoParser.getInstance().parseCircleInfos(circleListJsonArray);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (circleInfoList != null && circleInfoList.size() > 0) {
                                for (circle_info circleInfo : circleInfoList) {
                                    // Forced to "1" so that onItemClick accepts these circles.
                                    circleInfo.setIsadd("1");
                                    circleList.add(circleInfo);
                                }
                            }

                            adapter.setData(circleList);
                            getRefreshLayout().setEnableRefresh(circleList.size() != 0);

                            // The fallback runs at most once, and never for sourceType 3.
                            if (circleList.size() == 0 && sourceType != 3 && !fallbackLoaded) {
                                //当请求全部的数据为空时，默认必须加载推荐圈子
                                fallbackLoaded = true;
                                showLoading();
                                loadRecommendCircles();
                            }

                            // 更新本地圈子列表(删除之前、再添加)
                            boolean isDeleteCircleInfo = CircleInfoManager.getInstance().deleteCircleInfo(circleListJsonArray);
                            boolean isAddCircleInfo = CircleInfoManager.getInstance().addCircleInfo(circleListJsonArray);
                            boolean isAddCirclePostType = CirclePostTypeManager.getInstance().saveCircleList(circleListJsonArray);
                            if (isDeleteCircleInfo && isAddCircleInfo && isAddCirclePostType) {
                                hasCachedCircles = true;
                                ShareUtilUser.setBoolean("circleInfo",true);
                            }
                        }else {
                            // An empty array falls back to recommended circles under the same
                            // rules, without touching the local tables.
                            if (circleList.size() == 0 && sourceType != 3 && !fallbackLoaded) {
                                //当请求的数据为空时,加载所有推荐圈子
                                fallbackLoaded = true;
                                showLoading();
                                loadRecommendCircles();
                            }
                        }
                    }
                } else {
                    emptyView.showError();
                    ToastUtil.showToastShort(message.response.msg);
                }

                break;
            case 2:
                if (message.response.code == 0) {
                    JsonObject domainsObj = message.response.domains;
                    List<circle_info> circleInfoList = CircleInfoParser.getInstance().parseCircleList(domainsObj);
                    if(circleInfoList != null && circleInfoList.size() > 0){
                        circleList.addAll(circleInfoList);
                        adapter.setData(circleList);
                        getRefreshLayout().setEnableRefresh(circleList.size() != 0);
                    }
                } else {
                    ToastUtil.showToastShort(message.response.msg);
                }

                // Runs on success and on error, so every request 2 is followed by a request 3 with
                // an empty cursor.
                loadMoreCircles("");

                break;
            case 3: // 加载更多圈子
                if (message.response.code == 0) {
                    JsonObject domainsObj = message.response.domains;
                    // showCircleList also ends a pending pull to refresh and hides the footer.
                    showCircleList(domainsObj);

                } else {
                    showError(message.response.msg);
                }

                break;
            case 4: // 加入圈子
                if (message.response.code == 0) {

                    // 标记为已加入
                    circleList.get(circleList.indexOf(selectedCircle)).setIsadd("1");
                    // sortAndSetData is used here instead of setData, so the list is reordered by
                    // the adapter after a join.
                    adapter.sortAndSetData(circleList);
                    getRefreshLayout().setEnableRefresh(circleList.size() != 0);
                    CircleInfoDao.getInstance().insert(selectedCircle);
                    // Post types returned with the join reply are stored under the joined circle's
                    // id.
                    CirclePostTypeManager.getInstance().saveCirclePostTypes(message.response.domains, selectedCircle.getCircleid());
                    ToastUtil.showToastShort("加入成功");
                    // 发起通知,告知我的圈子页面添加了一个圈子
                    EventBus.getDefault().post(new CircleFragmentCircleListMsgEvent(selectedCircle.getCircleid(), "", new Date(), 1, selectedCircle));

                } else {
                    ToastUtil.showToastShort(message.response.msg);
                }
                break;
        }
    }

    /**
     * 显示加载中状态
     */
    private void showLoading() {
        emptyView.showLoading();
    }

    private void showCircleList(JsonObject domainsJson) {
        // Only the first request-3 reply after a pull to refresh ends the indicator.
        if (refreshing) {
            refreshing = false;
            finishRefreshAndLoad(); // 完成刷新操作
        }
        loadMoreFooter.hide();
        // The empty text is set only once a page reply arrives, so the empty view shows loading or
        // an error until then.
        emptyView.setEmptyText(getString(R.string.circle_list_no_data));
        List<circle_info> jsonList = CircleInfoParser.getInstance().parseCircleList(domainsJson);

        if (jsonList != null) {
            // A null parse result changes nothing, while an empty page sets noMoreData.
            if (jsonList.size() == 0) {//无更多数据，显示"没有更多数据"
                noMoreData = true;
            } else {
                circleList.addAll(jsonList);
            }
        }

        adapter.setData(circleList);
        getRefreshLayout().setEnableRefresh(circleList.size() != 0);

    }
    private void showError(String message){

        ToastUtil.showToastShort(message);
        // The ListView shows the empty view only while the adapter has no circles, so with listed
        // circles only the toast is seen.
        emptyView.showError();

        // 如果下拉触发刷新
        if (refreshing) {
            refreshing = false;
            finishRefreshAndLoad(); // 完成刷新操作
        }

        loadMoreFooter.hide();
    }

    //---------根据圈子ID和圈子类型编号决定打开页面---------

    /**
     * 根据圈子的发帖类型打开对应页面
     */
    private void openPostTypes(String circle_id) {

        // 判断circle_id在circle_posttype表中是否只对应一个posttypeid
        // 如果是，则跳过“全部分类列表”页面，直接进入具体页面；
        // 如果不是，则打开“全部分类列表”

        String strfield = "circle_id=? ";
        String[] strfieldvaluelist = {circle_id};
        List<circle_info_posttype> postTypeList = CircleInfoPostTypeDao.getInstance().queryList(strfield, strfieldvaluelist, "");
        // With exactly one post type, the category screen is skipped and that type's page opens
        // directly.
        if(postTypeList.size() == 1) {
            int postType = Integer.parseInt(postTypeList.get(0).getPosttypeid());
            String postTypeIdField = "posttypeid=? ";
            String[] postTypeIdValueList = {""+postType};
            // 根据posttype查找到具体的impl、type、url
            List<circle_posttype> circlePostTypeList = CirclePostTypeDao.getInstance().query(postTypeIdField, postTypeIdValueList, "");
            if(circlePostTypeList != null && circlePostTypeList.size() > 0) {
                circle_posttype posttype = circlePostTypeList.get(0);
                // A native type opens IssuePostActivity with from=1, the circle id as "i1" and the
                // post type as "i2"; any other type opens its stored URL.
                if (posttype.isNative()) {// 非本地则打开网页
                    Intent intent = new Intent(this, IssuePostActivity.class);
                    intent.putExtra("from", 1);
                    intent.putExtra("i1", circle_id);
                    intent.putExtra("i2", postType);
                    startActivity(intent);

                } else {
                    String url = posttype.getUrl();
                    if (!TextUtils.isEmpty(url)) {
                        // The circle id is appended with "&", joining any query string already in
                        // the URL.
                        url += "&circleId=" + circle_id;
                        WebNavigator.openWebPage(url, this);
                    }
                }
            }
        }
        else if(postTypeList.size() == 2) {
            // 需要进入“全部分类列表”
            int postType1 = Integer.parseInt(postTypeList.get(0).getPosttypeid());
            int postType2 = Integer.parseInt(postTypeList.get(1).getPosttypeid());

            if (postType1 == 4 || postType1 == 5) {//供求圈子
                if(postType2 == 4 || postType2 == 5) {
                    Intent intent = new Intent(this, SelectPostTypeActivity.class);
                    intent.putExtra("i1", "SupplyBuyPost");
                    intent.putExtra("i2", circle_id);
                    // The whole two-item list is passed as "i3" and read back by
                    // SelectPostTypeActivity.applyPostTypes.
                    intent.putExtra("i3", (Serializable)postTypeList);
                    startActivity(intent);
                }
            } else if (postType1 == 7 || postType1 == 8) {//职位圈子
                if(postType2 == 7 || postType2 == 8) {
                    Intent intent = new Intent(this, SelectPostTypeActivity.class);
                    intent.putExtra("i1", "JobRecruitPost");
                    intent.putExtra("i2", circle_id);
                    intent.putExtra("i3", (Serializable)postTypeList);
                    startActivity(intent);
                }
            } else {//不支持
                ToastUtil.showToastLong(R.string.circle_post_type_unsupport);
            }
        } else {//不支持
            // Zero post types, or three or more, are reported as unsupported.
            ToastUtil.showToastLong(R.string.circle_post_type_unsupport);
        }
    }
}
