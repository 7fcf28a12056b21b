/*
 * Shows the child positions of one category passed in by the first-level screen and returns the
 * one the user taps. loadData reads the parent id and the serialized child list from the intent,
 * and the rows follow the child list's order, so a click position indexes straight into
 * positionItems.
 */
package com.dorravex.OAConnect.ui.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.circle.details.CircleExpectedPositionListInfo;
import com.dorravex.OAConnect.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class IssuePostExpectedPositionBActivity extends BaseActivity {

    // hold view
    private ListView positionListView;
    // data Bar
    private List<CircleExpectedPositionListInfo.CircleExpectedPositionInfo> positionItems;
    /**
     * Stays -1 when the intent lacks the parent id; it is used as the prefix of the returned id.
     */
    private int parentPositionId = -1;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

        setContentView(R.layout.circle_job_post_expected_position_b);
        initTitleBar(getString(R.string.circle_job_post_expected_position), null);
        initViews();
        setListeners();
        loadData();
    }

    /**
     * 0    初始化持有的View
     */
    private void initViews() {
        positionListView = (ListView) findViewById(R.id.lsExpectedPositionB);
    }

    /**
     * 1    设置事件监听
     */
    private void setListeners() {
        positionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent();
                intent.putExtra("select_position", positionItems.get(position).getName());
                // Returns the combined id "parentId,childId" with result code 100, which the
                // first-level screen relays; e.g. parent 3 and child 15 give "3,15".
                intent.putExtra("expectedPosition", parentPositionId + "," + positionItems.get(position).getId());
                setResult(100, intent);
                finish();
            }
        });
    }

    private void loadData() {
        Intent intent = getIntent();
        if (intent != null) {
            parentPositionId = intent.getIntExtra("expected_position", -1);
            positionItems = (List) intent.getSerializableExtra("expected_position_items");
        }
        // With no children no adapter is set, so the list stays empty.
        if (positionItems != null && positionItems.size() > 0) {
            List<String> positionInfos = new ArrayList<>();
            for (CircleExpectedPositionListInfo.CircleExpectedPositionInfo positionInfo : positionItems) {
                positionInfos.add(positionInfo.getName());
            }
            positionListView.setAdapter(new ArrayAdapter(this,
                    R.layout.circle_job_post_expected_position_b_item,
                    R.id.tv_job_post_expected_position_item_b,
                    positionInfos));
        }
    }

}
