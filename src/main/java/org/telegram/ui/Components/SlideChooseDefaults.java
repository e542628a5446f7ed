/*
 * Holds the default body of SlideChooseView.Callback.onTouchEnd, which callbacks that only care
 * about the chosen stop forward to.
 */
package org.telegram.ui.Components;

public final class SlideChooseDefaults {

    private SlideChooseDefaults() {
    }

    /** The default reaction to the end of a touch: the choice was already reported, nothing is left to do. */
    public static void onTouchEnd(SlideChooseView.Callback callback) {
    }
}
