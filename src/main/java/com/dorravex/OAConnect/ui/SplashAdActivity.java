/*
 * Splash screen base that shows the app icon, name and slogan and, when a matching advertisement
 * is valid, shows its cached image for a countdown before handing off to goNext, which subclasses
 * define. Ads are looked up by two levels taken from the launch Intent or the cached user label.
 * Every per-level setting is stored under a key made of both levels followed by a suffix. Without
 * a usable ad, the default splash background stays for one second. The countdown thread, the skip
 * button and the ad click share showTime under a lock on the Activity, and setting it to -1 stops
 * the countdown without a further goNext from the handler.
 */
package com.dorravex.OAConnect.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.bll.label.UserLabelCache;
import com.dorravex.OAConnect.manager.dao.AdvertisementDao;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.model.AdvertisementModel;
import com.dorravex.OAConnect.model.System_Config_Model;
import com.dorravex.OAConnect.model.industry.UserLabelModel;
import com.dorravex.OAConnect.thirdparty.glide.CacheLoadListener;
import com.dorravex.OAConnect.ui.main.MainActivity;
import com.dorravex.OAConnect.util.ShareUtilAd;
import com.dorravex.OAConnect.util.UIUtil;
import com.dorravex.OAConnect.util.image.GlideUtils;
import com.dorravex.System.System_ConfigManager;

import java.util.List;

public abstract class SplashAdActivity extends BaseActivity {

    private ImageView iconView;
    private TextView appNameView;
    private TextView sloganView;

