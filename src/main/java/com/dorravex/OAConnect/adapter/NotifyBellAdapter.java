/*
 * Shows a list of bell names, each with a radio button whose checked state comes from the shared
 * selection store AppKeys.bellSelections, keyed by row position. Rows are recycled through a
 * holder, and each button is tagged with its position so the position can be read back from the
 * button.
 */
package com.dorravex.OAConnect.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.data.config.AppKeys;

import java.util.List;

public class NotifyBellAdapter extends BaseAdapter{

    private Context context;
    private List<String> items;

    public NotifyBellAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        BellViewHolder holder;
        if (convertView == null) {
            holder = new BellViewHolder();
            convertView = View.inflate(context, R.layout.notify_bell_set_list_item, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.txtName);
            holder.checkBox = (RadioButton) convertView.findViewById(R.id.rbEditSelected);
            convertView.setTag(holder);
        } else {
            holder = (BellViewHolder) convertView.getTag();
        }


        // The tag is reset on every bind because a recycled button would otherwise still carry the
        // position of its previous row.
        holder.checkBox.setTag(position);
        holder.nameText.setText(items.get(position));
        Boolean isSongSelected = AppKeys.bellSelections.get(position);
        // A position with no stored entry is shown unchecked; setting the state in both cases
        // clears whatever check a recycled row had.
        if (isSongSelected != null) {
            holder.checkBox.setChecked(isSongSelected);
        } else {
            holder.checkBox.setChecked(false);
        }

        return convertView;
    }

    private class BellViewHolder {

        private TextView nameText;
        private RadioButton checkBox;

    }
}
