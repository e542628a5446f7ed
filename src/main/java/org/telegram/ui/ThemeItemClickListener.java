/*
 * Routes item clicks on the theme list to the static ThemeActivity.handleItemClick, along with the
 * activity and context given at construction. Double-tap checks and double-tap handling are left
 * to ItemClickListenerDefaults, which receives this listener itself.
 */
package org.telegram.ui;

import android.content.Context;
import android.view.View;

import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.Components.ItemClickListenerDefaults;

public final class ThemeItemClickListener implements RecyclerListView.OnItemClickListenerExtended {

    public final ThemeActivity activity;
    public final Context context;

    public ThemeItemClickListener(final ThemeActivity activity, final Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public boolean hasDoubleTap(final View view, final int position) {
        return ItemClickListenerDefaults.hasDoubleTap(this, view, position);
    }

    @Override
    public void onDoubleTap(final View view, final int position, final float x, final float y) {
        ItemClickListenerDefaults.onDoubleTap(this, view, position, x, y);
    }

    @Override
    public void onItemClick(final View view, final int position, final float x, final float y) {
        // The view, adapter position and touch coordinates are all forwarded unchanged.
        ThemeActivity.handleItemClick(activity, context, view, position, x, y);
    }

}
