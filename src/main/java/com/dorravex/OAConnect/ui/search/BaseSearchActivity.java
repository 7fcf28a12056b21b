/*
 * Shared base for the search screens. It reads the search type and keyword from extras, wires the
 * edit field, clear button, list and empty view, and runs the search when the keyboard's search
 * action fires. A search first replaces searchResults with local matches, then calls the
 * subclass's performSearch, which may post request 1 built from buildSearchParams. The reply is
 * turned into SearchModel rows, passed to appendResults, and updateListState then shows either the
 * list or the empty view. Subclasses set supportsPaging and pageNum; those values decide the
 * header rows, the loading indicator and the no-more footer.
 */
package com.dorravex.OAConnect.ui.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.search.SearchAdapter;
import com.dorravex.OAConnect.manager.bll.search.GlobalSearchManager;
import com.dorravex.OAConnect.manager.bll.search.SearchGroupEnum;
import com.dorravex.OAConnect.model.search.SearchModel;
import com.dorravex.OAConnect.model.search.SearchServerModel;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.ui.BaseRefreshActivity;
import com.dorravex.OAConnect.util.JsonUtils;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.view.CommonEmptyView;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索界面基类
 */

public abstract class BaseSearchActivity extends BaseRefreshActivity implements
        View.OnClickListener,
        AbsListView.OnScrollListener,
        TextView.OnEditorActionListener {

    protected EditText searchEdit;
    protected ImageView searchDelButton;
    protected CommonEmptyView emptyView;
    protected ListView listView;
    protected SearchAdapter adapter;
    /**
     * Read from the "i1"/"i2" extras. getIntentData turns null into "", so later equals/length
     * calls cannot throw.
     */
    protected String searchType;
    /**
     * Current keyword. It is set trimmed on the search action and reset to "" when the field
     * empties or the clear button is tapped.
     */
    protected String searchKey;
    /**
     * When true, parseServerResult may disable load-more and add the no-more footer. Subclasses
     * set it.
     */
    protected boolean supportsPaging = false;
    /**
     * Starts at 1. Header rows and the loading indicator appear only on page 1, and nothing in
     * this class increments it.
     */
    protected int pageNum = 1;

    /**
     * Rows shown by the adapter. Each search action replaces it with a fresh local list, and
     * server rows are then added through appendResults.
     */
    protected List<SearchModel> searchResults = new ArrayList<>();

    // 输入框清空时重置搜索状态并显示类型栏
    TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            // When the field empties, the keyword is cleared, list and empty view are hidden, and
            // the subclass shows its type bar.
            if (s.length() > 0) {
                searchDelButton.setVisibility(View.VISIBLE);
            } else {
                searchKey = "";
                searchDelButton.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                showTypeBar();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initViews passes searchKey to the adapter and subclasses read searchType
        // and searchKey there, so the extras must be read first. afterInit runs last, once the
        // views exist.
        getIntentData();
        initViews();
        afterInit();
    }

    protected void getIntentData(){
        searchType = getIntent().getStringExtra("i1");
        searchKey = getIntent().getStringExtra("i2");
        MyLogUtil.i(initTag()+"--searchKey:"+searchKey+"--searchType:"+searchType);
        // The log line runs before this null check, so it can show null. From here on both fields
        // are non-null.
        if (searchKey == null) {
            searchKey = "";
        }
        if (searchType == null) {
            searchType = "";
        }
    }

    // 初始化layout
    protected void initViews() {
        initTitleBar(getResources().getString(R.string.chat_list_search), null);
        searchEdit = (EditText) findViewById(R.id.bar_serach_edit);
        searchDelButton = (ImageView) findViewById(R.id.bar_serach_del);
        emptyView = (CommonEmptyView) findViewById(R.id.ll_empty_view);
        emptyView.showEmpty(getString(R.string.search_public_no_data));
        listView = (ListView) findViewById(R.id.listview);

        // The adapter starts with the shared list and the initial keyword. updateListState later
        // hands it the current list and key.
        adapter = new SearchAdapter(mContext, searchResults, searchKey);
        listView.setAdapter(adapter);

        searchDelButton.setOnClickListener(this);
        searchEdit.setOnEditorActionListener(this);
        searchEdit.addTextChangedListener(searchTextWatcher);

        listView.setOnScrollListener(this);
    }

    /**
     * Empty hook for subclasses, called after the views are ready.
     */
    protected void afterInit(){

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Utils.hideSoftInputEditText(mContext, searchEdit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_serach_del:
                // Setting "" fires the watcher, which already clears searchKey and shows the type
                // bar.
                searchEdit.setText("");
                searchKey = "";
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action is consumed (true). Other actions return false and keep their
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            Utils.hideSoftInputEditText(mContext, searchEdit);
            searchKey = searchEdit.getText().toString().trim();
            // An empty trimmed key only shows a toast, and the action still counts as handled.
            if (TextUtils.isEmpty(searchKey)) {
                ToastUtil.showToastShort(getResources().getString(R.string.input_search_content));
                return true;
            }
            // Local results replace the previous list, so server rows from performSearch land on a
            // fresh list.
            searchResults = searchLocal(searchKey);
            performSearch();
            return true;
        }
        return false;
    }

    protected List<SearchModel> searchLocal(String searchKey) {
        List<SearchModel>searchList;
        // Local search runs only for a non-empty key while logged in. Otherwise an empty list is
        // used and only server rows can appear.
        if (!TextUtils.isEmpty(searchKey) && isLogin()) {
            searchList = GlobalSearchManager.getInstance().searchByType(searchKey,searchType);
            MyLogUtil.i(initTag()+"--searchLocalData--searchList:"+searchList.size());
        }else{
            searchList = new ArrayList<>();
        }
        return searchList;
    }
    protected void searchServer(String searchKey) {
        // Only the first page shows the loading indicator; later pages rely on the refresh
        // layout's load-more.
        if (pageNum == 1) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.showLoading();
        }
        // Request code 1 matches case 1 in networkCallBack, and the attributes come from the
        // subclass.
        httpPost(1, "", ResponseParser.buildRequest("103020", 1, buildSearchParams(), null));
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        switch (message.requestCode) {
            case 1:
                // Loading and refresh state end before parsing, whatever the result code. A
                // non-zero code only re-renders the current rows.
                emptyView.setVisibility(View.GONE);
                finishRefreshAndLoad();
                // 解析返回值
                if (message.response.code == 0) {
                    SearchServerModel searchServerModel = JsonUtils.parserJSONObject(message.response.domains.toString(), SearchServerModel.class);
                    parseServerResult(searchServerModel);
                    updateListState();
                } else {
                    updateListState();
                }

                break;
        }
    }

    /**
     * Walks each returned group. Groups with count 0 are skipped. On page 1 a header row with the
     * group label comes first, then one row per data item. In SEARCH_ALL mode a see-all row is
     * added when the group has more items than were returned. Example: page 1 with a product group
     * of count 25 and 10 items gives 1 header, 10 rows and 1 see-all row, 12 rows in all. A break
     * also skips all later groups.
     */
    private void parseServerResult(SearchServerModel searchServerModel){

        List<SearchModel> serverList = new ArrayList<>();
        List<SearchServerModel.InfosBean> infoList = searchServerModel.getInfos();
        for (int i = 0; i < infoList.size(); i++) {
            SearchServerModel.InfosBean infosBean = infoList.get(i);
            if (infosBean.getCount() == 0) {
                continue;
            }
            // With paging on, a positive count but no data means the page is past the end, so
            // load-more is turned off and parsing stops.
            if (supportsPaging && infosBean.getCount()>0 && infosBean.getData().size() == 0){
                addNoMoreFooter();
                break;
            }
            if(pageNum == 1){
                serverList.add(new SearchModel(infosBean.getLabel(), 1));
            }
            for (SearchServerModel.InfosBean.DataBean dataBean : infosBean.getData()) {
                SearchModel searchModel = new SearchModel();
                searchModel.setGroup(infosBean.getType());
                searchModel.setImagePath(dataBean.getIcon());
                searchModel.setTitle(dataBean.getTitle());
                searchModel.setContent(dataBean.getSummary());
                searchModel.setClickUrl(dataBean.getUrl());
                if (infosBean.getType().equals("answer")
                        || infosBean.getType().equals("news")
                        || infosBean.getType().equals("disease")) {
                    // Rows of these three group types are marked to hide their icon.
                    searchModel.setShowIcon(false);
                }
                serverList.add(searchModel);
            }
            if (searchType.equals(SearchTypes.SEARCH_ALL) && infosBean.getCount() > infosBean.getData().size()) {
                SearchModel model = new SearchModel();
                model.setSeeMoreData(getString(R.string.see_all) + infosBean.getLabel());
                model.setGroup(SearchGroupEnum.seeMore.toString());
                serverList.add(model);
            }
            // Example: count 6 with 6 items returned adds the footer. Count 10 with 10 items does
            // not, because the test needs fewer than 10.
            if(supportsPaging && infosBean.getCount() == infosBean.getData().size() && infosBean.getCount() < 10){//给出无数据的加载item
                addNoMoreFooter();
                break;
            }
        }
        appendResults(serverList);
    }

    /**
     * Default placement appends server rows after the local ones; subclasses may reorder.
     */
    protected void appendResults(List<SearchModel>serverList){
        searchResults.addAll(serverList);
    }

    /**
     * A non-empty list is shown and given to the adapter with the current key. A null or empty
     * list shows the no-data view instead.
     */
    protected void updateListState() {
        if (searchResults != null && searchResults.size() > 0) {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter.updateData(searchResults, searchKey);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.showEmpty(getString(R.string.search_public_no_data));
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Stops further load-more requests and adds a footer built by createLoadMoreFooter.
     */
    private void addNoMoreFooter(){
        getRefreshLayout().setEnableLoadMore(false);
        listView.addFooterView(createLoadMoreFooter());
    }

    /**
     * Called when the search field becomes empty.
     */
    protected abstract void showTypeBar();

    /**
     * Any change in scroll state hides the soft keyboard.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        Utils.hideSoftInputEditText(mContext, searchEdit);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Runs after the local search on each search action.
     */
    protected abstract void performSearch();

    /**
     * Supplies the attributes for request 103020.
     */
    protected abstract JsonObject buildSearchParams();
}
