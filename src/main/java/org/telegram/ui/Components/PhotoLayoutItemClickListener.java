/*
 * Passes list item clicks in the attach photo layout to
 * ChatAttachAlertPhotoLayout.handleItemClick, adding the stored layout, flag and resources
 * provider. Double-tap checks and handling go to RecyclerItemClickDefaults, so what double tap
 * does here depends entirely on those defaults.
 */
package org.telegram.ui.Components;

import android.view.View;

import org.telegram.ui.ActionBar.Theme;

public final class PhotoLayoutItemClickListener implements RecyclerListView.OnItemClickListenerExtended {
    public final ChatAttachAlertPhotoLayout layout;
    public final boolean flag;
    public final Theme.ResourcesProvider resourcesProvider;

    public PhotoLayoutItemClickListener(ChatAttachAlertPhotoLayout chatAttachAlertPhotoLayout, boolean flag, Theme.ResourcesProvider resourcesProvider) {
        this.layout = chatAttachAlertPhotoLayout;
        this.flag = flag;
        this.resourcesProvider = resourcesProvider;
    }

    @Override
    public final void onItemClick(View view, int position, float x, float y) {
        // The touch coordinates and position are passed on unchanged, after the three stored
        // values.
        ChatAttachAlertPhotoLayout.handleItemClick(this.layout, this.flag, this.resourcesProvider, view, position, x, y);
    }

    @Override
    public boolean hasDoubleTap(View view, int position) {
        // Whether double tap is supported is decided by the shared default for this listener.
        return RecyclerItemClickDefaults.hasDoubleTap(this, view, position);
    }

    @Override
    public void onDoubleTap(View view, int position, float x, float y) {
        RecyclerItemClickDefaults.onDoubleTap(this, view, position, x, y);
    }
}
