/*
 * Inflates a row only when no recycled view is given, keeping the holder from createHolder in its
 * tag. For every row it then calls bindViewHolder with the position and bindItem with the item, in
 * that order.
 */
package com.dorravex.OAConnect.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter with a typed view holder: H is the holder stored as the row's tag, T the item type.
 * A null list counts as empty.
 */
public abstract class HolderListAdapter<H, T> extends BaseAdapter {
    protected List<T> mData;

    public HolderListAdapter(List<T> mData) {
        this.mData = mData;
    }

    public void setData(List<T> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return mData;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when items are inserted or removed.
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        H holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
            holder = createHolder(convertView);
            convertView.setTag(holder);
        } else {
            // The recycled row's tag is cast unchecked, so it must have been inflated by this
            // adapter for the tag to be an H.
            holder = (H) convertView.getTag();
        }
        // Position-based binding runs first, so bindItem can overwrite anything bindViewHolder
        // set.
        bindViewHolder(holder, position);
        bindItem(holder, mData.get(position));
        return convertView;
    }

    protected abstract int getLayoutId();

    protected abstract H createHolder(View convertView);

    protected abstract void bindViewHolder(H viewHolder, int position);

    protected abstract void bindItem(H viewHolder, T item);
}
