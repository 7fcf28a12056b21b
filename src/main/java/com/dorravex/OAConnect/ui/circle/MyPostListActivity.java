/*
 * Shows the user's own circle posts in swipeable tabs, one MyPostListFragment per title in a
 * string array, linked to a SlidingTabLayout. The title-bar button opens CircleTrendsActivity.
 * Activity results are passed on to UMShareAPI, and its instance is released in onDestroy.
 */
package com.dorravex.OAConnect.ui.circle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.ui.fragment.circle.MyPostListFragment;
import com.dorravex.OAConnect.view.slidingtab.SlidingTabLayout;
import com.umeng.socialize.UMShareAPI;

public class MyPostListActivity extends BaseNetWorkActivity {
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private MyPagerAdapter pagerAdapter;
    private String[] tabTitles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_my_list);
        initTitleBarBtn(getString(R.string.circle_my_list_title), getString(R.string.circle_msg_btn));
        bar_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CircleTrendsActivity.class);
                startActivity(intent);
            }
        });
        // Must be loaded before initViews, because the adapter reads tabTitles for the count and
        // the titles when it is attached to the pager.
        tabTitles = getResources().getStringArray(R.array.my_circle_list_names);
        initViews();
    }

    private void initViews() {
        tabLayout = (SlidingTabLayout) findViewById(R.id.tabs);
        tabLayout.setCustomTabView(R.layout.slidingtab_tab_text, R.id.text1);
        tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.theme));
        tabLayout.setDistributeEvenly(false);
        viewPager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new MyPostListActivity.MyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // Keeps each page within two positions of the current one alive instead of destroying and
        // rebuilding its fragment.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setViewPager(viewPager);
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the pager on the page whose tab was selected.
                viewPager.setCurrentItem(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public String getTitleAt(int position) {
            return tabTitles[position];
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getTitleAt(position);
        }

        @Override
        public Fragment getItem(int position) {
            // Creates a fragment for the page index; FragmentPagerAdapter calls this only when it
            // has no fragment for that position yet.
            return MyPostListFragment.newInstance(position);
        }
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to the share SDK after the base class has handled them.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Releases the share API before the activity's own teardown.
        UMShareAPI.get(this).release();
        super.onDestroy();
    }
}
