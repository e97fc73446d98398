package com.google.android.gms.ads;

/** Stand-in for AdMob's AdSize (play-services-ads is not served here). */
public class AdSize {
    public static final int FULL_WIDTH = -1;

    /**
     * Width and height are ignored; the SDK's AdSize keeps them.
     */
    public AdSize(int width, int height) {
    }
}
