/*
 * Relays a slide chooser's selected option index to LinkEditActivity's static
 * onSlideOptionSelected with the captured activity. The touch-end event goes to the shared
 * SlideCallbackHelper routine, which receives this callback.
 */
package org.telegram.ui;

import org.telegram.ui.Components.SlideCallbackHelper;
import org.telegram.ui.Components.SlideChooseView;

public final class LinkEditSlideCallback implements SlideChooseView.Callback {
    public final LinkEditActivity activity;

    public LinkEditSlideCallback(LinkEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onOptionSelected(int index) {
        LinkEditActivity.onSlideOptionSelected(this.activity, index);
    }

    @Override
    public void onTouchEnd() {
        SlideCallbackHelper.handleCallback(this);
    }
}
