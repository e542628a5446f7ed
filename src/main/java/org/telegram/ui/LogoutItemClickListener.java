/*
 * Routes list item clicks on the logout screen to LogoutActivity's static click handler, passing
 * the stored activity, view, position and touch point. Double-tap support is left to the
 * RecyclerItemClickDefaults helpers.
 */
package org.telegram.ui;

import android.view.View;

import org.telegram.ui.Components.RecyclerItemClickDefaults;
import org.telegram.ui.Components.RecyclerListView;

public final class LogoutItemClickListener implements RecyclerListView.OnItemClickListenerExtended {
    /**
     * Screen passed as the first argument to every click.
     */
    public final LogoutActivity activity;

    public LogoutItemClickListener(LogoutActivity logoutActivity) {
        this.activity = logoutActivity;
    }

    @Override
    public boolean hasDoubleTap(View view, int position) {
        return RecyclerItemClickDefaults.hasDoubleTap(this, view, position);
    }

    @Override
    public void onDoubleTap(View view, int i, float x, float y) {
        RecyclerItemClickDefaults.onDoubleTap(this, view, i, x, y);
    }

    @Override
    public final void onItemClick(View view, int i, float x, float y) {
        LogoutActivity.onListItemClick(this.activity, view, i, x, y);
    }
}
