/*
 * Lets the user pick an expected position for a circle from a two-level list fetched from the
 * server. After reading the circle id it requests the category list as request 1, and
 * networkCallBack parses the reply, keeps the categories and shows their names. Tapping a category
 * with children opens the second-level screen, while tapping one without children returns its name
 * and id at once. Either way the caller receives result code 200 with the extras select_position
 * and expectedPosition.
 */
package com.dorravex.OAConnect.ui.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.model.circle.details.CircleExpectedPositionListInfo;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.util.JsonUtils;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.view.CommonEmptyView;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IssuePostExpectedPositionAActivity extends BaseNetWorkActivity {
    private static final String TAG = IssuePostExpectedPositionAActivity.class.getSimpleName();
    private ListView positionListView;
    private CommonEmptyView emptyView;
    private String circleId;
    /**
     * Set only by a successful, non-empty reply; item clicks index into it by list position, so
     * its order must match the adapter's rows.
     */
    private List<CircleExpectedPositionListInfo.CircleExpectedPositionTypeInfo> positionTypes;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

        setContentView(R.layout.circle_job_post_expected_position_a);
        initTitleBar(getString(R.string.circle_job_post_expected_position), null);
        initViews();
        setListeners();
        loadIntentData();
    }


    /**
     * 0    初始化持有的View
     */
    private void initViews() {
        positionListView = (ListView) findViewById(R.id.lsExpectedPositionA);
        emptyView = (CommonEmptyView) findViewById(R.id.ll_empty_view);
        // The empty view shows while the list has no rows, and tapping it requests the list again.
        positionListView.setEmptyView(emptyView);
    }

    /**
     * 1    设置事件监听
     */
    private void setListeners() {
        emptyView.setOnClickListener(new CommonEmptyView.OnEmptyClickListener() {
            @Override
            public void onClickCallback() {
                requestPositionList();
            }
        });
        positionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CircleExpectedPositionListInfo.CircleExpectedPositionTypeInfo expectedPositionTypeInfo = positionTypes.get(position);
                List<CircleExpectedPositionListInfo.CircleExpectedPositionInfo> positionList = expectedPositionTypeInfo.getChildren();
                // A category with children opens the second level, passing its id and child list;
                // the answer comes back through onActivityResult.
                if (positionList != null && positionList.size() != 0) {
                    Intent intent = new Intent(IssuePostExpectedPositionAActivity.this, IssuePostExpectedPositionBActivity.class);
                    intent.putExtra("expected_position", expectedPositionTypeInfo.getId());
                    intent.putExtra("expected_position_items", (Serializable) expectedPositionTypeInfo.getChildren());
                    startActivityForResult(intent, 1);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("select_position", expectedPositionTypeInfo.getName());
                    // The id is turned into a string because the caller reads it with
                    // getStringExtra.
                    intent.putExtra("expectedPosition", "" + expectedPositionTypeInfo.getId());
                    setResult(200, intent);
                    finish();
                }
            }
        });
    }

    private void loadIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            circleId = intent.getStringExtra("circleId");
        }
        requestPositionList();
    }

    /**
     * 1 - 请求期望职位列表
     */
    private void requestPositionList() {
        JsonObject dObject = new JsonObject();
        dObject.addProperty("circleId", circleId);

        // Request code 1 is the one networkCallBack matches; the list is requested again on each
        // empty-view tap.
        httpPost(1, "", ResponseParser.buildRequest("028001", 1, dObject, null));
        MyLogUtil.i(TAG + ":" + ResponseParser.buildRequest("028001", 1, dObject, null).toString());
    }

    /**
     * 6 接口回调
     * 1 - 期望职位列表返回
     * @param message 控制内容
     */
    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        switch (message.requestCode) {
            case 1:
                if (message.response.code == 0) {
                    // The domains part is parsed into the list model; a missing or empty category
                    // list leaves the current list and view unchanged.
                    String domainsJson = message.response.domains.toString();
                    CircleExpectedPositionListInfo positionListInfo = JsonUtils.parserJSONObject(domainsJson, CircleExpectedPositionListInfo.class);
                    List<CircleExpectedPositionListInfo.CircleExpectedPositionTypeInfo> positionTypeInfos = positionListInfo.getInfos();
                    if (positionTypeInfos != null && positionTypeInfos.size() > 0) {
                        positionTypes = positionTypeInfos;
                        showPositionList();
                    }
                } else {
                    // On error the empty view switches to its load-error state, so a tap retries.
                    emptyView.showLoadError();
                    ToastUtil.showToastLong(message.response.msg);
                }
                break;
            default:
                break;
        }
    }

    private void showPositionList() {
        // Builds one label per category, in the same order as positionTypes.
        List<String> positionTypeInfos = new ArrayList<>();
        for (CircleExpectedPositionListInfo.CircleExpectedPositionTypeInfo positionTypeInfo : positionTypes) {
            positionTypeInfos.add(positionTypeInfo.getName());
        }
        positionListView.setAdapter(new ArrayAdapter(this,
                R.layout.circle_job_post_expected_position_a_item,
                R.id.tv_job_post_expected_position_item_a,
                positionTypeInfos));
    }

    /**
     * 2 - 二级列表返回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The second level answers with result code 100. Its name and "parentId,childId" are
        // passed on under code 200, so the caller gets the same result shape as for a leaf
        // category.
        if (resultCode == 100) {
            String expectedPosition = data.getStringExtra("select_position");
            if (!"".equals(expectedPosition)) {
                Intent intent = new Intent();
                intent.putExtra("select_position", expectedPosition);
                intent.putExtra("expectedPosition", data.getStringExtra("expectedPosition"));
                setResult(200, intent);
                finish();
            }

        }
    }

}
