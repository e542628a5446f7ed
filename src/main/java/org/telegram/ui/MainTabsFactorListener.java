/*
 * Feeds factor changes from a FactorAnimator into the held MainTabsLayout through its static
 * onTabFactorChanged, passing the id, factor, fraction and animator unchanged. Finish events go to
 * FactorAnimationHelper with this listener instead.
 */
package org.telegram.ui;

import animator.FactorAnimationHelper;
import animator.FactorAnimator;

public final class MainTabsFactorListener implements FactorAnimator.FactorChangeListener {

    public final MainTabsLayout layout;

    public MainTabsFactorListener(MainTabsLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onFactorChangeFinished(int id, float finalFactor, FactorAnimator animator) {
        FactorAnimationHelper.onFactorChangeFinished(this, id, finalFactor, animator);
    }

    @Override
    public final void onFactorChanged(int id, float factor, float fraction, FactorAnimator animator) {
        MainTabsLayout.onTabFactorChanged(layout, id, factor, fraction, animator);
    }
}
