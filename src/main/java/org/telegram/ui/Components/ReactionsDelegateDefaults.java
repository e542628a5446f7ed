/*
 * Fallback answers for ReactionsContainerLayout.ReactionsContainerDelegate. Reactions count as
 * enabled, never hidden and never animating, and the drawing, dismissal and shown callbacks do
 * nothing.
 */
package org.telegram.ui.Components;

import android.graphics.Canvas;
import android.graphics.RectF;

public abstract class ReactionsDelegateDefaults {
    public static boolean isReactionsEnabled(ReactionsContainerLayout.ReactionsContainerDelegate receiver) {
        return true;
    }

    public static boolean shouldHideReactions(ReactionsContainerLayout.ReactionsContainerDelegate receiver) {
        return false;
    }

    /**
     * Ignores every argument and leaves the canvas untouched, whatever alpha, selection progress
     * or finish count is passed.
     */
    public static void drawReactionsContainer(ReactionsContainerLayout.ReactionsContainerDelegate receiver, Canvas canvas, RectF drawingArea, float alpha, float restoredY, float selectAnimProgress, int animationFinishCount, boolean outside) {
    }

    public static void onReactionsDismissed(ReactionsContainerLayout.ReactionsContainerDelegate receiver) {
    }

    public static void onReactionsShown(ReactionsContainerLayout.ReactionsContainerDelegate receiver) {
    }

    public static boolean isReactionsAnimating(ReactionsContainerLayout.ReactionsContainerDelegate receiver) {
        return false;
    }
}
