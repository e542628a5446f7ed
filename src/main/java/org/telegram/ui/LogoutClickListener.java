/*
 * Forwards list item clicks to LogoutActivity's static handler, together with the activity
 * captured at construction. Double-tap checks and events are handed to ItemClickListenerDefaults,
 * with this listener as the first argument.
 */
package org.telegram.ui;

import android.view.View;

import org.telegram.ui.Components.ItemClickListenerDefaults;
import org.telegram.ui.Components.RecyclerListView;

public final class LogoutClickListener implements RecyclerListView.OnItemClickListenerExtended {
    /**
     * Never reassigned, so every click reaches the same activity instance.
     */
    public final LogoutActivity activity;

    public LogoutClickListener(LogoutActivity logoutActivity) {
        this.activity = logoutActivity;
    }

    @Override
    public final void onItemClick(View view, int position, float x, float y) {
        LogoutActivity.onListItemClick(this.activity, view, position, x, y);
    }

    @Override
    public boolean hasDoubleTap(View view, int position) {
        return ItemClickListenerDefaults.shouldInterceptItemClick(this, view, position);
    }

    @Override
    public void onDoubleTap(View view, int position, float x, float y) {
        ItemClickListenerDefaults.onItemClickTouchUp(this, view, position, x, y);
    }
}
