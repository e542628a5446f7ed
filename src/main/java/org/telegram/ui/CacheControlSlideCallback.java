/*
 * Forwards a slide chooser's selected index to the static
 * CacheControlActivity.ListAdapter.onSlideOptionSelected. It holds no state, so every instance
 * behaves the same. Touch end goes to SlideCallbackHelper.
 */
package org.telegram.ui;

import org.telegram.ui.Components.SlideCallbackHelper;
import org.telegram.ui.Components.SlideChooseView;

public final class CacheControlSlideCallback implements SlideChooseView.Callback {
    public CacheControlSlideCallback() {
    }

    @Override
    public final void onOptionSelected(int index) {
        CacheControlActivity.ListAdapter.onSlideOptionSelected(index);
    }

    @Override
    public void onTouchEnd() {
        SlideCallbackHelper.handleCallback(this);
    }
}
