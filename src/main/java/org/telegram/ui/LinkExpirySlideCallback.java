/*
 * Sends the chooser's selected index to LinkEditActivity.onExpirySlideOptionSelected rather than
 * the general slide handler, so one activity can host two choosers with separate handlers. Touch
 * end goes to SlideCallbackHelper.
 */
package org.telegram.ui;

import org.telegram.ui.Components.SlideCallbackHelper;
import org.telegram.ui.Components.SlideChooseView;

public final class LinkExpirySlideCallback implements SlideChooseView.Callback {
    public final LinkEditActivity activity;

    public LinkExpirySlideCallback(LinkEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onOptionSelected(int index) {
        LinkEditActivity.onExpirySlideOptionSelected(this.activity, index);
    }

    @Override
    public void onTouchEnd() {
        SlideCallbackHelper.handleCallback(this);
    }
}
