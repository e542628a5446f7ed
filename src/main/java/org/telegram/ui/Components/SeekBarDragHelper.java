/*
 * Default answers for SeekBar.SeekBarDelegate: press, release and drag callbacks ignore their
 * input, seeking reports enabled, and canDrag still reports false.
 */
package org.telegram.ui.Components;

public abstract class SeekBarDragHelper {
    public static boolean isSeekEnabled(SeekBar.SeekBarDelegate delegate) {
        return true;
    }

    public static void onSeekBarPressed(SeekBar.SeekBarDelegate delegate) {
    }

    public static void onSeekBarReleased(SeekBar.SeekBarDelegate delegate) {
    }

    public static void onSeekBarDrag(SeekBar.SeekBarDelegate delegate, float progress) {
    }

    public static boolean canDrag(SeekBar.SeekBarDelegate delegate) {
        return false;
    }
}
