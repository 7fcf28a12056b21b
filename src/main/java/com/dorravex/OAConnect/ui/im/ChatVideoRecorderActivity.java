/*
 * Records a short video while the user holds the progress bar, then lets them retake it or confirm
 * it. A press schedules this activity, as a Runnable, to run 200 ms later, and recording starts
 * only if the finger is still down. Releasing stops the recorder unless it has already stopped at
 * the time limit. NXVideoRecorder reports back through the IVideoRecorder callbacks, which switch
 * the buttons between the recording and review states. Confirming posts a BaseChatMsgEvent with
 * the path and duration on EventBus; when a page_tag was given, cancelling posts an empty
 * jsVideoInfo event instead.
 */
package com.dorravex.OAConnect.ui.im;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.im.callback.touch.DoubleClickTouchListener;
import com.dorravex.OAConnect.model.eventbus.domain.BaseChatMsgEvent;
import com.dorravex.OAConnect.ui.BaseActivity;
import com.dorravex.OAConnect.util.FileUtil;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.view.progressbar.RecorderVideoProgressBar;
import com.dorravex.System.media.IVideoRecorder;
import com.dorravex.System.media.NXVideoRecorder;

import de.greenrobot.event.EventBus;

/** 视频录制、播放页面
 */
public class ChatVideoRecorderActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, IVideoRecorder, Runnable {

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private TextView tipsView;
    private ImageView backButton,cancelButton,confirmButton;
    private RecorderVideoProgressBar progressBar;

    private NXVideoRecorder recorder;
    private String pageTag;
    private boolean isMaxTime = false;
    /**
     * Limit in milliseconds: 10 s by default, or 30 s when page_tag is "video_record_page_note".
     * It is also the basis for the progress-bar value passed in run.
     */
    private int maxDuration = 10 * 1000;
    /**
     * Starts at 0, becomes STATE_READY on press, STATE_RECORDING once run starts the recorder, and
     * STATE_DONE on release or when the recorder stops.
     */
    private int recordState = 0;
    private int STATE_READY = 1;
    private int STATE_RECORDING = 2;
    private int STATE_DONE = 3;

