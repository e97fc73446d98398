package com.zenteria.android.videoplayer;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.File;

/**
 * Holds the one current MediaPlayer, from a player's startPlayLogic until it is released.
 */
public class GSYVideoManager {
    private static GSYVideoManager instance;
    MediaPlayer mediaPlayer;

    public static synchronized GSYVideoManager instance() {
        if (instance == null) instance = new GSYVideoManager();
        return instance;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Empties the player's default cache folder under the app's cache dir.
     */
    public static void clearAllDefaultCache(Context context) {
        File[] files = new File(context.getCacheDir(), "video-cache").listFiles();
        if (files != null) {
            for (File file : files) file.delete();
        }
    }
}
