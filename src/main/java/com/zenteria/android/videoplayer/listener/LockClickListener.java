package com.zenteria.android.videoplayer.listener;

import android.view.View;

/**
 * Told when the full-screen lock button is pressed, with the lock's new state.
 */
public interface LockClickListener {
    void onClick(View view, boolean lock);
}