    /**
     * Set by videoRecordStop and read when the user confirms or retakes.
     */
    public String videoPath;
    public String videoTime;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_chat_video_recorder);
        pageTag = getIntent().getStringExtra("page_tag");

        surfaceView = (SurfaceView) findViewById(R.id.video_surfaceview);
        progressBar = (RecorderVideoProgressBar) findViewById(R.id.video_press);
        tipsView = (TextView) findViewById(R.id.video_record_tips);
        backButton = (ImageView) findViewById(R.id.chat_video_back);
        cancelButton = (ImageView) findViewById(R.id.chat_video_cancel);
        confirmButton = (ImageView) findViewById(R.id.chat_video_true);

        if (!TextUtils.isEmpty(pageTag) && pageTag.equals("video_record_page_note")){
            maxDuration = 30 * 1000;
        }

        // The recorder gets the preview surface, the time limit and the progress bar it drives.
        recorder = new NXVideoRecorder(this, surfaceView, maxDuration, progressBar);
        progressBar.setOnTouchListener(this);
        surfaceView.setOnTouchListener(zoomListener);
        recorder.setVideoRecordListener(this);

        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MyLogUtil.i(initTag() + "--onResume--");
        // The recorder is registered as the surface callback on each resume, after onPause has
        // released its resources.
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(recorder);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void onPause() {
        super.onPause();
        if (recorder != null){
            recorder.releaseAllResource();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A press shorter than 200 ms never records: the release sets STATE_DONE before run fires,
        // and run starts recording only while the state is still STATE_READY.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                recordState = STATE_READY;
                handler.postDelayed(this, 200);break;
            case MotionEvent.ACTION_UP:
                recordState = STATE_DONE;
                progressBar.stopProgress();
                // When the recorder already stopped at the time limit, isMaxTime is true, so no
                // second stop is sent.
                if (recorder != null && !isMaxTime){
                    backButton.setVisibility(View.VISIBLE);
                    recorder.stopRecorderVideo();
                }break;
        }
        // Returning false leaves the event unconsumed.
        return false;
    }

    @Override
    public void videoRecordStop(String path, long videoTime, boolean isMaxTime) {
        MyLogUtil.i("-----videoRecordStop---isMoveOut:---videoTime:" + videoTime + "--path:" + path + "---isMaxTime:" + isMaxTime);
        this.videoTime = videoTime + "";
        videoPath = path;
        this.isMaxTime =isMaxTime;
        recordState = STATE_DONE;
        // A reported duration below 1 changes nothing on screen; for example, videoTime 0 leaves
        // the recording state as it is.
        if ((int) videoTime >= 1){
            if (TextUtils.isEmpty(path) || TextUtils.isEmpty(videoTime + "")){
                deleteVideoFile(path);//视频路径或时长为空，删除文件
                ToastUtil.showToastShort(R.string.chat_record_again);
            }else{
                if (isMaxTime) {
                    recorder.initMediaPlayer(path);//最大时长，自动播放
                }
                // Switches to the review state, with cancel and confirm shown.
                updateButtons(false);
            }
        }
    }

    /**
     * false shows the review state, where the progress bar and back button are hidden and cancel
     * and confirm are shown; true restores the recording state, where only the progress bar and
     * back button are visible.
     */
    private void updateButtons(boolean isPlaying){
        progressBar.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        backButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        cancelButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        confirmButton.setVisibility(!isPlaying ? View.VISIBLE : View.GONE);
    }

    private void deleteVideoFile(String path){
        if (!TextUtils.isEmpty(path)){
            if (FileUtil.isFileExist(path)){
                FileUtil.deleteFile(path);
            }
        }
    }


    @Override
    public void videoRecordError() {
        // Recorder errors close the page and, when a page_tag was given, post an empty result.
        finish();
        notifyVideoCancelled();
        ToastUtil.showToastLong(mContext.getString(R.string.chat_record_error_tips));
    }

    @Override
    public void videoPlayError() {
        finish();
        notifyVideoCancelled();
        ToastUtil.showToastLong(mContext.getString(R.string.chat_record_play_tips));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_video_back:
                finish();
                notifyVideoCancelled();
                break;
            case R.id.chat_video_cancel:
                // Retake: deletes the rejected file, returns to the recording state and clears
                // isMaxTime, so the next release stops the recorder again.
                deleteVideoFile(videoPath);//删除不合格的视频
                updateButtons(true);
                isMaxTime = false;
                recorder.recorderAgain();
                break;
            case R.id.chat_video_true:
                BaseChatMsgEvent baseChatMsgEvent = new BaseChatMsgEvent();
                // With no page_tag the video goes back to the chat page to be sent; with a
                // page_tag it is delivered as jsVideoInfo.
                if (TextUtils.isEmpty(pageTag)){
                    baseChatMsgEvent.setEventType(baseChatMsgEvent.passVideoInfo);//返回聊天页面发送
                }else {
                    baseChatMsgEvent.setEventType(baseChatMsgEvent.jsVideoInfo);//resume 给js 传递视频信息
                }

                baseChatMsgEvent.setVideoPath(videoPath);
                baseChatMsgEvent.setVideoTime(videoTime);
                EventBus.getDefault().post(baseChatMsgEvent);
                finish();
                break;
            default:break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        notifyVideoCancelled();
    }

    @Override
    public void run() {
        // Runs 200 ms after a press. It hides the tips and back button and passes maxDuration /
        // 100 to the progress bar, which is 100 for the 10 s limit and 300 for the 30 s limit.
        if (recorder != null && recordState == STATE_READY) {
            recorder.startRecorderVideo();
            tipsView.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            recordState = STATE_RECORDING;
            progressBar.startProgress(maxDuration / 100);
        }
    }

    /**
     * Acts only for callers that passed a page_tag: it posts a jsVideoInfo event with an empty
     * path and time, so they still get a result when recording is abandoned.
     */
    public void notifyVideoCancelled(){
        if (!TextUtils.isEmpty(pageTag)) {//resume 给js 传递视频信息
            BaseChatMsgEvent baseChatMsgEvent = new BaseChatMsgEvent();
            baseChatMsgEvent.setEventType(baseChatMsgEvent.jsVideoInfo);
            baseChatMsgEvent.setVideoPath("");
            baseChatMsgEvent.setVideoTime("");
            EventBus.getDefault().post(baseChatMsgEvent);
        }
    }

    /**
     * A double tap on the preview asks the recorder to enlarge the camera display.
     */
    DoubleClickTouchListener zoomListener = new DoubleClickTouchListener(new DoubleClickTouchListener.DoubleClickCallback() {
        @Override public void onDoubleClick() {
            if (recorder!=null){
                recorder.setCameraEnlargeDisplay();
            }
        }
    });

}
