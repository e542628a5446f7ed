/*
 * Sends each tap on the auto-download settings list to
 * DataAutoDownloadActivity.onAutoDownloadItemClick with the captured activity, the tapped view,
 * its position and the touch point. The double-tap check and double-tap events are handed to
 * RecyclerItemClickDefaults along with this listener.
 */
package org.telegram.ui;

import android.view.View;

import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.Components.RecyclerItemClickDefaults;

public final class DataAutoDownloadItemClickListener implements RecyclerListView.OnItemClickListenerExtended {
    public final DataAutoDownloadActivity activity;

    public DataAutoDownloadItemClickListener(DataAutoDownloadActivity dataAutoDownloadActivity) {
        this.activity = dataAutoDownloadActivity;
    }

    @Override
    public final void onItemClick(View view, int position, float x, float y) {
        // x and y pass through unchanged, so the activity receives the coordinates exactly as
        // RecyclerListView reported them.
        DataAutoDownloadActivity.onAutoDownloadItemClick(this.activity, view, position, x, y);
    }

    @Override
    public boolean hasDoubleTap(View view, int position) {
        return RecyclerItemClickDefaults.hasDoubleTap(this, view, position);
    }

    @Override
    public void onDoubleTap(View view, int position, float x, float y) {
        RecyclerItemClickDefaults.onDoubleTap(this, view, position, x, y);
    }
}
