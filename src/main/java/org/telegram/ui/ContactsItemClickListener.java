/*
 * Forwards list item clicks in ContactsActivity to its static onContactsItemClick, adding the mode
 * fixed when the listener was built. Both the double-tap check and double-tap handling go to
 * RecyclerItemClickDefaults along with this listener.
 */
package org.telegram.ui;

import android.view.View;

import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.Components.RecyclerItemClickDefaults;

public final class ContactsItemClickListener implements RecyclerListView.OnItemClickListenerExtended {
    public final ContactsActivity activity;
    /**
     * Fixed for each listener, so one activity can hold several listeners, each of which passes
     * its own mode value to onContactsItemClick.
     */
    public final int mode;

    public ContactsItemClickListener(ContactsActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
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
        ContactsActivity.onContactsItemClick(this.activity, this.mode, view, position, x, y);
    }
}
