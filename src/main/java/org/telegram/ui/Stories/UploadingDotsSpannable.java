package org.telegram.ui.Stories;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ReplacementSpan;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * Three dots after a status word ("Sending...") that fill in one by one while the text is on
 * screen; the span keeps its width so the text does not jump.
 */
public class UploadingDotsSpannable extends ReplacementSpan {

    private static final long STEP = 350;

    private View parent;
    private final long start = SystemClock.elapsedRealtime();

    /** The text with its trailing "..." (added when missing) drawn as the animated dots, redrawing parent. */
    public static CharSequence replace(CharSequence text, View parent) {
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        int index = sb.toString().lastIndexOf("...");
        if (index < 0) {
            index = sb.length();
            sb.append("...");
        }
        UploadingDotsSpannable span = new UploadingDotsSpannable();
        span.parent = parent;
        sb.setSpan(span, index, index + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        return (int) Math.ceil(paint.measureText("..."));
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        int shown = (int) ((SystemClock.elapsedRealtime() - this.start) / STEP % 4);
        if (shown > 0) {
            canvas.drawText("...", 0, shown, x, y, paint);
        }
        if (parent != null) {
            parent.postInvalidateDelayed(STEP / 2);
        }
    }
}
