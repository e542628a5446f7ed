/*
 * Receives factor animation updates for CacheControlActivity and routes each change to
 * onSecondaryFactorChanged rather than onFactorChanged. This keeps the two animations' handlers
 * apart. Completion goes to FactorAnimationHelper with this callback.
 */
package org.telegram.ui;

import animator.FactorAnimationHelper;
import animator.FactorAnimator;

public final class CacheControlFactorCallback implements FactorAnimator.FactorChangeListener {
    public final CacheControlActivity activity;

    public CacheControlFactorCallback(CacheControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFactorChangeFinished(int id, float finalFactor, FactorAnimator animator) {
        FactorAnimationHelper.onFactorChangeFinished(this, id, finalFactor, animator);
    }

    @Override
    public final void onFactorChanged(int id, float factor, float fraction, FactorAnimator animator) {
        CacheControlActivity.onSecondaryFactorChanged(this.activity, id, factor, fraction, animator);
    }
}
