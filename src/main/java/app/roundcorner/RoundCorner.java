/*
 * Declares the corner-rounding contract a view delegates to: init once with its attributes,
 * forward size changes, call beginLayer before drawing content, then draw to cut the corners and
 * add the border.
 */
package app.roundcorner;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public interface RoundCorner {
    void setRightRadius(float radius);

    void setBottomLeftRadius(float radius);

    void setTopLeftRadius(float radius);

    void setBottomRadius(float radius);

    void setTopRadius(float radius);

    void setTopRightRadius(float radius);

    void beginLayer(Canvas canvas);

    void init(Context context, AttributeSet attrs, View view);

    void setRadius(float radius);

    void setLeftRadius(float radius);

    void setBottomRightRadius(float radius);

    void setStrokeWidth(float width);

    /**
     * state is the view's drawable state, used to pick the border colour.
     */
    void draw(Canvas canvas, int[] state);

    void onSizeChanged(int width, int height);

    void setStrokeColor(int strokeColor);
}
