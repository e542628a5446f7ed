/*
 * Adapts RecyclerListView item clicks to a static handler on LiteModeSettingsActivity. Each click
 * passes the stored activity with the clicked view, position and touch coordinates. Double-tap
 * queries and events go to the shared RecyclerItemClickDefaults helpers, with this listener as the
 * receiver.
 */
package org.telegram.ui;

import android.view.View;

import org.telegram.ui.Components.RecyclerItemClickDefaults;
import org.telegram.ui.Components.RecyclerListView;

public final class LiteModeItemClickListener implements RecyclerListView.OnItemClickListenerExtended {
    /**
     * Settings screen passed as the first argument to every click; fixed at construction.
     */
    public final LiteModeSettingsActivity activity;

    public LiteModeItemClickListener(LiteModeSettingsActivity liteModeSettingsActivity) {
        this.activity = liteModeSettingsActivity;
    }

    @Override
    public boolean hasDoubleTap(View view, int position) {
        return RecyclerItemClickDefaults.hasDoubleTap(this, view, position);
    }

    @Override
    public void onDoubleTap(View view, int i, float x, float y) {
        RecyclerItemClickDefaults.onDoubleTap(this, view, i, x, y);
    }

    @Override
    public final void onItemClick(View view, int i, float x, float y) {
        LiteModeSettingsActivity.onListItemClick(this.activity, view, i, x, y);
    }
}
