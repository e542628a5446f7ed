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
    public void onFactorChangeFinished(int id, float finalFactor, FactorAnimator animator) {
        FactorAnimationHelper.onFactorChangeFinished(this, id, finalFactor, animator);
    }

    @Override
    public final void onFactorChanged(int id, float factor, float fraction, FactorAnimator animator) {
        EmojiView.onFactorUpdated(this.view, id, factor, fraction, animator);
    }
}
