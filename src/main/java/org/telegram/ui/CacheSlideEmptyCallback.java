/*
 * Passes slider option picks to CacheControlActivity.ListAdapter.onOptionSelected with only the
 * index. The class holds no state, and touch-end goes to SlideChooseDefaults.
 */
package org.telegram.ui;

import org.telegram.ui.Components.SlideChooseDefaults;
import org.telegram.ui.Components.SlideChooseView;

public final class CacheSlideEmptyCallback implements SlideChooseView.Callback {
    public CacheSlideEmptyCallback() {
    }

    @Override
    public void onTouchEnd() {
        SlideChooseDefaults.onTouchEnd(this);
    }

    @Override
    public final void onOptionSelected(int index) {
        CacheControlActivity.ListAdapter.onOptionSelected(index);
    }
}
