package org.telegram.ui;

import animator.FactorAnimationHelper;
import animator.FactorAnimator;

/**
 * Forwards each factor change, with its id and fraction, to ProfileActivity. The finished event
 * gets only the FactorAnimationHelper default handling.
 */
public final class ProfileFactorListener implements FactorAnimator.FactorChangeListener {
    public final ProfileActivity activity;

    public ProfileFactorListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFactorChangeFinished(int id, float finalFactor, FactorAnimator animator) {
        FactorAnimationHelper.onFactorChangeFinished(this, id, finalFactor, animator);
    }

    @Override
    public final void onFactorChanged(int id, float factor, float fraction, FactorAnimator animator) {
        ProfileActivity.onFactorChanged(this.activity, id, factor, fraction, animator);
    }
}
