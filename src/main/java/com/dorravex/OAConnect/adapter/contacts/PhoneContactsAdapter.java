/*
 * Backs a phone-contacts list in two modes set by updateContacts. In mode 0 each row shows an
 * action button whose label and click behaviour follow the contact's state. In mode 1 each row
 * shows either a checkbox for picking contacts to invite or a mark for contacts already among the
 * members. getView builds rows through a recycled view holder and attaches a
 * ContactItemClickListener, which reads the shared contacts list, the selected map and the members
 * list at click time. Alphabetic section headers come from getSectionLetter comparing each row
 * with the one above it; state-0 rows send an SMS invite and post a delayed message to the
 * supplied Handler, while state-2 rows hand off to the OnInviteClickListener.
 */
package com.dorravex.OAConnect.adapter.contacts;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.PhoneContacts_Model;
import com.dorravex.OAConnect.model.organize.OrganizeMemberModel;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.RegexUtil;
import com.dorravex.OAConnect.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class PhoneContactsAdapter extends BaseAdapter {

    /**
     * Section headers only group correctly if this list is ordered by full spelling, because a
     * header is drawn whenever the first letter differs from the row above.
     */
    private List<PhoneContacts_Model> contacts;
    /**
     * Phone numbers whose state-2 rows get the highlighted background; may be null, which simply
     * disables the highlight.
     */
    private List<String> recommends;
    private Context context;
    /**
     * Receives the delayed message posted after a first SMS invite.
     */
    private Handler handler;
    /**
     * Mode-1 selection keyed by row position. Only checked positions are stored, so size() is the
     * number of picked contacts. It is created only when updateContacts is called with mode 1.
     */
    private SparseBooleanArray selected;
    private OnInviteClickListener clickListener;
    /**
     * Compared with "8" to decide whether the 200-member cap applies.
     */
    private String authStatus;
    /**
     * Existing members; a contact matching any of them by phone, archive id or name gets the
     * select icon instead of a checkbox.
     */
    private ArrayList<OrganizeMemberModel> members;
    private int mode = 0;//0为发送短信（三种状态），1为邀请成员（指定的状态）

    /**
     * Callback for tapping the button of a state-2 contact, given its position, archive id and
     * name.
     */
    public interface OnInviteClickListener {
        public void click(int pos, String archivesId, String name);
    }

    public PhoneContactsAdapter(Context context, Handler handler,
                                List<PhoneContacts_Model> list, List<String> recommends) {
        this.context = context;
        this.handler = handler;
        this.contacts = list;
        this.recommends = recommends;
    }

    /**
     * Replaces the list without touching mode, members or the selection.
     */
    public void setContacts(List<PhoneContacts_Model> contacts) {
        this.contacts = contacts;
        notifyDataSetChanged();
    }

    /**
     * Switching to mode 1 starts a fresh empty selection, so any positions picked before are
     * dropped; in mode 0 the previous selection object is kept.
     */
    public void updateContacts(List<PhoneContacts_Model> contacts, ArrayList<OrganizeMemberModel> members, String status, int mode) {
        this.contacts = contacts;
        notifyDataSetChanged();
        this.members = members;
        this.authStatus = status;
        this.mode = mode;
        if (mode == 1) {
            this.selected = new SparseBooleanArray();
        }
    }

    /**
     * Returns the live map that the click listeners update, so callers see later picks.
     */
    public SparseBooleanArray getSelected() {
        return selected;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        PhoneContactViewHolder hodle;

        if (convertView == null) {
            hodle = new PhoneContactViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.phone_contacts_list_item,null);
            hodle.header = (TextView) convertView.findViewById(R.id.tv_split_phonecontract);
            hodle.inviteButton = (Button) convertView.findViewById(R.id.phone_list_item_button);
            hodle.checkBox = (CheckBox) convertView
                    .findViewById(R.id.phone_contacts_checkbox);
            hodle.selectIcon = (ImageView) convertView
                    .findViewById(R.id.iv_select);
            hodle.name = (TextView) convertView.findViewById(R.id.phone_list_item_Name);
            hodle.nickname = (TextView) convertView.findViewById(R.id.phone_list_item_nickname);
            hodle.number = (TextView) convertView.findViewById(R.id.phone_list_item_number);
            hodle.itemLayout = (RelativeLayout) convertView.findViewById(R.id.contacts_search_list_item);
            convertView.setTag(hodle);

        } else {
            hodle = (PhoneContactViewHolder) convertView.getTag();
        }

        // Header rule: row 0 compares with a single space, which getSectionLetter never returns,
        // so the first row always shows a header. For full spellings "li", "liu", "wang", the rows
        // get headers L, none and W.
        String currentStr = getSectionLetter(contacts.get(position).getPhoneContacts_fullspell());
        String previewStr;
        if ((position - 1) >= 0) {
            previewStr = getSectionLetter(contacts.get(position - 1).getPhoneContacts_fullspell());
        } else {
            previewStr = " ";
        }
        if (!previewStr.equals(currentStr)) {
            hodle.header.setVisibility(View.VISIBLE);
            hodle.header.setText(currentStr);
        } else {
            hodle.header.setVisibility(View.GONE);
        }

        hodle.name.setText(contacts.get(position).getPhoneContacts_Name());
        String number = contacts.get(position).getPhoneContacts_PhoneNumber();
        hodle.number.setText(number);
        // Reset to the default background on every bind so that a recycled row once highlighted
        // for a recommended contact does not keep the highlight.
        hodle.itemLayout.setBackgroundResource(R.drawable.me_item_background);
        // 状态：0 未邀请，1 已邀请，2 可添加，3 已添加
        int status = contacts.get(position).getPhoneContacts_State();
        MyLogUtil.i("list.get(position).getPhoneContacts_State()======" + status);
        // The nickname line appears only for states 2 and 3 and only when a nickname exists, shown
        // after a fixed label; states 0 and 1 hide it.
        if (status == 2 || status == 3) {
            String nickname = contacts.get(position).getPhoneContacts_NickName();
            if (!TextUtils.isEmpty(nickname)) {
                hodle.nickname.setVisibility(View.VISIBLE);
                hodle.nickname.setText("智农通:" + nickname);
            } else {
                hodle.nickname.setVisibility(View.GONE);
            }
        } else if (status == 0 || status == 1) {
            hodle.nickname.setVisibility(View.GONE);
        }
        // Mode 0: every state branch sets the button's enabled flag, text, colour and background,
        // so recycled rows carry nothing over. State 3 disables the button, so its clicks never
        // reach the listener.
        if (mode == 0) {
            if (status == 0) {
                hodle.inviteButton.setEnabled(true);
                hodle.inviteButton.setText("邀请");
                hodle.inviteButton.setTextColor(context.getResources().getColor(R.color.white));
                hodle.inviteButton.setBackgroundResource(R.drawable.phone_yaoqing_bg);
            } else if (status == 1) {
                hodle.inviteButton.setEnabled(true);
                hodle.inviteButton.setText("已邀请");
                hodle.inviteButton.setTextColor(context.getResources().getColor(R.color.white));
                hodle.inviteButton.setBackgroundResource(R.drawable.phone_yaoqing_bg);
            } else if (status == 2) {
                hodle.inviteButton.setEnabled(true);
                hodle.inviteButton.setText("添加");
                hodle.inviteButton.setTextColor(context.getResources().getColor(R.color.white));
                hodle.inviteButton.setBackgroundResource(R.drawable.add_btn);
                if (recommends != null
                        && recommends.contains(contacts.get(position).getPhoneContacts_PhoneNumber()))
                    hodle.itemLayout.setBackgroundResource(R.color.phone_contact_bg);
            } else if (status == 3) {
                hodle.inviteButton.setEnabled(false);
                hodle.inviteButton.setText("已添加");
                hodle.inviteButton.setTextColor(context.getResources().getColor(R.color.forward_content));
                hodle.inviteButton.setBackgroundResource(R.drawable.dialog_bg2);
            }
            // A new listener per bind captures the current position and holder, so a recycled
            // button acts for the row now shown.
            hodle.inviteButton.setOnClickListener(new ContactItemClickListener(position, hodle));
        } else {
            // The checkbox is shown first, and the loop below swaps it for the select icon on any
            // member match, checking phone, then archive id, then name, and skipping empty member
            // fields.
            hodle.inviteButton.setVisibility(View.GONE);
            hodle.checkBox.setVisibility(View.VISIBLE);
            hodle.selectIcon.setVisibility(View.GONE);
            if (members != null && members.size() > 0) {
                for (int i = 0; i < members.size(); i++) {
                    String phone = members.get(i).phone;
                    String id = members.get(i).archiveId;
                    String name = members.get(i).name;
                    if (!TextUtils.isEmpty(phone) && phone.equals(contacts.get(position).getPhoneContacts_PhoneNumber())) {
                        hodle.checkBox.setVisibility(View.GONE);
                        hodle.selectIcon.setVisibility(View.VISIBLE);
                    } else if (!TextUtils.isEmpty(id) && id.equals(contacts.get(position).getPhoneContacts_ArchivesID())) {
                        hodle.checkBox.setVisibility(View.GONE);
                        hodle.selectIcon.setVisibility(View.VISIBLE);
                    } else if (!TextUtils.isEmpty(name) && name.equals(contacts.get(position).getPhoneContacts_Name())) {
                        hodle.checkBox.setVisibility(View.GONE);
                        hodle.selectIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
            // The checked state comes from selected, not from the recycled checkbox, so scrolling
            // does not move ticks between rows; for example, selected holding {3: true} ticks only
            // row 3.
            boolean isSelect = selected.get(position);
            if (isSelect) {
                hodle.checkBox.setChecked(true);
            } else {
                hodle.checkBox.setChecked(false);
            }
            hodle.checkBox.setOnClickListener(new ContactItemClickListener(position, hodle));
        }
        return convertView;
    }

    class PhoneContactViewHolder {
        TextView header, name, number, nickname;
        Button inviteButton;
        RelativeLayout itemLayout;
        CheckBox checkBox;
        ImageView selectIcon;
    }

    /**
     * Handles clicks from both the invite button and the checkbox, telling them apart by view id.
     */
    class ContactItemClickListener implements View.OnClickListener {

        private int position;
        private PhoneContactViewHolder holder;

        public ContactItemClickListener(int position,
                                        PhoneContactViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == holder.inviteButton.getId()) {
                // The state is read from the list at click time, so a state that changed after the
                // row was bound is the one acted on.
                switch (contacts.get(position).getPhoneContacts_State()) {
                    case 0:
                        // State 0 opens the SMS composer, then posts message 180001 to the handler
                        // after 2000 ms with the row position as obj; state 1 only reopens the
                        // composer.
                        sendSms(contacts.get(position).getPhoneContacts_PhoneNumber());
                        Message msg = Message.obtain();
                        msg.what = 180001;
                        msg.obj = position;
                        handler.sendMessageDelayed(msg, 2000);
                        break;
                    case 1:
                        sendSms(contacts.get(position).getPhoneContacts_PhoneNumber());
                        break;
                    case 2:
                        // State 2 calls the invite callback only when the network is available;
                        // otherwise it shows a network-error toast and sends nothing.
                        if (NetworkManager.getInstance().isNetworkAvailable()) {
                            if (clickListener != null) {
                                clickListener.click(position, contacts.get(position).getPhoneContacts_ArchivesID(), contacts.get(position).getPhoneContacts_Name());
                            }
                        } else {
                            ToastUtil.showToastShort(context.getResources().getString(R.string.net_error));
                        }
                        break;
                    default:
                        break;
                }
            } else if (v.getId() == holder.checkBox.getId()) {
                // isChecked already reflects the click, so a rejected pick is undone with
                // toggle(). Unless authStatus is "8", a pick fails when selected plus members
                // exceeds 199: with 150 members and 50 picked, 200 > 199 rejects the next pick.
                // Otherwise a pick fails once 40 are already selected (size > 39).
                if (holder.checkBox.isChecked()) {
                    if (!"8".equals(authStatus)
                            && (selected.size() + members.size()) > 199) {
                        DialogHelper.showConfirm(context, "未认证组织成员上限为200人，成员已达上限",
                                R.string.know_ok);
                        holder.checkBox.toggle();
                    } else if (getSelected().size() > 39) {
                        holder.checkBox.toggle();
                        DialogHelper.showConfirm(context, "每次最多只能邀请40个人",
                                R.string.know_ok);
                    } else {
                        selected.put(position, true);
                    }
                } else {
                    // Unchecking removes the key rather than storing false, which keeps size()
                    // equal to the number of picks.
                    selected.delete(position);
                }
            }
        }
    }

    /**
     * Opens the SMS app addressed to the number, with a body built from the sms_body format
     * string, the app name and a fixed URL; a null number does nothing.
     */
    private void sendSms(String telep) {
        if (telep != null) {
            Uri smsToUri = Uri.parse("smsto://" + telep);
            Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
            String sms_body = String.format(
                    context.getString(R.string.sms_body),
                    context.getString(R.string.app_name),
                    "http://app.example/xz");
            mIntent.putExtra("sms_body", sms_body);
            context.startActivity(mIntent);
        }
    }

    public void setClickListener(OnInviteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Returns the upper-cased first non-blank character when RegexUtil treats it as a letter,
     * otherwise "#"; null or blank input also gives "#". For example, " zhao" gives "Z" and "3ren"
     * gives "#".
     */
    private String getSectionLetter(String str) {
        String result = "";
        if (str == null) {
            result = "#";
            return result;
        }
        if (str.trim().length() == 0) {
            result = "#";
            return result;
        }
        char czm = str.trim().substring(0, 1).charAt(0);
        if (RegexUtil.charIsLetter(czm)) {
            result += czm;
            result = result.toUpperCase();
        } else if (czm == '#') {
            result = "#";
        } else {
            result = "#";
        }

        return result;
    }
}
