/*
 * Routes single clicks on a RecyclerListView to GroupCallActivity.onListItemClick. Each click adds
 * the captured activity, the parent Android Activity and a ChatObject.Call. Double-tap queries and
 * events go to RecyclerItemClickDefaults.
 */
package org.telegram.ui;

import android.app.Activity;
import android.view.View;

import org.telegram.messenger.ChatObject;
import org.telegram.ui.Components.RecyclerItemClickDefaults;
import org.telegram.ui.Components.RecyclerListView;

// Item click listener that forwards clicks to GroupCallActivity; double taps use the defaults.
public final class GroupCallItemClickListener implements RecyclerListView.OnItemClickListenerExtended {

    public final GroupCallActivity activity;
    public final Activity parentActivity;
    /**
     * Captured once, so every click reports this same call object.
     */
    public final ChatObject.Call groupCall;

    public GroupCallItemClickListener(GroupCallActivity activity, Activity parentActivity, ChatObject.Call groupCall) {
        this.activity = activity;
        this.parentActivity = parentActivity;
        this.groupCall = groupCall;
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
        // The position and touch coordinates come straight from the list; the listener makes no
        // bounds or state checks before forwarding.
        GroupCallActivity.onListItemClick(activity, parentActivity, groupCall, view, position, x, y);
    }
}
