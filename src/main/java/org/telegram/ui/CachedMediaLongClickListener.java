/*
 * Handles long presses on a cached media list. onItemClick forwards the captured owner, list view
 * and fragment, plus the pressed view, its position and the coordinates, to
 * CachedMediaPage.onItemLongClick and returns that call's boolean. Release and finger movement
 * after the press go to LongClickListenerDefaults with this listener.
 */
package org.telegram.ui;

import android.view.View;

import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.Components.LongClickListenerDefaults;

public final class CachedMediaLongClickListener implements RecyclerListView.OnItemLongClickListenerExtended {
    public final CachedMediaPage owner;
    public final RecyclerListView listView;
    public final BaseFragment fragment;

    public CachedMediaLongClickListener(CachedMediaPage owner, RecyclerListView listView, BaseFragment fragment) {
        this.owner = owner;
        this.listView = listView;
        this.fragment = fragment;
    }

    @Override
    public final boolean onItemClick(View view, int position, float x, float y) {
        // The returned value comes straight from the handler, and this class adds no decision of
        // its own.
        return CachedMediaPage.onItemLongClick(this.owner, this.listView, this.fragment, view, position, x, y);
    }

    @Override
    public void onLongClickRelease() {
        LongClickListenerDefaults.onLongClickCanceled(this);
    }

    @Override
    public void onMove(float dx, float dy) {
        LongClickListenerDefaults.onLongClickMoved(this, dx, dy);
    }
}
