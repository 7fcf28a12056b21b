/*
 * Pages a list of prebuilt views, one per face grid. A page is attached to the container when the
 * pager asks for it and detached when the pager drops it.
 */
package com.dorravex.OAConnect.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 表情面板的分页适配器，每页一个表情网格
 */
public class ChatFacePageAdapter extends PagerAdapter {

    private List<? extends View> pageViews;

    public ChatFacePageAdapter(List<? extends View> pageViews) {
        this.pageViews = pageViews;
    }

    @Override
    public int getCount() {
        return pageViews == null ? 0 : pageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view itself is the page key, which is why isViewFromObject compares by identity. It
        // must have no parent, so destroyItem has to detach it before it can be added again.
        View page = pageViews.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
