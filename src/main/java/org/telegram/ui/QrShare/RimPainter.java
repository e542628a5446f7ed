/*
 * Draws the machined glass rim around a rounded panel of the QR screens.
 */
package org.telegram.ui.QrShare;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.telegram.messenger.AndroidUtilities;

/**
 * Uses the baked rim of QrGlass where render nodes exist; elsewhere a thin white outline at the
 * rim's side alpha (RimTune.g[rim][5] percent) stands in for it.
 */
public class RimPainter {

    private final Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF inset = new RectF();

    public RimPainter() {
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setColor(0xffffffff);
    }

    public void draw(Canvas canvas, RectF rect, float radius, int rim, float alpha) {
        if (QrGlass.drawRim(canvas, rect, radius, rim, alpha)) return;
        float a = Math.max(0f, Math.min(1f, alpha)) * RimTune.g[rim][5] / 100f;
        if (a <= 0.004f) return;
        float w = Math.max(1f, AndroidUtilities.dpf2(RimTune.g[rim][4]));
        stroke.setStrokeWidth(w);
        stroke.setAlpha((int) (255 * a));
        inset.set(rect);
        inset.inset(w / 2f, w / 2f);
        float r = Math.max(0f, radius - w / 2f);
        canvas.drawRoundRect(inset, r, r, stroke);
    }
}
