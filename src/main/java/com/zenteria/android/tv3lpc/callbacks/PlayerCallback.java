package com.zenteria.android.tv3lpc.callbacks;

import com.zenteria.android.videoplayer.listener.StandardVideoAllCallBack;

/**
 * The player events that VideoPlayer listens to.
 */
public interface PlayerCallback extends StandardVideoAllCallBack {
}
