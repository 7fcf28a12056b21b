/*
 * Shows one group notice passed in the intent, fetches its member list from the server and lets
 * the user confirm it. onCreate must read the notice first, because initViews uses the confirmed
 * flag. showNoticeInfo fills the header and creates the members list that the 040005 reply and the
 * click handlers use. Request code 1 loads members and request code 2 confirms through 040006; a
 * successful confirm saves the notice through GroupNoticeDao. Once the notice is confirmed,
 * pressing back returns it with result code 10304 so the list screen can mark it.
 */
package com.dorravex.OAConnect.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.chatroom.NoticeDetailAdapter;
import com.dorravex.OAConnect.manager.c.notice.GroupNoticeDao;
import com.dorravex.OAConnect.model.chat.group.GroupNoticeModel;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.ui.contacts.ContactInfoActivity;
import com.dorravex.OAConnect.ui.control.ScrollView_GridView;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.image.GlideUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群内通知和加群邀请详情查看
 */
public class GroupNoticeDetailActivity extends BaseNetWorkActivity implements View.OnClickListener {

    private ImageView inviterIcon;
    private TextView inviterName;
    private TextView inviteCount;
    private TextView inviteReason;
    private ScrollView_GridView inviteGrid;
    private NoticeDetailAdapter memberAdapter;
    private List<Map<String, String>> members;
    private GroupNoticeModel notice;
    /**
     * True when the notice arrived already confirmed or a confirm succeeded; it disables the
     * button and decides whether back returns a result.
     */
    private boolean confirmed = false;
    private Button confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitiy_join_group_notice);
        initTitleBar(getString(R.string.join_group_notice), null);
        readNoticeFromIntent();
        initViews();
        bindListeners();
        showNoticeInfo();
        // The detail request runs last, so members already exists when its reply is appended.
        loadNoticeDetail(notice.getNoticeId());
    }

    private void initViews() {
        inviterIcon = (ImageView) findViewById(R.id.iv_group_inviter);
        inviterName = (TextView) findViewById(R.id.inviter_name);
        inviteCount = (TextView) findViewById(R.id.invite_count);
        inviteReason = (TextView) findViewById(R.id.invite_reason);
        inviteGrid = (ScrollView_GridView) findViewById(R.id.gv_invite_join_group);
        confirmButton = (Button) findViewById(R.id.group_notice_confirm);
        // An already-confirmed notice shows "已确认" with a disabled button, the same state case 2
        // sets after a successful confirm.
        if (confirmed) {
            confirmButton.setText("已确认");
            confirmButton.setTextColor(ContextCompat.getColor(mContext, R.color.meInfoColor));
            confirmButton.setEnabled(false);
        }
    }

    private void bindListeners() {
        inviterIcon.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        inviteGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions match the members order because the adapter is given that same
                // list.
                String inviteJID = members.get(position).get("JID");
                Intent intent = new Intent(mContext, ContactInfoActivity.class);
                intent.putExtra("jid", inviteJID);
                startActivity(intent);
            }
        });
    }

    private void loadNoticeDetail(String noticeID) {
        JsonObject attrsObject = new JsonObject();
        attrsObject.addProperty("noticeId", noticeID);
        // Request code 1 routes the reply to the member-loading case; the request is built a
        // second time only for the log line.
        httpPost(1, getString(R.string.loading_public), ResponseParser.buildRequest("040005", 1, attrsObject, null));
        MyLogUtil.d(ResponseParser.buildRequest("040005", 1, attrsObject, null).toString());
    }

    private void confirmNotice(String noticeID) {
        JsonObject attrsObject = new JsonObject();
        attrsObject.addProperty("noticeId", noticeID);
        httpPost(2, getString(R.string.loading_public), ResponseParser.buildRequest("040006", 1, attrsObject, null));
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        switch (message.requestCode) {
            case 1:
                if (message.response.code == 0) {
                    // Each member object must carry headIcon, nickName and jid; jid is stored
                    // under the key "JID" that the click handlers read.
                    JsonArray array = message.response.attrs.getAsJsonArray("member");
                    if (array != null && array.size() > 0) {
                        for (int i = 0; i < array.size(); i++) {
                            Map<String, String> map = new HashMap<>();
                            JsonObject obj = array.get(i).getAsJsonObject();
                            map.put("headIcon", obj.get("headIcon").getAsString());
                            map.put("nickName", obj.get("nickName").getAsString());
                            map.put("JID", obj.get("jid").getAsString());
                            members.add(map);
                        }
                        // With exactly one member the grid is hidden and the inviter icon opens
                        // that member instead; with two or more, the grid lists them all. An empty
                        // or absent array leaves members empty and the grid untouched.
                        if (array.size() == 1) {
                            inviteGrid.setVisibility(View.GONE);
                        } else {
                            memberAdapter = new NoticeDetailAdapter(mContext);
                            memberAdapter.setData(members);
                            inviteGrid.setAdapter(memberAdapter);
                        }
                    }
                } else {
                    ToastUtil.showToastShort(message.response.msg);
                }
                break;
            case 2:
                if (message.response.code == 0) {
                    // The local copy is marked "1" and saved, and confirmed is set so that back
                    // returns it to the list screen.
                    notice.setNotice_confirm("1");
                    confirmButton.setText("已确认");
                    confirmButton.setTextColor(ContextCompat.getColor(mContext, R.color.meInfoColor));
                    confirmButton.setEnabled(false);
                    GroupNoticeDao.getInstance().update(notice);
                    confirmed = true;
                } else {
                    ToastUtil.showToastShort(message.response.msg);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_notice_confirm:
                confirmNotice(notice.getNoticeId());
                break;
            case R.id.iv_group_inviter:
                // The icon only opens a contact when the detail reply held a single member; with
                // none or several, taps do nothing.
                if (members.size() == 1) {
                    String inviteJID = members.get(0).get("JID");
                    Intent intent = new Intent(mContext, ContactInfoActivity.class);
                    intent.putExtra("jid", inviteJID);
                    startActivity(intent);
                }
                break;
        }
    }

    private void showNoticeInfo() {
        GlideUtils.loadImage(notice.getNotice_icon(),inviterIcon);
        inviterName.setText(notice.getNotice_name());
        inviteCount.setText(notice.getNotice_content());
        inviteReason.setText(notice.getNotice_reason());
        members = new ArrayList<>();
    }

    public void readNoticeFromIntent() {
        notice = (GroupNoticeModel) getIntent().getSerializableExtra("chatroom_noticeID");
        // Only the exact string "1" counts as confirmed. The notice must be present in the intent,
        // because it is dereferenced here.
        if (notice.getNotice_confirm().equals("1")) {
            confirmed = true;
        }
    }

    @Override
    public void onBackPressed() {
        MyLogUtil.i(initTag() + "--onBackPressed--isConfirmApply:" + confirmed);
        // The result is sent whenever confirmed is true, including for a notice that was confirmed
        // before opening; GroupNoticeActivity matches it by id and sets the flag again.
        if (confirmed) {
            Intent intent = new Intent();
            intent.putExtra("chatroom_noticeID", notice);
            setResult(10304, intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
