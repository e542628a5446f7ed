/*
 * The tabs view is fixed at construction. Each callback passes the animation id, the factor values
 * and the animator through unchanged, so one listener can forward events from any animator that
 * uses it.
 */
package org.telegram.ui.Components;

import animator.FactorAnimationHelper;
import animator.FactorAnimator;

/**
 * Forwards every factor change to TopicsTabsView.onTabsFactorChanged; the finish event goes to
 * FactorAnimationHelper, not the view.
 */
public final class TopicsTabsFactorListener implements FactorAnimator.FactorChangeListener {
    public final TopicsTabsView view;

    public TopicsTabsFactorListener(TopicsTabsView topicsTabsView) {
        this.view = topicsTabsView;
    }

    @Override
    public void onFactorChangeFinished(int id, float finalFactor, FactorAnimator animator) {
        FactorAnimationHelper.onFactorChangeFinished(this, id, finalFactor, animator);
    }

    @Override
    public final void onFactorChanged(int id, float factor, float fraction, FactorAnimator animator) {
        // Both factor and fraction are forwarded exactly as received, with no clamping or
        // rescaling.
        TopicsTabsView.onTabsFactorChanged(this.view, id, factor, fraction, animator);
    }
}
