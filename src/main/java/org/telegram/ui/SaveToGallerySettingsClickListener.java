/*
 * Routes ordinary list item taps to the static SaveToGallerySettingsActivity.onItemClick for the
 * activity given at construction, passing the view, position and tap coordinates. Double-tap
 * detection and handling are left to RecyclerItemClickDefaults.
 */
package org.telegram.ui;

import android.view.View;

import org.telegram.ui.Components.RecyclerItemClickDefaults;
import org.telegram.ui.Components.RecyclerListView;

public final class SaveToGallerySettingsClickListener implements RecyclerListView.OnItemClickListenerExtended {
    /**
     * Fixed for the listener's lifetime; every tap is dispatched to this instance.
     */
    public final SaveToGallerySettingsActivity activity;

    public SaveToGallerySettingsClickListener(SaveToGallerySettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean hasDoubleTap(View view, int position) {
        return RecyclerItemClickDefaults.hasDoubleTap(this, view, position);
    }

    @Override
    public void onDoubleTap(View view, int position, float x, float y) {
        RecyclerItemClickDefaults.onDoubleTap(this, view, position, x, y);
    }

    @Override
    public final void onItemClick(View view, int position, float x, float y) {
        SaveToGallerySettingsActivity.onItemClick(this.activity, view, position, x, y);
    }
}
