/*
 * Forwards FactorAnimator progress for a MediaActivity. Each factor change goes to the activity's
 * static handleFactorChanged with the id, factor, fraction and animator. The finished callback
 * goes instead to FactorAnimationHelper with this listener as receiver.
 */
package org.telegram.ui.Components;

import animator.FactorAnimationHelper;
import animator.FactorAnimator;

public final class MediaFactorListener implements FactorAnimator.FactorChangeListener {
    public final MediaActivity activity;

    public MediaFactorListener(MediaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFactorChanged(int id, float factor, float fraction, FactorAnimator callee) {
        MediaActivity.handleFactorChanged(activity, id, factor, fraction, callee);
    }

    @Override
    public void onFactorChangeFinished(int id, float finalFactor, FactorAnimator callee) {
        FactorAnimationHelper.onFactorChangeFinished(this, id, finalFactor, callee);
    }
}
