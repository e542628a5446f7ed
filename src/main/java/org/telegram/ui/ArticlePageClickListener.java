/*
 * Adapts item clicks on an article page list to ArticleViewer: each click goes to the static
 * ArticleViewer.onPageItemClick with the viewer and page layout captured at construction.
 * Double-tap queries and events go to RecyclerItemClickDefaults.
 */
package org.telegram.ui;

import android.view.View;

import org.telegram.ui.Components.RecyclerItemClickDefaults;
import org.telegram.ui.Components.RecyclerListView;

public final class ArticlePageClickListener implements RecyclerListView.OnItemClickListenerExtended {
    public final ArticleViewer viewer;
    public final ArticleViewer.PageLayout pageLayout;

    public ArticlePageClickListener(ArticleViewer viewer, ArticleViewer.PageLayout pageLayout) {
        this.viewer = viewer;
        this.pageLayout = pageLayout;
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
        // Passes the position and tap coordinates through unchanged, after both captured
        // references.
        ArticleViewer.onPageItemClick(this.viewer, this.pageLayout, view, position, x, y);
    }
}
