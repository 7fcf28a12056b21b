/*
 * Shows a list of contacts, each row with a display name, an optional authentication line, an
 * avatar and, unless the list type is "lable", a letter header that appears only where a row's
 * initial differs from the row above. setData supplies the list and the type and must run before
 * the list is shown, since getCount reads the list directly. getView recycles rows through
 * ContactHolder and compares each row's initial with its predecessor's via firstLetter, so headers
 * group cleanly only when the list is sorted by full spelling.
 */
package com.dorravex.OAConnect.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.contact.Contacts_Model;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.RegexUtil;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.util.image.GlideUtils;

import java.util.List;

public class ContactListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Contacts_Model> contacts;
    private String type;
    private Context context;
    public ContactListAdapter(Context ctx) {
        this.inflater = LayoutInflater.from(ctx);
        this.context = ctx;
    }
    /**
     * Keeps the list and the type by reference and refreshes the view; type must be non-null
     * because getView calls equals on it.
     */
    public void setData(List<Contacts_Model> listdata, String type) {
        this.contacts = listdata;
        this.type = type;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ContactHolder holder;
        Contacts_Model contactModel;
        // A holder is built once per inflated row and stored as the view's tag, so recycled rows
        // skip the findViewById lookups.
        if(convertView==null){
            holder = new ContactHolder();
            convertView  = inflater.inflate(R.layout.contacts_link_man_list_item2, null);
            try {
                holder.letterView = (TextView) convertView.findViewById(R.id.contacts_list_item_second_tag);
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.contacts_list_itemtitle);
                holder.authView = (TextView)convertView
                        .findViewById(R.id.tv_contacts_list_authentication);
                holder.iconView = (ImageView) convertView
                        .findViewById(R.id.contacts_list_itemico);
                convertView.setTag(holder);
            }catch (Exception ext){
                ext.printStackTrace();
            }

        }else{
            holder  = (ContactHolder) convertView.getTag();
        }
        // Guards the get below; with an empty list getCount is 0 anyway.
        if(!contacts.isEmpty()) {
            contactModel = contacts.get(position);
            holder.nameView.setText(contactModel.getContacts_showName());
            if(!TextUtils.isEmpty(contactModel.getAuthentication())){
                holder.authView.setVisibility(View.VISIBLE);
                // Only the first two space-separated parts are shown: "A B C" gives A, the
                // separator string, then B, dropping C; a single part "A" is shown as is.
                String[] authentication =contactModel.getAuthentication().split(" ");
                if(authentication.length==1){
                    holder.authView.setText(authentication[0]);
                }else if(authentication.length>=2){
                    holder.authView.setText(authentication[0]+context.getString(R.string.separator)+authentication[1]);
                }
            }else{
                holder.authView.setVisibility(View.GONE);
            }
            // With type "lable" this block is skipped, so the header view keeps whatever
            // visibility the layout or the recycled row left.
            if(!type.equals("lable")) {
                String currentStr = firstLetter(contacts.get(position).getFullSpell());
                MyLogUtil.i("Contacts_LinkMan_Adapter2------getView--currentStr:" + currentStr);
                String previewStr;
                // Row 0 compares against a single space, which firstLetter never returns, so the
                // first row always gets a header; spellings "li", "liu", "ma" show L, nothing,
                // then M.
                if (position - 1 >= 0) {
                    previewStr = firstLetter(contacts.get(position - 1).getFullSpell());
                } else {
                    previewStr = " ";
                }
                if (!previewStr.equals(currentStr)) {
                    holder.letterView.setVisibility(View.VISIBLE);
                    holder.letterView.setText(currentStr);
                } else {
                    holder.letterView.setVisibility(View.GONE);
                }
            }
            // An empty icon URL shows the default drawable directly, which also replaces a picture
            // left on a recycled row.
            if (!TextUtils.isEmpty(contactModel.getHeadIcon())) {
                loadHeadIcon(contactModel.getHeadIcon(), holder.iconView);
            } else {
                holder.iconView.setImageResource(R.drawable.contacts_user_default);
            }
        }
        return convertView;
    }

    class ContactHolder {
        TextView letterView;
        TextView nameView;
        TextView authView;
        ImageView iconView;
    }
    /**
     * Returns the upper-cased first non-blank character when RegexUtil accepts it as a letter,
     * otherwise "#"; null or blank text also gives "#", so "  wang" gives "W".
     */
    private String firstLetter(String text) {
        String firstLetter;
        if (text == null) {
            firstLetter = "#";
        } else if (text.trim().length() == 0) {
            firstLetter = "#";
        } else {
            char firstChar = text.trim().substring(0, 1).charAt(0);
            firstLetter = RegexUtil.charIsLetter(firstChar) ? ("" + firstChar).toUpperCase() : "#";
        }
        return firstLetter;
    }

    /**
     * Loads through GlideUtils into a 45 dp square, with the default contact drawable as
     * placeholder.
     */
    private void loadHeadIcon(String imgUrl, ImageView imageView) {
        GlideUtils.loadImage(imgUrl,R.drawable.contacts_user_default,Utils.dip2px(context,45),Utils.dip2px(context,45),imageView);
    }
}
