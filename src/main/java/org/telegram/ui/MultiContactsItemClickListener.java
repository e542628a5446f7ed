/*
 * Forwards item clicks in a list of MultiContactsSelectorBottomSheet to its static
 * onContactItemClick. It supplies the sheet and an index captured at construction, in addition to
 * the clicked position. Double-tap handling goes to RecyclerItemClickDefaults.
 */
package org.telegram.ui;

import android.view.View;

import org.telegram.ui.Components.RecyclerItemClickDefaults;
import org.telegram.ui.Components.RecyclerListView;

public final class MultiContactsItemClickListener implements RecyclerListView.OnItemClickListenerExtended {
    public final MultiContactsSelectorBottomSheet sheet;
    /**
     * Fixed at construction and sent alongside the per-click position, so the handler receives two
     * indices: this one and the tapped row.
     */
    public final int position;

    public MultiContactsItemClickListener(MultiContactsSelectorBottomSheet multiContactsSelectorBottomSheet, int i) {
        this.sheet = multiContactsSelectorBottomSheet;
        this.position = i;
    }

    @Override
    public boolean hasDoubleTap(View view, int i) {
        return RecyclerItemClickDefaults.hasDoubleTap(this, view, i);
    }

    @Override
    public void onDoubleTap(View view, int i, float x, float y) {
        RecyclerItemClickDefaults.onDoubleTap(this, view, i, x, y);
    }

    @Override
    public final void onItemClick(View view, int i, float x, float y) {
        MultiContactsSelectorBottomSheet.onContactItemClick(this.sheet, this.position, view, i, x, y);
    }
}
