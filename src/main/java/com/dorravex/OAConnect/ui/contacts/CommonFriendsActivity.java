/*
 * Shows, in a five-column grid, the friends the current user shares with another contact. The
 * contact is named by the "archiveId" or "jid" extra, with archiveId preferred. requestData
 * switches the empty view to loading and posts request 9 ("002025"). The response's "infos" array
 * becomes maps holding archiveId, icon and a nickname looked up in the local contacts cache, and
 * these are handed to ContactsGridAdapter. An empty array or an error code switches the empty view
 * to its empty or error state, and tapping the view retries.
 */
package com.dorravex.OAConnect.ui.contacts;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.GridView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.contacts.ContactsGridAdapter;
import com.dorravex.OAConnect.manager.cachedb.ContactsDao;
import com.dorravex.OAConnect.model.contact.Contacts_Model;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.view.CommonEmptyView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类描述：我的好友－共同好友－共同好友列表
 */
public class CommonFriendsActivity extends BaseNetWorkActivity {

    private ContactsGridAdapter mAdapter;
    private GridView mGridView;
    /**
     * Filled by initData, which onCreate runs before requestData so that the request can include
     * them.
     */
    private String archiveId, jid;
    /**
     * Rows are appended to this list and never cleared; the adapter receives this same list.
     */
    private List<Map<String,String>> mCommonFriendList = new ArrayList<>();
    private CommonEmptyView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.contacts_common_friends);
        initTitleBar(getResources().getString(R.string.commonfriends_list), null);
        initViews();
        setListener();
        initData();
        requestData();
    }

    private void initViews() {
        mGridView = (GridView) findViewById(R.id.gv_commen_friends);
        // Asks for 20 dp spacing and 5 columns; the same width is given to the adapter for its
        // cells.
        int columnWidth = getCellWith(mGridView, 20, 5);
        mAdapter = new ContactsGridAdapter(this, columnWidth);
        mGridView.setAdapter(mAdapter);
        emptyView = (CommonEmptyView) findViewById(R.id.ll_empty_view);
        mGridView.setEmptyView(emptyView);
    }

    /**
     * 根据列数和间距计算单元格宽度，自适应宽度
     */
    public int getCellWith(GridView gridView, int spaceDp, int columnsNum) {

        int spacingPx = DeviceUtil.dp2px(spaceDp);
        // Six gaps are removed: four between the five columns plus one at each edge. Example: on a
        // 1080 px screen where dp2px(20) is 60, 1080 − 360 = 720, and 720 / 5 gives 144 px per
        // column.
        int devideWith = DeviceUtil.getScreenWidth() - spacingPx * 6;
        int columnWidth = devideWith / columnsNum;
        gridView.setNumColumns(columnsNum);
        gridView.setColumnWidth(columnWidth);
        gridView.setHorizontalSpacing(DeviceUtil.dp2px(spaceDp));
        gridView.setVerticalSpacing(DeviceUtil.dp2px(spaceDp));
        // A transparent selector, so tapped cells show no highlight.
        gridView.setSelector(new ColorDrawable(0));
        return columnWidth;
    }

    private void setListener() {
        emptyView.setOnClickListener(new CommonEmptyView.OnEmptyClickListener() {
            @Override
            public void onClickCallback() {
                requestData();
            }
        });
    }

    private void requestData() {
        updateViewContent();
        JsonObject requestObject = new JsonObject();
        // If both ids are empty, the request is sent with no id at all.
        if (!TextUtils.isEmpty(archiveId)) {
            requestObject.addProperty("archiveId", archiveId);
        } else if (!TextUtils.isEmpty(jid)) {
            requestObject.addProperty("jid", jid);
        }
        httpPost(9, "", ResponseParser.buildRequest("002025", 1, requestObject, null));
        MyLogUtil.i("" + ResponseParser.buildRequest("002025", 1, requestObject, null));
    }

    private void updateViewContent() {
        emptyView.showLoading();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            jid = intent.getStringExtra("jid");
            archiveId = intent.getStringExtra("archiveId");
        }
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {

        if (message.requestCode == 9) {
            if (message.response.code == 0) {
                JsonArray array = message.response.domains.getAsJsonArray("infos");
                ContactsDao manager = ContactsDao.getInstance();
                if (array.size() > 0) {
                    for (int i = 0; i < array.size(); i++) {
                        JsonObject object = array.get(i).getAsJsonObject();
                        Map<String, String> map = new HashMap<>();
                        String archiveID = object.get("archiveId").getAsString();
                        map.put("archiveId", archiveID);
                        String iconStr = object.get("icon").getAsString();
                        map.put("icon", iconStr);
                        String nickName = "";
                        // Contacts missing from the local cache get an empty nickname rather than
                        // being skipped.
                        Contacts_Model model=manager.findByArchiveId(archiveID);
                        if(model!=null){
                            nickName =model.getContacts_showName();
                        }
                        map.put("nickName", nickName);
                        mCommonFriendList.add(map);
                    }
                    mAdapter.setContacts(mCommonFriendList);
                } else {
                    // Replaces the loading state; a non-empty result relies on the grid hiding the
                    // empty view once the adapter has rows.
                    emptyView.showEmpty(getString(R.string.common_empty_no_data));
                }
            } else {
                // Shows the error state, whose tap runs requestData again, and toasts the server's
                // message.
                emptyView.showError();
                ToastUtil.showToastShort(message.response.msg);
            }
        }
    }
}
