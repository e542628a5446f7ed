/*
 * Drives a VoIPFragment animation from a ValueAnimator. The constructor freezes a flag and sixteen
 * float parameters, and every update frame calls the static VoIPFragment.updateAnimation with the
 * fragment, the flag, all sixteen floats in index order and the animator itself. Because the
 * floats are final, each frame gets the same inputs; only the animator's current state changes
 * between calls.
 */
package org.telegram.ui;

public final class VoIPAnimationListener implements android.animation.ValueAnimator.AnimatorUpdateListener {
    public final VoIPFragment fragment;
    public final boolean flag;
    /**
     * Sixteen numbered parameters, passed to updateAnimation in order from floatArg0 through
     * floatArg15; swapping their order here or at the call would feed the wrong values.
     */
    public final float floatArg0;
    public final float floatArg1;
    public final float floatArg2;
    public final float floatArg3;
    public final float floatArg4;
    public final float floatArg5;
    public final float floatArg6;
    public final float floatArg7;
    public final float floatArg8;
    public final float floatArg9;
    public final float floatArg10;
    public final float floatArg11;
    public final float floatArg12;
    public final float floatArg13;
    public final float floatArg14;
    public final float floatArg15;

    public VoIPAnimationListener(VoIPFragment fragment, boolean flag, float floatArg0, float floatArg1, float floatArg2, float floatArg3, float floatArg4, float floatArg5, float floatArg6, float floatArg7, float floatArg8, float floatArg9, float floatArg10, float floatArg11, float floatArg12, float floatArg13, float floatArg14, float floatArg15) {
        this.fragment = fragment;
        this.flag = flag;
        this.floatArg0 = floatArg0;
        this.floatArg1 = floatArg1;
        this.floatArg2 = floatArg2;
        this.floatArg3 = floatArg3;
        this.floatArg4 = floatArg4;
        this.floatArg5 = floatArg5;
        this.floatArg6 = floatArg6;
        this.floatArg7 = floatArg7;
        this.floatArg8 = floatArg8;
        this.floatArg9 = floatArg9;
        this.floatArg10 = floatArg10;
        this.floatArg11 = floatArg11;
        this.floatArg12 = floatArg12;
        this.floatArg13 = floatArg13;
        this.floatArg14 = floatArg14;
        this.floatArg15 = floatArg15;
    }

    @Override
    public final void onAnimationUpdate(android.animation.ValueAnimator animator) {
        VoIPFragment.updateAnimation(this.fragment, this.flag, this.floatArg0, this.floatArg1, this.floatArg2, this.floatArg3, this.floatArg4, this.floatArg5, this.floatArg6, this.floatArg7, this.floatArg8, this.floatArg9, this.floatArg10, this.floatArg11, this.floatArg12, this.floatArg13, this.floatArg14, this.floatArg15, animator);
    }
}
