package com.facebook.ads;

/** Stand-in for the Audience Network's Ad type (the SDK can't be had here). */
public interface Ad {
}
