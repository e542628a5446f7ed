/*
 * What the flat wallet card (WalletCard2DView) paints: the surface in the style's edge tone with a
 * light band that follows the tilt, a few star dots, the QR button with the card's icon, the rim,
 * and the card's thickness between the front and back outlines that WalletCardProjection gives.
 * Surfaces, stars, QR and rim draw in the card's 336 by 205 design units; the depth in the
 * projected layout's pixels. Art is plain: solid shapes only.
 */
package org.telegram.ui.Wallet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.ColorUtils;

import org.telegram.messenger.DispatchQueue;

import java.util.concurrent.ConcurrentHashMap;

final class WalletCard2DMaterial {

    /** Loads card icons off the UI thread. */
    static final DispatchQueue ASSET_QUEUE = new DispatchQueue("WalletCardAssets");

    private static final float WIDTH = 336f;
    private static final float HEIGHT = 205f;
    private static final int BASE_TONE = 0xFF088FEE;
    private static final float QR_SIZE = 28f;
    /** Star dots as x, y, radius in design units; the ones within the card number's band skip when it shows. */
    private static final float[] STARS = {
            40, 40, 1.6f, 96, 28, 1.1f, 150, 58, 1.4f, 212, 34, 1.0f, 250, 80, 1.3f,
            30, 120, 1.2f, 120, 150, 1.5f, 200, 140, 1.1f, 300, 170, 1.4f, 70, 182, 1.0f
    };
    private static final float NUMBER_TOP = 130f;
    private static final float NUMBER_BOTTOM = 165f;
    /** Outline points per corner of the depth contour. */
    private static final int CORNER_STEPS = 6;

    private static final ConcurrentHashMap<Integer, Drawable.ConstantState> icons = new ConcurrentHashMap<>();

    /** Whether the icon was loaded before, so a material for it can be made at once. */
    static boolean isPrepared(int icon) {
        return icon == 0 || icons.containsKey(icon);
    }

    private final Context context;
    private final int qrButtonRightPadding;
    private final Runnable refresh;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path facePath = new Path();
    private final Path depthPath = new Path();
    private final float[] outline;
    private final float[] frontScreen;
    private final float[] backScreen;
    private final float[] depth;
    private Drawable icon;
    private int iconId;
    private float rotationY;

    WalletCard2DMaterial(Context context, int icon, int qrButtonRightPadding, Runnable refresh) {
        this.context = context;
        this.qrButtonRightPadding = qrButtonRightPadding;
        this.refresh = refresh;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(1.5f);
        rimPaint.setColor(0x40FFFFFF);
        WalletCardGeometry.setFacePath(facePath, WIDTH, HEIGHT);
        outline = roundedOutline();
        frontScreen = new float[outline.length];
        backScreen = new float[outline.length];
        depth = new float[outline.length / 2];
        this.iconId = icon;
        this.icon = loadIcon(icon);
    }

    private Drawable loadIcon(int id) {
        if (id == 0) {
            return null;
        }
        Drawable.ConstantState state = icons.get(id);
        if (state == null) {
            Drawable drawable = context.getResources().getDrawable(id);
            if (drawable.getConstantState() != null) {
                icons.put(id, drawable.getConstantState());
            }
            return drawable.mutate();
        }
        return state.newDrawable(context.getResources()).mutate();
    }

    void setIcon(int id) {
        if (id == iconId) {
            return;
        }
        iconId = id;
        icon = loadIcon(id);
        refresh.run();
    }

    /** The card's tilt in degrees; the surface's light band follows it. */
    void setRotation(float rotationX, float rotationY) {
        this.rotationY = rotationY;
    }

    void drawSurface(Canvas canvas, float[] style) {
        canvas.drawColor(WalletGiftPalette.card2DEdgeTone(BASE_TONE, style));
        float center = WIDTH / 2f + rotationY * 6f;
        paint.setColor(0x14FFFFFF);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(center - 40f, 0, center + 40f, HEIGHT, paint);
    }

    void drawStars(Canvas canvas, boolean cardNumber) {
        paint.setColor(0x66FFFFFF);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < STARS.length; i += 3) {
            float y = STARS[i + 1];
            if (cardNumber && y >= NUMBER_TOP && y <= NUMBER_BOTTOM) {
                continue;
            }
            canvas.drawCircle(STARS[i], y, STARS[i + 2], paint);
        }
    }

    /** The QR button: a light rounded square, its right edge qrButtonRightPadding − size from the card's, with the icon. */
    void drawQr(Canvas canvas) {
        float right = WIDTH - qrButtonRightPadding + QR_SIZE;
        float top = 18f;
        paint.setColor(0x33FFFFFF);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(right - QR_SIZE, top, right, top + QR_SIZE, 8f, 8f, paint);
        if (icon != null) {
            int inset = 5;
            icon.setBounds((int) (right - QR_SIZE) + inset, (int) top + inset, (int) right - inset, (int) (top + QR_SIZE) - inset);
            icon.draw(canvas);
        }
    }

    void drawRim(Canvas canvas) {
        canvas.drawPath(facePath, rimPaint);
    }

    /** Works out the thickness band for the projection just made (WalletCardProjection.project). */
    void updateDepthProjection(WalletCardProjection projection, int width, int height, boolean flipped) {
        projection.projectDepthContour(width, height, outline, frontScreen, backScreen, depth);
        depthPath.rewind();
        int points = outline.length / 2;
        for (int i = 0; i < points; i++) {
            int j = (i + 1) % points;
            depthPath.moveTo(frontScreen[2 * i], frontScreen[2 * i + 1]);
            depthPath.lineTo(frontScreen[2 * j], frontScreen[2 * j + 1]);
            depthPath.lineTo(backScreen[2 * j], backScreen[2 * j + 1]);
            depthPath.lineTo(backScreen[2 * i], backScreen[2 * i + 1]);
            depthPath.close();
        }
    }

    void drawDepth(Canvas canvas, float[] style) {
        if (depthPath.isEmpty()) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ColorUtils.blendARGB(WalletGiftPalette.card2DEdgeTone(BASE_TONE, style), Color.BLACK, .35f));
        canvas.drawPath(depthPath, paint);
    }

    /** The face's rounded outline as (u, v) pairs in 0..1, clockwise from the top left corner's end. */
    private static float[] roundedOutline() {
        float rx = WalletCardGeometry.radiusX(1f);
        float ry = WalletCardGeometry.radiusY(1f);
        float[] centers = {1 - rx, ry, 1 - rx, 1 - ry, rx, 1 - ry, rx, ry};
        float[] result = new float[4 * (CORNER_STEPS + 1) * 2];
        int k = 0;
        for (int corner = 0; corner < 4; corner++) {
            double start = -Math.PI / 2 + corner * Math.PI / 2;
            for (int s = 0; s <= CORNER_STEPS; s++) {
                double a = start + s * (Math.PI / 2) / CORNER_STEPS;
                result[k++] = centers[2 * corner] + rx * (float) Math.cos(a);
                result[k++] = centers[2 * corner + 1] + ry * (float) Math.sin(a);
            }
        }
        return result;
    }

    /** Loads the screen card's icon off the UI thread, so the card that follows gets its material at once. */
    static void prewarm(Context context) {
        Context app = context.getApplicationContext();
        ASSET_QUEUE.postRunnable(() -> new WalletCard2DMaterial(app, org.telegram.messenger.R.drawable.wallet_card_qr, 46, () -> {}));
    }
}
