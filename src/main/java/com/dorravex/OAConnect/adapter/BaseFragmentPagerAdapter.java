package com.dorravex.OAConnect.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pager adapter whose pages are the given titles: getCount is the number of titles and each page
 * shows its title on the tab. Subclasses build the fragment for a position in getItem.
 */
public abstract class BaseFragmentPagerAdapter extends FragmentPagerAdapter {
    private String[] titles;

    public BaseFragmentPagerAdapter(FragmentManager fragmentManager, String[] titles) {
        super(fragmentManager);
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return titles == null ? 0 : titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
