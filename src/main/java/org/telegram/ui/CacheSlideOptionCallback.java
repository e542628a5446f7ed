/*
 * Forwards a slider selection index, together with the option list captured at construction, to
 * CacheControlActivity.ListAdapter.onListOptionSelected. Touch-end is left to SlideChooseDefaults.
 */
package org.telegram.ui;

import java.util.ArrayList;

import org.telegram.ui.Components.SlideChooseDefaults;
import org.telegram.ui.Components.SlideChooseView;

public final class CacheSlideOptionCallback implements SlideChooseView.Callback {
    /**
     * Kept as the caller's own reference, so the owner's later edits show here.
     */
    public final ArrayList options;

    public CacheSlideOptionCallback(ArrayList list) {
        this.options = list;
    }

    @Override
    public void onTouchEnd() {
        SlideChooseDefaults.onTouchEnd(this);
    }

    @Override
    public final void onOptionSelected(int index) {
        CacheControlActivity.ListAdapter.onListOptionSelected(this.options, index);
    }
}
