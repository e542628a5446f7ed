package org.telegram.ui.Components;

import animator.FactorAnimationHelper;
import animator.FactorAnimator;

/**
 * Sends each factor change to EmojiView.onFactorUpdated; the finish event is handled by
 * FactorAnimationHelper and never reaches the view.
 */
public final class EmojiFactorListener implements FactorAnimator.FactorChangeListener {
    public final EmojiView view;

    public EmojiFactorListener(EmojiView emojiView) {
        this.view = emojiView;
    }

    @Override
    public void onFactorChangeFinished(int i, float f, FactorAnimator factorAnimator) {
        FactorAnimationHelper.onFactorChangeFinished(this, i, f, factorAnimator);
    }

    @Override
    public final void onFactorChanged(int i, float f, float f2, FactorAnimator factorAnimator) {
        EmojiView.onFactorUpdated(this.view, i, f, f2, factorAnimator);
    }
}
