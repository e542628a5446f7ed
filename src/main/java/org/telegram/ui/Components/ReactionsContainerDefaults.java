/*
 * Sets fallback answers for ReactionsContainerLayout.ReactionsContainerDelegate. Background
 * drawing and the shown and dismissed callbacks do nothing, hints are allowed, the panel reports
 * not hidden, and there are no more reactions.
 */
package org.telegram.ui.Components;

import android.graphics.Canvas;
import android.graphics.RectF;

public abstract class ReactionsContainerDefaults {
    public static void drawReactionsBackground(ReactionsContainerLayout.ReactionsContainerDelegate delegate, Canvas canvas, RectF backgroundRect, float alphaInternal, float progress, float imageViewEmojiX, int predictedSize, boolean isStories2) {
    }

    public static boolean canShowHints(ReactionsContainerLayout.ReactionsContainerDelegate delegate) {
        // Returns true, so hints are allowed unless a delegate overrides this.
        return true;
    }

    public static boolean isHidden(ReactionsContainerLayout.ReactionsContainerDelegate delegate) {
        return false;
    }

    public static void onPanelShown(ReactionsContainerLayout.ReactionsContainerDelegate delegate) {
    }

    public static void onPanelDismissed(ReactionsContainerLayout.ReactionsContainerDelegate delegate) {
    }

    public static boolean hasMoreReactions(ReactionsContainerLayout.ReactionsContainerDelegate delegate) {
        return false;
    }
}
