/*
 * Gives every screen shared lifecycle handling: onCreate pushes the activity onto ScreenManager
 * and onDestroy pops it, and an EventBus registration is paired with an unregistration when
 * isOpenEventBus returns true. The getResources override holds the font scale at 1. The
 * initTitleBar variants look up title-bar views by id in the subclass's content view, so they only
 * work after setContentView, and each ends in setTitleColor, which styles whichever bar fields are
 * set. onResume and onPause report page start, end and duration to MobclickAgent. One loading
 * dialog is held per activity.
 */
package com.dorravex.OAConnect.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.base.screen.ScreenManager;
import com.dorravex.OAConnect.manager.bll.LoginManager;
import com.dorravex.OAConnect.manager.bll.theme.ThemeManager;
import com.dorravex.OAConnect.manager.permissions.PermissionRequests;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.util.DrawableUtil;
import com.dorravex.OAConnect.util.Utils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class BaseActivity extends AppCompatActivity {
    /**
     * Set to this in onCreate, so it is null before that point; the title-bar helpers and progress
     * dialogs rely on it.
     */
    protected Context mContext;
    protected LayoutInflater inflater;

    /**
     * Filled by the initTitleBar variants and left null when the layout lacks the id;
     * setTitleColor skips null fields.
     */
    protected RelativeLayout bar_left;
    protected RelativeLayout bar_right;
    protected RelativeLayout bar_right_chatBubbles;
    /**
     * Only initTitleBarWithoutClick looks this view up, so it stays null unless that variant has
     * run.
     */
    protected RelativeLayout bar_close;
    protected TextView bar_title;
    protected Button bar_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        inflater = LayoutInflater.from(mContext);
        ScreenManager.getInstance().pushActivity(this);
        // The isRegistered check stops a second register call from throwing when the activity is
        // already subscribed.
        if(isOpenEventBus() && !de.greenrobot.event.EventBus.getDefault().isRegistered(this)) {
            de.greenrobot.event.EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Calling getResources before super resets a non-default font scale, so super sees the
        // configuration at scale 1.
        if (newConfig.fontScale != 1) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // setToDefaults puts fontScale back to 1, and updateConfiguration applies that to the
        // shared Resources. Because this runs on every call, a system font-size change never
        // reaches text sized in sp.
        if (res.getConfiguration().fontScale != 1) {
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    /**
     * 初始化TitleBar
     */
    protected void initTitleBar(int titleRes, Integer resRightImage) {
        // Resolves the string resource and passes it to the String overload.
        initTitleBar(getString(titleRes), resRightImage);
    }

    /**
     * 初始化TitleBar
     */
    protected void initTitleBar(String title, Integer resRightImage) {
        // No back handler is attached when the layout has no bar_left; the screen then needs its
        // own back control.
        bar_left = (RelativeLayout) findViewById(R.id.bar_left);
        if (bar_left != null) {
            bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    onBackPressed();
                }
            });
        }

        bar_title = (TextView) findViewById(R.id.bar_title);
        // A null title leaves the layout's own text, but an empty string clears it.
        if (bar_title != null && title != null) {
            bar_title.setText(title);
        }

        bar_right = (RelativeLayout) findViewById(R.id.bar_right);
        if (bar_right != null) {
            if (resRightImage != null) {
                // Child 0 of bar_right must be an ImageView or the cast throws; the icon is shown
                // only when a resource id is passed, and the slot is hidden otherwise.
                ImageView iv = (ImageView) bar_right.getChildAt(0);
                iv.setImageResource(resRightImage);
                bar_right.setVisibility(View.VISIBLE);
            } else {
                bar_right.setVisibility(View.GONE);
            }
        }

        setTitleColor();
    }

    /**
     * 设置 TitleBar 样式
     */
    protected void setTitleColor() {
        ViewGroup titleBar = (ViewGroup) findViewById(R.id.titleBar);
        if (titleBar != null) {
            // The background comes from ThemeManager, so a theme switch only shows after this is
            // called again.
            titleBar.setBackgroundColor(ThemeManager.getInstance().getTitleBarColor());
        }
        if (bar_left != null) {
            setTitlePressColor(bar_left);
        }
        if (bar_right != null) {
            setTitlePressColor(bar_right);
        }
        if (bar_close != null) {
            setTitlePressColor(bar_close);
        }
        if (bar_right_chatBubbles != null) {
            setTitlePressColor(bar_right_chatBubbles);
        }
    }

    /**
     * 按钮按压样式
     */
    protected void setTitlePressColor(View view) {
        // The normal state is transparent and the pressed state uses the theme's press color, so
        // buttons blend into the bar until they are touched.
        DrawableUtil.setPressColor(view,
                ContextCompat.getColor(mContext, R.color.transparent),
                ThemeManager.getInstance().getTitlePressColor());
    }

    /**
     * 初始化TitleBar
     */
    protected void initTitleBar(String title, Integer resRightChatBubblesImage, Integer resRightImage) {
        bar_left = (RelativeLayout) findViewById(R.id.bar_left);
        if (bar_left != null) {
            bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Unlike the two-argument variant, this one hides the soft keyboard through
                    // Utils before going back.
                    Utils.hideSoftInput(mContext);
                    onBackPressed();
                }
            });
        }

        bar_title = (TextView) findViewById(R.id.bar_title);
        if (bar_title != null && title != null) {
            bar_title.setText(title);
        }

        bar_right = (RelativeLayout) findViewById(R.id.bar_right);
        if (bar_right != null) {
            if (resRightImage != null) {
                ImageView iv = (ImageView) bar_right.getChildAt(0);
                iv.setImageResource(resRightImage);
                bar_right.setVisibility(View.VISIBLE);
            } else {
                bar_right.setVisibility(View.GONE);
            }

        }

        bar_right_chatBubbles = (RelativeLayout) findViewById(R.id.bar_right_chatBubbles);
        if (bar_right_chatBubbles != null) {
            if (resRightChatBubblesImage != null) {
                // As with bar_right, the first child must be an ImageView; passing null hides the
                // chat-bubbles slot.
                ImageView iv = (ImageView) bar_right_chatBubbles.getChildAt(0);
                iv.setImageResource(resRightChatBubblesImage);
                bar_right_chatBubbles.setVisibility(View.VISIBLE);
            } else {
                bar_right_chatBubbles.setVisibility(View.GONE);
            }
        }

        setTitleColor();
    }

     /**
     * 初始化TitleBar
     */
    protected void initTitleBarWithoutClick(String title, Integer resRightChatBubblesImage, Integer resRightImage) {
        // Both back views are looked up but given no click listener, so the subclass must attach
        // its own; they are still fields, so setTitleColor gives them press colors.
        bar_left = (RelativeLayout) findViewById(R.id.bar_left);
        bar_close = (RelativeLayout) findViewById(R.id.bar_close);

        bar_title = (TextView) findViewById(R.id.bar_title);
        if (bar_title != null && title != null) {
            bar_title.setText(title);
        }

        bar_right = (RelativeLayout) findViewById(R.id.bar_right);
        if (bar_right != null) {
            if (resRightImage != null) {
                ImageView iv = (ImageView) bar_right.getChildAt(0);
                iv.setImageResource(resRightImage);
                bar_right.setVisibility(View.VISIBLE);
            } else {
                bar_right.setVisibility(View.GONE);
            }
        }

        bar_right_chatBubbles = (RelativeLayout) findViewById(R.id.bar_right_chatBubbles);
        if (bar_right_chatBubbles != null) {
            if (resRightChatBubblesImage != null) {
                ImageView iv = (ImageView) bar_right_chatBubbles.getChildAt(0);
                iv.setImageResource(resRightChatBubblesImage);
                bar_right_chatBubbles.setVisibility(View.VISIBLE);
            } else {
                bar_right_chatBubbles.setVisibility(View.GONE);
            }
        }

        setTitleColor();
    }

    protected void initTitleBarBtn(String title, int btnText) {
        // Resolves the button's string resource and passes it to the String overload.
        initTitleBarBtn(title, getString(btnText));
    }

    /**
     * 初始化TitleBar带按钮的
     */
    protected void initTitleBarBtn(String title, String btnText) {
        bar_left = (RelativeLayout) findViewById(R.id.bar_left);
        if (bar_left != null) {
            bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    onBackPressed();
                }
            });
        }

        bar_title = (TextView) findViewById(R.id.bar_title);
        // TextUtils.isEmpty is used here, so an empty title keeps the layout text, unlike
        // initTitleBar.
        if (bar_title != null && !TextUtils.isEmpty(title)) {
            bar_title.setText(title);
        }

        bar_btn = (Button) findViewById(R.id.bar_btn);
        if (bar_btn != null) {
            // A null or empty label hides bar_btn entirely.
            if (!TextUtils.isEmpty(btnText)) {
                bar_btn.setVisibility(View.VISIBLE);
                bar_btn.setText(btnText);
            } else {
                bar_btn.setVisibility(View.GONE);
            }
        }

        setTitleColor();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The simple class name is the page key, so onPageEnd in onPause must use the same name to
        // close the page.
        MobclickAgent.onPageStart(this.getClass().getSimpleName()); //统计页面
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The keyboard is hidden while a focused view still has a window token, before super tears
        // the window down.
        hideSoftKeyboard();
        super.onDestroy();
        ScreenManager.getInstance().popActivity(this);
        // This condition must match the one in onCreate, so isOpenEventBus should return a
        // constant for each class.
        if(isOpenEventBus()) {
            de.greenrobot.event.EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Once the activity is finishing, further back presses are ignored, which keeps a repeated
        // press from reaching super a second time.
        if (!isFinishing()) {
            hideSoftKeyboard();
            super.onBackPressed();
        }
    }

    protected void hideSoftKeyboard() {
        // Without a focused view there is no window token to pass, so nothing is hidden.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result goes to PermissionRequests, where callbacks such as those registered by
        // requestStoragePermission wait; requestCode is not passed on.
        PermissionRequests.handleRequestResult(permissions, grantResults);
    }

    public boolean isLogin() {
        // A new LoginManager is created from mContext on every call.
        return LoginManager.create(mContext).isLoggedIn();
    }

    public void toLoginActivity() {
        startActivity(new Intent(mContext, LoginActivity.class));
    }

    public String initTag(){
        // Serves as the log prefix for the network calls in BaseNetWorkActivity.
        return this.getClass().getSimpleName();
    }

    /**
     * 是否加入事件订阅
     */
    public boolean isOpenEventBus(){
        // Subclasses override this to return true to get EventBus registration in onCreate and
        // unregistration in onDestroy.
        return false;
    }

    //进度条
    private MaterialDialog loadingDialog;

    /**
     * Each call dismisses and replaces the held dialog, so only one is shown at a time.
     * The cancel flag controls both back-key and outside-touch cancelling.
     */
    public void showProgressBar(int content, boolean cancel) {
        dismissProgressBar();
        // Any earlier dialog is dismissed first by dismissProgressBar, so only one loading dialog
        // is shown.
        loadingDialog = DialogHelper.showMessage(mContext, content);
        loadingDialog.setCancelable(cancel);
        loadingDialog.setCanceledOnTouchOutside(cancel);
    }

    public void showProgressBar(boolean cancel) {
        // Uses the shared loading string as the message.
        showProgressBar(R.string.loading_public, cancel);
    }

    public void dismissProgressBar() {
        // The dismissed dialog stays referenced, so a later call simply finds it not showing.
        if(loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

}
