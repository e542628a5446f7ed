package org.telegram.ui;

import android.view.View;

import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.Components.RecyclerItemClickDefaults;

/**
 * Routes item taps to DialogsActivity.onSelectionItemClick, a different handler from the one used
 * by DialogsItemClickListener.
 */
public final class DialogsSelectionClickListener implements RecyclerListView.OnItemClickListenerExtended {
    public final DialogsActivity activity;

    public DialogsSelectionClickListener(DialogsActivity dialogsActivity) {
        this.activity = dialogsActivity;
    }

    @Override
    public final void onItemClick(View view, int i, float f, float f2) {
        DialogsActivity.onSelectionItemClick(this.activity, view, i, f, f2);
    }

    /**
     * Double-tap support is decided by RecyclerItemClickDefaults, not by DialogsActivity.
     */
    @Override
    public boolean hasDoubleTap(View view, int i) {
        return RecyclerItemClickDefaults.hasDoubleTap(this, view, i);
    }

    @Override
    public void onDoubleTap(View view, int i, float f, float f2) {
        RecyclerItemClickDefaults.onDoubleTap(this, view, i, f, f2);
    }
}
