/*
 * Shows one collected chat message passed in as a serialized row under "i1": the origin's name,
 * avatar and relative date, then either the text with smileys or a voice clip. A voice clip gets a
 * play button, a duration label and a seek bar. Playback runs on one MediaPlayer whose state is
 * held in the paused and preparing flags. onClick moves it between loading, playing and paused,
 * while completion, errors and onDestroy release it. A Handler posts progressUpdater every 100 ms
 * to move the seek bar while a player exists.
 */
package com.dorravex.OAConnect.ui.collect;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.json.CollectionParser;
import com.dorravex.OAConnect.model.collection.CollectionModel;
import com.dorravex.OAConnect.ui.BaseActivity;
import com.dorravex.OAConnect.util.DateUtil;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.SmileyParser;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.image.GlideUtils;

public class CollectionInfoActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iconView;
    private TextView nameText;
    private TextView dateText;
    private TextView messageText;

    private LinearLayout audioLayout;
    private ImageView playButton;
    private TextView durationText;
    private SeekBar seekBar;
    private MediaPlayer mediaPlayer;
    private CollectionModel collection;
    /**
     * Set when a playing clip is paused, so the next tap resumes instead of reloading; it is
     * cleared whenever the player is released.
     */
    private boolean paused = false;
    // True from prepareAsync until the player is prepared or fails; taps meanwhile are ignored.
    private boolean preparing = false;

    Handler handler = new Handler();
    /**
     * Reposts itself every 100 ms. The chain stops when its callbacks are removed, or when it runs
     * after mediaPlayer has been set to null.
     */
    Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            if(mediaPlayer != null) {
                seekBar.setProgress(mediaPlayer.getCurrentPosition());;
                handler.postDelayed(progressUpdater, 100); // 更新间隔，可根据需求调整
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collect_info_activity);
        initViews();
        bindData();
        setListeners();
    }

    private void initViews(){
        String title = getResources().getString(R.string.article_review_details);
        initTitleBar(title,null);

        iconView = (ImageView) findViewById(R.id.icon);
        nameText = (TextView) findViewById(R.id.txtName);
        dateText = (TextView) findViewById(R.id.txtDate);
        messageText = (TextView) findViewById(R.id.msg_text);

        audioLayout = (LinearLayout) findViewById(R.id.msg_layout);
        playButton = (ImageView) findViewById(R.id.imageview);
        durationText = (TextView) findViewById(R.id.text2);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        // Created up front; after a release the field is null, and onClick builds a fresh player
        // on the next tap.
        mediaPlayer = new MediaPlayer();

    }
    private void bindData(){
        // The row arrives serialized from the list screen's item click.
        CollectionModel collectionModel = (CollectionModel) getIntent().getSerializableExtra("i1");
        if(collectionModel!=null){
            nameText.setText(collectionModel.originName);

            // datetime is a string of epoch milliseconds, compared with the current time to
            // produce a relative label.
            dateText.setText(DateUtil.dateCollectNoteCompare(Long.parseLong(collectionModel.datetime),System.currentTimeMillis()));
            if (!TextUtils.isEmpty(collectionModel.originImg)) {
                GlideUtils.loadCircleImage(collectionModel.originImg,R.drawable.me_default_icon, DeviceUtil.dp2px(30), DeviceUtil.dp2px(30),iconView);

            } else {
                iconView.setImageResource(R.drawable.me_default_icon);
            }

            // The data is parsed as a chat-message collection (type 4), which supplies msgType,
            // text, time and url.
            collection = CollectionParser.getInstance().parseCollection(4, collectionModel.data);

            if (collection != null) {
                // msgType 1 shows the text and 2 shows the voice layout; other types leave both
                // views as the layout sets them.
                switch (collection.msgType) {
                    case 1:
                        audioLayout.setVisibility(View.GONE);
                        messageText.setVisibility(View.VISIBLE);
                        messageText.setText(SmileyParser.getInstance().addSmileySpansCricle(collection.text.trim()));
                        break;
                    case 2:
                        audioLayout.setVisibility(View.VISIBLE);
                        messageText.setVisibility(View.GONE);
                        durationText.setVisibility(View.VISIBLE);
                        // time is a length in seconds shown as m:ss: 60 becomes 1:00, 12 becomes
                        // 0:12 and 7 becomes 0:07.
                        if (Integer.parseInt(collection.time) == 60) {
                            durationText.setText("1:00");
                        } else {
                            if (Integer.parseInt(collection.time) >= 10) {
                                durationText.setText("0:" + collection.time);
                            } else {
                                durationText.setText("0:0" + collection.time);
                            }
                        }
                        break;

                }
            }
        }
    }

    private void setListeners(){
        playButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Three states: playing pauses, paused resumes, and anything else loads the url and starts
        // from the beginning, unless the url is still loading.
        if (v.getId() == R.id.imageview) {// 音频
            if (NetworkManager.getInstance().isNetworkAvailable()) {
                    if (collection == null || TextUtils.isEmpty(collection.url)) {
                        ToastUtil.showToastShort("语音地址为空");
                    } else {
                        if (mediaPlayer == null)
                            mediaPlayer = new MediaPlayer();

                        if (mediaPlayer != null) {
                            // Pausing stops the updater so the seek bar holds its place.
                            if (mediaPlayer.isPlaying()) {
                                playButton.setImageResource(R.drawable.collection_audio_play);
                                handler.removeCallbacks(progressUpdater);
                                mediaPlayer.pause();
                                paused = true;
                            } else if (paused) {
                                if (mediaPlayer != null) {
                                    playButton.setImageResource(R.drawable.collection_audio_stop);
                                    mediaPlayer.start();
                                    handler.post(progressUpdater);

                                    // On completion the player is released and nulled, so the next
                                    // tap starts a new load.
                                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            handler.removeCallbacks(progressUpdater);
                                            playButton.setImageResource(R.drawable.collection_audio_play);
                                            seekBar.setProgress(0);
                                            mediaPlayer.release();
                                            mediaPlayer = null;
                                            paused = false;
                                        }
                                    });
                                }
                            } else if (!preparing) {
                                try {
                                    // 判断是否存在
                                    if (collection != null && mediaPlayer != null) {
                                        playButton.setImageResource(R.drawable.collection_audio_stop);
                                        // setDataSource can throw for a bad url or a wrong player
                                        // state; the catch resets the player and the UI.
                                        mediaPlayer.setDataSource(collection.url);
                                        // prepareAsync() returns at once; playback starts when
                                        // the stream is ready.
                                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                            @Override
                                            public void onPrepared(MediaPlayer mp) {
                                                preparing = false;
                                                mp.start();
                                                // The seek bar's range is set to the clip length in
                                                // milliseconds, matching the getCurrentPosition
                                                // values that progressUpdater feeds it.
                                                seekBar.setMax(mp.getDuration());
                                                handler.post(progressUpdater);
                                            }
                                        });
                                        // Because the error listener returns true, the completion
                                        // listener is not also called after a failure.
                                        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                            @Override
                                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                                resetPlayerAfterError();
                                                return true;
                                            }
                                        });
                                        preparing = true;
                                        mediaPlayer.prepareAsync();

                                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer mp) {
                                                handler.removeCallbacks(progressUpdater);
                                                playButton.setImageResource(R.drawable.collection_audio_play);
                                                seekBar.setProgress(0);
                                                mediaPlayer.release();
                                                mediaPlayer = null;
                                                paused = false;
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    resetPlayerAfterError();
                                }
                            }
                        }
                    }
            } else {
                ToastUtil.showToastShort(getString(R.string.net_error));
            }
        }
    }
    /**
     * Returns the screen to its idle state and releases the player, clearing both flags so the
     * next tap loads the url again.
     */
    private void resetPlayerAfterError() {
        handler.removeCallbacks(progressUpdater);
        playButton.setImageResource(R.drawable.collection_audio_play);
        seekBar.setProgress(0);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        paused = false;
        preparing = false;
        ToastUtil.showToastShort("语音播放失败");
    }

    @Override
    public void onDestroy(){
        // Releasing the player here also ends the progressUpdater chain, because its next run
        // finds mediaPlayer null.
        if(mediaPlayer != null){
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }
}
