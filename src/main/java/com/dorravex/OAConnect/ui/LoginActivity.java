/*
 * Login screen that hosts two fragment pages in a ViewPager, account/password and phone quick
 * login, with two tab labels kept in step with the current page. It asks for the location once and
 * writes it into the argument bundles the pages receive; the values stay blank until the location
 * arrives. QuickLoginFragment reports through setVerificationCodeObtaining when a code was sent,
 * and from then on back, by key or button, asks for confirmation before closing. QQ and WeChat
 * authorisation results are forwarded to UMShareAPI.
 */
package com.dorravex.OAConnect.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.map.LocationInfo;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.thirdparty.location.LocationHelper;
import com.dorravex.OAConnect.ui.fragment.login.NormalLoginFragment;
import com.dorravex.OAConnect.ui.fragment.login.QuickLoginFragment;
import com.dorravex.OAConnect.util.VerificationCodeUtils;
import com.umeng.socialize.UMShareAPI;

/**
 * 登录页面：第0页账号密码登录，第1页手机快捷登录。
 * The class name must contain "LoginActivity": SynchronizedActivity keys its login behaviour on it.
 */
public class LoginActivity extends SynchronizedActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private TextView normalTab, quickTab;
    /**
     * Both pages read the location from their arguments, so the bundles are kept and filled in
     * when the location arrives.
     */
    private Bundle normalArgs = new Bundle();
    private Bundle quickArgs = new Bundle();
    /**
     * Set by QuickLoginFragment once a code was sent; leaving then asks for confirmation.
     */
    private boolean verificationCodeObtaining = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initTitleBar(getString(R.string.login_title), null);

        // Writing blanks first means every location key exists in both bundles before the pages
        // are created, so a page that reads them before the location arrives gets "" rather than
        // null.
        putLocation(null);
        // This runs after the blanks are written, so a location delivered later overwrites them
        // and never the other way round.
        requestLocation();
        initViews();

        // 被挤下线等原因跳转到登录页时提示
        String info = getIntent().getStringExtra("logout_type_info");
        if (!TextUtils.isEmpty(info)) {
            DialogHelper.showConfirm(mContext, info, R.string.confirm);
        }
    }

    private void initViews() {
        normalTab = (TextView) findViewById(R.id.tv_login_tab_normal);
        quickTab = (TextView) findViewById(R.id.tv_login_tab_quick);
        normalTab.setOnClickListener(this);
        quickTab.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.vp_login);
        viewPager.setAdapter(new LoginPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // ITEM_POSTION 1 opens the quick login page, e.g. from the forgot-password flow.
        int position = getIntent().getIntExtra("ITEM_POSTION", 0);
        // Selecting page 0 on a fresh pager does not call onPageSelected, so the tabs are also set
        // directly here.
        viewPager.setCurrentItem(position);
        selectTab(position);
    }

    private void selectTab(int position) {
        // The tab labels' selected state follows the page: 0 selects the account tab and 1 the
        // quick tab.
        normalTab.setSelected(position == 0);
        quickTab.setSelected(position == 1);
    }

    private void requestLocation() {
        LocationHelper.newInstance().requestLocation(new LocationHelper.LocationListener() {
            @Override
            public void onLocation(LocationInfo location) {
                putLocation(location);
            }

            @Override
            public void onError(int type, String message) {
            }
        });
    }

    private void putLocation(LocationInfo location) {
        // Both pages get identical values; with a null location each of the six keys is set to "".
        for (Bundle bundle : new Bundle[]{normalArgs, quickArgs}) {
            bundle.putString("LONGITUDE", location == null ? "" : location.getLongitude());
            bundle.putString("LATITUDE", location == null ? "" : location.getLatitude());
            bundle.putString("DESC", location == null ? "" : location.getDesc());
            bundle.putString("PROVINCE", location == null ? "" : location.getProvince());
            bundle.putString("CITY", location == null ? "" : location.getCity());
            bundle.putString("DISTRICT", location == null ? "" : location.getDistrict());
        }
    }

    /**
     * Returns the pager, so the pages can tell which of them is showing.
     */
    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setVerificationCodeObtaining(boolean obtaining) {
        // Only this flag decides whether back asks for confirmation, and nothing in this class
        // sets it back to false.
        this.verificationCodeObtaining = obtaining;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login_tab_normal:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tv_login_tab_quick:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press while a code is pending is routed to onBackPressed and consumed, so
        // the confirmation dialog appears; repeats and other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && verificationCodeObtaining) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // 验证码已经发送，确认后才离开
        if (verificationCodeObtaining) {
            // The screen closes only when the dialog reports endObtainVerificationCode, and the
            // keyboard is hidden first so it does not linger after finish.
            VerificationCodeUtils.showHasSendVerificationCodeDialog(this,
                    new VerificationCodeUtils.ObtainVerificationCodeCallback() {
                        @Override
                        public void startVoiceVerification() {
                        }

                        @Override
                        public void endObtainVerificationCode() {
                            hideSoftKeyboard();
                            finish();
                        }
                    });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QQ / 微信授权结果交给友盟
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onOtherMessage(ResponseEnvelope message) {
    }

    /**
     * Adapter with exactly two pages. FragmentPagerAdapter calls getItem only when a page has no
     * fragment yet, so the arguments attached there are the bundles this activity holds.
     */
    private class LoginPagerAdapter extends FragmentPagerAdapter {

        LoginPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // Any position other than 0 yields the quick login page.
            if (position == 0) {
                fragment = new NormalLoginFragment();
                fragment.setArguments(normalArgs);
            } else {
                fragment = new QuickLoginFragment();
                fragment.setArguments(quickArgs);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
