/*
 * Dispatches item clicks on an ArticleViewer page list to ArticleViewer.onPageItemClick. The call
 * carries the captured viewer and page layout, plus the clicked view, its position and the touch
 * coordinates. Double-tap handling is left to ItemClickListenerDefaults.
 */
package org.telegram.ui;

import android.view.View;

import org.telegram.ui.Components.ItemClickListenerDefaults;
import org.telegram.ui.Components.RecyclerListView;

public final class ArticleItemClickListener implements RecyclerListView.OnItemClickListenerExtended {
    public final ArticleViewer viewer;
    /**
     * Fixed at construction, so every click this listener handles is attributed to the same page
     * layout.
     */
    public final ArticleViewer.PageLayout layout;

    public ArticleItemClickListener(ArticleViewer viewer, ArticleViewer.PageLayout layout) {
        this.viewer = viewer;
        this.layout = layout;
    }

    @Override
    public boolean hasDoubleTap(View view, int position) {
        return ItemClickListenerDefaults.shouldInterceptItemClick(this, view, position);
    }

    @Override
    public void onDoubleTap(View view, int position, float x, float y) {
        ItemClickListenerDefaults.onItemClickTouchUp(this, view, position, x, y);
    }

    @Override
    public final void onItemClick(View view, int position, float x, float y) {
        ArticleViewer.onPageItemClick(this.viewer, this.layout, view, position, x, y);
    }
}
