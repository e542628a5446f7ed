/*
 * Turns list item taps into calls to NotificationsSettingsActivity's static onItemClicked with the
 * held activity, the view, its position and the touch point. Double-tap detection and handling
 * both go to RecyclerItemClickDefaults with this listener.
 */
package org.telegram.ui;

import android.view.View;

import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.Components.RecyclerItemClickDefaults;

public final class NotificationsSettingsClickListener implements RecyclerListView.OnItemClickListenerExtended {

    public final NotificationsSettingsActivity activity;

    public NotificationsSettingsClickListener(NotificationsSettingsActivity activity) {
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

    /**
     * The touch coordinates x and y are forwarded exactly as the list reports them.
     */
    @Override
    public final void onItemClick(View view, int position, float x, float y) {
        NotificationsSettingsActivity.onItemClicked(activity, view, position, x, y);
    }
}
