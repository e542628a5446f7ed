package org.telegram.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.View;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;

/**
 * The gap between two sections of a settings list: a strip of the gray window background with a
 * soft shadow falling from the section above and rising to the section below.
 */
public class ShadowSectionCell extends View {

    private final int size;

    public ShadowSectionCell(Context context) {
        this(context, 12, null);
    }

    public ShadowSectionCell(Context context, Theme.ResourcesProvider resourcesProvider) {
        this(context, 12, resourcesProvider);
    }

    /** @param size the height in dp */
    public ShadowSectionCell(Context context, int size, Theme.ResourcesProvider resourcesProvider) {
        super(context);
        this.size = size;
        setBackground(new SectionShadowDrawable(resourcesProvider, true, true));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(size), MeasureSpec.EXACTLY));
    }

    /** Gray fill with a 3dp shadow gradient on the chosen edges; shared with TextInfoPrivacyCell. */
    static class SectionShadowDrawable extends Drawable {

        private final Paint fillPaint = new Paint();
        private final Paint shadowPaint = new Paint();
        private final boolean top, bottom;
        private final int shadowColor;

        SectionShadowDrawable(Theme.ResourcesProvider resourcesProvider, boolean top, boolean bottom) {
            this.top = top;
            this.bottom = bottom;
            fillPaint.setColor(Theme.getColor(Theme.key_windowBackgroundGray, resourcesProvider));
            shadowColor = Theme.getColor(Theme.key_windowBackgroundGrayShadow, resourcesProvider);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            canvas.drawRect(b, fillPaint);
            int h = AndroidUtilities.dp(3);
            int transparent = shadowColor & 0x00ffffff;
            if (top) {
                shadowPaint.setShader(new LinearGradient(0, b.top, 0, b.top + h, Theme.multAlpha(shadowColor, 0.6f), transparent, Shader.TileMode.CLAMP));
                canvas.drawRect(b.left, b.top, b.right, b.top + h, shadowPaint);
            }
            if (bottom) {
                shadowPaint.setShader(new LinearGradient(0, b.bottom, 0, b.bottom - h, Theme.multAlpha(shadowColor, 0.6f), transparent, Shader.TileMode.CLAMP));
                canvas.drawRect(b.left, b.bottom - h, b.right, b.bottom, shadowPaint);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            fillPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            fillPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
