/*
 * Draws the wallet's balance view through the projection matrix wallet.balanceDrawTransform, so
 * the balance can appear to travel between the card and this overlay. Before each draw a listener
 * refreshes that matrix, but only while the balance is in the overlay or returning to the card.
 * Drawing then applies the matrix to balanceLayout. The listener is added on attach and removed on
 * detach.
 */
package org.telegram.ui.Wallet;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

class BalanceOverlayLayout extends FrameLayout {
    final WalletActivity wallet;

    private final ViewTreeObserver.OnPreDrawListener updateProjection;

    public BalanceOverlayLayout(WalletActivity walletActivity, Context context) {
        super(context);
        wallet = walletActivity;
        updateProjection = () -> {
            if (wallet.balanceInOverlay || wallet.balanceReturningToCard) {
                wallet.updateBalanceOverlayTransform();
            }
            if (wallet.balanceReturningToCard) {
                // While the balance is returning, the overlay redraws every frame so the extra
                // copy in dispatchDraw follows the card.
                invalidate();
            }
            return true;
        };
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (wallet.balanceReturningToCard) {
            // The returning copy fades with the card's alpha, and a hidden card draws nothing. For
            // example, alpha 0.5 gives a layer alpha of (int) 127.5 = 127, while alpha 1 uses a
            // plain save with no offscreen layer.
            final float progress = wallet.card.getVisibility() == View.VISIBLE ? wallet.card.getAlpha() : 0f;
            if (progress <= 0f) return;
            int restoredCount = progress < 1f ? canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), (int) (255 * progress)) : canvas.save();
            canvas.concat(wallet.balanceDrawTransform);
            // drawChild adds the child's own left and top again, so subtracting them first places
            // balanceLayout's origin exactly at the transformed point.
            canvas.translate(-wallet.balanceLayout.getLeft(), -wallet.balanceLayout.getTop());
            super.drawChild(canvas, wallet.balanceLayout, getDrawingTime());
            canvas.restoreToCount(restoredCount);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // While in the overlay, balanceLayout is drawn through the matrix instead of at its layout
        // position.
        if (child == wallet.balanceLayout && wallet.balanceInOverlay) {
            final int restoredCount = canvas.save();
            canvas.concat(wallet.balanceDrawTransform);
            final boolean b = super.drawChild(canvas, child, drawingTime);
            canvas.restoreToCount(restoredCount);
            return b;
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnPreDrawListener(updateProjection);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(updateProjection);
        super.onDetachedFromWindow();
    }
}
