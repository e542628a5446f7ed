/*
 * Connects a RecyclerListView's extended click callbacks to FiltersSetupActivity. A single click
 * goes to onFilterItemClick with the captured activity and Context, and both double-tap methods
 * defer to RecyclerItemClickDefaults.
 */
package org.telegram.ui;

import android.content.Context;
import android.view.View;

import org.telegram.ui.Components.RecyclerItemClickDefaults;
import org.telegram.ui.Components.RecyclerListView;

// Item click listener that forwards clicks to FiltersSetupActivity; double taps use the defaults.
public final class FiltersSetupItemClickListener implements RecyclerListView.OnItemClickListenerExtended {

    public final FiltersSetupActivity activity;
    /**
     * Captured at construction rather than taken from the clicked view, so the handler always
     * receives the Context given to the constructor.
     */
    public final Context context;

    public FiltersSetupItemClickListener(FiltersSetupActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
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
    public void onItemClick(View view, int position, float x, float y) {
        // The x and y touch coordinates are forwarded with the position, so the handler can act on
        // where inside the row the tap landed.
        FiltersSetupActivity.onFilterItemClick(activity, context, view, position, x, y);
    }
}
