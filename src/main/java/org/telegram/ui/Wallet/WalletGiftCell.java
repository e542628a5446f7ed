/*
 * A grid cell that shows one wallet NFT through the gift sheet's cell, with press feedback drawn
 * as a canvas scale instead of view scale properties. Pressing shrinks the drawn scale and
 * releasing springs it back. The Factory builds list items that carry the NFT and an optional
 * WalletGiftStickers board. Binding a cell detaches it from its previous board before attaching it
 * to the new one. The board is also bound on attach and unbound on detach, and it draws a hint
 * demo after the card child. takeDrawnScale and releaseIntoDrawnScale move scale between
 * drawnScale and the view's scaleX and scaleY.
 */
package org.telegram.ui.Wallet;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import org.telegram.tgnet.tl.TL_stars;
import org.telegram.tgnet.tl.TL_wallet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.Components.UItem;
import org.telegram.ui.Components.UniversalAdapter;
import org.telegram.ui.Components.UniversalRecyclerView;
import org.telegram.ui.Gifts.GiftSheet;

class WalletGiftCell extends GiftSheet.GiftCell {
    /**
     * Extra scale applied on the canvas. Exactly 1 skips the save, scale and restore steps.
     */
    private float drawnScale = 1f;
    private ValueAnimator drawnScaleAnimator;
    private boolean wasPressed;

    public WalletGiftCell(Context context, int currentAccount, Theme.ResourcesProvider resourcesProvider) {
        super(context, currentAccount, resourcesProvider);

        // With the state list animator cleared, pressed-state visuals come only from the drawn
        // scale below.
        setStateListAnimator(null);
        setWillNotDraw(false);
    }

    private void animateDrawnScale(float scale, long duration, TimeInterpolator interpolator) {
        // The running animator is cancelled and the new one starts from the current drawnScale, so
        // an interrupted press carries on smoothly.
        if (drawnScaleAnimator != null)
            drawnScaleAnimator.cancel();
        drawnScaleAnimator = ValueAnimator.ofFloat(drawnScale, scale);
        drawnScaleAnimator.addUpdateListener(anm -> {
            setDrawnScale((float) anm.getAnimatedValue());
        });
        if (interpolator != null)
            drawnScaleAnimator.setInterpolator(interpolator);
        drawnScaleAnimator.setDuration(duration);
        drawnScaleAnimator.start();
    }

    private void setDrawnScale(float drawnScale) {
        this.drawnScale = drawnScale;
        invalidate();
        // The parent is invalidated as well, so the scale change also repaints there.
        if (getParent() instanceof View)
            ((View) getParent()).invalidate();
    }


    @Override
    public void customDraw(View view, Canvas canvas, float x, float y, float alpha) {
        if (drawnScale == 1f) {
            super.customDraw(view, canvas, x, y, alpha);
            return;
        }
        canvas.save();
        // The pivot is (x/2, y/2) of the given coordinates. For example, x=200 and y=100 scale
        // about (100, 50).
        canvas.scale(drawnScale, drawnScale, x / 2f, y / 2f);
        super.customDraw(view, canvas, x, y, alpha);
        canvas.restore();
    }

    @Override
    public void draw(Canvas canvas) {
        if (drawnScale == 1f) {
            super.draw(canvas);
            return;
        }
        canvas.save();
        // The scale pivots on the view's centre. At 0.96, a 100px-wide cell loses 2px on each
        // side.
        canvas.scale(drawnScale, drawnScale, getWidth() / 2f, getHeight() / 2f);
        super.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean r = super.drawChild(canvas, child, drawingTime);
        // The board draws right after the card, so the hint demo sits over the card but under any
        // later children.
        if (child == card && board != null) {
            board.drawHintDemo(canvas, this);
        }
        return r;
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        // drawableStateChanged also fires for other state changes, so only a change in the pressed
        // state is acted on.
        if (isPressed() == wasPressed) return;
        // A press goes to 0.96 in 80ms with the default interpolator. A release returns to 1 in
        // 350ms with an overshoot of tension 1.5 for a small bounce.
        animateDrawnScale((wasPressed = isPressed()) ? .96f : 1f, wasPressed ? 80 : 350, wasPressed ? null : new OvershootInterpolator(1.5f));
    }

