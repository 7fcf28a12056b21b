/*
 * Binds contacts to a picker used to invite people into a group chat. Each row has a letter
 * header, the name, the jid, an avatar and a selection control. Contacts whose jid appears in the
 * checkedJids string get a fixed checked icon in place of the checkbox. For the others, the
 * checkbox reflects checkedMap. A checkbox tap is only forwarded to the CheckBoxClickListener with
 * the jid: the adapter never changes checkedMap itself, so the caller updates the map and
 * refreshes. setData must run before the list asks for rows, because contacts is null until then.
 */
package com.dorravex.OAConnect.adapter.chatroom;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.contact.Contacts_Model;
import com.dorravex.OAConnect.util.RegexUtil;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.util.image.GlideUtils;

import java.util.List;
import java.util.Map;

public class ContactSelectAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<Contacts_Model> contacts;
    /**
     * A single string that may hold several jids, searched by containsJid for whole-jid matches.
     */
    private String checkedJids;
    //已选择的jid列表
    private Map<String, Boolean> checkedMap;
    /**
     * Must be set before any checkbox can be tapped, because the click handler calls it without a
     * null check.
     */
    private CheckBoxClickListener checkListener;

    public ContactSelectAdapter(Context context) {
        super();
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setData(String checkedJids, List<Contacts_Model> allData, Map<String, Boolean> mChecked) {

        this.checkedJids = checkedJids;
        this.contacts = allData;
        this.checkedMap = mChecked;
        notifyDataSetChanged();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder;
        if (convertView == null) {
            holder = new ContactViewHolder();
            convertView = inflater.inflate(R.layout.groupchat_contacts_link_man_list, null);
            holder.headerText = (TextView) convertView.findViewById(R.id.tv_split_invite);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_select_man);
            holder.checkedIcon=(ImageView) convertView.findViewById(R.id.cb_select_imageView);
            holder.nameText = (TextView) convertView.findViewById(R.id.contacts_name);
            holder.jidText = (TextView) convertView.findViewById(R.id.contacts_jid);
            holder.avatar = (ImageView) convertView.findViewById(R.id.contacts_ico);
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }

        final String currentStr = getInitial(contacts.get(position)
                .getFullSpell());
        String previewStr = (position - 1) >= 0 ? getInitial(contacts.get(
                position - 1).getFullSpell()) : " ";
        if (!previewStr.equals(currentStr)) {
            holder.headerText.setVisibility(View.VISIBLE);
            holder.headerText.setText(currentStr);
        } else {
            holder.headerText.setVisibility(View.GONE);
        }

        holder.nameText.setText(contacts.get(position).getContacts_showName());
        final String jid = contacts.get(position).getJid();
        holder.jidText.setText(jid);

        // A jid that is absent from the map, or a null map, counts as not selected.
        boolean isSelected = checkedMap != null && checkedMap.containsKey(jid)
                && checkedMap.get(jid);
        final ContactViewHolder finalHolder = holder;
        holder.checkBox.setTag(position);
        // These contacts are already chosen, so the checkbox is disabled and hidden and the static
        // checked icon is shown in its place.
        if (!TextUtils.isEmpty(checkedJids) && containsJid(checkedJids, jid)) {
            holder.checkBox.setChecked(true);
            holder.checkBox.setEnabled(false);
            holder.checkBox.setVisibility(View.GONE);
            holder.checkedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkedIcon.setVisibility(View.GONE);
            holder.checkBox.setEnabled(true);
            // The checked state is always set explicitly, so a recycled row does not carry over
            // the previous contact's tick.
            holder.checkBox.setChecked(isSelected);
        }

        loadAvatar(contacts.get(position).getHeadIcon(), holder.avatar);

        holder.checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The handler captures this row's jid and holder at bind time, and the listener is
                // replaced on every bind to match the current contact.
                checkListener.onCheckBoxClick(finalHolder.checkBox, jid);
            }
        });


        return convertView;
    }

    /**
     * Finds jid in jids only as a whole token: the characters just before and after a match must
     * not be jid characters. For example, with jids "a@x,bob@x", "b@x" is found at index 6 but
     * rejected because 'o' precedes it, and the search moves on from index 7 and ends false. "a@x"
     * matches at index 0 because ',' follows it.
     */
    private static boolean containsJid(String jids, String jid) {
        int from = 0;
        int idx;
        while ((idx = jids.indexOf(jid, from)) >= 0) {
            int end = idx + jid.length();
            if ((idx == 0 || !isJidChar(jids.charAt(idx - 1)))
                    && (end == jids.length() || !isJidChar(jids.charAt(end)))) {
                return true;
            }
            from = idx + 1;
        }
        return false;
    }

    /**
     * Letters, digits and the characters @ . _ - / count as part of a jid. Anything else, such as
     * a comma or space, acts as a separator.
     */
    private static boolean isJidChar(char c) {
        return Character.isLetterOrDigit(c) || "@._-/".indexOf(c) >= 0;
    }

    /**
     * Loads the avatar at 40dp square. An empty URL is passed as the literal "null", and imgUrl
     * must be non-null because equals is called on it.
     */
    private void loadAvatar(String imgUrl, ImageView avatar) {
        GlideUtils.loadImage(imgUrl.equals("")?"null":imgUrl, R.drawable.contacts_user_default,Utils.dip2px(context,40f),Utils.dip2px(context,40f),avatar);
    }

    /**
     * 获取姓名首字母
     */
    private String getInitial(String str) {
        if (str == null) {
            return "#";
        } else if (str.trim().length() == 0) {
            return "#";
        } else {
            char c = str.trim().substring(0, 1).charAt(0);
            if (RegexUtil.charIsLetter(c)) {
                return (c + "").toUpperCase();
            } else {
                return "#";
            }
        }
    }

    class ContactViewHolder {
        // 标题
        TextView headerText;
        CheckBox checkBox;
        ImageView checkedIcon;
        TextView nameText;
        TextView jidText;
        ImageView avatar;
    }

    /**
     * 添加/删除 checkbox选中事件接口
     */
    public void setCheckBoxClickListener(CheckBoxClickListener chBoxClickListener) {
        this.checkListener = chBoxClickListener;
    }

    public interface CheckBoxClickListener {
        void onCheckBoxClick(CheckBox checkbox, String jid);
    }
}
