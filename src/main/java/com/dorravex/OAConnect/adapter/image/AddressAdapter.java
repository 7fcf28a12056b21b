/*
 * Shows a list of MapPoiItem places, each with a title, an optional snippet line and a check mark
 * on entries whose isCheck is true. setAddresses swaps the whole list and refreshes the view.
 * getView reuses rows through AddressViewHolder, whose views are looked up once when a row is
 * first inflated. Selection lives in the items themselves, so callers change isCheck and refresh
 * to move the check mark.
 */
package com.dorravex.OAConnect.adapter.image;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.map.MapPoiItem;

import java.util.List;

/**
 * 选择地址列表适配
 */
public class AddressAdapter extends BaseAdapter {
    private Context context;
    private List<MapPoiItem> addresses;

    public AddressAdapter(Context context, List<MapPoiItem> addresses) {
        this.context = context;
        this.addresses = addresses;
    }

    /**
     * Replaces the list reference and redraws; the list must be non-null because getCount reads
     * its size.
     */
    public void setAddresses(List<MapPoiItem> addresses) {
        this.addresses = addresses;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AddressViewHolder addressViewHolder;
        if (convertView == null) {
            addressViewHolder = new AddressViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.choose_address_item, null);
            addressViewHolder.title = ((TextView) convertView.findViewById(R.id.text1));
            addressViewHolder.snippet = ((TextView) convertView.findViewById(R.id.text2));
            addressViewHolder.checkIcon = ((ImageView) convertView.findViewById(R.id.imvMale));
            convertView.setTag(addressViewHolder);
        } else {
            addressViewHolder = (AddressViewHolder) convertView.getTag();
        }

        // A null or empty snippet collapses its line with GONE so the title sits alone. Visibility
        // is set both ways because a recycled row may carry the previous item's state.
        if (TextUtils.isEmpty(addresses.get(position).getSnippet())) {
            addressViewHolder.snippet.setVisibility(View.GONE);
        } else {
            addressViewHolder.snippet.setVisibility(View.VISIBLE);
        }
        addressViewHolder.title.setText(addresses.get(position).getTitle());
        addressViewHolder.snippet.setText(addresses.get(position).getSnippet());

        // The check icon follows the item's isCheck flag and is set both ways for the same
        // recycling reason.
        if (addresses.get(position).isCheck()) {
            addressViewHolder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            addressViewHolder.checkIcon.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * view holder
     */
    class AddressViewHolder {
        TextView title;
        TextView snippet;
        ImageView checkIcon;
    }
}
