/*
 * Fallbacks for SeekBarView.SeekBarViewDelegate. The label is null, the step is 0, the bar reports
 * itself disabled, and highlight changes are ignored.
 */
package org.telegram.ui.Components;

public abstract class SeekBarViewDelegateDefaults {
    public static CharSequence getSeekBarLabel(SeekBarView.SeekBarViewDelegate receiver) {
        return null;
    }

    public static int getSeekBarStep(SeekBarView.SeekBarViewDelegate receiver) {
        return 0;
    }

    public static boolean isSeekBarEnabled(SeekBarView.SeekBarViewDelegate receiver) {
        return false;
    }

    public static void onSeekBarHighlighted(SeekBarView.SeekBarViewDelegate receiver, boolean highlight) {
    }
}
