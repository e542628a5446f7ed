/*
 * Supplies a sibling pager with the list belonging to each page of CachedMediaLayout. recyclerView
 * asks the layout for a page view's list. Resetting to the start and reading the scroll offset are
 * done by PagesUtils, which receives this adapter.
 */
package org.telegram.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.telegram.ui.Components.PagesUtils;
import org.telegram.ui.Components.SiblingRecyclerPagerLayout;

public final class CachedMediaPagesAdapter implements SiblingRecyclerPagerLayout.Pages {
    public final CachedMediaLayout layout;

    public CachedMediaPagesAdapter(CachedMediaLayout layout) {
        this.layout = layout;
    }

    @Override
    public final RecyclerView recyclerView(View view) {
        // The result comes entirely from getPageListView, and this adapter adds no checks of its
        // own.
        return this.layout.getPageListView(view);
    }

    @Override
    public void resetToStart(RecyclerView recyclerView) {
        PagesUtils.scrollToStart(this, recyclerView);
    }

    @Override
    public float scrollOffset(RecyclerView recyclerView) {
        return PagesUtils.getPagesStartOffset(this, recyclerView);
    }
}
