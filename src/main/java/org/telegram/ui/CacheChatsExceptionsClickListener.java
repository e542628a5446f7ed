package org.telegram.ui;

import android.view.View;

import org.telegram.ui.Components.RecyclerItemClickDefaults;
import org.telegram.ui.Components.RecyclerListView;

/**
 * Sends item taps, with view, position and touch coordinates, to CacheChatsExceptionsFragment.
 * Double taps keep the RecyclerItemClickDefaults behaviour.
 */
public final class CacheChatsExceptionsClickListener implements RecyclerListView.OnItemClickListenerExtended {
    public final CacheChatsExceptionsFragment fragment;

    public CacheChatsExceptionsClickListener(CacheChatsExceptionsFragment fragment) {
        this.fragment = fragment;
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
        CacheChatsExceptionsFragment.onItemClick(this.fragment, view, i, f, f2);
    }
}
