package org.telegram.ui.Components.Premium;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import org.telegram.messenger.AndroidUtilities;

/** The premium look shared by the app: the star badge premium users get next to their name. */
public class PremiumGradient {

    private static PremiumGradient instance;

    /** The small star (18dp) shown after a premium user's name when no emoji status is set. */
    public final Drawable premiumStarDrawableMini;

    public static PremiumGradient getInstance() {
        if (instance == null) {
            instance = new PremiumGradient();
        }
        return instance;
    }

    private PremiumGradient() {
        premiumStarDrawableMini = new StarDrawable(AndroidUtilities.dp(18));
    }

    /** A five-pointed star in the premium gradient (violet to blue); a colour filter tints it flat. */
    private static class StarDrawable extends Drawable {
        private final int size;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        StarDrawable(int size) {
            this.size = size;
        }

        @Override
        protected void onBoundsChange(Rect b) {
            path.reset();
            float cx = b.exactCenterX(), cy = b.exactCenterY();
            float outer = Math.min(b.width(), b.height()) / 2f, inner = outer * 0.45f;
            for (int i = 0; i < 10; i++) {
                double angle = Math.PI / 5 * i - Math.PI / 2;
                float r = i % 2 == 0 ? outer : inner;
                float x = cx + (float) (Math.cos(angle) * r), y = cy + (float) (Math.sin(angle) * r);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            path.close();
            paint.setShader(new LinearGradient(b.left, b.top, b.right, b.bottom, 0xff6b93ff, 0xffb36bff, Shader.TileMode.CLAMP));
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
