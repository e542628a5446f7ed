package app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.HintDialogCell;

/**
 * An unread counter: the number in a rounded badge (hidden at 0), drawn at the left, centre or
 * right of the view as its gravity says; style holds the badge's text paint and measures.
 */
public class CounterView extends View implements HintDialogCell.ICountView {

    public static class Style {
        public final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        public final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /** The ring around the badge (in the window's colour), its width in px. */
        public int strokeInset;
        /** Corner radius in dp. */
        public int radius;
        /** Horizontal padding around the number in px. */
        public int padding;
        /** Minimal badge width over the number's height, in dp. */
        public int spacing;
    }

    public final Style style = new Style();
    private int count;
    private int gravity = Gravity.CENTER;
    private final RectF rect = new RectF();

    public CounterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        style.textPaint.setTextAlign(Paint.Align.CENTER);
        style.strokePaint.setColor(Theme.getColor(Theme.key_windowBackgroundWhite));
    }

    /** The theme colours (keys) of the number and the badge. */
    public void setColors(int textKey, int backgroundKey) {
        setColorsValue(Theme.getColor(textKey), Theme.getColor(backgroundKey));
    }

    @Override
    public void setColorsValue(int textColor, int backgroundColor) {
        style.textPaint.setColor(textColor);
        style.backgroundPaint.setColor(backgroundColor);
        invalidate();
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
    }

    @Override
    public void setCount(int count, boolean animated) {
        this.count = count;
        invalidate();
    }

    public int getCount() {
        return count;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (count <= 0) {
            return;
        }
        String text = count > 999 ? "999+" : String.valueOf(count);
        float density = getResources().getDisplayMetrics().density;
        float height = getHeight();
        float width = Math.max(style.textPaint.measureText(text) + style.padding * 2, height + style.spacing * density);
        width = Math.min(width, getWidth());
        float left = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT ? getWidth() - width
                : (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT ? 0 : (getWidth() - width) / 2;
        rect.set(left, 0, left + width, height);
        float r = style.radius * density;
        if (style.strokeInset > 0) {
            canvas.drawRoundRect(rect, r, r, style.strokePaint);
            rect.inset(style.strokeInset, style.strokeInset);
        }
        canvas.drawRoundRect(rect, r, r, style.backgroundPaint);
        Paint.FontMetrics fm = style.textPaint.getFontMetrics();
        canvas.drawText(text, rect.centerX(), rect.centerY() - (fm.ascent + fm.descent) / 2, style.textPaint);
    }
}
