package org.telegram.ui.Components;

import animator.AnimationHelper;
import animator.FactorAnimator;

/**
 * Sends each factor change to EmojiView.onFactorUpdated; the finish event is handled by
 * AnimationHelper and never reaches the view.
 */
public final class EmojiFactorListener implements FactorAnimator.FactorListener {
    public final EmojiView view;

    public EmojiFactorListener(EmojiView emojiView) {
        this.view = emojiView;
    }

    @Override
    public void onFactorChangeFinished(int i, float f, FactorAnimator factorAnimator) {
        AnimationHelper.onFactorChangeFinished(this, i, f, factorAnimator);
    }

    @Override
    public final void onFactorChanged(int i, float f, float f2, FactorAnimator factorAnimator) {
        EmojiView.onFactorUpdated(this.view, i, f, f2, factorAnimator);
    }
}
