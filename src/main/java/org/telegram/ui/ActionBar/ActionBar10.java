/*
 * Listens for the end of an ActionBar animation. It then snaps progressToTop to its final value, 1
 * when moving on top and 0 otherwise, and refreshes the bar's colour.
 */
package org.telegram.ui.ActionBar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class ActionBar10 extends AnimatorListenerAdapter {
    final ActionBar actionBar;
    final boolean onTop;

    public ActionBar10(ActionBar actionBar, boolean ontop) {
        this.actionBar = actionBar;
        this.onTop = ontop;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        actionBar.progressToTop = this.onTop ? 1.0f : 0.0f;
        this.actionBar.adaptive_updateColor();
    }
}
