/*
 * Receives factor animation updates for CacheControlActivity. Each change, with its id, factor,
 * fraction and animator, goes to the activity's static onFactorChanged. Completion is handled by
 * FactorAnimationHelper with this listener.
 */
package org.telegram.ui;

import animator.FactorAnimationHelper;
import animator.FactorAnimator;

public final class CacheControlFactorListener implements FactorAnimator.FactorChangeListener {
    public final CacheControlActivity activity;

    public CacheControlFactorListener(CacheControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFactorChangeFinished(int id, float finalFactor, FactorAnimator animator) {
        FactorAnimationHelper.onFactorChangeFinished(this, id, finalFactor, animator);
    }

    @Override
    public final void onFactorChanged(int id, float factor, float fraction, FactorAnimator animator) {
        CacheControlActivity.onFactorChanged(this.activity, id, factor, fraction, animator);
    }
}
