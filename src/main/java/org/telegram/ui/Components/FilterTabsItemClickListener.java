/*
 * Sends list item clicks to FilterTabsView.onTabItemClick for the tabs view given at construction.
 * Double-tap queries and handling use RecyclerItemClickDefaults.
 */
package org.telegram.ui.Components;

import android.view.View;

public final class FilterTabsItemClickListener implements RecyclerListView.OnItemClickListenerExtended {
    public final FilterTabsView view;

    public FilterTabsItemClickListener(FilterTabsView filterTabsView) {
        this.view = filterTabsView;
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
        // The parameter view is the tapped child, while this.view is the owning tabs view; both
        // are passed on.
        FilterTabsView.onTabItemClick(this.view, view, position, x, y);
    }
}
