/*
 * Top-level search screen with a bar of type shortcuts. Each shortcut opens SearchMoreActivity,
 * passing the type as i1 and the current key as i2. A search action always posts to the server,
 * with a comma-separated type list chosen by the "from" extra. When searchType equals SEARCH_ALL,
 * fromTag also decides whether server rows go after or before the local rows. The type bar is
 * hidden whenever the list state updates and shown again when the field is cleared.
 */
package com.dorravex.OAConnect.ui.search;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.search.SearchModel;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.google.gson.JsonObject;

import java.util.List;

public class SearchActivity extends BaseSearchActivity {

    /**
     * Taken from the "from" extra, defaulting to SEARCH_ALL_FROM_MESSAGE, so it is never null in
     * the equals calls below.
     */
    protected String fromTag;

    private LinearLayout typeLayout;


    @Override
    public int getLayoutId() {
        return R.layout.search_activity;
    }

    @Override
    protected void initViews() {
        // super runs first so the base views exist, then each of the six type labels routes its
        // click to onClick.
        super.initViews();
        typeLayout = (LinearLayout) findViewById(R.id.search_type_ll);
        TextView search_contacts_tv = (TextView) findViewById(R.id.search_contacts_tv);
        TextView search_organize_tv = (TextView) findViewById(R.id.search_organize_tv);
        TextView search_account_tv = (TextView) findViewById(R.id.search_account_tv);
        TextView search_goods_tv = (TextView) findViewById(R.id.search_goods_tv);
        TextView search_knowledge_tv = (TextView) findViewById(R.id.search_knowledge_tv);
        TextView search_news_tv = (TextView) findViewById(R.id.search_news_tv);

        search_contacts_tv.setOnClickListener(this);
        search_organize_tv.setOnClickListener(this);
        search_account_tv.setOnClickListener(this);
        search_goods_tv.setOnClickListener(this);
        search_knowledge_tv.setOnClickListener(this);
        search_news_tv.setOnClickListener(this);
    }

    @Override
    protected void getIntentData(){
        super.getIntentData();
        fromTag = getIntent().getStringExtra("from");
        MyLogUtil.i(initTag()+"---getIntentData--fromTag:"+fromTag);
        if (fromTag == null) {
            fromTag = "SEARCH_ALL_FROM_MESSAGE";
        }
    }

    @Override
    protected void updateListState() {
        // The type bar is hidden whether results or the empty view are shown.
        super.updateListState();
        typeLayout.setVisibility(View.GONE);
    }

    @Override
    protected void showTypeBar(){
        typeLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the clear button; this switch handles only the type labels.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.search_account_tv://企业号
                openMoreSearch(SearchTypes.PUBLIC_ACCOUNT);
                break;
            case R.id.search_contacts_tv://用户
                openMoreSearch(SearchTypes.USER);
                break;
            case R.id.search_goods_tv:
                openMoreSearch(SearchTypes.PRODUCT);
                break;
            case R.id.search_knowledge_tv:
                openMoreSearch(SearchTypes.ANSWER);
                break;
            case R.id.search_news_tv:
                openMoreSearch(SearchTypes.NEWS);
                break;
            case R.id.search_organize_tv://企业
                openMoreSearch(SearchTypes.ORGANIZATION);
                break;
            default:
                break;
        }
    }

    @Override
    protected void performSearch(){
        searchServer(searchKey);
    }

    @Override
    protected JsonObject buildSearchParams() {

        JsonObject attrsObj = new JsonObject();
        String type;
        // The message and default cases send the same list; the circle case puts news and answer
        // first. No pageNum is sent here.
        if (fromTag.equals("SEARCH_ALL_FROM_MESSAGE")) {
            type = "product,shop,news,answer,disease,expert";
        } else if (fromTag.equals("SEARCH_ALL_FROM_CIRCLE")) {
            type = "news,answer,disease,product,shop,expert";
        } else {
            type = "product,shop,news,answer,disease,expert";
        }
        attrsObj.addProperty("type", type);
        attrsObj.addProperty("keywords", searchKey);
        return attrsObj;
    }

    @Override
    protected void appendResults(List<SearchModel> serverList){
        // 全部搜索时，非来自消息界面的服务器结果插入到本地结果之前
        if (SearchTypes.SEARCH_ALL.equals(searchType)) {
            // Only SEARCH_ALL reorders. Example: local [A, B] and server [X] give [A, B, X] from
            // the message screen and [X, A, B] from elsewhere.
            if (fromTag.equals("SEARCH_ALL_FROM_MESSAGE")) {
                searchResults.addAll(serverList);
            }else {
                searchResults.addAll(0, serverList);
            }
        }else{
            searchResults.addAll(serverList);
        }
    }

    /**
     * The extras use the keys that getIntentData reads: type as i1, keyword as i2.
     */
    private void openMoreSearch(String searchItem) {
        Intent intent = new Intent(mContext, SearchMoreActivity.class);
        intent.putExtra("i1", searchItem);
        intent.putExtra("i2", searchKey);
        startActivity(intent);
    }
}
