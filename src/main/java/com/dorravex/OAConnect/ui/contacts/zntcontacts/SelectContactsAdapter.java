package com.dorravex.OAConnect.ui.contacts.zntcontacts;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.base.adapter.BaseViewHolder;
import com.dorravex.OAConnect.base.adapter.ListBaseAdapter;
import com.dorravex.OAConnect.model.contact.Contacts_Model;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.RegexUtil;
import com.dorravex.OAConnect.util.image.GlideUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectContactsAdapter extends ListBaseAdapter<Contacts_Model> {

    private ArrayList<String> jidList;
    private ChatInviteCheckboxCheck chBoxClickListener;

    public SelectContactsAdapter(List<Contacts_Model> datas) {
        super(datas);
    }

    public void setList(ArrayList<String> jidList, List<Contacts_Model> allData) {
        this.jidList = jidList;
        dataList = allData;
        notifyDataSetChanged();
        MyLogUtil.i(initTag() + "---jidList:" + jidList.size());
    }

    @Override
    public void setData(BaseViewHolder holder, Contacts_Model contacts_model, int position) {
        TextView splitText = (TextView) holder.getView(R.id.tv_split_invite);
        final CheckBox cb_select_man = (CheckBox) holder.getView(R.id.cb_select_man);
        ImageView cheboxselectimageview = (ImageView) holder.getView(R.id.cb_select_imageView);
        TextView itemName = (TextView) holder.getView(R.id.contacts_name);
        TextView itemJid = (TextView) holder.getView(R.id.contacts_jid);
        ImageView item_icon = (ImageView) holder.getView(R.id.contacts_ico);

        String currentStr = getAlpha(dataList.get(position).getFullSpell());
        String previewStr = (position - 1) >= 0 ? getAlpha(dataList.get(position - 1).getFullSpell()) : " ";
        if (!previewStr.equals(currentStr)) {
            splitText.setVisibility(View.VISIBLE);
            splitText.setText(currentStr);
        } else {
            splitText.setVisibility(View.GONE);
        }
        itemName.setText(dataList.get(position).getContacts_showName());
        String jid = dataList.get(position).getJid();
        itemJid.setText(jid);
        cb_select_man.setTag(position);
        if (jidList != null && jidList.contains(dataList.get(position).getArchiveId())) {
            MyLogUtil.d(initTag() + "---contacts_model:" + contacts_model.getArchiveId() + "--" + position);
            cb_select_man.setChecked(true);
            cb_select_man.setEnabled(false);
            cb_select_man.setVisibility(View.GONE);
            cheboxselectimageview.setVisibility(View.VISIBLE);
        } else {
            MyLogUtil.d(initTag() + "---contacts_model:" + dataList.get(position).getArchiveId() + "--isChecked:" + dataList.get(position).isChecked);
            cb_select_man.setVisibility(View.VISIBLE);
            cheboxselectimageview.setVisibility(View.GONE);
            cb_select_man.setEnabled(true);
            cb_select_man.setChecked(dataList.get(position).isChecked);
        }

        LoadImage(dataList.get(position).getHeadIcon(), item_icon);

        cb_select_man.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chBoxClickListener.onChatInviteCheckboxCheck(cb_select_man, position);
            }
        });
    }

    @Override
    public int getLayout() {
        return R.layout.groupchat_contacts_link_man_list;
    }

    private void LoadImage(String imgUrl, ImageView imageView) {
        GlideUtils.loadImage(imgUrl.equals("") ? "null" : imgUrl, R.drawable.contacts_user_default, DeviceUtil.dp2px(40f), DeviceUtil.dp2px(40f), imageView);
    }

    /**
     * 获取拼音首字母
     */
    private String getAlpha(String str) {
        if (str == null) {
            return "#";
        }
        if (str.trim().length() == 0) {
            return "#";
        }
        char c = str.trim().substring(0, 1).charAt(0);
        // 正则表达式 匹配是否是字母
        if (RegexUtil.charIsLetter(c)) {
            return (c + "").toUpperCase();
        } else {
            return "#";
        }
    }

    public interface ChatInviteCheckboxCheck {
        void onChatInviteCheckboxCheck(CheckBox cb, int position);
    }

    public void setChatInviteCheckboxCheckListener(ChatInviteCheckboxCheck chBoxClickListener) {
        this.chBoxClickListener = chBoxClickListener;
    }
}
