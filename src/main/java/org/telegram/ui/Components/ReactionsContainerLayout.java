package org.telegram.ui.Components;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * The row of reactions over a message. Only its delegate contract is here: the layout is not built
 * yet, and the delegate's default answers come from ReactionsContainerDefaults and
 * ReactionsDelegateDefaults.
 */
public class ReactionsContainerLayout {

    public interface ReactionsContainerDelegate {
        default void drawReactionsBackground(Canvas canvas, RectF backgroundRect, float alpha, float progress, float emojiX, int predictedSize, boolean isStories) {
            ReactionsContainerDefaults.drawReactionsBackground(this, canvas, backgroundRect, alpha, progress, emojiX, predictedSize, isStories);
        }

        default boolean canShowHints() {
            return ReactionsContainerDefaults.canShowHints(this);
        }

        default boolean isHidden() {
            return ReactionsContainerDefaults.isHidden(this);
        }

        default void onPanelShown() {
            ReactionsContainerDefaults.onPanelShown(this);
        }

        default void onPanelDismissed() {
            ReactionsContainerDefaults.onPanelDismissed(this);
        }

        default boolean hasMoreReactions() {
            return ReactionsContainerDefaults.hasMoreReactions(this);
        }

        default boolean isReactionsEnabled() {
            return ReactionsDelegateDefaults.isReactionsEnabled(this);
        }

        default boolean shouldHideReactions() {
            return ReactionsDelegateDefaults.shouldHideReactions(this);
        }

        default void drawReactionsContainer(Canvas canvas, RectF drawingArea, float alpha, float restoredY, float selectProgress, int finishCount, boolean outside) {
            ReactionsDelegateDefaults.drawReactionsContainer(this, canvas, drawingArea, alpha, restoredY, selectProgress, finishCount, outside);
        }

        default void onReactionsDismissed() {
            ReactionsDelegateDefaults.onReactionsDismissed(this);
        }

        default void onReactionsShown() {
            ReactionsDelegateDefaults.onReactionsShown(this);
        }

        default boolean isReactionsAnimating() {
            return ReactionsDelegateDefaults.isReactionsAnimating(this);
        }
    }
}
