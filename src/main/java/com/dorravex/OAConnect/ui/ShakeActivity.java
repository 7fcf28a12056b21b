/*
 * Runs the shake-to-find screen, where a strong enough shake of the phone searches for nearby
 * people or shops and shows the match. Accelerometer events are sampled in onSensorChanged, and a
 * shake above the threshold starts the hand animation, or first asks for permissions and a
 * location fix if none has been obtained yet. When the animation ends, startSearch posts the
 * coordinates and search type after a short delay. networkCallBack then fills the result card,
 * plays the match sound and saves the result through ShakeAShakeModelDaoUtil. The isSearching flag
 * is shared across these steps so that only one search runs at a time, and the radio group can
 * cancel a pending one.
 */
package com.dorravex.OAConnect.ui;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.dao.shake.ShakeAShakeModelDaoUtil;
import com.dorravex.OAConnect.manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.manager.permissions.PermissionRequests;
import com.dorravex.OAConnect.model.circle.shake.ShakeAShakeModel;
import com.dorravex.OAConnect.model.map.LocationInfo;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.thirdparty.location.LocationHelper;
import com.dorravex.OAConnect.ui.contacts.ContactInfoActivity;
import com.dorravex.OAConnect.util.AnimPublicUtil;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.image.GlideUtils;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;

public class ShakeActivity extends BaseNetWorkActivity implements SensorEventListener, View.OnClickListener {
    /**
     * 重力感应器
     */
    private SensorManager sensorManager;

    private TextView tips;
    /**
     * 摇动识别阈值,数值越大需要摇的力度越大
     */
    private final static int shakehold = 2000;

    /**
     * 摇一摇中，手的图片
     */
    private ImageView ivHand;

    private LinearLayout barLeft;

    private TextView barRightText;

    private RadioGroup radioGroup;

    /**
     * 保存上次采样信息
     */
    private float lastX;
    private float lastY;
    private float lastZ;

    /**
     * 是否正在播放摇一摇动画
     */
    private boolean isSearching;

    /**
     * Stays 0 until requestLocation receives its first fix, then becomes 1; only at 1 does a shake
     * go straight to the animation instead of through the permission and location request.
     */
    private int locationState;

    /**
     * 跳转内容布局
     */
    private LinearLayout resultLayout;

    /**
     * 搜索头像昵称
     */
    private TextView nameText, distanceText;

    /**
     * 性别
     */
    private ImageView sexImage;

    /**
     * 加载中
     */
    private ProgressBar loadingBar;

    /**
     * 定位经纬度、摇到的用户档案id
     */
    private String longitude, latitude, archiveId;

    /**
     * 摆动动画时长
     */
    private static final int animDuration = 180;
    /**
     * 开始动画时的角度
     */
    private static final float animStartAngle = 0f;

    /**
     * Each swing turns the hand 10 degrees from its start angle, forward to +10 and backward to
     * -10.
     */
    private static final float animAngle = 10f;

    /**
     * Sensor events arriving less than 70 ms after the last processed one are dropped, and the
     * same 70 is the divisor in the speed formula.
     */
    private static final int sampleIntervalMs = 70;

    /**
     * 播放传递的音频
     */
    private SoundPool soundPool;

    /**
     * Key 0 holds the match sound id and key 1 the shake sound id; initSound fills them on a
     * background thread, so an entry can be absent until loading finishes.
     */
    private HashMap<Integer, Integer> soundIds = new HashMap<Integer, Integer>();

