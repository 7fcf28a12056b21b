package com.dorravex.OAConnect.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter that keeps a view holder in each row's tag. Subclasses give the row layout, build
 * the holder and bind it by position and by item. Clicks on views given a HolderClickListener go
 * to the OnItemClickListener with the row's holder and item.
 */
public abstract class ViewHolderAdapter extends BaseAdapter {
    protected List mList;
    private OnItemClickListener itemClickListener;

    public ViewHolderAdapter(List list) {
        this.mList = list;
    }

    public void setData(List list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = convertView.getTag();
        }
        bindViewHolder(holder, position);
        bindItem(holder, getItem(position));
        return convertView;
    }

    protected abstract int getLayoutId();

    protected abstract Object createViewHolder(View convertView);

    protected abstract void bindViewHolder(Object viewHolder, int position);

    protected abstract void bindItem(Object viewHolder, Object item);

    /**
     * T is the item type, H the holder type.
     */
    public interface OnItemClickListener<T, H> {
        void onItemClick(View v, H holder, T item);
    }

    /**
     * Passes a click on one of the row's views on to the item click listener, with the item at
     * the position the row had when it was bound.
     */
    protected class HolderClickListener implements View.OnClickListener {
        private Object holder;
        private int position;

        public HolderClickListener(Object holder, int position) {
            this.holder = holder;
            this.position = position;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onClick(View v) {
            if (itemClickListener != null && position < getCount()) {
                itemClickListener.onItemClick(v, holder, getItem(position));
            }
        }
    }
}
