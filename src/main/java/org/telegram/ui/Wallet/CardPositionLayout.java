/*
 * Keeps the wallet's balance position in step with the card row of wallet.listView. Before each
 * draw it refreshes terms visibility, and it calls updateBalancePosition only when the card row's
 * view, Y or height has changed since the last frame. Every layout pass also calls it. The
 * listener is registered only while the view is attached.
 */
package org.telegram.ui.Wallet;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

class CardPositionLayout extends FrameLayout {
    final WalletActivity wallet;
    private final ViewTreeObserver.OnPreDrawListener updateCardPosition;
    private View lastCardItem;
    private float lastCardY;
    private int lastCardHeight;

    public CardPositionLayout(WalletActivity walletActivity, Context context) {
        super(context);
        wallet = walletActivity;
        updateCardPosition = () -> {
            wallet.updateTermsVisibility();
            View cardItem = wallet.listView.layoutManager.findViewByPosition(wallet.cardItemPosition);
            // A card row scrolled out of view reads as null with Y 0 and height 0, which still
            // counts as a change when it leaves or returns.
            float cardItemY = cardItem == null ? 0 : cardItem.getY();
            int cardItemHeight = cardItem == null ? 0 : cardItem.getHeight();
            if (cardItem != lastCardItem || cardItemY != lastCardY || cardItemHeight != lastCardHeight) {
                lastCardItem = cardItem;
                lastCardY = cardItemY;
                lastCardHeight = cardItemHeight;

                wallet.updateBalancePosition();
            }
            // Returning true lets the frame draw as usual.
            return true;
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnPreDrawListener(updateCardPosition);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(updateCardPosition);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Called after every layout, because children may have moved even when the card row's
        // cached values are unchanged.
        wallet.updateBalancePosition();
    }
}
