package com.zenteria.android.tv3lpc.streams;

import java.io.Serializable;

/**
 * One playable stream of a channel: the label shown in the stream chooser, its URL and the user
 * agent to send with it (null for none). ChannelsActivity puts a list of them into the player's
 * intent.
 */
public class StreamItem implements Serializable {
    private final String title;
    private final String url;
    private final String userAgent;

    public StreamItem(String title, String url, String userAgent) {
        this.title = title;
        this.url = url;
        this.userAgent = userAgent;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getUserAgent() {
        return userAgent;
    }
}
