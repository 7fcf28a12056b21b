/*
 * Home page ad carousel built from a JSON string. setData parses the "data" array into ads,
 * inflates the pager layout, sizes the pager from the width and height ratio and the screen width,
 * adds one dot per ad, and starts a Handler timer that advances the pager. Pages are plain
 * ImageViews made by the inner adapter, and tapping one opens its linkUrl in WebViewActivity. The
 * user's details are added as extras when a session exists. release stops the timer, and a later
 * setData starts it again.
 */
package com.dorravex.OAConnect.view.serviceview;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.ui.WebViewActivity;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.image.GlideUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页广告轮播（模板 x_ad）。Each item of "data" needs imgUrl and may carry linkUrl; the optional
 * "width"/"height" give the banner's aspect ratio. With more than one image the pages turn every
 * few seconds until release() is called.
 */
public class ServiceAdView extends LinearLayout {
    /**
     * Delay in milliseconds between automatic page turns.
     */
    private static final long SCROLL_INTERVAL = 4000;

    private Context context;
    private LayoutInflater inflater;
    private ViewPager viewPager;
    private LinearLayout dotLayout;
    /**
     * Parsed ad objects shared by the adapter, the dots and the scroll task; only setData changes
     * them.
     */
    private final List<JsonObject> ads = new ArrayList<JsonObject>();
    private final Handler handler = new Handler();
    /**
     * Checked by scrollTask, so a run that still fires after release does nothing and does not
     * repost.
     */
    private boolean autoScroll;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            // Reposts itself only while auto-scroll is on and there are at least two ads, so with
            // one ad the loop ends after its first run.
            if (autoScroll && ads.size() > 1) {
                // Wraps to the first page after the last: with 3 ads, position 2 becomes (2+1)%3 =
                // 0.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % ads.size());
                handler.postDelayed(this, SCROLL_INTERVAL);
            }
        }
    };

    public ServiceAdView(Context context) {
        this(context, null);
    }

    public ServiceAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(context);
        setOrientation(VERTICAL);
    }

    /**
     * Empty or null data leaves the view empty.
     */
    public void setData(String data) {
        // Empty input returns before anything is cleared, so a carousel already on screen stays
        // unchanged.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        JsonObject object = new JsonParser().parse(data).getAsJsonObject();
        // A missing or non-array "data" field also returns early.
        if (!object.has("data") || !object.get("data").isJsonArray()) {
            return;
        }
        JsonArray array = object.getAsJsonArray("data");
        ads.clear();
        for (int i = 0; i < array.size(); i++) {
            // Each element must be a JSON object, since Gson's getAsJsonObject throws for any
            // other element type.
            ads.add(array.get(i).getAsJsonObject());
        }
        if (ads.isEmpty()) {
            return;
        }
        // Old children are removed and a fresh pager layout is inflated on each successful call,
        // so repeated setData calls do not stack carousels.
        removeAllViews();
        View layout = inflater.inflate(R.layout.service_ad_view, this, false);
        viewPager = (ViewPager) layout.findViewById(R.id.vp_service_ad);
        dotLayout = (LinearLayout) layout.findViewById(R.id.ll_service_ad_dots);
        addView(layout);

        // 默认 750x300 的比例
        int width = object.has("width") ? object.get("width").getAsInt() : 750;
        int height = object.has("height") ? object.get("height").getAsInt() : 300;
        // Missing sizes use the defaults, and a zero or negative size falls back to 750x300, which
        // keeps the divisor below non-zero.
        if (width <= 0 || height <= 0) {
            width = 750;
            height = 300;
        }
        // The height follows the ratio using integer math: on a 1080px-wide screen with 750x300,
        // the height is 1080*300/750 = 432px.
        viewPager.getLayoutParams().height = DeviceUtil.getScreenWidth() * height / width;
        viewPager.setAdapter(new AdPagerAdapter());
        initDots();
        // Keeps the selected dot in step with both swipes and the automatic turns, since
        // setCurrentItem also triggers onPageSelected.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
        // start first removes any pending run, so calling setData again does not double the timer.
        start();
    }

    private void initDots() {
        dotLayout.removeAllViews();
        // With a single ad the dot row is hidden, though its one dot is still added.
        dotLayout.setVisibility(ads.size() > 1 ? View.VISIBLE : View.GONE);
        for (int i = 0; i < ads.size(); i++) {
            View dot = inflater.inflate(R.layout.service_ad_dot, dotLayout, false);
            dotLayout.addView(dot);
        }
        selectDot(0);
    }

    private void selectDot(int position) {
        for (int i = 0; i < dotLayout.getChildCount(); i++) {
            // Only the dot at position is selected; all the others are cleared.
            dotLayout.getChildAt(i).setSelected(i == position);
        }
    }

    private void start() {
        handler.removeCallbacks(scrollTask);
        autoScroll = true;
        handler.postDelayed(scrollTask, SCROLL_INTERVAL);
    }

    /**
     * 停止轮播
     */
    public void release() {
        // Stops the loop and leaves the pager on its current page; only setData restarts it.
        autoScroll = false;
        handler.removeCallbacks(scrollTask);
    }

    private void openAd(JsonObject ad) {
        // A tap on an ad without a non-empty linkUrl does nothing.
        if (!ad.has("linkUrl") || TextUtils.isEmpty(ad.get("linkUrl").getAsString())) {
            return;
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", ad.get("linkUrl").getAsString());
        // Ad taps pass from 2, while shared links in OrdinaryPostView pass 7.
        intent.putExtra("from", 2);
        // The origin extras are added only when a non-empty session id is stored, and each value
        // is read through its own load() call.
        if (!TextUtils.isEmpty(LoginConfigStore.load().getSessionId())) {
            intent.putExtra("originId", LoginConfigStore.load().getArchiveId());
            intent.putExtra("originName", LoginConfigStore.load().getNickname());
            intent.putExtra("originImg", LoginConfigStore.load().getUserLogoPath());
        }
        context.startActivity(intent);
    }

    private class AdPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return ads.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is the ImageView itself, which instantiateItem returns as the page key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final JsonObject ad = ads.get(position);
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A missing imgUrl becomes an empty string rather than causing a throw, and GlideUtils
            // receives covering_bg as the placeholder.
            String imgUrl = ad.has("imgUrl") ? ad.get("imgUrl").getAsString() : "";
            GlideUtils.loadImage(imgUrl, R.drawable.covering_bg, imageView);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAd(ad);
                }
            });
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page's ImageView when the pager discards it, matching the addView in
            // instantiateItem.
            container.removeView((View) object);
        }
    }
}
