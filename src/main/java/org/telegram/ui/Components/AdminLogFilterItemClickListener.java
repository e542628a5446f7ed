/*
 * Routes list item taps to AdminLogFilterAlert2 by holding the alert and passing each click, with
 * its view, position and touch coordinates, to the alert's static handleItemClick. Double-tap
 * queries and double-tap events go to the shared RecyclerItemClickDefaults helpers instead of the
 * alert.
 */
package org.telegram.ui.Components;

import android.view.View;

// OnItemClickListenerExtended expressed as a lambda.
public final class AdminLogFilterItemClickListener implements RecyclerListView.OnItemClickListenerExtended {
    public final AdminLogFilterAlert2 alert;

    public AdminLogFilterItemClickListener(AdminLogFilterAlert2 alert) {
        this.alert = alert;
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
        AdminLogFilterAlert2.handleItemClick(alert, view, position, x, y);
    }
}
