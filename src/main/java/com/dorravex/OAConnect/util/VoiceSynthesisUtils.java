/*
 * Keeps one process-wide speech engine that speaks a given text, replacing whatever it is saying.
 * getInstance creates the engine lazily, and startVoiceSynthesis either speaks at once or parks
 * the text in pending until the asynchronous init callback runs. stopVoiceSynthesis shuts the
 * engine down and clears the singleton, so the next getInstance starts a fresh engine.
 */
package com.dorravex.OAConnect.util;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * 语音合成: reads public-account text aloud through the system's TextToSpeech (Chinese). Text
 * given before the engine is ready is spoken once it is.
 */
public class VoiceSynthesisUtils {

    private static VoiceSynthesisUtils instance;
    private TextToSpeech tts;
    private boolean ready;
    /**
     * Only the latest text waits: a second call before init overwrites the first.
     */
    private String pending;

    private VoiceSynthesisUtils(Context context) {
        tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // Same monitor as startVoiceSynthesis, so pending cannot be set between this check
                // and its clearing.
                synchronized (VoiceSynthesisUtils.this) {
                    ready = status == TextToSpeech.SUCCESS;
                    if (ready) {
                        tts.setLanguage(Locale.CHINA);
                        if (pending != null) {
                            tts.speak(pending, TextToSpeech.QUEUE_FLUSH, null);
                            pending = null;
                        }
                    }
                }
            }
        });
    }

    public static synchronized VoiceSynthesisUtils getInstance(Context context) {
        if (instance == null) {
            instance = new VoiceSynthesisUtils(context);
        }
        return instance;
    }

    public synchronized void startVoiceSynthesis(String text) {
        if (ready) {
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
        } else {
            pending = text;
        }
    }

    /**
     * Stops speaking and frees the engine.
     */
    public static synchronized void stopVoiceSynthesis() {
        if (instance != null) {
            instance.tts.stop();
            instance.tts.shutdown();
            instance = null;
        }
    }
}
