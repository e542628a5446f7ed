/*
 * Fixes progressToTop when an ActionBar animation ends: 1.0 if onTop was true, else 0.0. Only
 * after the value is set does it call adaptive_updateColor.
 */
package org.telegram.ui.ActionBar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class ActionBar12 extends AnimatorListenerAdapter {
    final ActionBar actionBar;
    final boolean onTop;

    public ActionBar12(ActionBar actionBar2, boolean z) {
        this.actionBar = actionBar2;
        this.onTop = z;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        this.actionBar.progressToTop = this.onTop ? 1.0f : 0.0f;
        this.actionBar.adaptive_updateColor();
    }
}