    WalletGiftStickers board;

    TL_wallet.nftItem nft;

    public static class Factory extends UItem.UItemFactory<WalletGiftCell> {
        static {
            setup(new Factory());
        }

        public static UItem of(TL_wallet.nftItem nft, WalletGiftStickers board) {
            UItem item = UItem.ofFactory(Factory.class).setSpanCount(1);
            item.object = nft;
            item.object2 = board;
            return item;
        }

        @Override
        public void bindView(View view, UItem item, boolean divider, UniversalAdapter adapter, UniversalRecyclerView listView) {
            WalletGiftCell cell = (WalletGiftCell) view;
            // Recycled cells may still be tied to an old board, a running scale animation, or a
            // hint-demo alpha of 0, so all of these are reset first.
            if (cell.board != null)
                cell.board.unbind(cell);
            if (cell.drawnScaleAnimator != null)
                cell.drawnScaleAnimator.cancel();
            cell.drawnScale = 1f;
            cell.imageView.setAlpha(1f);
            cell.nft = (TL_wallet.nftItem) item.object;
            cell.board = (WalletGiftStickers) item.object2;
            // The NFT's gift is wrapped in a SavedStarGift so the inherited star-gift rendering
            // can display it.
            TL_stars.SavedStarGift g = new TL_stars.SavedStarGift();
            g.gift = cell.nft.gift;
            cell.setWalletStickerState(0f, false);
            cell.setStarsGift(g, true, false);
            if (cell.board != null)
                cell.board.bind(cell);
        }

        @Override
        public boolean equals(UItem oldItem, UItem newItem) {
            // Items count as the same when their NFT addresses match. TextUtils.equals also treats
            // two nulls as equal.
            return TextUtils.equals(((TL_wallet.nftItem) oldItem.object).address, ((TL_wallet.nftItem) newItem.object).address);
        }

        @Override
        public WalletGiftCell createView(Context context, RecyclerListView listView, int currentAccount, int classGuid, Theme.ResourcesProvider resourcesProvider) {
            return new WalletGiftCell(context, currentAccount, resourcesProvider);
        }

        @Override
        public boolean isClickable() {
            return true;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (board != null)
            board.bind(this);
    }

    @Override
    public void onDetachedFromWindow() {
        if (board != null)
            board.unbind(this);
        super.onDetachedFromWindow();
    }

    /**
     * Turns a view-property scale into drawnScale, using scaleX for both axes. For example,
     * drawnScale 1 with scaleX 0.9 becomes drawnScale 0.9 with scaleX 1, which then animates back
     * to 1.
     */
    public void releaseIntoDrawnScale(long duration) {
        animate().cancel();
        setDrawnScale(drawnScale * getScaleX());
        setScaleX(1f);
        setScaleY(1f);
        animateDrawnScale(1f, duration, null);
    }

    public void setHintDemo(boolean hintDemo) {
        // In hint-demo mode the image is hidden by setting its alpha to 0.
        float alpha = hintDemo ? 0f : 1f;
        if (imageView.getAlpha() != alpha) {
            imageView.setAlpha(alpha);
        }
        invalidate();
    }

    public void takeDrawnScale() {
        // This is the inverse of releaseIntoDrawnScale. The animator is cancelled first so it
        // cannot overwrite the reset. For example, drawnScale 0.96 with scaleX 1 becomes scaleX
        // 0.96 with drawnScale 1.
        if (drawnScaleAnimator != null)
            drawnScaleAnimator.cancel();
        if (drawnScale == 1f) return;
        setScaleX(getScaleX() * drawnScale);
        setScaleY(getScaleY() * drawnScale);
        setDrawnScale(1f);
    }
}
