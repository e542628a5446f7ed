/*
 * Passes a list item click, with its position and touch coordinates, to
 * CreateGroupCallSheet.onSheetItemClick for the captured sheet. Double-tap queries are not
 * answered here but handed to RecyclerItemClickDefaults, with this listener passed as the first
 * argument.
 */
package org.telegram.ui;

import android.view.View;

import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.Components.RecyclerItemClickDefaults;

public final class CreateGroupCallSheetItemClickListener implements RecyclerListView.OnItemClickListenerExtended {
    public final CreateGroupCallSheet sheet;

    public CreateGroupCallSheetItemClickListener(CreateGroupCallSheet createGroupCallSheet) {
        this.sheet = createGroupCallSheet;
    }

    @Override
    public final void onItemClick(View view, int position, float x, float y) {
        CreateGroupCallSheet.onSheetItemClick(this.sheet, view, position, x, y);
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
