/*
 * The video feed's list adapter: a MultiTypeAdapter whose holders reach the feed page's callback
 * (its FeedPlayerConfig) through their domain context. The FeedRepository it is attached to owns
 * its data list.
 */
package com.lanmerex.TmExApp.adapter;

import androidx.annotation.NonNull;

public class FeedAdapter extends MultiTypeAdapter {

    public FeedAdapter(@NonNull AdapterCallback feedCallback) {
        super(feedCallback);
    }
}
