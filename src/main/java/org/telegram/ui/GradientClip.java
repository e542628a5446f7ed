package org.telegram.ui;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Fades out what was drawn inside a rectangle towards one of its edges (side 0 left, 1 top,
 * 2 right, 3 bottom). Draw it into a layer (saveLayer) so only that layer's content fades.
 */
public class GradientClip {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final LinearGradient gradient = new LinearGradient(0, 0, 1, 0, 0xFF000000, 0x00000000, Shader.TileMode.CLAMP);
    private final Matrix matrix = new Matrix();

    public GradientClip() {
        paint.setShader(gradient);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    /** alpha scales how much is cut away at the faded edge. */
    public void draw(Canvas canvas, RectF rect, int side, float alpha) {
        matrix.reset();
        if (side == 1 || side == 3) {
            matrix.postRotate(90);
            matrix.postScale(1, side == 1 ? rect.height() : -rect.height());
            matrix.postTranslate(0, side == 1 ? rect.top : rect.bottom);
        } else {
            matrix.postScale(side == 0 ? rect.width() : -rect.width(), 1);
            matrix.postTranslate(side == 0 ? rect.left : rect.right, 0);
        }
        gradient.setLocalMatrix(matrix);
        paint.setAlpha((int) (0xFF * alpha));
        canvas.drawRect(rect, paint);
    }
}
