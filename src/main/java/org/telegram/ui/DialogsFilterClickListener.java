/*
 * Directs taps on the filter list in DialogsActivity to its static onFilterItemClick, passing the
 * captured activity, the view, its position and the touch point. Both double-tap methods defer to
 * RecyclerItemClickDefaults.
 */
package org.telegram.ui;

import android.view.View;

import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.Components.RecyclerItemClickDefaults;

public final class DialogsFilterClickListener implements RecyclerListView.OnItemClickListenerExtended {
    public final DialogsActivity activity;

    public DialogsFilterClickListener(DialogsActivity dialogsActivity) {
        this.activity = dialogsActivity;
    }

    @Override
    public final void onItemClick(View view, int position, float x, float y) {
        DialogsActivity.onFilterItemClick(this.activity, view, position, x, y);
    }

    @Override
    public boolean hasDoubleTap(View view, int position) {
        return RecyclerItemClickDefaults.hasDoubleTap(this, view, position);
    }

    @Override
    public void onDoubleTap(View view, int position, float x, float y) {
        RecyclerItemClickDefaults.onDoubleTap(this, view, position, x, y);
    }
}
