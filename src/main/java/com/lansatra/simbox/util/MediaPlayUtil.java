package com.lansatra.simbox.util;

import android.content.Context;
import android.media.AudioManager;

/**
 * Silences the ringing of an incoming call (the volume keys do so) and gives the ring volume back
 * when the call ends. Lowering the ring volume to 0 needs notification-policy access from Android N.
 */
public class MediaPlayUtil {

    private static final MediaPlayUtil INSTANCE = new MediaPlayUtil();
    /**
     * -1 means nothing is saved; a saved volume also marks the ring as muted.
     */
    private int savedRingVolume = -1;

    public static MediaPlayUtil getInstance() {
        return INSTANCE;
    }

    public synchronized void mute() {
        AudioManager audioManager = audioManager();
        // A second mute returns early, so the saved volume is never replaced by the 0 set below.
        if (audioManager == null || savedRingVolume >= 0) return;
        savedRingVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
    }

    public synchronized void release() {
        AudioManager audioManager = audioManager();
        if (audioManager == null || savedRingVolume < 0) return;
        audioManager.setStreamVolume(AudioManager.STREAM_RING, savedRingVolume, 0);
        // Cleared so a later release does nothing until mute runs again.
        savedRingVolume = -1;
    }

    private AudioManager audioManager() {
        return Utils.getApp() == null ? null : (AudioManager) Utils.getApp().getSystemService(Context.AUDIO_SERVICE);
    }
}
