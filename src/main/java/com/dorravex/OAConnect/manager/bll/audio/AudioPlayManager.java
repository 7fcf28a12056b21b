/*
 * Keeps one MediaPlayer behind a process-wide instance. playAudio stops and releases any previous
 * player, prepares the new source asynchronously, and starts it once it is ready. Completion or
 * any setup error releases the player again. Both methods synchronize on the instance, so a play
 * and a stop never run at the same time.
 */
package com.dorravex.OAConnect.manager.bll.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.dorravex.OAConnect.util.MyLogUtil;

/**
 * 播放一段网络或本地音频（公众号卡片消息的自动播放）。新的播放会停止上一段。
 */
public class AudioPlayManager {
    private static AudioPlayManager instance;
    /**
     * Only the first caller's context is stored; later getInstance arguments are ignored.
     */
    private Context context;
    private MediaPlayer mediaPlayer;

    private AudioPlayManager(Context context) {
        this.context = context;
    }

    public static synchronized AudioPlayManager getInstance(Context context) {
        if (instance == null) {
            instance = new AudioPlayManager(context);
        }
        return instance;
    }

    public synchronized void playAudio(String url) {
        // Releasing first means two quick calls leave only the second clip playing.
        stopAudio();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(url);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Releases the player once the clip ends, so the next playAudio builds a fresh
                    // one.
                    stopAudio();
                }
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            MyLogUtil.write(e);
            stopAudio();
        }
    }

    public synchronized void stopAudio() {
        if (mediaPlayer != null) {
            try {
                // stop() can throw IllegalStateException in states such as Idle or Error; catching
                // it lets release still run.
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                // Not started yet.
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