    private RelativeLayout adLayout;
    private ImageView jumpButton;
    /**
     * Stays empty when no ad is found, which sends loadAd to the default splash.
     */
    private String adImagePath ="";    //广告图片路径
    private String adLinkUrl;          //广告图片的点击链接
    /**
     * Seconds left on the countdown; 0 ends it and -1 marks it as cancelled by skip or by an ad
     * click.
     */
    private int showTime;              //图片展示时间
    private int level1;
    private int level2;
    /**
     * Id of the ad picked for this launch. It is saved in ShareUtilAd only once the ad image is
     * shown, so the next launch rotates on from it.
     */
    private int adId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);

        iconView = (ImageView) findViewById(R.id.icon);
        iconView.setImageResource(UIUtil.getIconRes(mContext));

        appNameView = (TextView) findViewById(R.id.appName);
        appNameView.setText(R.string.app_name);

        sloganView = (TextView) findViewById(R.id.slogen);
        sloganView.setText(R.string.app_slogen);


        initAdViews();
        loadAd();

    }
    private void initAdViews() {

        adLayout = (RelativeLayout) findViewById(R.id.rl_splash_ad);
        adLayout.setBackgroundResource(UIUtil.getSplashRes(mContext));

        jumpButton = (ImageView) findViewById(R.id.iv_splash_ad_jump);

        // An i1 extra of 5 makes the levels come from the i2 and i3 extras. Otherwise they come
        // from the cached user label and stay 0 if there is none.
        if (getIntent().getIntExtra("i1", -1) == 5){
            level1 = getIntent().getIntExtra("i2",0);
            level2 = getIntent().getIntExtra("i3",0);
        }else {
            UserLabelModel userLabel = UserLabelCache.getUserLabel();
            if(userLabel != null){
                level1 = userLabel.getLevel1();
                level2 = userLabel.getLevel2();
            }
        }
        int screenWidth = getResources().getDisplayMetrics().widthPixels;//获取屏幕宽度
        // The stored ad size defaults to 640 by 880, and the box is scaled to screen width keeping
        // that ratio. On a 1080 px screen, 1080 * 880 / 640 gives a height of 1485 px; multiplying
        // first keeps integer division from losing more.
        int adWidth = ShareUtilAd.getInt(""+level1+level2+"adwidth",640);
        int adHeight = ShareUtilAd.getInt(""+level1+level2+"adheight",880);
        //计算对应比例的图片高度
        LinearLayout.LayoutParams adLinearLayoutParams = new LinearLayout.LayoutParams(
                screenWidth,screenWidth * adHeight / adWidth);
        adLayout.setLayoutParams(adLinearLayoutParams);

        jumpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting -1 under the same lock as the countdown thread ends its loop and keeps
                // the handler from calling goNext a second time.
                synchronized (SplashAdActivity.this) {
                    showTime = -1;
                }
                goNext();
            }
        });
    }


    private void loadAd() {
        long adstarttime = 0;
        long adendtime = 0;
        String isenable = "";
        List<AdvertisementModel> adlist = AdvertisementDao.getInstance().queryValidAds(System.currentTimeMillis(),level1,level2);
        // With nothing stored, the default of -1 lets the first ad with a larger id be taken.
        adId = ShareUtilAd.getInt(""+level1+level2+"adID",-1);
        if (adlist != null && adlist.size() > 0){
            // Takes the first ad in list order whose id is above the last shown id, so ads take
            // turns across launches; if none is above, the last pass falls back to the first ad.
            // Example: a stored id of 5 with ids 3, 7 and 9 picks 7, and a stored id of 9 picks 3
            // again.
            for (int i = 0; i < adlist.size(); i++) {
                adImagePath = adlist.get(i).getAdImagePath();
                adLinkUrl = adlist.get(i).getAdLinkUrl();
                adstarttime = adlist.get(i).getAdStartTime();
                adendtime = adlist.get(i).getAdEndTime();
                showTime = adlist.get(i).getAdShowTime();
                isenable = adlist.get(i).getIsEnable();
                int currentId = adlist.get(i).getId();
                if (currentId > adId){
                    adId = currentId;
                    break;
                }else if (i == adlist.size() -1){
                    adImagePath = adlist.get(0).getAdImagePath();
                    adLinkUrl = adlist.get(0).getAdLinkUrl();
                    adstarttime = adlist.get(0).getAdStartTime();
                    adendtime = adlist.get(0).getAdEndTime();
                    showTime = adlist.get(0).getAdShowTime();
                    isenable = adlist.get(0).getIsEnable();
                    adId = adlist.get(0).getId();
                }
            }
        }
        // A non-empty config value under the level key is needed before any ad is shown.
        System_Config_Model m = System_ConfigManager.getInstance().getModel(""+level1+level2);
        String adalist_version = "";
        if (m != null) {
            adalist_version = m.getSystem_Value();
        }
        if (TextUtils.isEmpty(adalist_version)){
            showDefaultSplash();
        }else {
            // A zero start or end time, a non-positive show time or an enable flag other than 1
            // each fall back to the default splash. With an empty ad list, the zero times already
            // cause this.
            if ("0".equals(""+adstarttime) || "0".equals(""+adendtime) || !(showTime > 0) || !isenable.equals("1")){
                showDefaultSplash();
            }else {
                if (TextUtils.isEmpty(adImagePath)){
                    showDefaultSplash();
                }else {
                    // The image is copied to a local cache file first, and showAdImage decides
                    // what to show from the value passed back.
                    GlideUtils.loadImageToCacheFile(mContext, adImagePath, new CacheLoadListener() {
                        @Override
                        public void onLoadComplete(Object value) {
                            showAdImage((String) value);
                        }
                    });
                }
            }
        }
    }


    private void showDefaultSplash() {
        adLayout.setBackgroundResource(UIUtil.getSplashRes(mContext));
        // The Handler is made on the main thread in onCreate, so goNext runs there after one
        // second.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                goNext();
            }
        }, 1000);
    }


    private void showAdImage(final String imgLocalPath) {
        // An empty path means no cached file yet. The default splash shows now and a cache load
        // starts for a later launch, and adId is not saved, so the same ad is tried again.
        if (!TextUtils.isEmpty(imgLocalPath)) {
            ShareUtilAd.setInt(""+level1+level2 + "adID",adId);

            Bitmap bitmap = BitmapFactory.decodeFile(imgLocalPath);
            // The decoded file replaces the background of the box sized in initAdViews, and the
            // skip button appears only when an ad is shown.
            adLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
            jumpButton.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(adLinkUrl)) {
                adLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        synchronized (SplashAdActivity.this) {
                            showTime = -1;
                        }
                        // MainActivity is started before the web page, so it sits under the page
                        // in the back stack; the splash then finishes without going through
                        // goNext. When logged in, the page also gets the user's archive id,
                        // nickname and logo path.
                        startActivity(new Intent(mContext, MainActivity.class));
                        Intent intent = new Intent(mContext, WebViewActivity.class);
                        intent.putExtra("url", adLinkUrl);
                        intent.putExtra("from", 8);
                        if (isLogin()) {
                            intent.putExtra("originId", LoginConfigStore.load().getArchiveId());
                            intent.putExtra("originName", LoginConfigStore.load().getNickname());
                            intent.putExtra("originImg", LoginConfigStore.load().getUserLogoPath());
                        }
                        startActivity(intent);
                        finish();
                    }
                });
            }

            startCountdown();
        } else {
            showDefaultSplash();
            cacheAdImage(adImagePath);
        }
    }


    private void startCountdown() {
        Thread t = new Thread() {

            @Override
            public void run() {
                // Each pass takes one second off under the lock and then sleeps one second, so a
                // showTime of 3 reaches 0 after three sleeps, about three seconds.
                if (showTime > 0) {   //倒计时有效
                    for (; showTime > 0; ) {
                        synchronized (SplashAdActivity.this) {
                            if (showTime > 0) {
                                showTime--;
                            }
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The message hops to the main thread, where the handler checks showTime
                        // again, so a skip that set -1 in the meantime is not followed by a second
                        // goNext.
                        if (showTime == 0) {   //倒计时结束
                            countdownHandler.sendEmptyMessage(0);
                        }
                    }
                }
            }
        };
        t.start();
    }


    /**
     * Built when the Activity is constructed on the main thread, so handleMessage and goNext run
     * there.
     */
    private Handler countdownHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (showTime == 0) {
                goNext();
            }
        }

    };

    /**
     * Started from showAdImage when the chosen ad image has no local file yet.
     */
    private void cacheAdImage(String adImagePath) {
        GlideUtils.loadImageToCacheFile(mContext, adImagePath, new CacheLoadListener() {
            @Override
            public void onLoadComplete(Object value) {
                onCached((String) value);
            }

            // 只缓存图片，下次启动时再显示
            public void onCached(String imgLocalPath) {
            }
        });
    }
    /**
     * Called when the splash ends, by skip, by the end of the countdown or after the default
     * delay; subclasses choose the next screen.
     */
    protected abstract void goNext();
}
