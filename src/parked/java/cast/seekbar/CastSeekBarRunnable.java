/*
 * Announces a cast seek bar to accessibility services when run, by sending a TYPE_VIEW_SELECTED
 * event from the seek bar held at construction.
 */
package cast.seekbar;

import android.view.accessibility.AccessibilityEvent;

import com.google.android.gms.cast.framework.media.widget.CastSeekBar;

public final class CastSeekBarRunnable implements Runnable {

    public final CastSeekBar seekBar;

    public CastSeekBarRunnable(CastSeekBar seekBar) {
        this.seekBar = seekBar;
    }

    @Override
    public final void run() {
        seekBar.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
    }
}
