/*
 * Dialog that collects a name and phone number for a new organization member. The cancel control
 * and the left button hide the keyboard and close. The right button runs validateInput, which
 * checks the fields in a fixed order and reports the first failure as a toast. On success it
 * builds an OrganizeMemberModel, fills in the archive id and icon from ContactsDao when the phone
 * is known, and rejects entries already in members. Accepted members go to the
 * OnMemberAddListener, after which the dialog closes; the counters used by the size limits are
 * reset on dismiss.
 */
package com.dorravex.OAConnect.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.cachedb.ContactsDao;
import com.dorravex.OAConnect.model.contact.Contacts_Model;
import com.dorravex.OAConnect.model.organize.OrganizeMemberModel;
import com.dorravex.OAConnect.model.organize.OrganizeModel;
import com.dorravex.OAConnect.util.InputUtils;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.RegexUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.Utils;

import java.util.ArrayList;

public class AddOrganizeMemberDialog extends BaseDialog implements View.OnClickListener {
    private OnMemberAddListener listener;

    private String memberName;
    private String memberPhone;
    /**
     * Checked against 40 in validateInput, and added to existingCount for the 200 limit.
     */
    private int newCount = 0;
    private int existingCount = 0;

    private final EditText nameEdit;
    private final EditText phoneEdit;
    private final Button leftButton;
    private final Button rightButton;
    public ArrayList<OrganizeMemberModel> members;
    public OrganizeModel organize;

    /**
     * contentView has to be assigned here, because BaseDialog.onCreate throws when it is still
     * null. existingCount is taken from the list size at construction time.
     */
    public AddOrganizeMemberDialog(Context context, int theme, ArrayList<OrganizeMemberModel> listData, OrganizeModel model) {
        super(context, theme);
        members = listData;
        existingCount = members.size();
        organize = model;
        contentView = inflater.inflate(R.layout.dialog_add_organize_member, null);
        nameEdit = (EditText) contentView.findViewById(R.id.add_organize_edit_name);
        phoneEdit = (EditText) contentView.findViewById(R.id.add_organizer_edit_phone);
        leftButton = (Button) contentView.findViewById(R.id.btn_left);
        rightButton = (Button) contentView.findViewById(R.id.btn_right);
        TextView add_organizer_cancel = (TextView) contentView.findViewById(R.id.add_organizer_cancel);

        // A 5-character cap on the name matches the 2–5 length check in validateInput; the phone
        // is capped at 11 characters.
        InputUtils.setInputLength(nameEdit, 5);
        InputUtils.setEtFilter(nameEdit);
        InputUtils.setInputLength(phoneEdit, 11);
        add_organizer_cancel.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_organizer_cancel:
                Utils.hideSoftInputEditText(context, nameEdit);
                Utils.hideSoftInputEditText(context, phoneEdit);
                dismiss();
                break;
            case R.id.btn_left:
                Utils.hideSoftInputEditText(context, nameEdit);
                Utils.hideSoftInputEditText(context, phoneEdit);
                dismiss();
                break;
            // When validation fails the dialog stays open, so the user can correct the fields
            // after reading the toast.
            case R.id.btn_right:
                if (validateInput()) {
                    Utils.hideSoftInputEditText(context, nameEdit);
                    Utils.hideSoftInputEditText(context, phoneEdit);
                    this.dismiss();
                }
                break;
        }
    }


    /**
     * Returns true only after the listener has received the member, so a listener must be set
     * before the right button is pressed. For example, with existingCount 195, newCount 5 and an
     * auth other than "8", 195+5 ≥ 200 is rejected.
     */
    private boolean validateInput() {
        boolean added = false;
        memberName = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(memberName)) {
            ToastUtil.showToastShort(context.getString(R.string.must_input_name));
        } else if (memberName.length() < 2 || memberName.length() > 5) {
            ToastUtil.showToastShort(context.getString(R.string.must_input_full_name));
        } else {
            memberPhone = phoneEdit.getText().toString().trim();
            if (TextUtils.isEmpty(memberPhone)) {
                ToastUtil.showToastShort(context.getString(R.string.input_phone));
            } else if (!RegexUtil.isMobileNumber(memberPhone)) {
                ToastUtil.showToastShort(context.getString(R.string.input_correct_phone));
            } else if (newCount >= 40) {
                ToastUtil.showToastShort(context.getString(R.string.input_40_people_at_once));
            }
            else if(!"8".equals(organize.getAuth()) && existingCount+newCount >= 200) {
                ToastUtil.showToastShort(context.getString(R.string.add_200_people_at_unAuth));
            }
            else {
                Contacts_Model contactsModel = ContactsDao.getInstance().findByPhone(memberPhone);
                OrganizeMemberModel addMember = new OrganizeMemberModel();
                if (contactsModel != null) {
                    addMember.archiveId = contactsModel.getArchiveId();
                    addMember.icon = contactsModel.getHeadIcon();
                }
                addMember.name = memberName;
                addMember.phone = memberPhone;
                    // Duplicate detection relies on members.contains, so it follows how
                    // OrganizeMemberModel defines equality.
                    if (members.contains(addMember)) {
                    ToastUtil.showToastShort(context.getString(R.string.organize_member_is_selected));
                }
                else {
                    listener.onMemberAdded(addMember);
                    added = true;
                }
            }
        }
        return added;
    }

    public void setOnMemberAddListener(OnMemberAddListener listener) {
        this.listener = listener;
    }

    public interface OnMemberAddListener {
        void onMemberAdded(OrganizeMemberModel addMember);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resetting both counters on dismiss means a reshown instance counts existing members as 0
        // for the 200 limit.
        this.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MyLogUtil.i("AddOrganizeMemberDialog-----onDismiss");
                newCount = 0;
                existingCount = 0;
            }
        });
    }
}
