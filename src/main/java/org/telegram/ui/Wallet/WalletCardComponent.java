package org.telegram.ui.Wallet;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.R;
import org.telegram.ui.Components.AnimatedTextView;
import org.telegram.ui.Components.ColoredImageSpan;
import org.telegram.ui.Components.LayoutHelper;

import java.util.ArrayList;

/**
 * The wallet's card: the flat tilting card (WalletCard2DView) with its front face holding the
 * card holder, the wallet's address as the card number, the balance (grams and the chosen
 * currency) and, when asked, the turning diamond. The front face is laid out in the card's 336 by
 * 205 design units. Stickers (WalletGiftStickers) go on the front face between the backdrop pattern
 * and these texts, and keep clear of them (getStickerObstacles).
 */
public class WalletCardComponent extends FrameLayout {

    private static final float FACE_WIDTH = 336f;
    private static final float FACE_HEIGHT = 205f;
    private static final float QR_SIZE = 28f;
    private static final float QR_TOP = 18f;

    private final WalletCard2DView cardView;
    private final int qrButtonRightPadding;
    private final TextView cardHolderView;
    private final TextView cardNumberView;
    private final LinearLayout balanceLayout;
    private final AnimatedTextView balanceView;
    private final AnimatedTextView usdBalanceView;
    private WalletDiamondView diamondView;
    private float[] stickerStyle;
    private Runnable onFrontContentPresented;
    private final Matrix balanceDiamondFace = new Matrix();
    private final Matrix balanceDiamondDraw = new Matrix();

    public WalletCardComponent(Context context) {
        this(context, true, R.drawable.wallet_card_qr, 46);
    }

