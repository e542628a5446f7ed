/*
 * Handles long presses on list items for SaveToGallerySettingsActivity. The interface's
 * onItemClick, which here serves long clicks, returns whatever the static onItemLongClick reports.
 * Release and move events during a long press go to RecyclerLongClickDefaults.
 */
package org.telegram.ui;

import android.view.View;

import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.Components.RecyclerLongClickDefaults;

public final class SaveToGalleryLongClickListener implements RecyclerListView.OnItemLongClickListenerExtended {
    public final SaveToGallerySettingsActivity activity;

    public SaveToGalleryLongClickListener(SaveToGallerySettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLongClickRelease() {
        RecyclerLongClickDefaults.onLongClickRelease(this);
    }

    @Override
    public void onMove(float dx, float dy) {
        RecyclerLongClickDefaults.onMove(this, dx, dy);
    }

    @Override
    public final boolean onItemClick(View view, int position, float x, float y) {
        return SaveToGallerySettingsActivity.onItemLongClick(this.activity, view, position, x, y);
    }
}
