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
    public void onFactorChangeFinished(int i, float f, FactorAnimator factorAnimator) {
        FactorAnimationHelper.onFactorChangeFinished(this, i, f, factorAnimator);
    }

    @Override
    public final void onFactorChanged(int i, float f, float f2, FactorAnimator factorAnimator) {
        TopicsTabsView.onTabsFactorChanged(this.view, i, f, f2, factorAnimator);
    }
}