    /** interactive: the card turns with the device and the finger; otherwise it stays as set. */
    public WalletCardComponent(Context context, boolean interactive, int cardIcon, int qrButtonRightPadding) {
        super(context);
        this.qrButtonRightPadding = qrButtonRightPadding;
        setClipChildren(false);
        setClipToPadding(false);
        cardView = new WalletCard2DView(context, cardIcon, qrButtonRightPadding, !interactive);
        addView(cardView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        FrameLayout face = cardView.getFrontFace();
        cardHolderView = new TextView(context);
        cardHolderView.setTextColor(0xFFFFFFFF);
        cardHolderView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        cardHolderView.setTypeface(AndroidUtilities.bold());
        cardHolderView.setSingleLine(true);
        cardHolderView.setEllipsize(TextUtils.TruncateAt.END);
        face.addView(cardHolderView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 20, 20, qrButtonRightPadding + 8, 0));

        balanceLayout = new LinearLayout(context);
        balanceLayout.setOrientation(LinearLayout.VERTICAL);
        balanceView = new AnimatedTextView(context, false, true, false);
        balanceView.setTextSize(AndroidUtilities.dp(26));
        balanceView.setTypeface(AndroidUtilities.bold());
        balanceView.setTextColor(0xFFFFFFFF);
        balanceLayout.addView(balanceView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 34));
        usdBalanceView = new AnimatedTextView(context, false, true, false);
        usdBalanceView.setTextSize(AndroidUtilities.dp(15));
        usdBalanceView.setTextColor(0xFF87EFFF);
        balanceLayout.addView(usdBalanceView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 20));
        face.addView(balanceLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 54, Gravity.TOP | Gravity.LEFT, 20, 62, 20, 0));

        cardNumberView = new TextView(context);
        cardNumberView.setTextColor(0xCCFFFFFF);
        cardNumberView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        cardNumberView.setTypeface(Typeface.MONOSPACE);
        cardNumberView.setMaxLines(2);
        face.addView(cardNumberView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 20, 130, 20, 0));
    }

    public WalletCard2DView getCardView() {
        return cardView;
    }

    public TextView getCardHolderView() {
        return cardHolderView;
    }

    public LinearLayout getBalanceLayout() {
        return balanceLayout;
    }

    public AnimatedTextView getBalanceView() {
        return balanceView;
    }

    public AnimatedTextView getUsdBalanceView() {
        return usdBalanceView;
    }

    public void setCardHolder(CharSequence name) {
        cardHolderView.setText(name);
    }

    /** The wallet's address on the card; an empty one takes the number's band off the card. */
    public void setCardNumber(String number) {
        cardNumberView.setText(number);
        cardView.setHasCardNumber(!TextUtils.isEmpty(number));
    }

    public void setCardOnClickListener(View.OnClickListener listener) {
        cardView.setOnClickListener(listener);
    }

    /** The turning diamond sits on the card, right of the balance. */
    public void setDiamondOnCard(boolean onCard) {
        if (onCard == (diamondView != null)) {
            return;
        }
        if (onCard) {
            diamondView = new WalletDiamondView(getContext(), 44);
            diamondView.setContinuousRotation(40f);
            cardView.getFrontFace().addView(diamondView, LayoutHelper.createFrame(44, 44, Gravity.TOP | Gravity.RIGHT, 0, 66, 20, 0));
        } else {
            AndroidUtilities.removeFromParent(diamondView);
            diamondView = null;
        }
    }

    /** Puts the balance back on the card's face after it was lent to another layer. */
    public void attachBalanceToCard() {
        if (balanceLayout.getParent() == cardView.getFrontFace()) {
            return;
        }
        AndroidUtilities.removeFromParent(balanceLayout);
        cardView.getFrontFace().addView(balanceLayout, cardView.getFrontFace().indexOfChild(cardNumberView), LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 54, Gravity.TOP | Gravity.LEFT, 20, 62, 20, 0));
    }

    /** This card is the flat one, drawn as soon as its material is ready. */
    public boolean isUse2D() {
        return true;
    }

    /** Runs once the card's face is drawn (its material ready); null drops a waiting one. */
    public void setOnFrontContentPresented(Runnable callback) {
        onFrontContentPresented = callback;
        if (callback != null) {
            cardView.whenMaterialReady(() -> {
                if (onFrontContentPresented == callback) {
                    onFrontContentPresented = null;
                    callback.run();
                }
            });
        }
    }

    /** The gram sign for the balance's text, in the card's white. */
    public ColoredImageSpan createBalanceDiamondSpan() {
        ColoredImageSpan span = new ColoredImageSpan(R.drawable.mini_gram_24);
        span.setOverrideColor(0xFFFFFFFF);
        return span;
    }

    /**
     * How far the balance has moved off the card towards the action bar (0 on the card, 1 there),
     * and how wide it is there in card units: the diamond on the card fades out as it goes.
     */
    public void setBalanceTransition(float progress, float targetWidth) {
        if (diamondView != null) {
            diamondView.setAlpha(1f - progress);
        }
    }

    /** Where the lent balance is drawn: the card face's transform and the one it is drawn with. */
    public void setBalanceDiamondTransform(Matrix faceTransform, Matrix drawTransform) {
        balanceDiamondFace.set(faceTransform);
        balanceDiamondDraw.set(drawTransform);
    }

    public static CharSequence formatBalance(long nanograms) {
        return GramWallet.formatGramsBalance(nanograms, false);
    }

    /** An address in blocks of four: "ABCDEFGHIJ" becomes "ABCD EFGH IJ". */
    public static String formatAddress(String address) {
        if (address == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(address.length() + address.length() / 4);
        for (int i = 0; i < address.length(); i++) {
            if (i > 0 && i % 4 == 0) {
                sb.append(' ');
            }
            sb.append(address.charAt(i));
        }
        return sb.toString();
    }

    /** A blocked address over two lines of the card: the break falls after the sixth block. */
    public static String formatCardAddress(String blocks) {
        if (blocks == null) {
            return "";
        }
        int at = -1;
        for (int i = 0, spaces = 0; i < blocks.length(); i++) {
            if (blocks.charAt(i) == ' ' && ++spaces == 6) {
                at = i;
                break;
            }
        }
        return at < 0 ? blocks : blocks.substring(0, at) + "\n" + blocks.substring(at + 1);
    }

    public float[] getStickerStyle() {
        return stickerStyle;
    }

    /** The colours of the backdrop a gift sticker gives the card (WalletGiftPalette's style). */
    public void setStickerStyle(float[] style) {
        stickerStyle = style;
        cardView.setStickerStyle(style);
    }

    /** color as the card's current backdrop tints it. */
    public int stickerColor(int color) {
        return WalletGiftPalette.cardTone(color, stickerStyle);
    }

    public void setAdditionalTilt(float tilt) {
        cardView.setAdditionalTilt(tilt);
    }

    public void setUseGyroscope(float scale) {
        cardView.setUseGyroscope(scale);
    }

    public void setStickerKick(float kickX, float kickY) {
        cardView.setStickerKick(kickX, kickY);
    }

    /** A sticker landing squashes the card a little (impact 1: 3 % smaller). */
    public void setStickerImpact(float impact) {
        float scale = 1f - 0.03f * Math.max(0f, Math.min(1f, impact));
        cardView.setScaleX(scale);
        cardView.setScaleY(scale);
    }

    public float getCardRotationX() {
        return cardView.getCardRotationX();
    }

    public float getCardRotationY() {
        return cardView.getCardRotationY();
    }

    public boolean isBackFacing() {
        return cardView.isBackFacing();
    }

    public FrameLayout getFrontFace() {
        return cardView.getFrontFace();
    }

    /** Where stickers go on the front face: over what is under the card holder, under the texts. */
    public int getStickerLayerIndex() {
        return Math.max(0, cardView.getFrontFace().indexOfChild(cardHolderView));
    }

    /** How strongly the card's texts stand out over stickers: a shadow of each strength (0..1). */
    public void setStickerTextShadow(float qr, float cvc, float label, float logo) {
        float shadow = Math.max(0f, Math.min(1f, label));
        int color = ((int) (0x60 * shadow) << 24);
        cardHolderView.setShadowLayer(AndroidUtilities.dp(2), 0, 0, color);
        cardNumberView.setShadowLayer(AndroidUtilities.dp(2), 0, 0, ((int) (0x60 * Math.max(0f, Math.min(1f, cvc))) << 24));
    }

    /** The bounds of the card's texts and QR button on the front face, in its units; stickers keep off them. */
    public ArrayList<RectF> getStickerObstacles() {
        ArrayList<RectF> obstacles = new ArrayList<>();
        View[] views = {cardHolderView, balanceLayout, cardNumberView, diamondView};
        for (View view : views) {
            if (view != null && view.getParent() == cardView.getFrontFace() && view.getWidth() > 0) {
                obstacles.add(new RectF(view.getLeft(), view.getTop(), view.getRight(), view.getBottom()));
            }
        }
        float right = (FACE_WIDTH - qrButtonRightPadding + QR_SIZE) * AndroidUtilities.density;
        obstacles.add(new RectF(right - QR_SIZE * AndroidUtilities.density, QR_TOP * AndroidUtilities.density, right, (QR_TOP + QR_SIZE) * AndroidUtilities.density));
        return obstacles;
    }

    /** The QR button's outline on a face width by height (the card's design 336 by 205 scaled to it). */
    public void getQrButtonPath(Path path, float width, float height) {
        float sx = width / FACE_WIDTH;
        float sy = height / FACE_HEIGHT;
        float right = FACE_WIDTH - qrButtonRightPadding + QR_SIZE;
        path.rewind();
        path.addRoundRect(new RectF((right - QR_SIZE) * sx, QR_TOP * sy, right * sx, (QR_TOP + QR_SIZE) * sy), 8f * sx, 8f * sy, Path.Direction.CW);
    }

    /** Maps the front face's points to target's; false while either is not laid out. */
    public boolean getFrontFaceTransform(View target, Matrix out) {
        FrameLayout face = cardView.getFrontFace();
        if (face.getWidth() == 0 || target == null || !isAttachedToWindow()) {
            return false;
        }
        // face -> its parent (scaled from the top-left pivot) -> projected card -> this window.
        Matrix faceMatrix = new Matrix(face.getMatrix());
        faceMatrix.postTranslate(face.getLeft(), face.getTop());
        Matrix projection = new Matrix();
        cardView.getFrontFaceProjection(projection);
        faceMatrix.postConcat(projection);
        Matrix cardToRoot = new Matrix();
        transformToRoot(cardView, cardToRoot);
        faceMatrix.postConcat(cardToRoot);
        Matrix targetToRoot = new Matrix();
        transformToRoot(target, targetToRoot);
        Matrix rootToTarget = new Matrix();
        if (!targetToRoot.invert(rootToTarget)) {
            return false;
        }
        faceMatrix.postConcat(rootToTarget);
        out.set(faceMatrix);
        return true;
    }

    /** out maps view's points to its root view's: each ancestor's offset, scroll and transform. */
    public static void transformToRoot(View view, Matrix out) {
        out.reset();
        View current = view;
        while (current != null) {
            out.postConcat(current.getMatrix());
            out.postTranslate(current.getLeft(), current.getTop());
            ViewParent parent = current.getParent();
            if (!(parent instanceof View)) {
                break;
            }
            current = (View) parent;
            out.postTranslate(-current.getScrollX(), -current.getScrollY());
        }
    }
}
