/*
 * Routes item clicks in the custom notification settings list to
 * NotificationsCustomSettingsActivity's static onListItemClick. The call carries the captured
 * activity and Context along with the clicked view, its position and the touch coordinates. The
 * double-tap query and the double-tap event are left to ItemClickListenerDefaults, which receives
 * this listener.
 */
package org.telegram.ui;

import android.content.Context;
import android.view.View;

import org.telegram.ui.Components.ItemClickListenerDefaults;
import org.telegram.ui.Components.RecyclerListView;

public final class NotificationsCustomItemClickListener implements RecyclerListView.OnItemClickListenerExtended {
    public final NotificationsCustomSettingsActivity activity;
    /**
     * Captured once at construction and passed unchanged to every click dispatch.
     */
    public final Context context;

    public NotificationsCustomItemClickListener(NotificationsCustomSettingsActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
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
        NotificationsCustomSettingsActivity.onItemClick(this.activity, this.context, view, position, x, y);
    }
}
