/*
 * Lets the user build a list of new members to invite into an existing organization and submits it
 * to the server. On open it reads the joined members, organization ID and model from the intent
 * and shows the add-options dialog at once. Added members go into selectedMembers, which the
 * adapter displays. The confirm button sends them with request 103010. On success the converter
 * merges the response into the list, and the list is returned with result code 3002.
 * getCurrentMembers gives the base class the joined and selected members together.
 */
package com.dorravex.OAConnect.ui.organize.member;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.c.organize.OrganizeDao;
import com.dorravex.OAConnect.model.organize.OrganizeMemberModel;
import com.dorravex.OAConnect.model.organize.OrganizeModel;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.ui.organize.helper.OrganizeJsonConverter;
import com.dorravex.OAConnect.ui.organize.create.CreateOrganizeMemberAdapter;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * 选择组织 Member
 */
public class InvitedOrganizeMembersActivity extends BaseAddMemberActivity implements View.OnClickListener,CreateOrganizeMemberAdapter.OnMemberActionListener {
	/**
	 * Holds only the members added on this screen; this list is what is shown, submitted and
	 * returned.
	 */
	private ArrayList<OrganizeMemberModel> selectedMembers = new ArrayList<>();
	private TextView addMemberTv;
	private TextView memberCountTv;
	private TextView addMemberDesc;
	private ListView memberListView;
	private View addSpace;
	private CreateOrganizeMemberAdapter memberAdapter;
	private String organizeId = "";
	/**
	 * Members already in the organization, as passed in by the caller; getCurrentMembers appends
	 * selectedMembers to this same list.
	 */
	public ArrayList<OrganizeMemberModel> invitedMembers;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_organization_member_list);

		readIntent();
		initViews();
		initAdapter();
	}

	private void readIntent() {
		Intent intent = getIntent();
		invitedMembers = (ArrayList<OrganizeMemberModel>)intent.getSerializableExtra("intent_join_member_key");
		organizeId = intent.getStringExtra("intent_oid_key");
		organizeModel = (OrganizeModel) intent.getSerializableExtra("intent_organize_model_key");
	}

	private void initViews() {
		initTitleBarBtn(getString(R.string.invited_members_list),getString(R.string.queding));
		addMemberTv = (TextView)findViewById(R.id.member_add_tv);
		memberCountTv = (TextView)findViewById(R.id.member_count_tv);
		addMemberDesc = (TextView)findViewById(R.id.member_add_desc);
		memberListView = (ListView)findViewById(R.id.listview);
		addSpace = findViewById(R.id.organize_add_space);
		
		Drawable drawable = getResources().getDrawable(R.drawable.note_fab_add);
		drawable.setBounds(0,0, DeviceUtil.dp2px(32),DeviceUtil.dp2px(32));
		addMemberTv.setCompoundDrawablePadding(DeviceUtil.dp2px(7));
		addMemberTv.setCompoundDrawables(drawable,null,null,null);
		memberCountTv.setVisibility(View.GONE);
		addMemberDesc.setVisibility(View.GONE);
		addSpace.setVisibility(View.VISIBLE);
		
		bar_btn.setOnClickListener(this);
		addMemberTv.setOnClickListener(this);
	}
	
	private void initAdapter(){
		memberAdapter = new CreateOrganizeMemberAdapter(selectedMembers);
		memberAdapter.setSelectionMode(1);
		memberListView.setAdapter(memberAdapter);
		memberAdapter.setMemberActionListener(this);
		// The add options open as soon as the screen is set up, before the user taps anything.
		showOptionDialog();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.bar_btn:
				// A toast blocks submitting when nothing has been added.
				if(selectedMembers.size() == 0){
					ToastUtil.showToastShort(getString(R.string.please_invited_members));
				}else{
					submitMembers(selectedMembers);
				}
				break;
			case R.id.member_add_tv:
				showOptionDialog();
				break;
		}
	}
	
	private void submitMembers(ArrayList<OrganizeMemberModel> listData){
		// The organization is looked up in the local store by ID. If it is not found, no request
		// is sent and the screen stays open.
		OrganizeModel organizeModel = OrganizeDao.getInstance().findByOid(organizeId);
		if(organizeModel != null){
			JsonObject jsonObject = OrganizeJsonConverter.getInstance().buildOrganizeAttrsWithOid(organizeId,organizeModel,listData);
			// Request code 1 here matches the case handled in networkCallBack.
			httpPost(1,getString(R.string.loading_public)+"uncancel", ResponseParser.buildRequest("103010",1,jsonObject,null));
		}
	}
	
	
	/*
	 * 网络监听回调接口
	 */
	@Override
	protected void networkCallBack(ResponseEnvelope message) {
		switch (message.requestCode){
			case 1:
				if(message.response.code == 0){//成功
					// The converter combines the response domains with the selected members. Its
					// result replaces selectedMembers before being returned to the caller.
					selectedMembers = OrganizeJsonConverter.getInstance().mergeArchiveIds(message.response.domains,selectedMembers);
					Intent intent = new Intent();
					intent.putExtra("intent_join_member_key",selectedMembers);
					setResult(3002,intent);
					finish();
				}else{
					ToastUtil.showToastShort(message.response.msg);
				}
				break;
		}
	}
	
	@Override
	public void addMembers(ArrayList<OrganizeMemberModel> addList) {
		if(addList != null && addList.size() != 0){
			selectedMembers.addAll(addList);
			memberAdapter.setListData(selectedMembers);
		}
	}
	
	@Override
	public ArrayList<OrganizeMemberModel> getCurrentMembers() {
		// Each call appends the current selection to invitedMembers and returns that same list.
		// The dialog and selection screens therefore see joined and newly added members together.
		invitedMembers.addAll(selectedMembers);
		return invitedMembers;
	}
	
	@Override
	public void onMemberCheckChanged(boolean checked, int position) {
	}

	@Override
	public void onMemberDeleted(int position) {
		// Every selected member is removed from invitedMembers first, so entries appended by
		// getCurrentMembers are dropped. position indexes selectedMembers, the list the adapter
		// shows.
		invitedMembers.removeAll(selectedMembers);
		selectedMembers.remove(position);
		memberAdapter.setListData(selectedMembers);
	}
}
