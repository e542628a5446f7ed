package org.telegram.ui;

import android.view.View;

import org.telegram.ui.Components.RecyclerItemClickDefaults;
import org.telegram.ui.Components.RecyclerListView;

/**
 * Sends item taps, with view, position and coordinates, to CacheControlActivity. Double taps keep
 * the RecyclerItemClickDefaults behaviour.
 */
public final class CacheControlClickListener implements RecyclerListView.OnItemClickListenerExtended {
    public final CacheControlActivity activity;

    public CacheControlClickListener(CacheControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean hasDoubleTap(View view, int i) {
        return RecyclerItemClickDefaults.hasDoubleTap(this, view, i);
    }

    @Override
    public void onDoubleTap(View view, int i, float f, float f2) {
        RecyclerItemClickDefaults.onDoubleTap(this, view, i, f, f2);
    }

    @Override
    public final void onItemClick(View view, int i, float f, float f2) {
        CacheControlActivity.onItemClick(this.activity, view, i, f, f2);
    }
}
