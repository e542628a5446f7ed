/*
 * Defers drawing a voice-message enter transition. The constructor stores a canvas and the edges
 * of a source rectangle and a target rectangle. run then passes them, with the held transition, to
 * VoiceMessageEnterTransition.drawTransition.
 */
package org.telegram.ui;

import android.graphics.Canvas;

public final class VoiceEnterTransitionRunnable implements Runnable {

    public final VoiceMessageEnterTransition transition;
    /**
     * The canvas is held by reference, so run draws into that same canvas object in whatever state
     * it is in when run is called.
     */
    public final Canvas canvas;
    public final float sourceLeft;
    public final float sourceTop;
    public final float sourceRight;
    public final float sourceBottom;
    public final float targetLeft;
    public final float targetTop;
    public final float targetRight;
    public final float targetBottom;

    public VoiceEnterTransitionRunnable(VoiceMessageEnterTransition transition, Canvas canvas, float sourceLeft, float sourceTop, float sourceRight, float sourceBottom, float targetLeft, float targetTop, float targetRight, float targetBottom) {
        this.transition = transition;
        this.canvas = canvas;
        this.sourceLeft = sourceLeft;
        this.sourceTop = sourceTop;
        this.sourceRight = sourceRight;
        this.sourceBottom = sourceBottom;
        this.targetLeft = targetLeft;
        this.targetTop = targetTop;
        this.targetRight = targetRight;
        this.targetBottom = targetBottom;
    }

    @Override
    public final void run() {
        VoiceMessageEnterTransition.drawTransition(transition, canvas, sourceLeft, sourceTop, sourceRight, sourceBottom, targetLeft, targetTop, targetRight, targetBottom);
    }
}
