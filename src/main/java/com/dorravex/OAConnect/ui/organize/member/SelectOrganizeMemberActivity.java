/*
 * Lets the user tick contacts to invite into a group, from the full list or from search results,
 * and returns the ticks as member models. Ticks are stored by archive id in selectedArchiveIds as
 * each checkbox changes, so they survive switching between the two lists. selectUser turns those
 * ids back into models. Both steps call isWithinLimit, which caps one pass and, for groups whose
 * auth is not "8", the total after joining.
 */
package com.dorravex.OAConnect.ui.organize.member;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.CheckBox;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.contact.Contacts_Model;
import com.dorravex.OAConnect.model.organize.OrganizeMemberModel;
import com.dorravex.OAConnect.model.organize.OrganizeModel;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.ui.contacts.zntcontacts.BaseSelectContactsActivity;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectOrganizeMemberActivity extends BaseSelectContactsActivity {

    private ArrayList<OrganizeMemberModel> selectedMembers = new ArrayList<>();
    public OrganizeModel organizeModel;

    private ArrayList<Contacts_Model> contacts = new ArrayList<>();
    private ArrayList<String> selectedArchiveIds = new ArrayList<>();
    /**
     * Size of the joined list from the intent; it is added to each new selection count in the 200
     * check.
     */
    private int joinedCount = 0;

    @Override
    public void getIntentData() {
        Intent intent = getIntent();
        joinedJids = intent.getStringArrayListExtra("intent_joined_jids_key");
        organizeModel = (OrganizeModel) intent.getSerializableExtra("intent_organize_model_key");
        // The extra must be present, because its size sets joinedCount for the whole screen.
        joinedCount = joinedJids.size();
        MyLogUtil.i(initTag() + "---getIntentData--joinedJids:" + joinedCount);
    }

    @Override
    public void dealWithData(List<Contacts_Model> allData) {
    }

    /**
     * The result is rebuilt from selectedArchiveIds, which also holds the ticks made outside the
     * list on screen (before a search or in an earlier one); each id is taken once. It is returned
     * with code 3001 only if the limits still hold.
     */
    @Override
    protected void selectUser() {
        selectedMembers.clear();
        contacts.clear();
        String trim = et_invite.getText().toString().trim();
        if (TextUtils.isEmpty(trim)) {
            contacts.addAll(allData);
        } else {
            contacts.addAll(searchData);
        }
        // Both lists are scanned because a ticked contact may be in either. Each id is removed
        // from pendingIds at its first match, so a contact in both lists yields one member.
        // Example: with A and B ticked and A in both lists, A is added on the allData pass, its
        // second match finds no pending id, and the result holds two members.
        List<Contacts_Model> candidates = new ArrayList<>(allData);
        candidates.addAll(searchData);
        List<String> pendingIds = new ArrayList<>(selectedArchiveIds);
        for (int i = 0; i < candidates.size(); i++) {
            if (pendingIds.remove(candidates.get(i).getArchiveId())) {
                OrganizeMemberModel member = new OrganizeMemberModel();
                member.archiveId = candidates.get(i).getArchiveId();
                member.name = candidates.get(i).getContacts_showName();
                member.phone = candidates.get(i).getMobilePhone();
                member.icon = candidates.get(i).getHeadIcon();
                selectedMembers.add(member);
            }
        }
        // If a limit fails, the toast from isWithinLimit shows and the screen stays open with the
        // ticks kept.
        if (isWithinLimit(selectedMembers.size())){
            Intent intent = new Intent();
            intent.putExtra("intent_select_model_key", selectedMembers);
            setResult(3001, intent);
            finish();
        }
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {

    }

    @Override
    public void onChatInviteCheckboxCheck(CheckBox checkBox, int position) {
        contacts.clear();
        String trim = et_invite.getText().toString().trim();
        if (TextUtils.isEmpty(trim)) {
            contacts.addAll(allData);
        } else {
            contacts.addAll(searchData);
        }
        //先将之前check的值保存在数据源中，再进行刷新
        contacts.get(position).isChecked = checkBox.isChecked();

        //获取当前选中人 archiveId
        String tempId = contacts.get(position).getArchiveId();
        // The tick is counted first and undone if it breaks a limit. Example: with 40 ids held, a
        // 41st makes the size 41, the 40-person toast shows, and both the model and the id list go
        // back.
        if (checkBox.isChecked()) {
            if (!selectedArchiveIds.contains(tempId)) {
                selectedArchiveIds.add(tempId);
            }
            if (!isWithinLimit(selectedArchiveIds.size())){
                contacts.get(position).isChecked = false;
                selectedArchiveIds.remove(tempId);
            }
        } else {
            if (selectedArchiveIds.contains(tempId)) {
                selectedArchiveIds.remove(tempId);
            }
        }

        adapter.setListData(contacts);
        showBarInfo(selectedArchiveIds.size());
    }

    /**
     * Shows a toast and returns false on the first limit broken, checking the 40 cap first.
     * Example: 170 joined plus 31 picked gives 201, which is over 200, so a group with any auth
     * other than "8" refuses.
     */
    private boolean isWithinLimit(int size){
        boolean allow = true;
        if (size > 40) {
            allow = false;
            ToastUtil.showToastShort(mContext.getString(R.string.input_40_people_at_once));
        } else if (!"8".equals(organizeModel.getAuth()) && (joinedCount + size > 200)){
            allow = false;
            ToastUtil.showToastShort(mContext.getString(R.string.add_200_people_at_unAuth));
        }
        return allow;
    }
}
