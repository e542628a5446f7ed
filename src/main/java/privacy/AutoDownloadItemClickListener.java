package privacy;

import android.view.View;

import com.lanmerex.TmExApp.ui.security.MediaAutoDownloadActivity;

import org.telegram.ui.Components.RecyclerListView;

/**
 * Forwards taps on the auto-download list, with the tap's position in the row, to
 * MediaAutoDownloadActivity.handleCellTouch, which tells a tap on the switch from one on the text.
 */
public final class AutoDownloadItemClickListener implements RecyclerListView.OnItemClickListenerExtended {

    private final MediaAutoDownloadActivity activity;

    public AutoDownloadItemClickListener(MediaAutoDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view, int position, float x, float y) {
        MediaAutoDownloadActivity.handleCellTouch(activity, view, position, x, y);
    }
}
