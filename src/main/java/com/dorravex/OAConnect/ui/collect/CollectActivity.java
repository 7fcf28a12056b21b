/*
 * Shows the user's saved collections as a paged list that reads from a local table and keeps that
 * table in step with the server. onCreate fills the list from the first cached page, then
 * syncCollections asks the server for changes since the stored CollectKey timestamp.
 * networkCallBack writes the returned deletions and rows into the table and reloads page one.
 * Scrolling to the end pulls more pages from the same table, gated by canLoadMore and noMoreData.
 * Tapping a row opens a screen chosen by collectType and msgType, and a long press deletes the row
 * through the server.
 */
package com.dorravex.OAConnect.ui.collect;

import android.content.Context;
import android.content.Intent;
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
import com.dorravex.OAConnect.adapter.CollectionAdapter;
import com.dorravex.OAConnect.manager.dao.CollectionDao;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.manager.dao.PublicAccountDao;
import com.dorravex.OAConnect.manager.dao.VersionDAO;
import com.dorravex.OAConnect.manager.json.CollectionParser;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.model.PublicAccountModel;
import com.dorravex.OAConnect.model.Version_Model;
import com.dorravex.OAConnect.model.collection.CollectionDataModel;
import com.dorravex.OAConnect.model.collection.CollectionModel;
import com.dorravex.OAConnect.model.eventbus.domain.BaseChatMsgEvent;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.ui.WebViewActivity;
import com.dorravex.OAConnect.ui.circle.PostDetailsActivity;
import com.dorravex.OAConnect.ui.image.ImageShowBigActivity;
import com.dorravex.OAConnect.ui.map.MapNavigationLocationActivity;
import com.dorravex.OAConnect.ui.video.VideoPlayActivity;
import com.dorravex.OAConnect.util.FileUtil;
import com.dorravex.OAConnect.util.JsonUtils;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.ShareUtilUser;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.view.CommonEmptyView;
import com.dorravex.OAConnect.view.pullrefreshview.LoadMoreFooterHelper;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class CollectActivity extends BaseNetWorkActivity {

    private ListView listView;

    private CommonEmptyView emptyView;

    /**
     * 脚部布局
     */
    private View footerView;
    /**
     * 脚部布局帮助类
     */
    private LoadMoreFooterHelper footerLoader;
    /**
     * 脚部进度条
     */
    private ProgressBar loadMoreProgress;
    /**
     * 脚部文本描述
     */
    private TextView loadMoreText;

    /**
     * 数据集合
     */
    private List<CollectionModel> collections;

    /**
     * 适配器
     */
    private CollectionAdapter adapter;


    /**
     * 删除收藏ID
     */
    private String pendingCollectId = "";
    /**
     * 删除的位置
     */
    private int deletePosition;

    /**
     * 每页请求条数
     */
    private int pageSize = 10;
    /**
     * 加载页
     */
    private int pageIndex = 1;

    /**
     * 为true时滚动不触发加载更多
     */
    private boolean canLoadMore = true;

    /**
     * 是否已无更多数据
     */
    private boolean noMoreData = false;


    /**
     * Whether a first full sync has finished, read once from the user preference in onCreate. It
     * picks between the incremental request (code 1) and the full request (code 3) in
     * syncCollections. Case 3 of networkCallBack sets the preference but not this field, so the
     * switch takes effect the next time the screen is created.
     */
    private boolean hasSynced = false;

    @Override
    public boolean isOpenEventBus() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collet_layout);
        hasSynced = ShareUtilUser.getBoolean("d5",false);
        // initViews adds the footer before setAdapter is called below, which older platform
        // versions require for addFooterView.
        initViews();
        setListeners();
        // The adapter must exist before loadCachedCollections runs, because that method hands it
        // the loaded list through setItems.
        collections = new ArrayList<>();
        adapter = new CollectionAdapter(mContext, collections);
        listView.setAdapter(adapter);

        // 1. 先同步加载本地缓存（立即显示）
        loadCachedCollections();

        // 2. 再请求网络同步数据
        syncCollections();
    }

    private void initViews() {
        String title = getResources().getString(R.string.me_collection);
        initTitleBar(title, null);

        listView = (ListView) findViewById(R.id.listview);
        emptyView = (CommonEmptyView) findViewById(R.id.ll_empty_view);
        listView.setEmptyView(emptyView);

        // 初始化加载更多脚部布局
        footerView = LayoutInflater.from(mContext).inflate(R.layout.pull_to_refresh_footer, null, false);
        footerLoader = new LoadMoreFooterHelper(footerView.findViewById(R.id.result_footer));
        loadMoreProgress = (ProgressBar) footerView.findViewById(R.id.pb_load_more);
        loadMoreText = (TextView) footerView.findViewById(R.id.tv_load_more);
        loadMoreText.setText(getResources().getString(R.string.choose_foot_tips));
        // The footer counts as a list position, which is why the click and long-click handlers
        // reject positions at or beyond collections.size().
        listView.addFooterView(footerView);
        // The footer stays hidden until the scroll listener shows it while a further page loads.
        footerLoader.hide();
    }
    private void setListeners() {
        // Tapping the empty view retries the sync, which is the way out of the error state set by
        // networkCallBack.
        emptyView.setOnClickListener(new CommonEmptyView.OnEmptyClickListener() {
            @Override
            public void onClickCallback() {
                syncCollections();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position < collections.size()) {
                        Intent intent = new Intent();
                        CollectionModel collectionModel = collections.get(position);
                        // The stored data string is parsed into a second model whose fields
                        // (resourceId, siteUrl, url, msgType and so on) depend on collectType. The
                        // branches below read those fields.
                        CollectionModel msgModel = CollectionParser.getInstance().parseCollection(collectionModel.collectType, collectionModel.data);
                        if (collectionModel != null && msgModel != null) {
                            // Type 1 opens a post by resourceId, types 2 and 3 open siteUrl in the
                            // web view, and type 4 dispatches again on the message's msgType.
                            if (collectionModel.collectType == 1) {
                                intent.putExtra("postId", msgModel.resourceId);
                                intent.putExtra("isCollect", true);
                                intent.setClass(mContext, PostDetailsActivity.class);
                                startActivity(intent);
                            } else if (collectionModel.collectType == 2) {
                                // A type 2 row whose originId matches a locally stored public
                                // account opens with from=4, the account id, and the account's
                                // attach menu with every "5," removed. Without a match it opens
                                // like type 3, with from=2.
                                PublicAccountModel model = PublicAccountDao.getInstance().findByAccountId(collectionModel.originId);
                                if (model != null) {
                                    intent.putExtra("url", msgModel.siteUrl);
                                    intent.putExtra("accountId", collectionModel.originId);
                                    intent.putExtra("isCollect", true);
                                    intent.putExtra("from", 4);
                                    intent.putExtra("i9",model.getaccount_attachMenu().replace("5,",""));
                                    intent.setClass(mContext, WebViewActivity.class);
                                    startActivity(intent);
                                } else {
                                    intent.putExtra("url", msgModel.siteUrl);
                                    intent.putExtra("isCollect", true);
                                    intent.putExtra("from", 2);
                                    intent.setClass(mContext, WebViewActivity.class);
                                    startActivity(intent);
                                }
                            } else if (collectionModel.collectType == 3) {
                                intent.putExtra("url", msgModel.siteUrl);
                                intent.putExtra("isCollect", true);
                                intent.putExtra("from", 2);
                                intent.setClass(mContext, WebViewActivity.class);
                                startActivity(intent);
                            } else if (collectionModel.collectType == 4) {
                                // msgType 3 shows the image full size, 4 opens the location on a
                                // map and 5 plays a video. Any other type opens
                                // CollectionInfoActivity with the whole row serialized under "i1".
                                if (msgModel.msgType == 3) {
                                    Intent intent1 = new Intent(mContext, ImageShowBigActivity.class);
                                    Bundle imageBundle = new Bundle();
                                    imageBundle.putString("type", "collect");
                                    imageBundle.putString("imageUri", msgModel.url);
                                    intent1.putExtras(imageBundle);
                                    startActivity(intent1);
                                } else if (msgModel.msgType == 4) {
                                    intent.setClass(mContext, MapNavigationLocationActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("lon", msgModel.lng);
                                    bundle.putString("lat", msgModel.lat);
                                    bundle.putString("poiname", msgModel.address);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                } else if (msgModel.msgType == 5) {
                                    // The position and collectID are kept so that
                                    // onEventMainThread can later write a new local path back into
                                    // this row.
                                    videoPosition = position;
                                    videoCollectId = collectionModel.collectID;
                                    // A local copy that still exists plays at once. Otherwise the
                                    // stream needs a network, and off Wi-Fi the user's net switch
                                    // decides whether to ask first.
                                    if (!TextUtils.isEmpty(msgModel.path) && FileUtil.isFileExist(msgModel.path)) {
                                        playVideo(mContext, msgModel);
                                    } else {
                                        if (NetworkManager.getInstance().isNetworkAvailable()) {
                                            if (NetworkManager.getInstance().isWIFI()) {
                                                playVideo(mContext, msgModel);
                                            } else {
                                                LoginConfig loginUser = LoginConfigStore.load();
                                                // With the switch at "1", a choice dialog is shown
                                                // and its callback starts playback; any other value
                                                // plays straight away.
                                                if (loginUser.getLoginUserInfo().getNetSwitch().equals("1")) {
                                                    DialogHelper.showChoice(mContext, R.string.video_msg_tips,
                                                            R.string.video_play, R.string.video_stop,
                                                            new MaterialDialog.SingleButtonCallback() {
                                                                @Override
                                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                                    playVideo(mContext, msgModel);
                                                                }
                                                            });
                                                } else {
                                                    playVideo(mContext, msgModel);
                                                }
                                            }
                                        } else {
                                            ToastUtil.showToastShort(mContext.getResources().getString(R.string.net_error));
                                        }
                                    }
                                } else {
                                    intent.setClass(mContext, CollectionInfoActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("i1", collectionModel);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            }
                        }
                    }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // 脚部布局不对应任何收藏
                if (position >= collections.size()) {
                    return false;
                }
                String collectID =  collections.get(position).collectID;
                confirmDelete(collectID,position);
                return true;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Largest visible row count seen so far, starting at 4. The list must hold more items
            // than this before reaching its end loads another page, so a list that fits on screen
            // never pages.
            int mVisibleItemCount = 4;
            @Override
            public void onScrollStateChanged(android.widget.AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(android.widget.AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if (visibleItemCount> mVisibleItemCount)
                    mVisibleItemCount = visibleItemCount;

                // Scrolling only loads while canLoadMore is false; the reload methods set it to
                // false after a page that may have more rows behind it.
                if (canLoadMore || visibleItemCount <= 0 ) {
                    return;
                }

                // The first visible position plus the visible count equals the item count only at
                // the bottom, with the footer included in that count. Example: 10 rows plus the
                // footer make 11 items; with 6 visible from position 5, 5 + 6 = 11, and since 11
                // exceeds the largest visible count of 6, the next page loads.
                if (totalItemCount>mVisibleItemCount && totalItemCount == (firstVisibleItem + visibleItemCount)) {
                    if (!noMoreData) {
                        footerLoader.show();
                        loadMoreProgress.setVisibility(View.VISIBLE);
                        loadMoreText.setText(mContext.getString(R.string.pull_to_loading_more));
                        loadNextPage();
                    } else {
                        // Once noMoreData is set, reaching the bottom only hides the footer.
                        footerLoader.hide();
                    }
                }
            }
        });

    }
    /**
     * Position of the video row last tapped, or -1 if none. onEventMainThread ignores events until
     * this is set, then looks the row up again by videoCollectId.
     */
    int videoPosition = -1;

    /**
     * collectID of the video row last opened, used to find that row again.
     */
    private String videoCollectId;

    /**
     * Linear scan for the row with this collectID, returning -1 when none matches;
     * TextUtils.equals treats two nulls as equal.
     */
    private int indexOfCollect(String collectId) {
        for (int i = 0; i < collections.size(); i++) {
            if (TextUtils.equals(collections.get(i).collectID, collectId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Hands the parsed video fields to VideoPlayActivity; isCollect is true and flag is false for
     * every launch from this screen.
     */
    private void playVideo(Context mContext, CollectionModel msgModel) {
        Intent intent = new Intent();
        intent.setClass(mContext, VideoPlayActivity.class);
        intent.putExtra("url", msgModel.url);
        intent.putExtra("perImg", msgModel.preImg);
        intent.putExtra("size",msgModel.size);
        intent.putExtra("property",msgModel.time);
        intent.putExtra("isCollect", true);
        intent.putExtra("flag", false);
        intent.putExtra("ratio",msgModel.ratio);
        intent.putExtra("path",msgModel.path);
        startActivity(intent);
    }

    /**
     * Replaces the list with the first locally synced page and resets pageIndex. The query runs on
     * the UI thread.
     */
    private void loadCachedCollections() {
        pageIndex = 1;
        // The old list is emptied before the field is pointed at the new query result, and
        // setItems then hands that result to the adapter.
        collections.clear();
        collections = CollectionDao.getInstance().querySyncedPage(pageIndex, pageSize);
        if (collections != null ) {
            // A full page of 10 rows, matching pageSize, may have more behind it, so the footer is
            // put back if a shorter page removed it. A shorter page is the end, so the footer is
            // removed from the list.
            if(collections.size()== 10){
                canLoadMore = true;
                noMoreData = false;
                if (listView.getFooterViewsCount() == 0) {
                    listView.addFooterView(footerView);
                    footerLoader.hide();
                }
            }else{
                noMoreData = true;
                footerLoader.hide();
                listView.removeFooterView(footerView);
            }
            adapter.setItems(collections);
            adapter.notifyDataSetChanged();

            // After a full page this always clears canLoadMore so scrolling can load page 2, and
            // it resets the footer text.
            if(canLoadMore) {
                canLoadMore = false;
                loadMoreProgress.setVisibility(View.GONE);
                loadMoreText.setText(mContext.getString(R.string.choose_foot_tips));
            }
        }
    }

    private void loadNextPage(){
        List<CollectionModel> list;
        // pageIndex is advanced before the query, so page 2 follows page 1; it stays advanced when
        // the page comes back empty.
        pageIndex++;
        list=CollectionDao.getInstance().querySyncedPage(pageIndex, pageSize);
        // A non-empty page is appended, and an empty one marks the end and hides the footer.
        // Example, if querySyncedPage returns pageSize rows per page: 23 synced rows give pages of
        // 10, 10 and 3, and the fourth call returns nothing, which sets noMoreData.
        if (list != null && list.size() > 0) {
            canLoadMore = true;
            collections.addAll(list);
            adapter.notifyDataSetChanged();
        } else {
            noMoreData = true;
            footerLoader.hide();
        }

        if(canLoadMore) {
            canLoadMore = false;
            loadMoreProgress.setVisibility(View.GONE);
            loadMoreText.setText(mContext.getString(R.string.choose_foot_tips));
        }
    }

    private void syncCollections() {
        // The empty view shows loading until networkCallBack replaces that state; it is only
        // visible while the list is empty.
        emptyView.showLoading();
        if (hasSynced) {
            //增量同步
            Version_Model versionModel = null;
            // The last server datetime saved under CollectKey is sent back so that only changes
            // since then return; a missing or non-positive value sends "0".
            versionModel = VersionDAO.getInstance().findLatestByName("CollectKey");
            String datetime;
            if (versionModel != null && versionModel.getversion_number() > 0)
                datetime = versionModel.getversion_number() + "";
            else
                datetime = "0";
            // When rows are cached, the collectID of the first one is sent along with the
            // datetime.
            if (collections.size() > 0) {
                JsonObject attars = new JsonObject();
                attars.addProperty("collectID", collections.get(0).collectID);
                attars.addProperty("datetime", datetime);
                httpPost(1,"",ResponseParser.buildRequest(
                        "026002", 2, attars, null));
            } else {
                JsonObject attars = new JsonObject();
                attars.addProperty("datetime", datetime);
                httpPost(1,"",ResponseParser.buildRequest(
                        "026002", 2, attars, null));
            }
        } else {
            //第一次同步
            JsonObject attars = new JsonObject();
            // A first sync always sends "0" and uses request code 3, so that networkCallBack can
            // mark the sync as done.
            attars.addProperty("datetime", "0");
            httpPost(3,"",ResponseParser.buildRequest(
                    "026002", 2, attars, null));
        }
    }

    private void confirmDelete(String collectId,int position) {
        // The dialog offers a single delete item, so any selection deletes.
        String[] items = new String[] {"删除"};
        DialogHelper.showList(mContext, items, new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                // The id and position are kept in fields because the response callback receives
                // only the envelope.
                pendingCollectId = collectId;
                deletePosition = position;
                JsonObject attars = new JsonObject();
                attars.addProperty("collectID", collectId);
                httpPost(2,"正在删除...",ResponseParser.buildRequest(
                        "026003", 1, attars, null));
            }
        });
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        // requestCode matches the first argument given to httpPost: 1 is the incremental sync, 2
        // the delete and 3 the first sync.
        switch (message.requestCode) {
            case 1: //同步收藏
                if (message.response.code == 0) {
                    // The server's datetime is stored first as the next sync's starting point.
                    // Deletions are then applied before new rows are saved.
                    Version_Model versionModel = new Version_Model();
                    versionModel.setversion_number(Long.parseLong(message.response.attrs.get("datetime").getAsString()));
                    versionModel.setversion_name("CollectKey");
                    VersionDAO.getInstance().save(versionModel);
                    List<CollectionModel> delete = CollectionParser.getInstance().parseCollectionIds(message.response.domains.getAsJsonArray("delete"));
                    if(delete!=null && delete.size()>0){
                        CollectionDao.getInstance().deleteAll(delete);
                    }
                    List<CollectionModel> netData = CollectionParser.getInstance().parseCollectionList(message.response.domains.getAsJsonArray("collect"));
                    if (netData != null && netData.size()> 0) {
                        CollectionDao.getInstance().saveAll(netData);
                        // Reloading resets to page 1, so any pages already scrolled in are
                        // dropped.
                        loadCachedCollections();
                    } else {
                        if(delete!=null && delete.size()>0){
                            loadCachedCollections();
                        }
                        // showEmpty only sets the empty view's state; the ListView shows that view
                        // only while the adapter is empty.
                        emptyView.showEmpty(getString(R.string.collect_emputy_tips));
                    }
                } else {
                    // The error state lets the user retry by tapping the empty view.
                    emptyView.showError();
                    ToastUtil.showToastShort(message.response.msg);
                }
                break;
            case 2://删除收藏
                if (message.response.code == 0) {
                    if(!TextUtils.isEmpty(pendingCollectId)){
                        // The row is removed locally only after the server confirms. The list is
                        // then rebuilt from queryPageByTableId with pageIndex and a page size of
                        // 10.
                        CollectionDao.getInstance().deleteByCollectId(pendingCollectId);
                        collections.clear();
                        List<CollectionModel> listd = CollectionDao.getInstance().queryPageByTableId(pageIndex,10);
                        collections.addAll(listd);
                        adapter.notifyDataSetChanged();
                        // Ten or more rows may leave more to load, while fewer removes the footer.
                        if(collections.size()>= 10){
                            canLoadMore = true;
                            noMoreData = false;
                        }else{
                            noMoreData = true;
                            footerLoader.hide();
                            listView.removeFooterView(footerView);
                        }
                        if(canLoadMore) {
                            canLoadMore = false;
                            loadMoreProgress.setVisibility(View.GONE);
                            loadMoreText.setText(mContext.getString(R.string.choose_foot_tips));
                        }
                        // Selection moves to one row above the deleted one, held at 0: deleting
                        // position 5 selects 4, and deleting position 0 selects 0.
                        if(deletePosition >= 1){
                            deletePosition--;
                        }
                        listView.setSelection(deletePosition);
                        ToastUtil.showToastShort("删除成功");
                    }
                } else {
                    ToastUtil.showToastShort(message.response.msg);
                }
                break;
            case 3://第一次同步收藏
                if (message.response.code == 0) {
                    // Setting the preference sends later screens down the incremental path. The
                    // rest matches case 1, except that an error shows no server message.
                    ShareUtilUser.setBoolean("d5",true);
                    Version_Model versionModel = new Version_Model();
                    versionModel.setversion_number(Long.parseLong(message.response.attrs.get("datetime").getAsString()));
                    versionModel.setversion_name("CollectKey");
                    VersionDAO.getInstance().save(versionModel);
                    List<CollectionModel> delete = CollectionParser.getInstance().parseCollectionIds(message.response.domains.getAsJsonArray("delete"));
                    if(delete!=null && delete.size()>0){
                        CollectionDao.getInstance().deleteAll(delete);
                    }

                    List<CollectionModel> netData = CollectionParser.getInstance().parseCollectionList(message.response.domains.getAsJsonArray("collect"));
                    if (netData != null && netData.size()> 0) {
                        CollectionDao.getInstance().saveAll(netData);
                        loadCachedCollections();
                    } else {
                        if(delete!=null && delete.size()>0){
                            loadCachedCollections();
                        }
                        emptyView.showEmpty(getString(R.string.collect_emputy_tips));
                    }
                } else {
                    emptyView.showError();
                }
                break;
        }
    }

    public void onEventMainThread(BaseChatMsgEvent event) {
        // Only updateVideoPath events matter here, and only after a video row has been tapped.
        if (event != null && videoPosition != -1 && event.getEventType() == event.updateVideoPath) {
            // The row may have moved since the tap, so it is found again by collectID.
            videoPosition = indexOfCollect(videoCollectId);
            if (videoPosition == -1) {
                return;
            }
            // The row's data JSON is parsed, its path is replaced with the event's message path,
            // and the JSON is written back so the next tap finds the local file. The row is then
            // persisted with updateModel.
            CollectionDataModel collectionDataModel = JsonUtils.parserJSONObject(collections.get(videoPosition).data,CollectionDataModel.class);
            collectionDataModel.data.path =     event.getChatMsg().getmsg_path();
            collections.get(videoPosition).data = JsonUtils.object2Json(collectionDataModel);
            collections.set(videoPosition,collections.get(videoPosition));
            adapter.notifyDataSetChanged();
            CollectionDao.getInstance().updateModel(collections.get(videoPosition));
        }
    }
}
