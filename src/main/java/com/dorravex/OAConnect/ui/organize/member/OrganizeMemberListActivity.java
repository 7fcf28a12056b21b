/*
 * Shows a group's members, first from a JSON cache kept in ShareUtilMain under "oid" plus the
 * group id and then from a refresh request, and lets the logged-in user manage the group when that
 * user is the first entry of the list. Requests go out with codes 1 (list) and 2 (delete), and
 * networkCallBack uses the response to update members, the adapter and the cache. Manage mode
 * takes the user's own entry out of members so it cannot be ticked, and puts it back at index 0 on
 * leaving. selectedMembers collects ticked entries between the check callback and the delete
 * request.
 */
package com.dorravex.OAConnect.ui.organize.member;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.manager.c.organize.OrganizeDao;
import com.dorravex.OAConnect.model.organize.OrganizeMemberModel;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.ui.contacts.ContactInfoActivity;
import com.dorravex.OAConnect.ui.me.Me_UserInfo_V2;
import com.dorravex.OAConnect.ui.organize.helper.OrganizeJsonConverter;
import com.dorravex.OAConnect.ui.organize.create.CreateOrganizeMemberAdapter;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.JsonUtils;
import com.dorravex.OAConnect.util.ShareUtilMain;
import com.dorravex.OAConnect.util.ShareUtilUser;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.view.dialog.bottomlist.BottomListDialog;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * 功能描述：群组成员列表页面
 */
