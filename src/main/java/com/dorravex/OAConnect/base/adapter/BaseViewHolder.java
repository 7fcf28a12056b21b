package com.dorravex.OAConnect.base.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * ListBaseAdapter 的行 ViewHolder：缓存行内控件，getView 按 id 查找一次后复用。
 */
public class BaseViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;

    public BaseViewHolder(View convertView) {
        this.convertView = convertView;
        // The holder rides on the row view, so a recycled row brings its holder back.
        convertView.setTag(this);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }
}
