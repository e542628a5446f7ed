/*
 * The video feed's list adapter: a MultiTypeAdapter whose holders reach the feed page's callback
 * through their domain context; the page's FeedPlayerConfig reaches them as the VideoPlayerHost
 * that the video holder reads (FeedPlayerHost). The FeedRepository it is attached to owns its data
 * list.
 */
package com.lanmerex.TmExApp.adapter;

import androidx.annotation.NonNull;

public class FeedAdapter extends MultiTypeAdapter {

    public FeedAdapter(@NonNull AdapterCallback feedCallback) {
        super(feedCallback instanceof feedpager.FeedPlayerConfig
                ? new feedpager.FeedPlayerHost((feedpager.FeedPlayerConfig) feedCallback) : feedCallback);
    }
}
