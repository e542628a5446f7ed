/*
 * Sends long presses on topic list items to the static TopicsFragment.onItemLongClick and returns
 * its boolean as the result of the interface's onItemClick. Long-click release and finger movement
 * use RecyclerLongClickDefaults.
 */
package org.telegram.ui;

import android.view.View;

import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.Components.RecyclerLongClickDefaults;

public final class TopicsItemLongClickListener implements RecyclerListView.OnItemLongClickListenerExtended {
    /**
     * Fixed at construction; receives every long press this listener sees.
     */
    public final TopicsFragment fragment;

    public TopicsItemLongClickListener(TopicsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLongClickRelease() {
        RecyclerLongClickDefaults.onLongClickRelease(this);
    }

    @Override
    public void onMove(float dx, float dy) {
        RecyclerLongClickDefaults.onMove(this, dx, dy);
    }

    @Override
    public final boolean onItemClick(View view, int position, float x, float y) {
        return TopicsFragment.onItemLongClick(this.fragment, view, position, x, y);
    }
}
