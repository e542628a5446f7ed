package org.telegram.ui.Gifts;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;

/**
 * The gift store sheet for a dialog. setBrowseCollectibles turns it to the collectibles on sale;
 * the messenger stand-in offers no gift catalog, so the sheet shows the store's empty state.
 */
public class GiftSheet extends BottomSheet {

    private final int currentAccount;
    private final long dialogId;
    private final TextView emptyView;

    public GiftSheet(Context context, int currentAccount, long dialogId, Theme.ResourcesProvider resourcesProvider) {
        super(context, false, resourcesProvider);
        this.currentAccount = currentAccount;
        this.dialogId = dialogId;
        emptyView = new TextView(context);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setPadding(0, AndroidUtilities.dp(32), 0, AndroidUtilities.dp(32));
        emptyView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText, resourcesProvider));
        emptyView.setText(LocaleController.getString(R.string.GiftStoreEmpty));
        setCustomView(emptyView);
        setTitle(LocaleController.getString(R.string.GiftStore));
    }

    /** Shows the collectible gifts on sale instead of the gifts to send. */
    public GiftSheet setBrowseCollectibles() {
        setTitle(LocaleController.getString(R.string.WalletCollectibles));
        return this;
    }

    /**
     * The band across a card's top-right corner (top-left when mirrored) in a 48dp box with a short
     * label along it; setText changes the label at once, setTextAnimated cross-fades it.
     */
    public static class RibbonDrawable extends android.graphics.drawable.Drawable {

        private final android.view.View parent;
        private final float scale;
        private final android.graphics.Path path = new android.graphics.Path();
        private final android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        private final android.text.TextPaint textPaint = new android.text.TextPaint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        private CharSequence text, oldText;
        private final org.telegram.ui.Components.AnimatedFloat textChange;

        public RibbonDrawable(android.view.View parent, float scale) {
            this.parent = parent;
            this.scale = scale;
            fillRibbonPath(path, scale, false);
            paint.setPathEffect(new android.graphics.CornerPathEffect(AndroidUtilities.dp(2 * scale)));
            textPaint.setColor(0xFFFFFFFF);
            textChange = new org.telegram.ui.Components.AnimatedFloat(1f, this::invalidateSelf, 0, 320, org.telegram.ui.Components.CubicBezierInterpolator.EASE_OUT_QUINT);
        }

        /** The band's outline in a 48dp (times scale) box at the origin. */
        public static void fillRibbonPath(android.graphics.Path path, float scale, boolean mirrored) {
            float s = AndroidUtilities.dp(48 * scale), d = s / 48f;
            path.rewind();
            path.moveTo(8 * d, 0);
            path.lineTo(24 * d, 0);
            path.lineTo(s, s - 24 * d);
            path.lineTo(s, s - 8 * d);
            path.close();
            if (mirrored) {
                android.graphics.Matrix m = new android.graphics.Matrix();
                m.setScale(-1, 1, s / 2f, 0);
                path.transform(m);
            }
        }

        public void setColor(int color) {
            paint.setColor(color);
            invalidateSelf();
        }

        public void setTextColor(int color) {
            textPaint.setColor(color);
            invalidateSelf();
        }

        public void setText(int textSizeDp, CharSequence text, boolean bold) {
            textPaint.setTextSize(AndroidUtilities.dp(textSizeDp * scale));
            textPaint.setTypeface(bold ? AndroidUtilities.bold() : null);
            this.text = text;
            oldText = null;
            textChange.set(1f, true);
            invalidateSelf();
        }

        public void setTextAnimated(int textSizeDp, CharSequence text, boolean bold) {
            if (android.text.TextUtils.equals(this.text, text)) return;
            CharSequence previous = this.text;
            setText(textSizeDp, text, bold);
            oldText = previous;
            textChange.set(0f, true);
            textChange.set(1f);
        }

        @Override
        public void invalidateSelf() {
            super.invalidateSelf();
            if (parent != null) parent.invalidate();
        }

        @Override
        public void draw(android.graphics.Canvas canvas) {
            android.graphics.Rect b = getBounds();
            float s = AndroidUtilities.dp(48 * scale);
            canvas.save();
            canvas.translate(b.left, b.top);
            canvas.scale(b.width() / s, b.height() / s);
            canvas.drawPath(path, paint);
            float t = textChange.set(1f);
            // the label runs along the band's middle line, turned 45 degrees
            canvas.translate(s * 2 / 3f, s / 3f);
            canvas.rotate(45);
            drawLabel(canvas, oldText, 1f - t);
            drawLabel(canvas, text, oldText == null ? 1f : t);
            canvas.restore();
        }

        private void drawLabel(android.graphics.Canvas canvas, CharSequence label, float alpha) {
            if (label == null || alpha <= 0) return;
            int a = textPaint.getAlpha();
            textPaint.setAlpha((int) (a * alpha));
            float w = textPaint.measureText(label, 0, label.length());
            android.graphics.Paint.FontMetrics fm = textPaint.getFontMetrics();
            canvas.drawText(label, 0, label.length(), -w / 2f, -(fm.ascent + fm.descent) / 2f, textPaint);
            textPaint.setAlpha(a);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
            textPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(android.graphics.ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return android.graphics.PixelFormat.TRANSLUCENT;
        }
    }

    /**
     * A gift in a grid: a rounded card on the gift's backdrop (its radial colours, else the
     * theme's) with the gift's sticker in the middle. In a wallet grid, a gift that sits on the
     * wallet card as a sticker leaves its cell empty, and the cell's corner ribbon tells it is on
     * the card.
     */
    public static class GiftCell extends android.widget.FrameLayout {

        protected final int currentAccount;
        protected final Theme.ResourcesProvider resourcesProvider;
        public final android.widget.FrameLayout card;
        public final org.telegram.ui.Components.BackupImageView imageView;
        private final RibbonDrawable ribbon;
        private final android.graphics.Paint backdropPaint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        private final android.graphics.RectF rect = new android.graphics.RectF();
        private final org.telegram.ui.Components.AnimatedFloat stickerState;
        private final org.telegram.ui.Components.AnimatedFloat ribbonShown;
        private org.telegram.tgnet.tl.TL_stars.SavedStarGift gift;
        private int centerColor, edgeColor;
        private float stickerTarget, ribbonTarget;

        public GiftCell(Context context, int currentAccount, Theme.ResourcesProvider resourcesProvider) {
            super(context);
            this.currentAccount = currentAccount;
            this.resourcesProvider = resourcesProvider;
            stickerState = new org.telegram.ui.Components.AnimatedFloat(this, 0, 320, org.telegram.ui.Components.CubicBezierInterpolator.EASE_OUT_QUINT);
            ribbonShown = new org.telegram.ui.Components.AnimatedFloat(this, 0, 320, org.telegram.ui.Components.CubicBezierInterpolator.EASE_OUT_QUINT);
            card = new android.widget.FrameLayout(context) {
                @Override
                protected void dispatchDraw(android.graphics.Canvas canvas) {
                    customDraw(this, canvas, getWidth(), getHeight(), 1f);
                    super.dispatchDraw(canvas);
                }
            };
            card.setWillNotDraw(false);
            addView(card, org.telegram.ui.Components.LayoutHelper.createFrame(org.telegram.ui.Components.LayoutHelper.MATCH_PARENT, org.telegram.ui.Components.LayoutHelper.MATCH_PARENT, Gravity.FILL, 3, 3, 3, 3));
            imageView = new org.telegram.ui.Components.BackupImageView(context);
            card.addView(imageView, org.telegram.ui.Components.LayoutHelper.createFrame(96, 96, Gravity.CENTER));
            ribbon = new RibbonDrawable(this, .8f);
            ribbon.setTextColor(0xFFFFFFFF);
            ribbon.setText(9, LocaleController.getString(R.string.WalletGiftOnCard), true);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // square cells
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY));
        }

        public void setStarsGift(org.telegram.tgnet.tl.TL_stars.SavedStarGift gift, boolean withBackdrop, boolean animated) {
            this.gift = gift;
            centerColor = edgeColor = 0;
            org.telegram.tgnet.TLRPC.Document document = null;
            if (gift != null && gift.gift != null) {
                document = gift.gift.getDocument();
                if (withBackdrop && gift.gift.attributes != null) {
                    for (org.telegram.tgnet.tl.TL_stars.StarGiftAttribute attribute : gift.gift.attributes) {
                        if (attribute instanceof org.telegram.tgnet.tl.TL_stars.starGiftAttributeBackdrop) {
                            centerColor = ((org.telegram.tgnet.tl.TL_stars.starGiftAttributeBackdrop) attribute).center_color | 0xFF000000;
                            edgeColor = ((org.telegram.tgnet.tl.TL_stars.starGiftAttributeBackdrop) attribute).edge_color | 0xFF000000;
                        }
                    }
                }
            }
            if (document != null) {
                imageView.setImage(org.telegram.messenger.ImageLocation.getForDocument(document), "96_96", (String) null, (android.graphics.drawable.Drawable) null, gift.gift);
            } else {
                imageView.setImageDrawable(null);
            }
            card.invalidate();
        }

        /** state 0: the gift is in its cell; 1: it is away (on the wallet card), the cell shows it faded out. */
        public void setWalletStickerState(float state, boolean ribbonOn) {
            setWalletStickerState(state, ribbonOn, true);
        }

        public void setWalletStickerState(float state, boolean ribbonOn, boolean animated) {
            stickerTarget = state;
            ribbonTarget = ribbonOn ? 1f : 0f;
            stickerState.set(stickerTarget, !animated);
            ribbonShown.set(ribbonTarget, !animated);
            invalidate();
            card.invalidate();
        }

        /** Draws the card's backdrop into view's canvas (w by h), at alpha. */
        public void customDraw(android.view.View view, android.graphics.Canvas canvas, float w, float h, float alpha) {
            int center = centerColor != 0 ? centerColor : Theme.getColor(Theme.key_windowBackgroundWhite, resourcesProvider);
            int edge = edgeColor != 0 ? edgeColor : center;
            backdropPaint.setShader(new android.graphics.RadialGradient(w / 2f, h / 2f, Math.max(1, Math.max(w, h) / 1.4f), center, edge, android.graphics.Shader.TileMode.CLAMP));
            backdropPaint.setAlpha((int) (0xFF * alpha));
            rect.set(0, 0, w, h);
            canvas.drawRoundRect(rect, AndroidUtilities.dp(12), AndroidUtilities.dp(12), backdropPaint);
            imageView.setAlpha(1f - stickerState.set(stickerTarget));
        }

        @Override
        protected void dispatchDraw(android.graphics.Canvas canvas) {
            super.dispatchDraw(canvas);
            float shown = ribbonShown.set(ribbonTarget);
            if (shown > 0) {
                ribbon.setColor(Theme.getColor(Theme.key_featuredStickers_addButton, resourcesProvider));
                ribbon.setAlpha((int) (0xFF * shown));
                int size = AndroidUtilities.dp(48 * .8f);
                ribbon.setBounds(card.getRight() - size + AndroidUtilities.dp(2), card.getTop() - AndroidUtilities.dp(2), card.getRight() + AndroidUtilities.dp(2), card.getTop() - AndroidUtilities.dp(2) + size);
                ribbon.draw(canvas);
            }
        }
    }
}
