/*
 * Static hook that accepts a SlideChooseView callback but never touches it.
 */
package org.telegram.ui.Components;

public abstract class SlideCallbackHelper {

    public static void handleCallback(SlideChooseView.Callback callback) {
    }

}
