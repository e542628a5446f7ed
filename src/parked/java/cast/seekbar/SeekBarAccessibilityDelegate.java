/*
 * Makes a cast seek bar look like a standard SeekBar to accessibility services and lets them move
 * it. Events report the item count from the max of seekBar's o000000 and the current progress as
 * the index. Node info offers scroll forward and backward while the view is enabled, and
 * performAccessibilityAction turns those two actions into a progress change of one twentieth of
 * that max.
 */
package cast.seekbar;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.SeekBar;

import com.google.android.gms.cast.framework.media.widget.CastSeekBar;

import app.build.SdkVersion;

public final class SeekBarAccessibilityDelegate extends View.AccessibilityDelegate {

    public final CastSeekBar seekBar;

    public SeekBarAccessibilityDelegate(CastSeekBar seekBar, SeekBarOptions options) {
        this.seekBar = seekBar;
    }

    @Override
    public final void onInitializeAccessibilityEvent(View view, AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(view, event);
        // Reporting the SeekBar class name lets accessibility services treat the view as a
        // standard seek bar.
        event.setClassName(SeekBar.class.getName());
        event.setItemCount(seekBar.o000000.max);
        event.setCurrentItemIndex(seekBar.getProgress());
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(view, info);
        info.setClassName(SeekBar.class.getName());
        if (SdkVersion.alwaysTrue() && view.isEnabled()) {
            info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
            info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD);
        }
    }

    @Override
    public final boolean performAccessibilityAction(View view, int action, Bundle args) {
        // A disabled view accepts no action at all, not even the standard ones handled by the
        // superclass.
        if (!view.isEnabled()) {
            return false;
        }
        // Standard actions go to the superclass first; only actions it did not handle reach the
        // scroll handling below.
        if (super.performAccessibilityAction(view, action, args)) {
            return true;
        }
        if (SdkVersion.alwaysTrue() &&
                (action == AccessibilityNodeInfo.ACTION_SCROLL_FORWARD ||
                        action == AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD)) {
            CastSeekBar seekBar = this.seekBar;
            // The seek bar calls run in a fixed order: OooO0O0 first, then OooO00o with the new
            // progress, then OooO0OO.
            CastSeekBar.OooO0O0(seekBar);
            CastSeekBar seekBar1 = this.seekBar;
            int progress = seekBar1.getProgress();
            // Each scroll step moves by a twentieth of the maximum.
            int i = seekBar1.o000000.max / 20;
            if (action == AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD) {
                i = -i;
            }
            CastSeekBar seekBar2 = this.seekBar;
            // The sum is passed on as it is, with no clamping here; for example max 1000 and
            // progress 300 give a step of 50, so backward gives 250 and forward gives 350.
            int finalProgress = progress + i;
            CastSeekBar.OooO00o(seekBar2, finalProgress);
            CastSeekBar.OooO0OO(this.seekBar);
        }
        return false;
    }
}
