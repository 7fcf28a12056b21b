package com.dorravex.OAConnect.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.bll.LoginManager;
import com.dorravex.OAConnect.manager.bll.theme.ThemeManager;
import com.dorravex.OAConnect.ui.LoginActivity;
import com.dorravex.OAConnect.util.DrawableUtil;

import de.greenrobot.event.EventBus;

/**
 * Base page. The subclass inflates its layout into view once in onCreateView and keeps it; a
 * reused view is detached from its old parent with breakParent. EventBus registration happens
 * only when isOpenEventBus returns true.
 */
public class BaseFragment extends Fragment {
    protected Activity mContext;//the host activity; subclasses call runOnUiThread on it
    protected View view;

    protected RelativeLayout bar_left;
    protected RelativeLayout bar_right;
    protected TextView bar_title;
    protected Button bar_btn;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isOpenEventBus() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isOpenEventBus()) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 是否加入事件订阅
     */
    public boolean isOpenEventBus() {
        return false;
    }

    public String initTag() {
        return this.getClass().getSimpleName();
    }

    public View findViewById(int id) {
        return view.findViewById(id);
    }

    /**
     * The kept view still sits in the container of the last onCreateView; it must leave it
     * before it is returned again.
     */
    protected void breakParent() {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * 初始化TitleBar
     */
    protected void initTitleBar(String title, Integer resRightImage) {
        bar_left = (RelativeLayout) findViewById(R.id.bar_left);
        if (bar_left != null) {
            bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishFragment();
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
        setTitleColor();
    }

    /**
     * 初始化TitleBar带按钮的；btnText 为空时隐藏按钮
     */
    protected void initTitleBarBtn(String title, String btnText) {
        bar_left = (RelativeLayout) findViewById(R.id.bar_left);
        if (bar_left != null) {
            bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishFragment();
                }
            });
        }
        bar_title = (TextView) findViewById(R.id.bar_title);
        if (bar_title != null && !TextUtils.isEmpty(title)) {
            bar_title.setText(title);
        }
        bar_btn = (Button) findViewById(R.id.bar_btn);
        if (bar_btn != null) {
            if (!TextUtils.isEmpty(btnText)) {
                bar_btn.setVisibility(View.VISIBLE);
                bar_btn.setText(btnText);
            } else {
                bar_btn.setVisibility(View.GONE);
            }
        }
        setTitleColor();
    }

    /**
     * 设置 TitleBar 样式
     */
    protected void setTitleColor() {
        View titleBar = findViewById(R.id.titleBar);
        if (titleBar != null) {
            titleBar.setBackgroundColor(ThemeManager.getInstance().getTitleBarColor());
        }
        if (bar_left != null) {
            setTitlePressColor(bar_left);
        }
        if (bar_right != null) {
            setTitlePressColor(bar_right);
        }
    }

    protected void setTitlePressColor(View view) {
        DrawableUtil.setPressColor(view,
                Color.TRANSPARENT,
                ThemeManager.getInstance().getTitlePressColor());
    }

    /**
     * Shows the fragment over the whole window, on the back stack, so back or finishFragment
     * returns here.
     */
    public void openFragment(Fragment fragment) {
        openFragment(null, fragment);
    }

    public void openFragment(Bundle bundle, Fragment fragment) {
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment)
                .addToBackStack(fragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     * Leaves this page: pops it off the back stack, or finishes the activity when it is the
     * activity's own page.
     */
    public void finishFragment() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            activity.getSupportFragmentManager().popBackStack();
        } else {
            activity.finish();
        }
    }

    public boolean isLogin() {
        return LoginManager.create(mContext).isLoggedIn();
    }

    public void toLoginActivity() {
        startActivity(new Intent(mContext, LoginActivity.class));
    }
}
