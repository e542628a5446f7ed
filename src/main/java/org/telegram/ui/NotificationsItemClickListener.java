/*
 * Turns list item clicks on the notifications settings screen into calls on
 * NotificationsSettingsActivity.onSettingsItemClick, passing the view, the position and both float
 * values. Whether double taps apply, and what happens on one, are both left to
 * ItemClickListenerDefaults. That helper receives this listener rather than the activity.
 */
package org.telegram.ui;

import android.view.View;

import org.telegram.ui.Components.ItemClickListenerDefaults;
import org.telegram.ui.Components.RecyclerListView;

public final class NotificationsItemClickListener implements RecyclerListView.OnItemClickListenerExtended {
    public final NotificationsSettingsActivity activity;

    public NotificationsItemClickListener(NotificationsSettingsActivity notificationsSettingsActivity) {
        this.activity = notificationsSettingsActivity;
    }

    @Override
    public boolean hasDoubleTap(View view, int position) {
        return ItemClickListenerDefaults.shouldInterceptItemClick(this, view, position);
    }

    @Override
    public void onDoubleTap(View view, int position, float x, float y) {
        ItemClickListenerDefaults.onItemClickTouchUp(this, view, position, x, y);
    }

    @Override
    public final void onItemClick(View view, int position, float x, float y) {
        NotificationsSettingsActivity.onSettingsItemClick(this.activity, view, position, x, y);
    }
}
