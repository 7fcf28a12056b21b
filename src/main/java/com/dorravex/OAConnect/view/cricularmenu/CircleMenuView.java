/*
 * Builds a radial pop-out menu around a centre image. The view inflates its layout and records the
 * screen size. When showMenu runs, it makes one hidden ImageView per CircleMenuModel and loads
 * each picture asynchronously. A background thread then posts one message per index, 800 ms apart.
 * The main-thread handler reveals each item and slides it from the centre onto an ellipse whose
 * radii come from the screen size. setCircleMenuList must be called before showMenu; otherwise the
 * empty list from initLists yields no items.
 */
package com.dorravex.OAConnect.view.cricularmenu;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.util.image.GlideUtils;

import java.util.ArrayList;
import java.util.List;

public class CircleMenuView extends RelativeLayout {
    Context context;

    LayoutInflater inflater;
    View rootView;

    RelativeLayout rootLayout;
    RelativeLayout menuLayout;
    ImageView centerImageView;
    Integer centerImageResource;
    Integer centerImageBackgroundResource;

    /**
     * Filled only by readAttributes; the default empty strings stand when no attribute is given.
     */
    String centerImageSrc = ""; //中心图标源
    String centerImageBackgroupSrc = "";//中心图标背景源

    List<ImageView> menuImageViews;
    List<CircleMenuModel> circleMenuList;

    int screenWidth;
    int screenHeight;

    String tag = "CircleMenuView";

    /**
     * Created on the thread that builds the view, so its messages are handled there and every view
     * change stays on the UI thread. msg.what is the item index, and the size check skips indices
     * that a later showMenu call has made stale.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int i = msg.what;
            int size = menuImageViews.size();

            if (i < menuImageViews.size()) {
                menuImageViews.get(i).setVisibility(View.VISIBLE);
                // Each item is placed at angle 2π·i/size, and the integer division happens before
                // the cast. For example, with 4 items on a 1080×1920 screen, item 0 moves to
                // x=180, y=0. Item 1 moves to x=0, y=213, because 1920/9 is 213, and positive
                // translationY is downward.
                float x = (float) ((screenWidth / 6) * Math.cos(2 * Math.PI / size * i));
                float y = (float) ((screenHeight / 9) * Math.sin(2 * Math.PI / size * i));

                ObjectAnimator oa = ObjectAnimator.ofFloat(menuImageViews.get(i), "translationY",
                        new float[]{0.0f, y});
                ObjectAnimator ob = ObjectAnimator.ofFloat(menuImageViews.get(i), "translationX",
                        new float[]{0.0f, x});
                AnimatorSet animSet = new AnimatorSet();
                animSet.playTogether(oa, ob);
                // At 1500 ms each, an animation overlaps the next item's start, which comes 800 ms
                // later.
                animSet.setDuration(1500);
                animSet.start();
            }
        }
    };

    public CircleMenuView(Context context) {
        super(context);
        this.context = context;

        // initLayout must run first, because findViews searches the rootView it inflates.
        initLayout(); //初始化布局
        findViews(); //查找布局中控件
        initLists();
    }

    public CircleMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initLayout(); //初始化布局
        findViews(); //查找布局中控件
        initLists();
    }

    public CircleMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        initLayout(); //初始化布局
        findViews(); //查找布局中控件
        readAttributes(attrs, defStyleAttr); //读取view属性
        initLists();
    }

    public String getCenter_image_src() {
        return centerImageSrc;
    }

    public String getCenter_image_backgroup_src() {
        return centerImageBackgroupSrc;
    }

    /**
     * Only a positive id is applied to the image; zero or a negative value is stored but shows
     * nothing.
     */
    public void setCenter_image_Resource(Integer center_image_Resource) {
        this.centerImageResource = center_image_Resource;
        if (center_image_Resource > 0) {
            centerImageView.setImageResource(center_image_Resource);
        }
    }

