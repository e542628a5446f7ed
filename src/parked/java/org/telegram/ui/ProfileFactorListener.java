package org.telegram.ui;

import animator.AnimationHelper;
import animator.FactorAnimator;

/**
 * Forwards each factor change, with its id and fraction, to ProfileActivity. The finished event
 * gets only the AnimationHelper default handling.
 */
public final class ProfileFactorListener implements FactorAnimator.FactorListener {
    public final ProfileActivity activity;

    public ProfileFactorListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFactorChangeFinished(int id, float finalFactor, FactorAnimator animator) {
        AnimationHelper.onFactorChangeFinished(this, id, finalFactor, animator);
    }

    @Override
    public final void onFactorChanged(int id, float factor, float fraction, FactorAnimator animator) {
        ProfileActivity.onFactorChanged(this.activity, id, factor, fraction, animator);
    }
}
