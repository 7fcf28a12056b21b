/*
 * Backs a tabbed ViewPager with a list of ZntServerFunction_Item values and uses each item's title
 * as its tab label. The page count follows the list size, and the list reference is kept as given.
 */
package com.dorravex.OAConnect.adapter.server;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dorravex.OAConnect.model.server.function.ZntServerFunction_Item;

import java.util.List;

public class ZntServerFunctionSubTypePagerAdapter extends FragmentPagerAdapter {

    private List<ZntServerFunction_Item> items;


    public ZntServerFunctionSubTypePagerAdapter(FragmentManager fm,List<ZntServerFunction_Item> tab_data) {
        super(fm);
        items = tab_data;
    }


    /**
     * Throws IndexOutOfBoundsException for a position outside the list. getPageTitle forwards to
     * this method.
     */
    public String getItemTitle(int position)
    {
        return items.get(position).getTitle();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getItemTitle(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Fragment getItem(int position) {
        return null;
    }
}
