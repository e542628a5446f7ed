package org.telegram.ui.Components.spoilers;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.view.View;

import androidx.annotation.NonNull;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.Components.TextStyleSpan;

import java.util.List;
import java.util.Random;
import java.util.Stack;

/**
 * The shimmer of dots drawn over hidden (spoiler) text: one effect per line piece of a spoiler
 * run, its bounds in the layout's coordinates. The dots drift and twinkle while updates are not
 * suppressed, redrawing the parent view.
 */
public class SpoilerEffect extends Drawable {

    private static final int DOTS_PER_AREA_DP = 24;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View parent;
    private boolean suppressUpdates;
    private float[] dots = new float[0];
    private int alpha = 0xFF;

    /** Fills out with effects (taken from pool when it has any) covering every spoiler run of layout's text. */
    public static void addSpoilers(View parent, Layout layout, Stack<SpoilerEffect> pool, List<SpoilerEffect> out) {
        if (layout == null || !(layout.getText() instanceof Spanned)) return;
        Spanned text = (Spanned) layout.getText();
        for (TextStyleSpan span : text.getSpans(0, text.length(), TextStyleSpan.class)) {
            if ((span.getTextStyleRun().flags & TextStyleSpan.FLAG_STYLE_SPOILER) == 0) continue;
            int start = text.getSpanStart(span), end = text.getSpanEnd(span);
            for (int line = layout.getLineForOffset(start); line <= layout.getLineForOffset(end); line++) {
                int from = Math.max(start, layout.getLineStart(line)), to = Math.min(end, layout.getLineVisibleEnd(line));
                if (to <= from) continue;
                float left = layout.getPrimaryHorizontal(from);
                float right = to == layout.getLineEnd(line) ? layout.getLineRight(line) : layout.getPrimaryHorizontal(to);
                SpoilerEffect effect = pool != null && !pool.isEmpty() ? pool.pop() : new SpoilerEffect();
                effect.parent = parent;
                effect.setBounds((int) Math.min(left, right), layout.getLineTop(line), (int) Math.ceil(Math.max(left, right)), layout.getLineBottom(line));
                out.add(effect);
            }
        }
    }

    @Override
    protected void onBoundsChange(@NonNull Rect bounds) {
        int count = Math.max(1, (int) (bounds.width() * bounds.height() / (float) (AndroidUtilities.dp(DOTS_PER_AREA_DP) * AndroidUtilities.dp(1)) / 4));
        Random random = new Random(bounds.left * 31L + bounds.top);
        dots = new float[count * 3];
        for (int i = 0; i < count; i++) {
            dots[i * 3] = random.nextFloat();
            dots[i * 3 + 1] = random.nextFloat();
            dots[i * 3 + 2] = random.nextFloat();
        }
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    /** Stops (or restarts) the dots' motion and the redraws it asks for. */
    public void setSuppressUpdates(boolean suppressUpdates) {
        this.suppressUpdates = suppressUpdates;
        if (!suppressUpdates) invalidateSelf();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect b = getBounds();
        if (b.isEmpty()) return;
        float time = suppressUpdates ? 0 : (SystemClock.elapsedRealtime() % 100000) / 1000f;
        float radius = AndroidUtilities.dp(.75f);
        int baseAlpha = paint.getAlpha();
        for (int i = 0; i + 2 < dots.length; i += 3) {
            float phase = dots[i + 2] * 6.2832f;
            float x = b.left + (dots[i] + .04f * (float) Math.sin(time * 1.3f + phase) + 1f) % 1f * b.width();
            float y = b.top + (dots[i + 1] + .08f * (float) Math.cos(time + phase) + 1f) % 1f * b.height();
            paint.setAlpha((int) (baseAlpha * alpha / 255f * (.5f + .5f * (float) Math.abs(Math.sin(time * 2f + phase)))));
            canvas.drawCircle(x, y, radius, paint);
        }
        paint.setAlpha(baseAlpha);
        if (!suppressUpdates) invalidateSelf();
    }

    @Override
    public void invalidateSelf() {
        super.invalidateSelf();
        if (parent != null) parent.postInvalidateOnAnimation();
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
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
