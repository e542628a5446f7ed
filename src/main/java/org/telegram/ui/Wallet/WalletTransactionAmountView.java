/*
 * Shows a transaction amount beside a coin icon and morphs the row toward a pending look as
 * progress runs from 0 to 1: the text grows, the icon slot and gap widen, the row moves down to
 * the vertical middle, the flat 16dp icon fades out, and a spinning 40dp WalletDiamondView fades
 * and scales in. All children sit at 0,0, and applyMotion places them by translation and scale;
 * every setter and every layout pass runs it again.
 */
package org.telegram.ui.Wallet;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.Components.LayoutHelper;

class WalletTransactionAmountView extends FrameLayout {
    final TextView amount;
    private final ImageView flatDiamond;
    private WalletDiamondView diamond;

    /**
     * Pending progress from 0 to 1. A value of exactly 0 also removes the animated diamond.
     */
    private float progress;
    private float press;
    private boolean flying;

    public WalletTransactionAmountView(Context context) {
        super(context);
        // Children are translated and scaled past their laid-out frames, so clipping is off to
        // keep them drawn.
        setClipChildren(false);
        setClipToPadding(false);

        amount = new TextView(context);
        amount.setSingleLine(true);
        amount.setIncludeFontPadding(false);
        amount.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        amount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        amount.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        addView(amount);

        flatDiamond = new ImageView(context);
        flatDiamond.setScaleType(ImageView.ScaleType.FIT_CENTER);
        flatDiamond.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        addView(flatDiamond, LayoutHelper.createFrame(16, 16));
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Space left for the text after the icon slot and gap, clamped at 0.
        final int available = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - Math.round(slotWidth() + gap()));
        // The text is measured unscaled, so its limit is divided by its draw scale; at progress 1
        // with 170dp available it may take up to 119dp.
        amount.measure(
            MeasureSpec.makeMeasureSpec((int) (available / textScale()), MeasureSpec.AT_MOST),
            MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(16), MeasureSpec.EXACTLY)
        );
        flatDiamond.measure(
            MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(16), MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(16), MeasureSpec.EXACTLY)
        );
        if (diamond != null) {
            diamond.measure(
                MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(40), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(40), MeasureSpec.EXACTLY)
            );
        }
        // Scaled text plus gap plus slot; at progress 0 that is text + 2dp + 16dp.
        final int width = (int) Math.ceil(amount.getMeasuredWidth() * textScale() + gap() + slotWidth());
        setMeasuredDimension(
            resolveSize(width, widthMeasureSpec),
            resolveSize(AndroidUtilities.dp(40), heightMeasureSpec)
        );
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Only sizes are set here; applyMotion does the positioning from the current width and
        // height.
        amount.layout(0, 0, amount.getMeasuredWidth(), amount.getMeasuredHeight());
        flatDiamond.layout(0, 0, AndroidUtilities.dp(16), AndroidUtilities.dp(16));
        if (diamond != null) {
            diamond.layout(0, 0, AndroidUtilities.dp(40), AndroidUtilities.dp(40));
        }
        applyMotion();
    }

    public WalletDiamondView getDiamond() {
        return diamond;
    }

    public void setAmount(CharSequence text, Drawable icon) {
        amount.setText(text);
        // Removes any compound drawables, so the icon shows only in the separate image view.
        amount.setCompoundDrawablesRelative(null, null, null, null);
        flatDiamond.setImageDrawable(icon);
    }

    public void setColor(int color) {
        amount.setTextColor(color);
    }

    public void setPendingProgress(float value) {
        progress = value;
        // The diamond is created on the first positive progress and kept while progress stays
        // above 0.
        if (progress > 0f && diamond == null) {
            diamond = new WalletDiamondView(getContext(), 40, true);
            diamond.setContinuousRotation(300f);
            addView(diamond, LayoutHelper.createFrame(40, 40));
        }
        if (diamond != null && progress == 0f) {
            diamond.setPaused(true);
            removeView(diamond);
            diamond = null;
        }
        applyMotion();
        // Progress changes the measured width, so a relayout is needed; press and flying only move
        // pixels and skip it.
        requestLayout();
    }

    public void setLandingPress(float value) {
        press = value;
        applyMotion();
    }

    public void setFlying(boolean value) {
        flying = value;
        applyMotion();
    }

    // Grows the 14dp amount text to the size of 20dp at full progress.
    private float textScale() {
        return 1f + progress * (20f / 14f - 1f);
    }

    private float slotWidth() {
        // The slot widens from 16dp to 23dp; at progress 0.5 it is 19.5dp.
        return AndroidUtilities.dp(16) + (AndroidUtilities.dp(23) - AndroidUtilities.dp(16)) * progress;
    }

    private float gap() {
        return AndroidUtilities.dp(2) + (AndroidUtilities.dp(7) - AndroidUtilities.dp(2)) * progress;
    }

    private void applyMotion() {
        // The vertical center moves from 19dp at progress 0 to half the height at 1, which is 20dp
        // when the height resolves to 40dp.
        final float centerY = AndroidUtilities.dp(19) + (getHeight() * 0.5f - AndroidUtilities.dp(19)) * progress;
        final float slotCenterX = getWidth() - slotWidth() * 0.5f;

        // The pivot sits on the right edge, so the text's right end stays fixed and scaling grows
        // it leftward.
        amount.setPivotX(amount.getWidth());
        amount.setPivotY(amount.getHeight() * 0.5f);
        amount.setScaleX(textScale());
        amount.setScaleY(textScale());
        // The text's right edge ends gap() short of the icon slot, and the slot ends at the view's
        // right edge.
        amount.setTranslationX(getWidth() - slotWidth() - gap() - amount.getWidth());
        amount.setTranslationY(centerY - amount.getHeight() * 0.5f);

        flatDiamond.setTranslationX(slotCenterX - AndroidUtilities.dp(8));
        flatDiamond.setTranslationY(centerY - AndroidUtilities.dp(8));
        flatDiamond.setAlpha(1f - progress);
        if (diamond != null) {
            diamond.setTranslationX(slotCenterX - AndroidUtilities.dp(20));
            diamond.setTranslationY(centerY - AndroidUtilities.dp(20));
            diamond.setPivotX(AndroidUtilities.dp(20));
            diamond.setPivotY(AndroidUtilities.dp(20));
            // Press widens the diamond by up to 12% and flattens it by up to 18%, on top of a base
            // scale that runs from 0.6 to 1 with progress. At progress 1 and press 1 that gives
            // 1.12 by 0.82.
            diamond.setScaleX((1f + 0.12f * press) * (0.6f + progress * 0.4f));
            diamond.setScaleY((1f - 0.18f * press) * (0.6f + progress * 0.4f));
            // While flying, the diamond is hidden outright; otherwise its alpha follows progress.
            diamond.setAlpha(flying ? 0f : progress);
        }
    }
}
