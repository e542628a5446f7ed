/*
 * Fallbacks for SeekBar.SeekBarDelegate. Seeking is draggable and never skipped, while progress
 * changes and the start and end of a seek are ignored.
 */
package org.telegram.ui.Components;

public abstract class SeekBarDelegateDefaults {
    public static boolean isSeekDraggable(SeekBar.SeekBarDelegate receiver) {
        return true;
    }

    public static void onSeekProgressChanged(SeekBar.SeekBarDelegate receiver, float progress) {
    }

    public static void onSeekStarted(SeekBar.SeekBarDelegate receiver) {
    }

    public static void onSeekEnded(SeekBar.SeekBarDelegate receiver) {
    }

    public static boolean shouldSkipSeek(SeekBar.SeekBarDelegate receiver) {
        return false;
    }
}
