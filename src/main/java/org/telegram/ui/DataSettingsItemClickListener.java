package org.telegram.ui;

import android.content.Context;
import android.view.View;

import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.Components.RecyclerItemClickDefaults;

/**
 * Routes item taps, together with the Context captured at construction, to
 * DataSettingsActivity.onDataSettingsItemClick.
 */
public final class DataSettingsItemClickListener implements RecyclerListView.OnItemClickListenerExtended {
    public final DataSettingsActivity activity;
    public final Context context;

    public DataSettingsItemClickListener(DataSettingsActivity dataSettingsActivity, Context context) {
        this.activity = dataSettingsActivity;
        this.context = context;
    }

    @Override
    public final void onItemClick(View view, int i, float f, float f2) {
        DataSettingsActivity.onDataSettingsItemClick(this.activity, this.context, view, i, f, f2);
    }

    /**
     * Double-tap behaviour comes from RecyclerItemClickDefaults, so the settings screen never sees
     * double taps.
     */
    @Override
    public boolean hasDoubleTap(View view, int i) {
        return RecyclerItemClickDefaults.hasDoubleTap(this, view, i);
    }

    @Override
    public void onDoubleTap(View view, int i, float f, float f2) {
        RecyclerItemClickDefaults.onDoubleTap(this, view, i, f, f2);
    }
}
