/*
 * Search screen for one type, given as extra i1. The type sets the hint, the icon and whether
 * paging is on. The field is pre-filled with the i2 keyword, and the first search runs at start.
 * Local matches are tried first; the server is queried only for paging types when nothing matched
 * locally. Pull-to-refresh is off, and load-more fetches the next page.
 */
package com.dorravex.OAConnect.ui.search;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class SearchMoreActivity extends BaseSearchActivity {

    private ImageView typeIcon;

    // 是否显示搜索类型图标
    boolean showImage = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_search_more;
    }

    @Override
    protected void initViews() {
        super.initViews();
        typeIcon = (ImageView) findViewById(R.id.search_type_iv);
        // Must run before setEnableLoadMore below, because it sets supportsPaging.
        applySearchType(searchType);
        searchEdit.setText(searchKey);
        // Puts the cursor at the end; searchKey is never null after getIntentData.
        searchEdit.setSelection(searchKey.length());
        getRefreshLayout().setEnableRefresh(false);
        getRefreshLayout().setEnableLoadMore(supportsPaging);
    }

    private void applySearchType(String searchType) {
        // Unmatched types, including "", keep the search_all hint. CONTACTS_AND_GROUP keeps the
        // default hint but shows the type icon. Only product, answer, news, expert, shop and
        // disease turn paging on.
        int hintValue = R.string.search_all;
        switch (searchType) {
            case SearchTypes.USER:
                hintValue = R.string.search_contacts;
                break;
            case SearchTypes.GROUP:
                hintValue = R.string.search_group;
                break;
            case SearchTypes.CONTACTS_AND_GROUP:
                showImage = true;
                break;
            case SearchTypes.PUBLIC_ACCOUNT:
                hintValue = R.string.search_public_account;
                break;
            case SearchTypes.ORGANIZATION:
                hintValue = R.string.search_organization;
                break;
            case SearchTypes.CHAT_RECORDS:
                hintValue = R.string.search_chat_records;
                break;
            case SearchTypes.PRODUCT:
                hintValue = R.string.search_goods;
                supportsPaging = true;
                break;
            case SearchTypes.ANSWER:
                hintValue = R.string.search_knowledge;
                supportsPaging = true;
                break;
            case SearchTypes.NEWS:
                hintValue = R.string.search_news;
                supportsPaging = true;
                break;
            case SearchTypes.EXPERT:
                hintValue = R.string.search_expert;
                supportsPaging = true;
                break;
            case SearchTypes.SHOP:
                hintValue = R.string.search_shop;
                supportsPaging = true;
                break;
            case SearchTypes.DISEASE:
                hintValue = R.string.search_disease;
                supportsPaging = true;
                break;
        }
        searchEdit.setHint(hintValue);
        typeIcon.setVisibility(showImage ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void afterInit(){
        super.afterInit();
        // Skipped for an empty key, which leaves the screen waiting for input.
        if (!TextUtils.isEmpty(searchKey)) {
            //优先本地搜索，有则直接显示，没有则对支持服务器搜索的类型进行服务器搜索
            searchResults = searchLocal(searchKey);
            if (searchResults.size() == 0) {
                performSearch();
            }else{
                updateListState();
            }
        }
    }

    @Override
    protected void updateListState() {
        super.updateListState();
        typeIcon.setVisibility(View.GONE);
    }

    @Override
    protected void showTypeBar(){
        MyLogUtil.i(initTag()+"---isShowImage--"+showImage);
        typeIcon.setVisibility(showImage ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected void performSearch(){
        // Types without paging never hit the server; they show the local rows or the empty view.
        if (supportsPaging) {
            searchServer(searchKey);
        }else{
            updateListState();
        }
    }

    @Override
    protected JsonObject buildSearchParams() {

        JsonObject attrsObj = new JsonObject();
        attrsObj.addProperty("type", searchType);
        attrsObj.addProperty("keywords", searchKey);
        // Sent as a string, starting at 1.
        attrsObj.addProperty("pageNum", "" + pageNum);
        return attrsObj;
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        super.onLoadMore(refreshLayout);
        // Incremented before the request, so the first load-more asks for page 2, which gets no
        // header rows and no loading indicator.
        pageNum++;
        searchServer(searchKey);
    }

}
