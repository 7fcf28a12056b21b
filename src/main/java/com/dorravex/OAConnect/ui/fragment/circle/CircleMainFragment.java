/*
 * Hosts the circle section: a title bar with a search button and a sliding tab strip over a
 * ViewPager of child fragments. initViews builds everything once per cached view. Tab titles come
 * from a string array and go to the pager adapter, which maps page positions to PostListFragment,
 * CreamPostListFragment and MyCircleListFragment. The starting page is read from the int
 * preference circleCurrentFragment.
 */
package com.dorravex.OAConnect.ui.fragment.circle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.BaseFragmentPagerAdapter;
import com.dorravex.OAConnect.ui.fragment.BaseFragment;
import com.dorravex.OAConnect.ui.search.SearchActivity;
import com.dorravex.OAConnect.util.ShareUtilMain;
import com.dorravex.OAConnect.view.slidingtab.SlidingTabLayout;

public class CircleMainFragment extends BaseFragment {

    private ViewPager viewPager;
    private String[] tabTitles;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in the field, so initViews runs only on the first call and
        // later calls reuse the same view.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_circle_main, container, false);
            initViews();
        }
        breakParent();
        return view;
    }



    private void initViews() {
        initTitleBar(getString(R.string.circle), R.drawable.ic_search);
        // The title bar's left button is hidden on this screen, leaving only the search icon on
        // the right.
        bar_left.setVisibility(View.GONE);

        SlidingTabLayout tabLayout = (SlidingTabLayout) findViewById(R.id.slidingtab_circle);
        tabLayout.setCustomTabView(R.layout.slidingtab_circle_item, R.id.tab_circle_title);
        tabLayout.setTitleColorSelector(R.color.selector_sliding_tab_text_color_black);
        tabLayout.setSelectedIndicatorColors(ContextCompat.getColor(mContext, R.color.theme));
        tabLayout.setDistributeEvenly(true);

        // These titles must be loaded before MyPagerAdapter is built, because its constructor
        // passes tabTitles to the base adapter.
        tabTitles = getResources().getStringArray(R.array.circle_module_titles);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        MyPagerAdapter adapter = new MyPagerAdapter(getChildFragmentManager());
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(adapter);

        // Defaults to the first tab (0) when nothing is stored; this class only reads the key.
        int itemPostion = ShareUtilMain.getInt("circleCurrentFragment", 0);
        viewPager.setCurrentItem(itemPostion);

        // Attached after the adapter is set, so the strip can build its tabs from the adapter's
        // titles.
        tabLayout.setViewPager(viewPager);
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the pager on the page the tab strip reports as selected.
                viewPager.setCurrentItem(position);

            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }
        });

        bar_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                Intent intentSearch = new Intent(mContext, SearchActivity.class);
                // Opens search scoped to all the listed content types, tagged as coming from the
                // circle screen.
                intentSearch.putExtra("from", "SEARCH_ALL_FROM_CIRCLE");
                intentSearch.putExtra("i1", "product,shop,answer,expert,disease,news");
                startActivity(intentSearch);
            }
        });
    }


    /**
     * Position 0 gives PostListFragment, 1 gives CreamPostListFragment, and any other position
     * gives MyCircleListFragment; each call creates a new instance.
     */
    public class MyPagerAdapter extends BaseFragmentPagerAdapter {

        private MyPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager, tabTitles);
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? new PostListFragment()
                    : (position == 1? new CreamPostListFragment(): new MyCircleListFragment());
        }
    }

    /**
     * Exposes the pager so other code can read or change the current page.
     */
    public ViewPager getViewPager() {
        return viewPager;
    }

}
