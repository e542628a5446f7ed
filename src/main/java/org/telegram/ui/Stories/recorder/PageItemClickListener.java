/*
 * Adapts a privacy sheet page into a list click listener. Single taps go to the page's static
 * click handler with the stored page and context. Double-tap checks and handling are forwarded to
 * shared default implementations, with this listener passed along.
 */
package org.telegram.ui.Stories.recorder;

import android.content.Context;
import android.view.View;

import org.telegram.ui.Components.RecyclerItemClickDefaults;
import org.telegram.ui.Components.RecyclerListView;

public final class PageItemClickListener implements RecyclerListView.OnItemClickListenerExtended {
    public final StoryPrivacyBottomSheet.Page page;
    public final Context context;

    public PageItemClickListener(StoryPrivacyBottomSheet.Page page, Context context) {
        this.page = page;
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
    public final void onItemClick(View view, int position, float x, float y) {
        StoryPrivacyBottomSheet.Page.handleItemClick(page, context, view, position, x, y);
    }
}
