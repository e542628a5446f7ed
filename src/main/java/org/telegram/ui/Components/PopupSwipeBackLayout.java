/*
 * Pages of a popup menu: the first child is the main page, every later child a nested page that
 * slides in over it from the right. Listeners hear the slide's offset and progress (0 = main page
 * shown, 1 = a nested page shown).
 */
package org.telegram.ui.Components;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class PopupSwipeBackLayout extends FrameLayout {

    public interface OnSwipeBackProgressListener {
        void onSwipeBackProgress(PopupSwipeBackLayout layout, float toX, float progress);
    }

    /** Keep the pages aligned to the right edge (the menu grows to the left). */
    public boolean stickToRight;
    private final ArrayList<OnSwipeBackProgressListener> listeners = new ArrayList<>();
    private int foregroundIndex = -1;
    private float progress;
    private boolean foregroundOnGlass;
    private final ArrayList<Drawable> savedBackgrounds = new ArrayList<>();
    private ValueAnimator animator;

    public PopupSwipeBackLayout(Context context) {
        super(context);
    }

    public void addOnSwipeBackProgressListener(OnSwipeBackProgressListener listener) {
        listeners.add(listener);
    }

    /**
     * On glass the nested pages drop their own backgrounds (the glass behind them shows through);
     * turning it off gives them back.
     */
    public void setForegroundOnGlass(boolean onGlass) {
        if (foregroundOnGlass == onGlass) return;
        foregroundOnGlass = onGlass;
        for (int i = 1; i < getChildCount(); i++) {
            View page = getChildAt(i);
            if (onGlass) {
                savedBackgrounds.add(page.getBackground());
                page.setBackground(null);
            } else if (i - 1 < savedBackgrounds.size()) {
                page.setBackground(savedBackgrounds.get(i - 1));
            }
        }
        if (!onGlass) savedBackgrounds.clear();
    }

    /** Slides the nested page at index in over the main page. */
    public void openForeground(int index) {
        if (index <= 0 || index >= getChildCount()) return;
        foregroundIndex = index;
        getChildAt(index).setVisibility(VISIBLE);
        animateTo(1f, true);
    }

    /** Goes back to the main page. */
    public void closeForeground(boolean animated) {
        if (foregroundIndex < 0 && progress == 0f) return;
        animateTo(0f, animated);
    }

    private void animateTo(float target, boolean animated) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (!animated) {
            setProgress(target);
            return;
        }
        animator = ValueAnimator.ofFloat(progress, target);
        animator.setDuration(300);
        animator.setInterpolator(CubicBezierInterpolator.EASE_OUT_QUINT);
        animator.addUpdateListener(a -> setProgress((float) a.getAnimatedValue()));
        animator.start();
    }

    private void setProgress(float progress) {
        this.progress = progress;
        final float toX = getWidth() * (1f - progress);
        for (int i = 1; i < getChildCount(); i++) {
            View page = getChildAt(i);
            if (i == foregroundIndex && progress > 0f) {
                page.setVisibility(VISIBLE);
                page.setTranslationX(toX);
            } else {
                page.setVisibility(GONE);
            }
        }
        if (getChildCount() > 0) {
            getChildAt(0).setAlpha(1f - progress);
        }
        if (progress == 0f) {
            foregroundIndex = -1;
        }
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onSwipeBackProgress(this, toX, progress);
        }
        invalidate();
    }
}
