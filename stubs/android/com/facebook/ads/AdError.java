package com.facebook.ads;

/** Stand-in for the Audience Network's AdError (the SDK can't be had here). */
public class AdError {
    public static final AdError NO_FILL = new AdError("No fill");
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
