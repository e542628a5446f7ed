/*
 * Routes list item taps for the contacts selector sheet to one static handler. The handler gets
 * the sheet and a fixed int captured at construction, followed by the view, position and touch
 * coordinates. Double-tap queries and events are delegated to ItemClickListenerDefaults.
 */
package org.telegram.ui;

import android.view.View;

import org.telegram.ui.Components.ItemClickListenerDefaults;
import org.telegram.ui.Components.RecyclerListView;

public final class MultiContactsClickListener implements RecyclerListView.OnItemClickListenerExtended {
    public final MultiContactsSelectorBottomSheet sheet;
    /**
     * Fixed when the listener is built and passed unchanged, ahead of the view, on every click.
     */
    public final int argument;

    public MultiContactsClickListener(MultiContactsSelectorBottomSheet multiContactsSelectorBottomSheet, int i) {
        this.sheet = multiContactsSelectorBottomSheet;
        this.argument = i;
    }

    @Override
    public final void onItemClick(View view, int position, float x, float y) {
        MultiContactsSelectorBottomSheet.onContactItemClick(this.sheet, this.argument, view, position, x, y);
    }

    @Override
    public boolean hasDoubleTap(View view, int position) {
        return ItemClickListenerDefaults.shouldInterceptItemClick(this, view, position);
    }

    @Override
    public void onDoubleTap(View view, int position, float x, float y) {
        ItemClickListenerDefaults.onDoubleTap(this, view, position, x, y);
    }
}
