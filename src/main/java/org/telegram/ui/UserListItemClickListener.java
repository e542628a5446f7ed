/*
 * Sends ChatUsersActivity list item clicks, with the view, position and touch coordinates, to
 * ChatUsersActivity.onUserListItemClick. Both the double-tap check and double-tap handling are
 * left to RecyclerItemClickDefaults, called with this listener.
 */
package org.telegram.ui;

import android.view.View;

import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.Components.RecyclerItemClickDefaults;

public final class UserListItemClickListener implements RecyclerListView.OnItemClickListenerExtended {
    public final ChatUsersActivity activity;

    public UserListItemClickListener(ChatUsersActivity activity) {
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
     * Unlike ContactsItemClickListener, this adds no extra value and passes the click arguments
     * through exactly as received.
     */
    @Override
    public final void onItemClick(View view, int position, float x, float y) {
        ChatUsersActivity.onUserListItemClick(this.activity, view, position, x, y);
    }
}
