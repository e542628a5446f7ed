package org.telegram.ui;

import android.view.View;

import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.Components.RecyclerItemClickDefaults;

/**
 * Forwards list item taps to DataAutoDownloadActivity.onAutoDownloadItemClick. The activity stays
 * reachable while this listener is registered.
 */
public final class DataAutoDownloadItemClickListener implements RecyclerListView.OnItemClickListenerExtended {
    public final DataAutoDownloadActivity activity;

    public DataAutoDownloadItemClickListener(DataAutoDownloadActivity dataAutoDownloadActivity) {
        this.activity = dataAutoDownloadActivity;
    }

    @Override
    public final void onItemClick(View view, int i, float f, float f2) {
        DataAutoDownloadActivity.onAutoDownloadItemClick(this.activity, view, i, f, f2);
    }

    /**
     * Double-tap handling is left to RecyclerItemClickDefaults and never reaches the activity.
     */
    @Override
    public boolean hasDoubleTap(View view, int i) {
        return RecyclerItemClickDefaults.hasDoubleTap(this, view, i);
    }

    @Override
    public void onDoubleTap(View view, int i, float f, float f2) {
        RecyclerItemClickDefaults.onDoubleTap(this, view, i, f, f2);
    }
}
