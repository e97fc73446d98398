package com.google.android.gms.ads;

/** Stand-in for AdMob's AdListener (play-services-ads is not served here): does nothing unless overridden. */
public abstract class AdListener {
    public void onAdClosed() {
    }

    /**
     * The SDK's AdListener has further callbacks, such as onAdLoaded.
     */
    public void onAdFailedToLoad(int errorCode) {
    }
}