    private ImageView headerImage;
    /**
     * 1 for people and 2 for shops, matching the two radio buttons; it is sent as "type" in the
     * search and is replaced by the type of a successful result.
     */
    private int searchType = 1;
    /**
     * While empty, tapping the result card opens no web page.
     */
    private String resultUrl = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shake);

        // bindViews must run before initListeners, because the listeners are attached to the views
        // it looks up; it also fetches the sensorManager that onResume uses.
        bindViews();

        initListeners();
        initSound();

    }

    /**
     * 摆动的角度动画，旋转中心位于自身X轴、Y轴的相对位置1f处
     */
    private RotateAnimation buildSwingForward(int startOffset) {
        // 设置动画的旋转中心
        RotateAnimation rotateAnimation = new RotateAnimation(animStartAngle, animStartAngle + animAngle, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(0);
        //动画延迟开始的时间
        rotateAnimation.setStartOffset(startOffset);
        //运行时间
        rotateAnimation.setDuration(animDuration);
        // Keeps the hand at the swing's end angle once this step finishes instead of snapping
        // back.
        rotateAnimation.setFillAfter(true);
        return rotateAnimation;
    }

    /**
     * Mirror of buildSwingForward: it rotates from 0 to -10 degrees about the view's bottom-right
     * corner, and startOffset delays it within the animation set.
     */
    private RotateAnimation buildSwingBackward(int startOffset) {
        // 设置动画的旋转中心
        RotateAnimation rotateAnimation = new RotateAnimation(animStartAngle, animStartAngle - animAngle, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(0);
        //动画延迟开始的时间
        rotateAnimation.setStartOffset(startOffset);
        //运行时间
        rotateAnimation.setDuration(animDuration);
        rotateAnimation.setFillAfter(true);
        return rotateAnimation;
    }

    /**
     * 初始化监听器
     */
    private void initListeners() {
        barLeft.setOnClickListener(this);
        barRightText.setOnClickListener(this);
        resultLayout.setOnClickListener(this);

        // Switching tabs clears isSearching, so a response still in flight is ignored by
        // networkCallBack, and it hides the loading bar and any earlier result.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                isSearching = false;
                if (checkedId == R.id.shake_people) {
                    searchType = 1;
                    loadingBar.setVisibility(View.GONE);
                    tips.setText(getResources().getString(R.string.shake_normal_tips));
                    resultLayout.setVisibility(View.GONE);
                } else if (checkedId == R.id.shake_shop) {
                    searchType = 2;
                    loadingBar.setVisibility(View.GONE);
                    tips.setText(getResources().getString(R.string.shake_normal_tips2));
                    resultLayout.setVisibility(View.GONE);
                }
            }
        });

    }

    private void bindViews() {
        barLeft = (LinearLayout) findViewById(R.id.bar_left);
        barRightText = (TextView) findViewById(R.id.bar_right_text);

        // 获取传感器管理服务 监听重力感应
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        // 摇动播放动画的图片
        ivHand = (ImageView) findViewById(R.id.iv_hand);

        // 跳转内容布局
        resultLayout = (LinearLayout) findViewById(R.id.layout);
        nameText = (TextView) findViewById(R.id.tv_name);
        distanceText = (TextView) findViewById(R.id.tc_distance);
        sexImage = (ImageView) findViewById(R.id.iv_sex);

        loadingBar = (ProgressBar) findViewById(R.id.loading);
        tips = (TextView) findViewById(R.id.tips);

        headerImage = (ImageView) findViewById(R.id.imvHeaderPortrait);

        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 取消监听 重力感应
        sensorManager.unregisterListener(this);
    }

    @Override
    protected void onResume() {
        // Registered here and removed in onPause, so accelerometer events reach this listener only
        // while the screen is in the foreground.
        super.onResume();
        // 获得加速度传感器
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // 注册监听，检测周围重力感应
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private long lastUpdateTime;

    @Override
    public void onSensorChanged(SensorEvent event) {
        // lastUpdateTime starts at 0, so the first event always passes the 70 ms gate.
        long currentUpdateTime = System.currentTimeMillis();
        // 两次检测的时间间隔
        long timeInterval = currentUpdateTime - lastUpdateTime;
        if (timeInterval < sampleIntervalMs) {
            return;
        }
        // 现在的时间变成lastUpdateTime时间
        lastUpdateTime = currentUpdateTime;
        // 获取x y z坐标
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        // 获得x,y,z的变化值
        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;


        // 将现在的坐标变成last坐标
        lastX = x;
        lastY = y;
        lastZ = z;
        // The length of the change vector is divided by 70 and scaled by 10000; for example, a
        // combined change of 14 gives 14 / 70 * 10000 = 2000, which just reaches the threshold.
        // lastX to lastZ start at 0, so on the first sample the delta is the raw reading; a phone
        // at rest reading about 9.8 on one axis gives 1400.
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / sampleIntervalMs * 10000;

        MyLogUtil.d(initTag() + ",speed:" + speed + ":" + deltaX + "," + deltaY + "," + deltaZ);
        // 达到速度阀值，发出提示,且当前没有正在搜索
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER && speed >= shakehold && !isSearching) {
            // Without a fix yet, permissions are requested and then requestLocation runs, and it
            // is that first fix which starts the animation; isSearching stays false meanwhile.
            if (locationState == 1) {
                playShakeAnimation();
            } else {
                PermissionRequests.requestLocationPhoneStorage(this, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        requestLocation();
                    }

                    @Override
                    public void onDenied(String permission) {
                        tips.setText(getResources().getString(R.string.shake_location_failed));
                    }
                });
            }
        }

    }

    /**
     * 播放摇一摇动画完成，开始搜索
     */
    private void startSearch() {
        // Called from the end of the animation with isSearching already true; the tip text follows
        // the current searchType.
        loadingBar.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.GONE);
        if (searchType == 1) {
            tips.setText(getResources().getString(R.string.shake_search_tips));
        } else {
            tips.setText(getResources().getString(R.string.shake_search_tips2));
        }
        // After a 1000 ms delay the search is posted with request code 1, which networkCallBack
        // matches to handle the reply.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                // Both coordinates are needed; if either is empty the search is dropped and
                // isSearching is reset so the next shake can try again.
                if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {

                    JsonObject attars = new JsonObject();
                    attars.addProperty("longitude", longitude);
                    attars.addProperty("latitude", latitude);
                    attars.addProperty("type", searchType);
                    httpPost(1, null, ResponseParser.buildRequest("020009", 1, attars, null));
                    MyLogUtil.d("" + ResponseParser.buildRequest("020009", 1, attars, null));
                } else {
                    isSearching = false;
                    tips.setText(getResources().getString(R.string.shake_no_lon_lan));
                }

            }
        }, 1000);
    }

    private void initSound() {
        // At most one stream plays at a time, on the system audio stream.
        soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
        // 在子线程中加载本地音频
        new Thread() {
            public void run() {
                try {
                    AssetFileDescriptor matchFd = getResources().getAssets().openFd("sound/shake_match.mp3");
                    // Key 0 is the sound played when a result arrives.
                    soundIds.put(0, soundPool.load(matchFd, 1));
                    matchFd.close();
                    AssetFileDescriptor shakeFd = getResources().getAssets().openFd("sound/shake.mp3");
                    // Key 1 is the sound played when the hand animation starts.
                    soundIds.put(1, soundPool.load(shakeFd, 1));
                    shakeFd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the loaded sounds; the pool is not used after this.
        soundPool.release();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left:// 返回
                finish();
                break;
            case R.id.bar_right_text:// 查看摇一摇的记录
                Intent in = new Intent(ShakeActivity.this, ShakeFriendsActivity.class);
                startActivity(in);
                break;
            // Opens the web page when a result URL is set and the contact page when an archive id
            // is set, and both can open for the same tap.
            case R.id.layout: {// 跳转个人或店铺
                if (!TextUtils.isEmpty(resultUrl)) {
                    Intent intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra("url", resultUrl);
                    startActivity(intent);
                }
                if (!TextUtils.isEmpty(archiveId)) {
                    Intent intent = new Intent(this, ContactInfoActivity.class);
                    intent.putExtra("archiveId", archiveId);
                    startActivity(intent);
                }
            }
            break;

            default:
                break;
        }

    }

    /**
     * 显示数据
     */
    private void showResult(ShakeAShakeModel shakeaShakeModel) {
        // A null model leaves the card as it was.
        if (shakeaShakeModel != null) {
            nameText.setText(shakeaShakeModel.title);
            distanceText.setText(shakeaShakeModel.content);
            if (!TextUtils.isEmpty(shakeaShakeModel.imageurl)) {
                GlideUtils.loadImage(shakeaShakeModel.imageurl, R.drawable.contacts_user_default, headerImage);
            } else {
                headerImage.setImageResource(R.drawable.contacts_user_default);
            }
            // remark holds the server's sex value turned into a string, so 1 becomes "1" and shows
            // the male icon, "0" shows the female icon, and any other value hides the icon.
            if (shakeaShakeModel.remark.equals("1")) {
                sexImage.setVisibility(View.VISIBLE);
                sexImage.setImageResource(R.drawable.ic_sex_male);
            } else if (shakeaShakeModel.remark.equals("0")) {
                sexImage.setVisibility(View.VISIBLE);
                sexImage.setImageResource(R.drawable.ic_sex_female);
            } else {
                sexImage.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        // Request code 1 is the shake search posted by startSearch; the loading bar is hidden even
        // if the reply is then ignored.
        if (message.requestCode == 1) {
            loadingBar.setVisibility(View.GONE);
            // isSearching is false here when the tab was switched after the request was sent, and
            // the reply is then discarded.
            if (isSearching) {
                if (message.response.code == 0) {
                    if (searchType == 1) {
                        tips.setText(getResources().getString(R.string.shake_normal_tips));
                    } else if (searchType == 2) {
                        tips.setText(getResources().getString(R.string.shake_normal_tips2));
                    }
                    // 显示摇到的结果时，播放提示音
                    AnimPublicUtil.showAnimation(this, resultLayout);
                    // Plays the match sound stored under key 0.
                    soundPool.play(soundIds.get(0), 1, 1, 0, 0, 1);

                    JsonObject attrs = message.response.attrs;
                    ShakeAShakeModel contacts_model = new ShakeAShakeModel();
                    // archiveId, sex and url are optional in the reply, while nickName, distance,
                    // headIcon and type are read without a check.
                    if (attrs.has("archiveId")) {
                        contacts_model.dataid = attrs.get("archiveId").getAsString();
                    }
                    if (attrs.has("sex")) {
                        contacts_model.remark = attrs.get("sex").getAsInt() + "";
                    }
                    contacts_model.title = attrs.get("nickName").getAsString();
                    contacts_model.content = attrs.get("distance").getAsString();
                    contacts_model.imageurl = attrs.get("headIcon").getAsString();
                    contacts_model.type = attrs.get("type").getAsInt();
                    if (attrs.has("url")) {
                        contacts_model.url = attrs.get("url").getAsString();
                    }
                    contacts_model.json_content = attrs.toString();

                    // Each successful result is stored, which is the history that
                    // ShakeFriendsActivity lists.
                    ShakeAShakeModelDaoUtil.getInstance().insert(contacts_model);

                    archiveId = contacts_model.dataid;
                    // The result's type replaces searchType, so the next search sends that type
                    // and the tips follow it.
                    searchType = contacts_model.type;
                    resultUrl = contacts_model.url;


                    showResult(contacts_model);
                } else if (message.response.code == 2) {
                    resultLayout.setVisibility(View.GONE);
                    tips.setText(getResources().getString(R.string.shake_search_no_tips));
                } else if (message.response.code == -1) {
                    resultLayout.setVisibility(View.GONE);
                    tips.setText(getResources().getString(R.string.shake_net_error));
                } else {
                    resultLayout.setVisibility(View.GONE);
                    ToastUtil.showToastShort(message.response.msg);
                }
                // Reset for every reply code, so the next shake can start a new search.
                isSearching = false;
            }

        }
    }

    private void requestLocation() {
        // Each call starts a new location request; the listener stores the coordinates on every
        // fix but starts the animation only on the first.
        LocationHelper.newInstance().requestLocation(new LocationHelper.LocationListener() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                MyLogUtil.d(initTag() + "locationError--errorMsg:" + errorMsg);
                tips.setText(getResources().getString(R.string.shake_location_failed));
            }

            @Override
            public void onLocation(LocationInfo info) {
                longitude = info.getLongitude();
                latitude = info.getLatitude();
                MyLogUtil.d(initTag() + "locationSucess--longitude--" + longitude + ",latitude--" + latitude);

                // Later callbacks from extra requests only refresh the coordinates.
                if (locationState == 1) {
                    return;
                }
                locationState = 1;

                playShakeAnimation();
            }
        });
    }

    /**
     * 播放摇一摇动画, 播放完成后，根据当前网络是否可用 判断是否进行搜索
     */
    private void playShakeAnimation() {
        // Set before the animation so that sensor events during the swings and the search that
        // follows cannot start another one.
        isSearching = true;
        // 摇动动画
        AnimationSet as = new AnimationSet(true);
        // Six swings of 180 ms each, alternating forward and back and offset by 0, 180, 360, 540,
        // 720 and 900 ms, so the whole set runs about 1080 ms.
        as.addAnimation(buildSwingForward(0));
        as.addAnimation(buildSwingBackward(animDuration));
        as.addAnimation(buildSwingForward(animDuration * 2));
        as.addAnimation(buildSwingBackward(animDuration * 3));
        as.addAnimation(buildSwingForward(animDuration * 4));
        as.addAnimation(buildSwingBackward(animDuration * 5));

        as.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // 摇一摇提示音
                if (soundIds.get(1) != null) {
                    resultLayout.setVisibility(View.GONE);
                    soundPool.play(soundIds.get(1), 1, 1, 0, 0, 1);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The search starts only if the network is available; otherwise an error tip is
                // shown and isSearching is cleared.
                if (NetworkManager.getInstance().isNetworkAvailable()) {
                    startSearch();
                } else {
                    tips.setText(getResources().getString(R.string.shake_net_error));
                    isSearching = false;
                }
            }
        });
        //开始摇一摇的动画
        ivHand.startAnimation(as);
    }

}
