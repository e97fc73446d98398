package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Audience Network interstitial (audience-network-sdk needs play-services, which is
 * not served here). It serves no ads: every load reports a no-fill error on the main looper, and
 * show() shows nothing and returns false while nothing is loaded.
 */
public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    /**
     * Context and placement ID are ignored here.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onError(InterstitialAd.this, AdError.NO_FILL);
            }
        });
    }

    public boolean show() {
        return false;
    }

    public void destroy() {
        listener = null;
    }
}
