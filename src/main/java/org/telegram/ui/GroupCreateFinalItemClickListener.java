/*
 * Sends single clicks on a RecyclerListView row to GroupCreateFinalActivity.onListItemClick for
 * the captured activity, while hasDoubleTap and onDoubleTap defer to RecyclerItemClickDefaults.
 * Only the activity is captured; everything else comes from the click itself.
 */
package org.telegram.ui;

import android.view.View;

import org.telegram.ui.Components.RecyclerItemClickDefaults;
import org.telegram.ui.Components.RecyclerListView;

// Item click listener that forwards clicks to GroupCreateFinalActivity; double taps use the defaults.
public final class GroupCreateFinalItemClickListener implements RecyclerListView.OnItemClickListenerExtended {

    public final GroupCreateFinalActivity activity;

    public GroupCreateFinalItemClickListener(GroupCreateFinalActivity activity) {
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
    public void onItemClick(View view, int position, float x, float y) {
        // The view, position and touch point are passed unchanged, so the handler has to work out
        // what the position refers to.
        GroupCreateFinalActivity.onListItemClick(activity, view, position, x, y);
    }
}
