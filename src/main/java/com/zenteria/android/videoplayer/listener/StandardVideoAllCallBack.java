package com.zenteria.android.videoplayer.listener;

/**
 * The player's events, each with the stream URL and the objects given to setUp.
 */
public interface StandardVideoAllCallBack {
    void onPrepared(String url, Object... objects);

    void onAutoComplete(String url, Object... objects);

    void onPlayError(String url, Object... objects);

    void onClickStop(String url, Object... objects);

    void onClickBlank(String url, Object... objects);
}