public class OrganizeMemberListActivity extends BaseAddMemberActivity implements View.OnClickListener,
    AdapterView.OnItemClickListener, CreateOrganizeMemberAdapter.OnMemberActionListener,
    BottomListDialog.BottomListItemListener {

    private TextView memberAddTv;
    private TextView memberAddDesc;
    private ListView memberListView;
    private RelativeLayout memberDeleteLayout;
    private Button deleteMemberButton;

    private CreateOrganizeMemberAdapter adapter;
    private OrganizeMemberModel selfMember;

    /**
     * Set from the intent extra by readIntentData; it is used in every request and as the suffix
     * of the cache key.
     */
    private String organizeId = "";
    private boolean manageMode = false;
    /**
     * This is the list the adapter shows. In manage mode it lacks selfMember, so adapter positions
     * index into the list without that entry.
     */
    public ArrayList<OrganizeMemberModel> members = new ArrayList<>();
    public ArrayList<OrganizeMemberModel> selectedMembers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organization_member_list);

        // The id must be read before initViews, which looks the group up by it.
        readIntentData();
        initViews();
        // finish() in initViews does not stop this method, so this check keeps loadMembers from
        // running for a group that was not found.
        if (organizeModel == null) {
            return;
        }
        loadMembers();
    }

    private void readIntentData() {
        organizeId = getIntent().getStringExtra("intent_oid_key");
        //记录群组id
        ShareUtilUser.setString("current_oid", organizeId);
    }

    private void initViews() {
        organizeModel = OrganizeDao.getInstance().findByOid(organizeId);

        if (organizeModel == null) {
            finish();
            return;
        }

        initTitleBarBtn(organizeModel.title, getString(R.string.manager));
        memberAddTv = (TextView) findViewById(R.id.member_add_tv);
        memberAddDesc = (TextView) findViewById(R.id.member_add_desc);
        memberListView = (ListView) findViewById(R.id.listview);
        memberDeleteLayout = (RelativeLayout) findViewById(R.id.member_delete_ll);
        deleteMemberButton = (Button) findViewById(R.id.btn_delete_member);

        Drawable drawable = getResources().getDrawable(R.drawable.note_fab_add);
        drawable.setBounds(0, 0, DeviceUtil.dp2px(32), DeviceUtil.dp2px(32));
        memberAddTv.setCompoundDrawablePadding(DeviceUtil.dp2px(7));
        memberAddTv.setCompoundDrawables(drawable, null, null, null);

        bar_btn.setOnClickListener(this);
        memberAddTv.setOnClickListener(this);
        deleteMemberButton.setOnClickListener(this);
    }

    private void loadMembers() {
        // 缓存
        String members = ShareUtilMain.getString("oid" + organizeId, "");
        if (!TextUtils.isEmpty(members)) {
            this.members = (ArrayList) JsonUtils.jsonToList(members, OrganizeMemberModel.class);
        }

        adapter = new CreateOrganizeMemberAdapter(this.members);
        memberListView.setAdapter(adapter);
        //设置管理隐藏
        updateManageVisibility(this.members);

        adapter.setMemberActionListener(this);
        memberListView.setOnItemClickListener(this);

        requestMemberList();
    }

    /**
     * 请求群成员列表
     */
    private void requestMemberList() {
        JsonObject attrs = new JsonObject();
        attrs.addProperty("oid", organizeId);

        // Request code 1 pairs with case 1 in networkCallBack, where the response replaces both
        // the shown list and the cache.
        httpPost(1, getString(R.string.loading_public), ResponseParser.buildRequest("103013", 1, attrs, null));
    }

    /**
     * Only the first entry is compared with the logged-in archive id. When they match, the manage
     * button and the invite row are shown and that entry is kept as selfMember. The button is
     * disabled when the list holds only that one entry, because there is nobody else to remove. A
     * null or empty list leaves the views unchanged.
     */
    private void updateManageVisibility(ArrayList<OrganizeMemberModel> members) {
        if (members != null && members.size() != 0) {
            OrganizeMemberModel selfMember = members.get(0);
            if (selfMember.archiveId.equals(LoginConfigStore.load().getArchiveId())) {
                bar_btn.setVisibility(View.VISIBLE);
                setRightButtonEnabled(members.size() == 1 ? false : true);
                memberAddTv.setVisibility(View.VISIBLE);
                memberAddDesc.setVisibility(View.VISIBLE);
                this.selfMember = selfMember;
            } else {
                bar_btn.setVisibility(View.GONE);
                memberAddTv.setVisibility(View.GONE);
                memberAddDesc.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        switch (message.requestCode) {
            case 1:
                if (message.response.code != 0) {
                    ToastUtil.showToastShort(message.response.msg);
                    return;
                }

                // The server list, with the user's own entry first, replaces the shown list and is
                // written back to the cache as JSON.
                members = OrganizeJsonConverter.getInstance().parseMembers(message.response.domains);
                adapter.setListData(members);
                updateManageVisibility(members);
                // 缓存
                ShareUtilMain.setString("oid" + organizeId, JsonUtils.object2Json(members));
                break;
            case 2:
                if (message.response.code != 0) {
                    ToastUtil.showToastShort(message.response.msg);
                    return;
                }
                // removeAll matches entries by equals.
                members.removeAll(selectedMembers);
                adapter.setListData(members);
                //缓存
                ArrayList<OrganizeMemberModel> cachedMembers = new ArrayList<>(members);
                if (manageMode) {
                    cachedMembers.add(0, selfMember);
                }
                ShareUtilMain.setString("oid" + organizeId, JsonUtils.object2Json(cachedMembers));
                // Cleared only after success; a failed delete returns earlier and keeps the ticks.
                selectedMembers.clear();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_btn:
                toggleManageMode();
                break;
            case R.id.btn_delete_member:
                // No delete request is sent while nothing is ticked.
                if (selectedMembers.size() == 0) {
                    ToastUtil.showToastShort(getString(R.string.select_delete_member));
                    return;
                }
                showDeleteConfirm(getString(R.string.sure_delete_select_member));
                break;
            case R.id.member_add_tv:
                Intent intent = new Intent(mContext, InvitedOrganizeMembersActivity.class);
                intent.putExtra("intent_oid_key", organizeId);
                // The current list and the group model go to the invite screen as extras. Its
                // result comes back to onActivityResult under request code 3002.
                intent.putExtra("intent_join_member_key", members);
                intent.putExtra("intent_organize_model_key", organizeModel);
                startActivityForResult(intent, 3002);
                break;
        }
    }

    /**
     * Entering manage mode removes selfMember from members so it cannot be ticked. Leaving puts it
     * back at index 0, sets the button state from the list size and drops any ticks. Example: with
     * three members, entering leaves two in the list; leaving restores three and keeps the button
     * enabled.
     */
    private void toggleManageMode() {
        manageMode = !manageMode;

        memberAddTv.setVisibility(manageMode ? View.GONE : View.VISIBLE);
        memberAddDesc.setVisibility(manageMode ? View.GONE : View.VISIBLE);
        memberDeleteLayout.setVisibility(manageMode ? View.VISIBLE : View.GONE);
        bar_btn.setText(manageMode ? getString(R.string.finish) : getString(R.string.manager));

        if (members != null) {
            if (manageMode) {
                adapter.setSelectionMode(2);
                members.remove(selfMember);
            } else {
                members.add(0, selfMember);
                adapter.setSelectionMode(0);
                setRightButtonEnabled(members.size() == 1 ? false : true);
                clearSelection();
            }
            adapter.setListData(members);
        }
    }

    /**
     * Each ticked model is found in members by equals and unticked there, then the selection is
     * emptied and the list redrawn.
     */
    private void clearSelection() {
        if (selectedMembers.size() != 0) {
            for (OrganizeMemberModel model : selectedMembers) {
                OrganizeMemberModel member = members.get(members.indexOf(model));
                member.isCheck = false;
            }
            selectedMembers.clear();
            adapter.setListData(members);

        }
    }

    private void setRightButtonEnabled(boolean isClick) {
        bar_btn.setEnabled(isClick);
        bar_btn.setTextColor(isClick ? ContextCompat.getColor(mContext, R.color.theme) : ContextCompat.getColor(mContext, R.color.switch_gray));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned Intent triggers a refresh, whatever the result code; a null data skips it.
        if (requestCode == 3002) {
            if (data != null) {
                requestMemberList();
            }
        }
    }

    @Override
    public void addMembers(ArrayList<OrganizeMemberModel> addList) {

    }

    @Override
    public ArrayList<OrganizeMemberModel> getCurrentMembers() {
        return members;
    }

    private void showDeleteConfirm(String content) {
        // The callback deletes whatever selectedMembers holds at the moment it runs.
        DialogHelper.showChoice(mContext, content, R.string.confirm, R.string.cancel, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                deleteMembers(selectedMembers);
            }
        });
    }

    private void deleteMembers(ArrayList<OrganizeMemberModel> deleteList) {
        // Request code 2 pairs with case 2 in networkCallBack. That code removes the same entries
        // from the screen only once the server reports code 0.
        JsonObject attrs = OrganizeJsonConverter.getInstance().buildDeleteMembersAttrs(
            organizeId, organizeModel, "1", deleteList);
        httpPost(2, getString(R.string.loading_public), ResponseParser.buildRequest("103011", 1, attrs, null));
    }

    @Override
    public void onMemberCheckChanged(boolean isCheck, int position) {
        // The position indexes members as shown, which in manage mode leaves out the user's own
        // entry. Ticking appends the entry to the selection; unticking removes one matching entry.
        OrganizeMemberModel member = members.get(position);
        member.isCheck = isCheck;
        if (isCheck) {
            selectedMembers.add(member);
        } else if (selectedMembers.contains(member)) {
            selectedMembers.remove(member);
        }
    }

    @Override
    public void onMemberDeleted(int position) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the user's own entry opens the own profile page, and any other entry opens the
        // contact page by archive id. An entry with an empty id does nothing.
        String archiveId = members.get(position).archiveId;
        if (!TextUtils.isEmpty(archiveId)) {
            if (archiveId.equals(LoginConfigStore.load().getArchiveId())) {
                startActivity(new Intent(mContext, Me_UserInfo_V2.class));
            } else {
                Intent in = new Intent(mContext, ContactInfoActivity.class);
                in.putExtra("archiveId", archiveId);
                mContext.startActivity(in);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In manage mode, back first returns to view mode, which restores the own entry and clears
        // the ticks. Only in view mode does it close the screen.
        if (manageMode) {
            toggleManageMode();
        } else {
            super.onBackPressed();
        }
    }
}
