package org.telegram.ui.Components;

import android.view.View;

/**
 * Routes tab clicks, with touch coordinates, to FilterTabsView.onTabItemClick; double-tap
 * behaviour comes from RecyclerItemClickDefaults.
 */
public final class FilterTabsItemClickListener implements RecyclerListView.OnItemClickListenerExtended {
    public final FilterTabsView view;

    public FilterTabsItemClickListener(FilterTabsView filterTabsView) {
        this.view = filterTabsView;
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
        FilterTabsView.onTabItemClick(this.view, view, i, f, f2);
    }
}
