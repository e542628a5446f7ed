/*
 * Forwards slide-chooser selections to LinkEditActivity.onSlideOptionSelected with the held
 * activity and index. Touch-end events go to SlideChooseDefaults along with this callback.
 */
package org.telegram.ui;

import org.telegram.ui.Components.SlideChooseView;
import org.telegram.ui.Components.SlideChooseDefaults;

public final class LinkEditOptionCallback implements SlideChooseView.Callback {
    public final LinkEditActivity activity;

    public LinkEditOptionCallback(LinkEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onOptionSelected(int index) {
        LinkEditActivity.onSlideOptionSelected(this.activity, index);
    }

    @Override
    public void onTouchEnd() {
        SlideChooseDefaults.onTouchEnd(this);
    }
}
