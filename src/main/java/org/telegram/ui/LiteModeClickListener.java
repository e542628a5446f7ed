/*
 * Adapts list item taps to the settings screen: each click goes, with its view, position and touch
 * coordinates, to a static handler on LiteModeSettingsActivity. Double-tap queries and events go
 * to ItemClickListenerDefaults, with this listener as the first argument.
 */
package org.telegram.ui;

import android.view.View;

import org.telegram.ui.Components.ItemClickListenerDefaults;
import org.telegram.ui.Components.RecyclerListView;

public final class LiteModeClickListener implements RecyclerListView.OnItemClickListenerExtended {
    /**
     * Set once at construction and passed as the first argument of every forwarded click.
     */
    public final LiteModeSettingsActivity activity;

    public LiteModeClickListener(LiteModeSettingsActivity liteModeSettingsActivity) {
        this.activity = liteModeSettingsActivity;
    }

    @Override
    public final void onItemClick(View view, int position, float x, float y) {
        LiteModeSettingsActivity.onListItemClick(this.activity, view, position, x, y);
    }

    @Override
    public boolean hasDoubleTap(View view, int position) {
        return ItemClickListenerDefaults.shouldInterceptItemClick(this, view, position);
    }

    @Override
    public void onDoubleTap(View view, int position, float x, float y) {
        ItemClickListenerDefaults.onItemClickTouchUp(this, view, position, x, y);
    }
}
