/*
 * Sends list item clicks to the static NotificationsCustomSettingsActivity.onItemClick, placing
 * the activity and a Context, both captured at construction, ahead of the view, position and tap
 * coordinates. Double-tap queries and events go to RecyclerItemClickDefaults, with this listener
 * as the receiver.
 */
package org.telegram.ui;

import android.content.Context;
import android.view.View;

import org.telegram.ui.Components.RecyclerItemClickDefaults;
import org.telegram.ui.Components.RecyclerListView;

public final class NotificationsCustomSettingsClickListener implements RecyclerListView.OnItemClickListenerExtended {
    public final NotificationsCustomSettingsActivity activity;
    /**
     * Stored separately from the activity and passed to the handler as its second argument.
     */
    public final Context context;

    public NotificationsCustomSettingsClickListener(NotificationsCustomSettingsActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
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
        NotificationsCustomSettingsActivity.onItemClick(this.activity, this.context, view, position, x, y);
    }
}
