package org.telegram.ui;

import android.view.View;

import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.Components.RecyclerLongClickDefaults;

/**
 * Long-click listener for a RecyclerListView. It forwards the press and its touch coordinates to
 * CachedMediaPage, together with the list and fragment captured at construction.
 */
public final class CachedMediaItemListener implements RecyclerListView.OnItemLongClickListenerExtended {
    public final CachedMediaPage layout;
    public final RecyclerListView recyclerView;
    public final BaseFragment fragment;

    public CachedMediaItemListener(CachedMediaPage layout, RecyclerListView recyclerView, BaseFragment fragment) {
        this.layout = layout;
        this.recyclerView = recyclerView;
        this.fragment = fragment;
    }

    @Override
    public final boolean onItemClick(View view, int position, float x, float y) {
        return CachedMediaPage.handleItemLongClick(layout, recyclerView, fragment, view, position, x, y);
    }

    @Override
    public void onLongClickRelease() {
        // Release and move use the shared defaults; only the initial long press is handled here.
        RecyclerLongClickDefaults.onLongClickRelease(this);
    }

    @Override
    public void onMove(float dx, float dy) {
        RecyclerLongClickDefaults.onMove(this, dx, dy);
    }
}