    public void setCenter_image_backgroup_Resource(Integer center_image_backgroup_Resource) {
        this.centerImageBackgroundResource = center_image_backgroup_Resource;
        if (center_image_backgroup_Resource > 0) {
            centerImageView.setBackgroundResource(center_image_backgroup_Resource);
        }
    }

    /**
     * Casts context to Activity, so the view has to be created with an Activity context. The sizes
     * come from the whole display, not from this view's own bounds.
     */
    private void initLayout() {
        inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.view_circle_menu, null);


        DisplayMetrics metric = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);

        this.addView(rootView, new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        ));

        screenWidth = metric.widthPixels;     // 屏幕宽度（像素）
        screenHeight = metric.heightPixels;   // 屏幕高度（像素）
    }

    private void findViews() {
        centerImageView = (ImageView) rootView.findViewById(R.id.circle_menu_center_imageview);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.circle_menu_root_layout);
        menuLayout = (RelativeLayout) rootView.findViewById(R.id.circle_menu_layout);
    }

    //读取view属性
    private void readAttributes(AttributeSet attrs, int defStyleAttr) {
        // Attribute indices are matched as raw numbers 0–3, so the cases must follow the order of
        // the CircleMenuView styleable declaration. The array is recycled after the loop.
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleMenuView, defStyleAttr, 0);

        int indexCount = array.getIndexCount();

        for (int i = 0; i < indexCount; i++) {
            int attr = array.getIndex(i);
            switch (attr) {
                case 3:
                    centerImageSrc = array.getString(attr);
                    break;
                case 2:
                    centerImageBackgroupSrc = array.getString(attr);
                    break;
                case 0:
                    centerImageResource = array.getInteger(attr, 0);
                    break;
                case 1:
                    centerImageBackgroundResource = array.getInteger(attr, 0);
                    break;
                default:
                    break;
            }
        }

        array.recycle();
    }

    private void initLists() {
        circleMenuList = new ArrayList<CircleMenuModel>();
        menuImageViews = new ArrayList<ImageView>();
    }

    public void setCircleMenuList(List<CircleMenuModel> circleMenuList) {
        this.circleMenuList = circleMenuList;
    }

    /**
     * Clearing the old views and the list first keeps repeated calls from stacking items. Each new
     * ImageView sits centred and GONE until the handler reveals it.
     */
    public void showMenu() {
        Log.d(tag, tag + "=======" + centerImageView.getLeft() + "," + centerImageView.getTop() + "," + centerImageView.getRight() + "," + centerImageView.getBottom());

        menuLayout.removeAllViews(); //每次进入前删掉所有之前的menu_imageview
        menuImageViews.clear();
        for (int i = 0; i < circleMenuList.size(); i++) {
            CircleMenuModel menuModel = circleMenuList.get(i);

            ImageView menu_imageview = new ImageView(context);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            menu_imageview.setLayoutParams(layoutParams);
            menu_imageview.setVisibility(View.GONE);
            menuLayout.addView(menu_imageview);

            menuImageViews.add(menu_imageview);
            // The bitmap arrives asynchronously, so an item can become visible and start moving
            // before its image is set.
            GlideUtils.loadImageWithTarget(context, menuModel.getImage(), new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                    showImage(bitmap, glideAnimation);
                }

                public void showImage(final Bitmap loadedImage, GlideAnimation<? super Bitmap> glideAnimation) {
                    menu_imageview.setImageBitmap(loadedImage);
                }
            });
        }

        startDelayedAnimation(); //开始
    }

    /**
     * Sleeps 800 ms between messages on a worker thread, so items fan out one by one without
     * blocking the UI. It reads menuImageViews.size() from that thread on each loop.
     */
    private void startDelayedAnimation() {
        new Thread(new Runnable() {
            public void run() {
                for (int i = 0; i < menuImageViews.size(); i++) {
                    handler.sendEmptyMessage(i);

                    try {
                        Thread.sleep(800);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

}
