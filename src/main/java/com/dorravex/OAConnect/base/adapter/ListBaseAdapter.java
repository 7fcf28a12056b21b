/*
 * Generic ListView adapter: getView inflates getLayout() only when no row is recycled, attaches a
 * BaseViewHolder, and hands the holder, item and position to the subclass's setData. A null list
 * counts as empty. The click listener is kept in a protected field for subclasses to wire into
 * their rows.
 */
package com.dorravex.OAConnect.base.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView 适配器基类：子类给出行布局 getLayout 和行绑定 setData，行控件经 BaseViewHolder 复用。
 */
public abstract class ListBaseAdapter<T> extends BaseAdapter {
    protected List<T> dataList;
    protected IAdapterClickListener listener;

    public ListBaseAdapter(List<T> dataList) {
        this.dataList = dataList;
    }

    /**
     * Replaces the rows with the given list (the same list object is kept, not copied).
     */
    public void setListData(List<T> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    public void setOnAdapterClickListener(IAdapterClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public T getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder holder;
        if (convertView == null) {
            // The parent's context is used for inflating, so the adapter needs no Context of its
            // own.
            convertView = LayoutInflater.from(parent.getContext()).inflate(getLayout(), parent, false);
            holder = new BaseViewHolder(convertView);
        } else {
            // This works because the BaseViewHolder constructor stores itself as the row's tag.
            holder = (BaseViewHolder) convertView.getTag();
        }
        // setData runs on every bind, recycled or not, so it must set every view of the row.
        setData(holder, getItem(position), position);
        return convertView;
    }

    public String initTag() {
        return this.getClass().getSimpleName();
    }

    /**
     * 行布局
     */
    public abstract int getLayout();

    /**
     * 绑定一行数据
     */
    public abstract void setData(BaseViewHolder holder, T item, int position);
}
