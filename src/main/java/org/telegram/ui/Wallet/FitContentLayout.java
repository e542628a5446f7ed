/*
 * A vertical LinearLayout that lets its children keep their natural height, as the enter-amount
 * screen needs. Before every draw while attached, it has that screen recompute its centered
 * geometry, and its intro geometry too while the intro is animating or unfinished. Both listeners
 * are added on attach and removed on detach, so none outlives the window.
 */
package org.telegram.ui.Wallet;

import android.content.Context;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

class FitContentLayout extends LinearLayout {
    private final ViewTreeObserver.OnPreDrawListener fitContent;
    private final WalletSendEnterAmount enterAmount;

    public FitContentLayout(WalletSendEnterAmount enterAmount, Context context) {
        super(context);
        this.enterAmount = enterAmount;
        fitContent = () -> {
            enterAmount.updateCenterGeometry();
            if (enterAmount.introAnimator != null || enterAmount.introProgress < 1f) {
                enterAmount.updateIntroGeometry();
            }
            // Returning true lets the pending draw go ahead.
            return true;
        };
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnPreDrawListener(fitContent);
        getViewTreeObserver().addOnWindowFocusChangeListener(enterAmount.amountWindowFocusListener);
    }

    @Override
    public void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(fitContent);
        getViewTreeObserver().removeOnWindowFocusChangeListener(enterAmount.amountWindowFocusListener);
        super.onDetachedFromWindow();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // height is left unconstrained so the content keeps its natural size
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }
}
