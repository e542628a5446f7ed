/*
 * Passes a captured list into slide selection handling. The chosen index and the list go to
 * ListAdapter.onListSlideOptionSelected, and touch end goes to SlideCallbackHelper.
 */
package org.telegram.ui;

import java.util.ArrayList;

import org.telegram.ui.Components.SlideCallbackHelper;
import org.telegram.ui.Components.SlideChooseView;

public final class CacheControlListSlideCallback implements SlideChooseView.Callback {
    /**
     * Shared by reference with its creator, so later changes to the list are visible when an
     * option is selected.
     */
    public final ArrayList list;

    public CacheControlListSlideCallback(ArrayList list) {
        this.list = list;
    }

    @Override
    public final void onOptionSelected(int index) {
        CacheControlActivity.ListAdapter.onListSlideOptionSelected(this.list, index);
    }

    @Override
    public void onTouchEnd() {
        SlideCallbackHelper.handleCallback(this);
    }
}
