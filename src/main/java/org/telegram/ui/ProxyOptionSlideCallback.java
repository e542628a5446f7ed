/*
 * Forwards slide-choice selections to the static
 * ProxyListActivity.ListAdapter.onSlideOptionSelected. It holds no state, so any instance behaves
 * the same.
 */
package org.telegram.ui;

import org.telegram.ui.Components.SlideCallbackHelper;
import org.telegram.ui.Components.SlideChooseView;

public final class ProxyOptionSlideCallback implements SlideChooseView.Callback {
    @Override
    public final void onOptionSelected(int index) {
        ProxyListActivity.ListAdapter.onSlideOptionSelected(index);
    }

    @Override
    public void onTouchEnd() {
        SlideCallbackHelper.handleCallback(this);
    }
}
