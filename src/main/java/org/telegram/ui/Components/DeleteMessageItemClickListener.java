/*
 * Routes taps on the delete-messages sheet's list to DeleteMessagesBottomSheet.onListItemClick,
 * passing the view, the position and the touch point. Whether a double tap is supported, and how
 * it is handled, comes from RecyclerItemClickDefaults rather than from the sheet.
 */
package org.telegram.ui.Components;

import android.view.View;

public final class DeleteMessageItemClickListener implements RecyclerListView.OnItemClickListenerExtended {
    public final DeleteMessagesBottomSheet sheet;

    public DeleteMessageItemClickListener(DeleteMessagesBottomSheet deleteMessagesBottomSheet) {
        this.sheet = deleteMessagesBottomSheet;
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
        // The touch coordinates are passed through unchanged alongside the adapter position.
        DeleteMessagesBottomSheet.onListItemClick(this.sheet, view, position, x, y);
    }
}
