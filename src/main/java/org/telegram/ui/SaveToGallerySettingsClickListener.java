package org.telegram.ui;

import android.view.View;

import org.telegram.ui.Components.RecyclerItemClickDefaults;
import org.telegram.ui.Components.RecyclerListView;

/**
 * Sends item taps, with view, position and touch coordinates, to SaveToGallerySettingsActivity.
 * Double taps keep the RecyclerItemClickDefaults behaviour.
 */
public final class SaveToGallerySettingsClickListener implements RecyclerListView.OnItemClickListenerExtended {
    public final SaveToGallerySettingsActivity activity;

    public SaveToGallerySettingsClickListener(SaveToGallerySettingsActivity activity) {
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
        SaveToGallerySettingsActivity.onItemClick(this.activity, view, i, f, f2);
    }
}
