/*
 * Base for screens that collect organization members. A bottom list offers three ways to add them:
 * one at a time through a dialog, several from a selection screen, or from the phone's contacts.
 * Subclasses own the member list; this class only reads it through getCurrentMembers and hands new
 * members to addMembers. Both selection screens are started with request code 3001, and
 * onActivityResult passes a non-empty selection from either of them to addMembers.
 */
package com.dorravex.OAConnect.ui.organize.member;

import android.content.Intent;
import android.text.TextUtils;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.organize.OrganizeMemberModel;
import com.dorravex.OAConnect.model.organize.OrganizeModel;
import com.dorravex.OAConnect.ui.BaseNetWorkUploadActivity;
import com.dorravex.OAConnect.ui.contacts.PhoneContactsActivity;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.view.dialog.AddOrganizeMemberDialog;
import com.dorravex.OAConnect.view.dialog.bottomlist.BottomListDialog;

import java.util.ArrayList;
import java.util.Collections;

public abstract class BaseAddMemberActivity extends BaseNetWorkUploadActivity implements BottomListDialog.BottomListItemListener {
	private BottomListDialog optionDialog;
	private ArrayList<String> optionNames = new ArrayList<>();
	/**
	 * Passed to every add path. onBottomListItemListener replaces null with an empty model, so the
	 * dialog and intent extras always get an object.
	 */
	public OrganizeModel organizeModel;
	

	protected void showOptionDialog(){
		// Option labels are loaded once and reused, but a new dialog is built on each call.
		if(optionNames.size() == 0){
			String[] array = getResources().getStringArray(R.array.organize_add_select);
			Collections.addAll(optionNames,array);
		}
		optionDialog = new BottomListDialog(mContext,R.style.PhotoSelectDialog,optionNames);
		optionDialog.setShareListener(BaseAddMemberActivity.this);
		optionDialog.show();
	}
	
	@Override
	public void onBottomListItemListener(int position) {
		optionDialog.dismiss();
		if(organizeModel == null){
			organizeModel = new OrganizeModel();
		}
		// Positions follow the order of the organize_add_select array: 0 adds a single member, 1
		// opens multi-select and 2 opens phone contacts. Any other position only closes the
		// dialog.
		if(position == 0){//加号单个添加
			showMemberDialog();
		}else if(position == 1){//多选
			openSelectOrganizeMember();
		}else if(position == 2){//从通讯录
			openPhoneContacts();
		}
	}
	
	/**
	 * 通讯录
	 */
	private void openPhoneContacts() {
		Intent inPoneContacts = new Intent(mContext, PhoneContactsActivity.class);
		ArrayList<OrganizeMemberModel> currentData = getCurrentMembers();
		
		MyLogUtil.d("--currentData--"+currentData.size());
		inPoneContacts.putExtra("intent_joined_jids_key", currentData);
		inPoneContacts.putExtra("intent_organize_model_key", organizeModel);
		inPoneContacts.putExtra("from", "CreateOrganizationActivity");
		startActivityForResult(inPoneContacts, 3001);
	}
	
	/**
	 * 多选
	 */
	private void openSelectOrganizeMember() {
		ArrayList<String> jidList = new ArrayList<>();
		ArrayList<OrganizeMemberModel> currentData = getCurrentMembers();
		// Only members with a non-empty archiveId go into the list passed as already joined;
		// members without one are left out.
		for(int i=0;i<currentData.size();i++){
			if(!TextUtils.isEmpty(currentData.get(i).archiveId)){
				jidList.add(currentData.get(i).archiveId);
			}
		}
		
		Intent intent = new Intent(mContext, SelectOrganizeMemberActivity.class);
		intent.putStringArrayListExtra("intent_joined_jids_key", jidList);
		intent.putExtra("intent_organize_model_key", organizeModel);
		startActivityForResult(intent, 3001);
	}

	private void showMemberDialog(){
		AddOrganizeMemberDialog memberDialog = new AddOrganizeMemberDialog(mContext,R.style.PhotoSelectDialog,getCurrentMembers(),organizeModel);
		memberDialog.setOnMemberAddListener(new AddOrganizeMemberDialog.OnMemberAddListener() {
			@Override
			public void onMemberAdded(OrganizeMemberModel addMember) {
				ArrayList<OrganizeMemberModel> addList = new ArrayList<>();
				addList.add(addMember);
				// The single member is wrapped in a one-item list so single adds go through the
				// same addMembers path as bulk results.
				addMembers(addList);
			}
		});
		memberDialog.show();
		// Back presses and outside touches no longer dismiss the dialog once these flags are set.
		memberDialog.setCancelable(false);
		memberDialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * 获取已存在的Member(子类实现)
	 */
	public abstract ArrayList<OrganizeMemberModel> getCurrentMembers();
	
	/**
	 * 添加成员(子类实现)
	 */
	public abstract void addMembers(ArrayList<OrganizeMemberModel> addList);
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode){
			case 3001://多选或通讯录选择成员
				if(data != null){
					// Both the multi-select screen and the contacts screen use request code 3001
					// and return the picked members under this key. The cast relies on them
					// sending an ArrayList of OrganizeMemberModel.
					ArrayList<OrganizeMemberModel> selectList = (ArrayList<OrganizeMemberModel>)data.getSerializableExtra("intent_select_model_key");
					if(selectList != null && selectList.size() != 0){
						// The keyboard is hidden before members are added. A missing or empty
						// selection leaves the members unchanged.
						hideSoftKeyboard();
						addMembers(selectList);
					}
				}
				break;

			default:
				break;
		}
	}
}
