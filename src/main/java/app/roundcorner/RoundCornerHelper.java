/*
 * Declares the operations a rounded-corner helper offers the view it is attached to: per-corner,
 * per-side or uniform radii, stroke width and color, plus hooks for setup, size changes, layer
 * clipping and the final corner and border drawing.
 */
package app.roundcorner;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;

public interface RoundCornerHelper {
    void setRightRadius(float radius);

    void setBottomLeftRadius(float radius);

    void setTopLeftRadius(float radius);

    void setBottomRadius(float radius);

    void setTopRadius(float radius);

    void setTopRightRadius(float radius);

    void applyClip(Canvas canvas);

    void init(Context context,  AttributeSet attrs, View view);

    void setRadius(float radius);

    void setLeftRadius(float radius);

    void setBottomRightRadius(float radius);

    void setStrokeWidth(float width);

    void drawRoundCorner(Canvas canvas, int[] states);

    void onSizeChanged(int w, int h);

    void setStrokeColor(@ColorInt int color);
}
