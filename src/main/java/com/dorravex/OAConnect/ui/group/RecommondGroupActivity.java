package com.dorravex.OAConnect.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.chatroom.RecommendGroupAdapter;
import com.dorravex.OAConnect.manager.dao.ChatRoomDao;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.ui.im.GroupChatActivity;
import com.dorravex.OAConnect.view.CommonEmptyView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 加入群：推荐的群（群搜索 040007 不带关键字的第一页）和进入群搜索的入口。A group already stored
 * locally opens its chat, any other the join request screen.
 */
public class RecommondGroupActivity extends BaseNetWorkActivity {
    private ListView listView;
    private CommonEmptyView emptyView;
    private RecommendGroupAdapter adapter;
    private List<Map<String, String>> groups = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommond_group);
        initTitleBar(getString(R.string.recommond_group_title), null);
        listView = (ListView) findViewById(R.id.lv_recommond_group);
        emptyView = (CommonEmptyView) findViewById(R.id.recommond_group_empty);
        adapter = new RecommendGroupAdapter(mContext, groups);
        listView.setAdapter(adapter);
        findViewById(R.id.rl_recommond_group_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, SearchGroupActivity.class));
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String roomId = groups.get(position).get("roomId");
                Intent intent;
                if (ChatRoomDao.getInstance().existsRoom(roomId)) {
                    intent = new Intent(mContext, GroupChatActivity.class);
                    intent.putExtra("chatRoomID", roomId);
                } else {
                    intent = new Intent(mContext, GroupApplyJoinActivity.class);
                    intent.putExtra("roomId", roomId);
                    intent.putExtra("joinType", 1);
                }
                startActivity(intent);
            }
        });
        emptyView.setOnClickListener(new CommonEmptyView.OnEmptyClickListener() {
            @Override
            public void onClickCallback() {
                loadGroups();
            }
        });
        loadGroups();
    }

    private void loadGroups() {
        emptyView.setVisibility(View.VISIBLE);
        emptyView.showLoading();
        listView.setVisibility(View.GONE);
        JsonObject attrs = new JsonObject();
        attrs.addProperty("keyword", "");
        attrs.addProperty("page", 0);
        httpPost(1, null, ResponseParser.buildRequest("040007", 1, attrs, null));
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        if (message.requestCode != 1) {
            return;
        }
        if (message.response.code != 0) {
            emptyView.showError();
            return;
        }
        groups.clear();
        JsonObject domains = message.response.domains;
        JsonArray array = domains == null ? null : domains.getAsJsonArray("groups");
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                JsonObject obj = array.get(i).getAsJsonObject();
                Map<String, String> map = new HashMap<>();
                map.put("roomIcon", obj.has("roomIcon") ? obj.get("roomIcon").getAsString() : "");
                map.put("topic", obj.has("topic") ? obj.get("topic").getAsString() : "");
                map.put("roomId", obj.has("roomId") ? obj.get("roomId").getAsString() : "");
                map.put("authType", obj.has("authType") ? obj.get("authType").getAsString() : "");
                groups.add(map);
            }
        }
        adapter.setListData(groups);
        if (groups.isEmpty()) {
            emptyView.showEmpty(getString(R.string.recommond_group_empty));
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }
}
