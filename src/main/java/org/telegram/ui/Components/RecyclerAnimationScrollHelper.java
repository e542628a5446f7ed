/*
 * Jumps a list to a far position without scrolling through everything in between: the list is
 * moved there at once and its content slides in from the side the jump went to (below for a jump
 * down, above for a jump up), then the callback hears the end.
 */
package org.telegram.ui.Components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.telegram.messenger.AndroidUtilities;

public class RecyclerAnimationScrollHelper {

    private static final int SCROLL_DIRECTION_UNSET = -1;
    public static final int SCROLL_DIRECTION_DOWN = 0;
    public static final int SCROLL_DIRECTION_UP = 1;

    public static class AnimationCallback {
        public void onEndAnimation() {
        }
    }

    private final RecyclerView recyclerView;
    private final LinearLayoutManager layoutManager;
    private AnimationCallback animationCallback;
    private int scrollDirection = SCROLL_DIRECTION_UNSET;
    private ValueAnimator animator;

    public RecyclerAnimationScrollHelper(RecyclerView recyclerView, LinearLayoutManager layoutManager) {
        this.recyclerView = recyclerView;
        this.layoutManager = layoutManager;
    }

    public void setAnimationCallback(AnimationCallback animationCallback) {
        this.animationCallback = animationCallback;
    }

    /** Which way the next jump goes, so the content slides in from that side. */
    public void setScrollDirection(int direction) {
        scrollDirection = direction;
    }

    /**
     * Puts position at offset px from the list's top (from its bottom when bottom is set); smooth
     * slides the content in over 220 ms, else the jump is instant.
     */
    public void scrollToPosition(int position, int offset, boolean bottom, boolean smooth) {
        if (animator != null) animator.cancel();
        if (bottom) {
            layoutManager.scrollToPositionWithOffset(position, Math.max(0, recyclerView.getHeight() - offset));
        } else {
            layoutManager.scrollToPositionWithOffset(position, offset);
        }
        if (!smooth || scrollDirection == SCROLL_DIRECTION_UNSET || recyclerView.getHeight() == 0) {
            recyclerView.setTranslationY(0);
            if (animationCallback != null) animationCallback.onEndAnimation();
            return;
        }
        float shift = Math.min(recyclerView.getHeight() * 0.3f, AndroidUtilities.dp(120));
        float from = scrollDirection == SCROLL_DIRECTION_DOWN ? shift : -shift;
        animator = ValueAnimator.ofFloat(1f, 0f);
        animator.addUpdateListener(a -> {
            float v = (float) a.getAnimatedValue();
            recyclerView.setTranslationY(from * v);
            recyclerView.setAlpha(1f - 0.6f * v);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                recyclerView.setTranslationY(0);
                recyclerView.setAlpha(1f);
                if (animator == animation) animator = null;
                if (animationCallback != null) animationCallback.onEndAnimation();
            }
        });
        animator.setDuration(220);
        animator.setInterpolator(CubicBezierInterpolator.EASE_OUT_QUINT);
        animator.start();
    }
}
