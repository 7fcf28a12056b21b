/*
 * Wraps the JieCao simple video player with a custom layout, a thumbnail, a loading bar and a
 * share/save menu, and reports user and playback events to one OnPlayActionListener as plain
 * action strings. init binds the extra views and turns off the library-wide progress saving. The
 * menu shown from the save button is built from menuItems, which setCollect rewrites. getDuration
 * prefers a caller-supplied duration in seconds (videoTime) over the player's own, and
 * getVideoTime returns the seconds cached on the player path. Actions sent are the menu labels
 * plus "finish", "onAutoCompletion" and "onError".
 */
package com.dorravex.OAConnect.view.video;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.data.config.UiConstants;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.ToastUtil;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerSimple;

public class PlayVideoView extends JCVideoPlayerSimple {

    /**
     * Order matters: showShareDialog maps list positions 0, 1 and 2 to these same labels, so the
     * dialog entries and the listener actions must stay aligned.
     */
    private String[] menuItems={"发送给朋友","保存至手机","收藏"};
    private ImageView saveImage;
    private OnPlayActionListener listener;
    private boolean flag;
    private boolean collect;
    public ImageView thumbImage;
    public ProgressBar loadingBar;
    public String videoTime;
    public boolean isNetVideo = true;//false when playing a downloaded local file
    private int cachedWidth;
    private int cachedHeight;

    public PlayVideoView(Context context) {
        super(context);
    }

    public PlayVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.play_video_view;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // The layout from getLayoutId must contain views with the ids save, thumb and loading; a
        // missing save view makes the setOnClickListener call below throw.
        saveImage = (ImageView) findViewById(R.id.save);
        thumbImage = (ImageView) findViewById(R.id.thumb);
        loadingBar = (ProgressBar) findViewById(R.id.loading);
        // Routing this click to this view's own onClick is what opens the share menu.
        saveImage.setOnClickListener(this);

        // SAVE_PROGRESS is a static field of the library class, so this setting applies to every
        // player instance, not just this one.
        JCVideoPlayer.SAVE_PROGRESS = false;
        widthRatio=0;
        heightRatio=0;
        setupViews();
    }

    private void setupViews() {
    }

    public void setFlag(boolean isFlag){
        this.flag = isFlag;
    }

    public void setCollect(boolean isCollect){
        this.collect = isCollect;
        if(isCollect){
            // With collect set, the dialog offers only two entries, so position 2 is not offered
            // and the third action is not sent.
            menuItems =new String[]{"发送给朋友","保存至手机"};
        }else{
            menuItems =new String[]{"发送给朋友","保存至手机","收藏"};
        }
    }

    /**
     * Acts only when currentState is 2; with any other value the call does nothing.
     */
    public void pauseVideo(){
        if (this.currentState == 2) {
            onEvent(3);
            Log.d("JieCaoVideoPlayer", "pauseVideo [" + this.hashCode() + "] ");
            // The pause goes to the media player held by JCMediaManager's shared instance;
            // onEvent(3) is raised before it and the UI state is switched after it.
            fm.jiecao.jcvideoplayer_lib.JCMediaManager.instance().mediaPlayer.pause();
            setUiWitStateAndScreen(5);
        }
    }

    public void setListener(OnPlayActionListener mOnClickListener) {
        this.listener = mOnClickListener;
    }

    private void showShareDialog() {
        // Each selection forwards the fixed label for its position, not the text passed in; with
        // no listener set, a selection does nothing.
        DialogHelper.showList(getContext(),menuItems, new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                if(position==0){
                    if(listener!=null){
                        listener.onClick("发送给朋友");
                    }
                }else if(position==1){
                    if(listener!=null){
                        listener.onClick("保存至手机");
                    }
                }else if (position==2){
                    if(listener!=null){
                        listener.onClick("收藏");
                    }
                }
            }
        });
    }

    public interface OnPlayActionListener{
        void onClick(String action);
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first, so the base player handles start and surface clicks before the
        // extra behaviour below.
        super.onClick(v);
        if(v.getId()==R.id.save){
            showShareDialog();
        } else if (v.getId() == R.id.start){
            // The thumbnail is hidden 500 ms after the start tap rather than at once, keeping it
            // on screen for that half second.
            startButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    thumbImage.setVisibility(View.INVISIBLE);
                }
            },500);
        }else if (v.getId() == R.id.surface_container){
            // Tapping the video surface sends the "finish" action to the listener.
            if (listener != null)
                listener.onClick("finish");
        }


    }

    @Override
    public void onAutoCompletion() {
        super.onAutoCompletion();
        if(listener!=null){
            listener.onClick("onAutoCompletion");
        }
    }

    /**
     * Seconds of the player-reported duration; only getDuration's fallback branch writes it, so it
     * stays 0 while videoTime is set.
     */
    private int durationSeconds = 0;

    @Override
    public int getDuration() {
        int duration = 0;
        // videoTime is taken as whole seconds, so "15" gives 15000 ms; a non-numeric value like
        // "1:05" throws inside parseInt, is printed, and 0 is returned.
        if(!TextUtils.isEmpty(videoTime)){
            try {
                int videoT = Integer.parseInt(videoTime);
                duration = videoT * 1000;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            // Fallback to the player: a base duration of 15300 ms caches 15 seconds here by
            // integer division and returns 15300.
            durationSeconds = super.getDuration() / 1000;
            MyLogUtil.i("PlayVideoView---getDuration:" + durationSeconds);
            duration =  super.getDuration();
        }
        return duration;

    }

    public void setVideoTime(String time){
        videoTime =time;
    }

    public String getVideoTime(){
        return durationSeconds + "";
    }

    @Override
    public void onCompletion() {
        super.onCompletion();
    }

    public void setProgressBarVisible(int visible){
        loadingBar.setVisibility(visible);
    }

    double videoRatio = 0.0;

    public void setVideoRatio(String ratio) {

       // An empty or null ratio falls back to the app-wide UiConstants.screenRatio before parsing.
       if(TextUtils.isEmpty(ratio)){
            ratio = UiConstants.screenRatio;
        }
        try {
            MyLogUtil.i("setVideoRatio----videoRatio---" + ratio+"--"+ DeviceUtil.getScreenHeight()+"---"+DeviceUtil.getScreenWidth());
            // If parsing fails, the exception is printed and videoRatio keeps its previous value,
            // 0.0 at first.
            videoRatio = Double.parseDouble(ratio);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(int what, int extra) {
        super.onError(what, extra);
        // Runs after the base class has handled the error, then shows a long toast and sends
        // "onError" to the listener.
        ToastUtil.showToastLong("播放失败");
        MyLogUtil.i("JieCaoVideoPlayer--PlayVideoView----onError--");
        if (listener != null)
                listener.onClick("onError");
    }

    @Override
    public void onVideoSizeChanged() {
        // Replaces the base handler with logging only; super.onVideoSizeChanged is not called
        // here.
        MyLogUtil.i("JieCaoVideoPlayer--onVideoSizeChanged----video.size:"+fm.jiecao.jcvideoplayer_lib.JCMediaManager.instance().getVideoSize());
    }
}
