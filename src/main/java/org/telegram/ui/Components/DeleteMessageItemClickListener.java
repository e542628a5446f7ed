package org.telegram.ui.Components;

import android.view.View;

/**
 * Routes list item clicks, touch coordinates included, to
 * DeleteMessagesBottomSheet.onListItemClick; double-tap handling stays with
 * RecyclerItemClickDefaults.
 */
public final class DeleteMessageItemClickListener implements RecyclerListView.OnItemClickListenerExtended {
    public final DeleteMessagesBottomSheet sheet;

    public DeleteMessageItemClickListener(DeleteMessagesBottomSheet deleteMessagesBottomSheet) {
        this.sheet = deleteMessagesBottomSheet;
    }

    @Override
    public boolean hasDoubleTap(View view, int i) {
        return RecyclerItemClickDefaults.hasDoubleTap(this, view, i);
    }

    @Override
    public void onDoubleTap(View view, int i, float f, float f2) {
        RecyclerItemClickDefaults.onDoubleTap(this, view, i, f, f2);
    }

    @Override
    public final void onItemClick(View view, int i, float f, float f2) {
        DeleteMessagesBottomSheet.onListItemClick(this.sheet, view, i, f, f2);
    }
}
