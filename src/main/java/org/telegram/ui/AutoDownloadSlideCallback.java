/*
 * Adapts SlideChooseView's callback to the settings list: a chosen option index goes to
 * ListAdapter.onSlideOptionSelected together with the captured adapter, while the end of a touch
 * is handed to SlideChooseDefaults.
 */
package org.telegram.ui;

import org.telegram.ui.Components.SlideChooseView;
import org.telegram.ui.Components.SlideChooseDefaults;

public final class AutoDownloadSlideCallback implements SlideChooseView.Callback {
    public final DataAutoDownloadActivity.ListAdapter adapter;

    public AutoDownloadSlideCallback(DataAutoDownloadActivity.ListAdapter listAdapter) {
        this.adapter = listAdapter;
    }

    @Override
    public final void onOptionSelected(int index) {
        DataAutoDownloadActivity.ListAdapter.onSlideOptionSelected(this.adapter, index);
    }

    @Override
    public void onTouchEnd() {
        SlideChooseDefaults.onTouchEnd(this);
    }
}
