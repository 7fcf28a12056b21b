/*
 * Lists the user's locally stored collection items page by page and lets one be picked and handed
 * back to the calling screen. On create it reads a stored sync flag, builds the list with a
 * load-more footer, shows the first local page, then asks the server for changes. A successful
 * reply deletes and saves rows through CollectionDao and stores the reply's datetime under the
 * "CollectKey" version, after which loadCollects re-reads page one. Reaching the bottom of the
 * list pulls later pages through loadNextPage. The fields pageIndex, isLoading and noMoreData are
 * shared by the scroll listener and both loaders, and stop paging while a page is being added or
 * after a short page.
 */
package com.dorravex.OAConnect.ui.collect;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.dorravex.OAConnect.manager.dao.VersionDAO;
import com.dorravex.OAConnect.manager.json.CollectionParser;
import com.dorravex.OAConnect.model.Version_Model;
import com.dorravex.OAConnect.model.collection.CollectionModel;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.util.JsonUtils;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.ShareUtilUser;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.view.CommonEmptyView;
import com.dorravex.OAConnect.view.pullrefreshview.LoadMoreFooterHelper;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class SendCollectActivity extends BaseNetWorkActivity {

    private ListView listView;
    private CommonEmptyView emptyView;
    private View footerView;
    private LoadMoreFooterHelper footerHelper;
    private ProgressBar progressBar;
    private TextView loadMoreText;

    private CollectionAdapter adapter;

    /**
     * Backing list for the adapter. loadCollects replaces it with the list object returned by the
     * DAO and passes that to the adapter, while loadNextPage appends to it in place.
     */
    private List<CollectionModel> collections;

    /**
     * Rows per local page; a page holding exactly this many rows is taken as a sign that more rows
     * may follow.
     */
    private int pageSize = 10;
    /**
     * 1-based page number passed to querySyncedPage; loadCollects resets it to 1 and loadNextPage
     * raises it.
     */
    private int pageIndex = 1;
    /**
     * Starts true so the scroll listener asks for no page until loadCollects has cleared it, which
     * happens once a non-null first page is shown.
     */
    private boolean isLoading = true;
    private boolean noMoreData = false;
    /**
     * Copied from the stored "d5" flag. In requestCollects it chooses request code 1, which sends
     * the last saved datetime, or request code 3, which sends datetime "0".
     */
    private boolean hasSynced = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collet_layout);
        // Only a successful code-3 reply sets this stored flag, so every launch uses the code-3
        // path until one such reply succeeds.
        hasSynced = ShareUtilUser.getBoolean("d5", false);
        initViews();
        bindListeners();

        // The adapter must exist before loadCollects runs, because loadCollects calls
        // adapter.setItems.
        collections = new ArrayList<CollectionModel>();
        adapter = new CollectionAdapter(mContext, collections);
        listView.setAdapter(adapter);
        // The local page is shown first, and the server reply then reloads it when rows were added
        // or deleted.
        loadCollects();
        requestCollects();
    }

    private void initViews() {
        initTitleBar("发送收藏内容", null);
        listView = (ListView) findViewById(R.id.listview);
        emptyView = (CommonEmptyView) findViewById(R.id.ll_empty_view);
        listView.setEmptyView(emptyView);

        // Inflated with no parent so loadCollects can later remove it from the list and add it
        // back.
        footerView = LayoutInflater.from(mContext).inflate(R.layout.pull_to_refresh_footer, null, false);

        footerHelper = new LoadMoreFooterHelper(footerView.findViewById(R.id.result_footer));
        progressBar = (ProgressBar) footerView.findViewById(R.id.pb_load_more);
        loadMoreText = (TextView) footerView.findViewById(R.id.tv_load_more);
        loadMoreText.setText(getResources().getString(R.string.choose_foot_tips));

        listView.addFooterView(footerView);
        footerHelper.hide();
    }

    private void bindListeners() {
        // Tapping the empty view repeats the server request.
        emptyView.setOnClickListener(new CommonEmptyView.OnEmptyClickListener() {
            @Override
            public void onClickCallback() {
                requestCollects();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past the data size, such as the footer row, are ignored.
                if (position < collections.size()) {
                    final CollectionModel collectionModel = collections.get(position);
                    // The stored data is parsed according to collectType so the message type of
                    // the item can be checked.
                    CollectionModel msgModel = CollectionParser.getInstance().parseCollection(collectionModel.collectType, collectionModel.data);
                    if (collectionModel != null && msgModel != null) {
                        // Items with collectType 1 or a parsed msgType of 2 only get an info
                        // dialog and are not returned.
                        if (collectionModel.collectType == 1 || msgModel.msgType == 2) {
                            DialogHelper.showConfirm(mContext, R.string.dialog_cannot_forwarding, R.string.confirm);
                        } else {
                            // On confirm, the stored model (not the parsed one) is returned under
                            // "chat_collect" with result code 213, and the screen closes.
                            DialogHelper.showChoice(mContext, "确认发送", R.string.confirm, R.string.cancel, new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    Intent in = new Intent();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("chat_collect", collectionModel);
                                    in.putExtras(bundle);
                                    setResult(213, in);
                                    finish();
                                }
                            });
                        }
                    }
                }

            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Largest visible row count seen so far, starting at 4. Paging fires only when the
            // total row count exceeds it, so a list that fits on one screen never pages.
            int maxVisible = 4;// 最多多少行可见
            @Override
            public void onScrollStateChanged(AbsListView view, int status) {

            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (visible > maxVisible) {
                    maxVisible = visible;
                }
                // Fires when the last row is in view. Example: first 8, visible 5, total 13 gives
                // 8+5 == 13 and 13 > 5, so a page loads; with 4 rows all visible, 4 > 4 fails and
                // nothing loads.
                if (!isLoading && visible > 0 && total > maxVisible && total == (first + visible)) {
                    if (!noMoreData) {
                        footerHelper.show();// 分页加载时，然footer可见
                        progressBar.setVisibility(View.VISIBLE);
                        loadMoreText.setText(mContext.getString(R.string.pull_to_loading_more));
                        //加载下一页
                        loadNextPage();
                    } else {
                        footerHelper.hide();// 本地没有更多
                    }

                }

            }
        });
    }

    /**
     * Resets pageIndex and replaces the list with the first local page. A full page (size == pageSize)
     * means more rows may follow. A short page marks the end and drops the footer.
     */
    private void loadCollects() {
        // The clear empties the old list object before collections is pointed at the new page.
        pageIndex = 1;
        collections.clear();
        collections = CollectionDao.getInstance().querySyncedPage(pageIndex, pageSize);
        MyLogUtil.i("---JsonUtils.object2Json(list)---" + JsonUtils.object2Json(collections));
        // A null result from the DAO leaves the adapter, the footer and the flags as they were.
        if (collections != null) {
            MyLogUtil.i("list.size-------" + collections.size());
            // With pageSize 10, a page of 10 rows keeps paging open and keeps the footer, while a
            // page of 7 sets noMoreData and removes the footer.
            if (collections.size() == pageSize) {// 说明需要时分页加载
                isLoading = true;
                noMoreData = false;
                // The footer is added back only after an earlier short page removed it, so it is
                // never attached twice.
                if (listView.getFooterViewsCount() == 0) {
                    listView.addFooterView(footerView);
                    footerHelper.hide();
                }
            } else {// 说明本地没有更多
                noMoreData = true;
                footerHelper.hide();
                listView.removeFooterView(footerView);
            }

            adapter.setItems(collections);
            adapter.notifyDataSetChanged();
            // Restores the footer to its idle look and clears isLoading so the scroll listener may
            // request page two.
            if (isLoading) {
                isLoading = false;
                progressBar.setVisibility(View.GONE);
                loadMoreText.setText(mContext.getString(R.string.choose_foot_tips));
            }
        }

    }

    private void loadNextPage() {
        MyLogUtil.i("nextData-----");
        // The index moves before the query, so the first time the bottom is reached after
        // loadCollects, page 2 is read.
        pageIndex += 1;
        List<CollectionModel> data = CollectionDao.getInstance().querySyncedPage(pageIndex, pageSize);
        // Any non-empty page is appended, even a short one; noMoreData is set only when a later
        // page comes back empty.
        if (data != null && data.size() > 0) {
            isLoading = true;
            collections.addAll(data);
            adapter.notifyDataSetChanged();
        } else {
            noMoreData = true;
            footerHelper.hide();
        }
        // The query is synchronous, so isLoading is cleared again right away. On an empty page it
        // is already false, and only the footer is hidden.
        if (isLoading) {
            isLoading = false;
            progressBar.setVisibility(View.GONE);
            loadMoreText.setText(mContext.getString(R.string.choose_foot_tips));
        }
    }

    //请求收藏的内容
    private void requestCollects() {
        emptyView.showLoading();
        // datetime stays "0" unless a positive "CollectKey" version was saved by an earlier reply.
        if (hasSynced) {
            String datetime = "0";
            Version_Model versionModel =VersionDAO.getInstance().findLatestByName("CollectKey");
            if (versionModel != null && versionModel.getversion_number() > 0) {
                datetime = versionModel.getversion_number() + "";
            }
            // When rows are shown, the first row's collectID is sent together with the datetime.
            if (collections.size() > 0) {
                JsonObject attars = new JsonObject();
                attars.addProperty("collectID", collections.get(0).collectID);
                attars.addProperty("datetime", datetime);
                httpPost(1, "", ResponseParser.buildRequest("026002", 2, attars, null));
                MyLogUtil.i("" + ResponseParser.buildRequest("026002", 2, attars, null));
            } else {
                JsonObject attars = new JsonObject();
                attars.addProperty("datetime", datetime);
                httpPost(1, "", ResponseParser.buildRequest("026002", 2, attars, null));
                MyLogUtil.i("" + ResponseParser.buildRequest("026002", 2, attars, null));
            }
        } else {
            JsonObject attars = new JsonObject();
            attars.addProperty("datetime", "0");
            // Request code 3 is answered by the branch that also sets the stored sync flag.
            httpPost(3, "", ResponseParser.buildRequest("026002", 2, attars, null));
            MyLogUtil.i("" + ResponseParser.buildRequest("026002", 2, attars, null));
        }
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        switch (message.requestCode) {
            case 1:
                if (message.response.code == 0) {// 请求成功
                    Version_Model model = new Version_Model();
                    // The reply's datetime becomes the new "CollectKey" version, which the next
                    // code-1 request sends. Long.parseLong throws on non-numeric text, and nothing
                    // here catches it.
                    model.setversion_number(Long.parseLong(message.response.attrs.get("datetime").getAsString()));
                    model.setversion_name("CollectKey");
                    VersionDAO.getInstance().save(model);

                    // Deletions are applied before new rows are saved. The list is reloaded from
                    // the local store when new rows arrived or rows were deleted.
                    List<CollectionModel> delete = CollectionParser.getInstance().parseCollectionIds(message.response.domains.getAsJsonArray("delete"));
                    if (delete != null && delete.size() > 0) {
                        // Rows listed under "delete" are removed before the "collect" rows are
                        // saved.
                        CollectionDao.getInstance().deleteAll(delete);
                    }
                    List<CollectionModel> netData = CollectionParser.getInstance().parseCollectionList(message.response.domains.getAsJsonArray("collect"));
                    if (netData != null && netData.size() > 0) {
                        CollectionDao.getInstance().saveAll(netData);
                        loadCollects();
                    } else {
                        // With no new rows the list is reloaded only after deletions, and the empty
                        // view text is set; ListView shows it only while the adapter has no items.
                        if (delete != null && delete.size() > 0) {
                            loadCollects();
                        }
                        emptyView.showEmpty(getString(R.string.collect_emputy_tips));
                    }
                } else {
                    // Shows the error state along with the server's message.
                    emptyView.showError();
                    ToastUtil.showToastShort(message.response.msg);
                }
                break;
            case 3:
                if (message.response.code == 0) {// 请求成功
                    // Only the stored flag is set; hasSynced in this instance stays false, so a
                    // retry from the empty view on the same screen again uses code 3.
                    ShareUtilUser.setBoolean("d5", true);
                    Version_Model model = new Version_Model();
                    model.setversion_number(Long.parseLong(message.response.attrs.get("datetime").getAsString()));
                    model.setversion_name("CollectKey");
                    VersionDAO.getInstance().save(model);

                    List<CollectionModel> delete = CollectionParser.getInstance().parseCollectionIds(message.response.domains.getAsJsonArray("delete"));
                    if (delete != null && delete.size() > 0) {
                        CollectionDao.getInstance().deleteAll(delete);
                    }
                    List<CollectionModel> netData = CollectionParser.getInstance().parseCollectionList(message.response.domains.getAsJsonArray("collect"));
                    if (netData != null && netData.size() > 0) {
                        CollectionDao.getInstance().saveAll(netData);
                        loadCollects();
                    } else {
                        if (delete != null && delete.size() > 0) {
                            loadCollects();
                        }
                        emptyView.showEmpty(getString(R.string.collect_emputy_tips));
                    }
                } else {
                    // Unlike code 1, no message toast is shown here.
                    emptyView.showError();
                }
                break;
        }
    }
}
