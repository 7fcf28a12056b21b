/*
 * Shows praise lists on two swipeable tabs, one MyPraiseListFragment per page chosen by position.
 * A fragment can call updateTabCount to add its total to its tab title, after which the tab strip
 * is rebuilt from the adapter's page titles. tabNames keeps the plain names and tabTitles holds
 * what is shown, and both must have the same length.
 */
package com.dorravex.OAConnect.ui.me;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.ui.fragment.my.MyPraiseListFragment;
import com.dorravex.OAConnect.view.slidingtab.SlidingTabLayout;

/**
 * 我的赞：第0页我收到的赞，第1页我送出的赞。Each page reports its total through updateTabCount, which
 * is shown after the tab title.
 */
public class MyPraiseListActivity extends BaseNetWorkActivity {
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private String[] tabNames;
    private String[] tabTitles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_praise_list);
        initTitleBar(getString(R.string.my_praise_title), null);
        tabNames = getResources().getStringArray(R.array.my_praise_tab_names);
        // The copy keeps tabNames as the base text, so each count is built from the plain name
        // instead of being appended to an earlier count.
        tabTitles = tabNames.clone();

        tabLayout = (SlidingTabLayout) findViewById(R.id.tabs);
        tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.theme));
        tabLayout.setDistributeEvenly(true);
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new PraisePagerAdapter(getSupportFragmentManager()));
        tabLayout.setViewPager(viewPager);
    }

    /**
     * 更新标签上的数量，如“收到的赞(12)”
     */
    public void updateTabCount(int position, int count) {
        // Positions outside the tabs are ignored.
        if (position < 0 || position >= tabTitles.length) {
            return;
        }
        // With name 收到的赞, count 12 gives 收到的赞(12); a later count of 15 gives 收到的赞(15), not
        // 收到的赞(12)(15).
        tabTitles[position] = tabNames[position] + "(" + count + ")";
        // The current page is saved before the strip is rebuilt and restored after it.
        int current = viewPager.getCurrentItem();
        viewPager.getAdapter().notifyDataSetChanged();
        // The tab strip is rebuilt from the page titles.
        tabLayout.setViewPager(viewPager);
        viewPager.setCurrentItem(current);
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
    }

    private class PraisePagerAdapter extends FragmentPagerAdapter {

        PraisePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The position is passed on, so page 0 and page 1 each get a fragment built for their
            // own list.
            return MyPraiseListFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
}
