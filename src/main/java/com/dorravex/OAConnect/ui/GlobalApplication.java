package com.dorravex.OAConnect.ui;

import android.app.Application;
import android.media.MediaPlayer;
import android.widget.ImageView;

import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.dorravex.OAConnect.manager.bll.ChatServiceManager;
import com.dorravex.OAConnect.util.DeviceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Application: holds the process-wide context and the state shared by every screen (the voice
 * player and what it plays, the receipts of sent messages, the face-liveness actions).
 */
public class GlobalApplication extends Application {

    /**
     * The application itself, set first thing in onCreate, so managers and daos can use it
     * without a Context argument.
     */
    public static GlobalApplication globalContext;

    /**
     * The one voice player of the app, shared by every chat adapter and row.
     */
    public static MediaPlayer mediaPlayer;

    /**
     * APPLICATION_AUDIO_PLAYING_ID / APPLICATION_AUDIO_TYPE of the voice message that plays.
     */
    public static Map<String, String> audioPlayerInfo = new HashMap<>();

    /**
     * APPLICATION_AUDIO_PLAYING_IV: the icon of the voice message that plays.
     */
    public static Map<String, ImageView> audioImageView = new HashMap<>();

    /**
     * Packet ids of sent messages whose receipt came back. Written by the receive thread and read
     * by the resend/state timers.
     */
    public static Map<String, String> receivedMap = new ConcurrentHashMap<>();

    /**
     * Liveness actions of the face check, filled before each check.
     */
    public static List<LivenessTypeEnum> livenessList = new ArrayList<>();
    public static boolean isLivenessRandom = true;

    @Override
    public void onCreate() {
        super.onCreate();
        globalContext = this;
        mediaPlayer = new MediaPlayer();
        // Glide keeps its request under an id of its own: the chat rows set plain tags on the
        // image views it loads into (long-press of a picture)
        try {
            com.bumptech.glide.request.target.ViewTarget.setTagId(com.dorravex.OAConnect.R.id.glide_tag);
        } catch (IllegalArgumentException alreadySet) {
            // Glide's id is process-wide: an application created again in the same process keeps it
        }
    }

    /**
     * Stops the IM services (and closes the XMPP connection).
     */
    public static void stopService() {
        ChatServiceManager.getInstance().stopIMServices();
    }

    /**
     * Log lines go to the log file only in debuggable builds.
     */
    public boolean isSaveLog() {
        return DeviceUtil.isApkDebugable();
    }
}
