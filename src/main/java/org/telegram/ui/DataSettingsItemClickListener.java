/*
 * Connects the data settings list to DataSettingsActivity.onDataSettingsItemClick, passing the
 * activity and a Context, both captured at construction, before the tapped view, position and
 * coordinates. Double-tap handling goes to RecyclerItemClickDefaults.
 */
package org.telegram.ui;

import android.content.Context;
import android.view.View;

import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.Components.RecyclerItemClickDefaults;

public final class DataSettingsItemClickListener implements RecyclerListView.OnItemClickListenerExtended {
    public final DataSettingsActivity activity;
    /**
     * The handler receives this captured Context, not one taken from the clicked view.
     */
    public final Context context;

    public DataSettingsItemClickListener(DataSettingsActivity dataSettingsActivity, Context context) {
        this.activity = dataSettingsActivity;
        this.context = context;
    }

    @Override
    public final void onItemClick(View view, int position, float x, float y) {
        DataSettingsActivity.onDataSettingsItemClick(this.activity, this.context, view, position, x, y);
    }

    @Override
    public boolean hasDoubleTap(View view, int position) {
        return RecyclerItemClickDefaults.hasDoubleTap(this, view, position);
    }

    @Override
    public void onDoubleTap(View view, int position, float x, float y) {
        RecyclerItemClickDefaults.onDoubleTap(this, view, position, x, y);
    }
}
