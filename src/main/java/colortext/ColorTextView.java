/*
 * Draws a TextView's text in two colours split at a vertical line, so that a `progress` fraction
 * of the width shows changeColor over a defaultColor base. Colours come from styled attributes,
 * view sizes are cached in onLayout, and onDraw paints the whole text twice through different clip
 * rectangles. After setTextColor is called, the view falls back to normal TextView drawing until
 * setColors or setProgress clears textColorSet again.
 */
package colortext;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import org.telegram.messenger.R;

public class ColorTextView extends AppCompatTextView {
    public Paint paint;
    public int defaultColor;
    public int changeColor;
    public int viewWidth;
    public int viewHeight;
    /**
     * Value 2 fills the change colour from the right edge; any other value fills it from the left
     * edge.
     */
    public int direction = 1;
    /**
     * When true, onDraw skips the two-colour painting and lets the TextView draw with its own text
     * colour.
     */
    public boolean textColorSet = false;
    /**
     * Treated as a fraction of viewWidth: for example, 0.25 with a width of 200 colours 50 px.
     */
    public float progress = 0;


    public ColorTextView(Context context) {
        this(context, null);
    }

    public ColorTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        setIncludeFontPadding(false);
    }

    public ColorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ColorTextView);
        // Opaque grey and opaque white are used when the attributes are absent.
        defaultColor = typedArray.getColor(R.styleable.ColorTextView_defaultColor, 0xFF888888);
        changeColor = typedArray.getColor(R.styleable.ColorTextView_changeColor, 0xFFFFFFFF);
        typedArray.recycle();
        // paint is the TextView's own text paint, so colours set in drawClippedText act on the
        // paint the superclass also draws with.
        paint = getPaint();
    }

    /**
     * Clips to the column from left to right over the full height and draws the whole centred text
     * inside it. save and restore keep the clip from leaking into the next call, so two calls can
     * layer colours.
     */
    public final void drawClippedText(Canvas canvas, int left, int right, int color) {
        paint.setColor(color);
        canvas.save();
        canvas.clipRect(left, 0, right, viewHeight);
        String text = getText().toString();
        int topPadding = getPaddingTop();
        int bottomPadding = getPaddingBottom();
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The ascent is negative, so this sum is negative and subtracting half of it moves the
        // baseline down. For example, ascent -30 and descent 8 give -22; with height 100 and no
        // padding, startY = 50 + 11 = 61.
        float textHeight = fm.descent + fm.ascent;
        float textWidth = paint.measureText(text);
        // Text is always centred horizontally, whatever the gravity.
        float startX = (viewWidth - textWidth) / 2;
        // With vertical or full centring, padding is ignored; otherwise half the top-minus-bottom
        // padding difference shifts the centre.
        if (getGravity() == Gravity.CENTER_VERTICAL || getGravity() == Gravity.CENTER) {
            topPadding = bottomPadding = 0;
        }
        float startY = (viewHeight + topPadding - bottomPadding) * 1.0f / 2 - textHeight / 2;
        canvas.drawText(text, startX, startY, paint);
        canvas.restore();
    }

    public void setColors(int defaultColor, int changeColor) {
        this.defaultColor = defaultColor;
        this.changeColor = changeColor;
        this.textColorSet = false;
        invalidate();
    }

    public void setProgress(float progress, int direction) {
        textColorSet = false;
        this.direction = direction;
        this.progress = progress;
        invalidate();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public int getChangeColor() {
        return changeColor;
    }

    public int getDefaultColor() {
        return defaultColor;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (textColorSet) {
            super.onDraw(canvas);
            return;
        }
        // direction 2：变化颜色从右向左填充
        if (direction == 2) {
            drawClippedText(canvas, 0, viewWidth, defaultColor);
            // For example, width 200 and progress 0.25 give left 150, so the rightmost 50 px take
            // changeColor.
            float left = (1 - progress) * viewWidth;
            drawClippedText(canvas, (int) left, viewWidth, changeColor);
        } else {
            drawClippedText(canvas, 0, viewWidth, defaultColor);
            drawClippedText(canvas, 0, (int) (progress * viewWidth), changeColor);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Both stay 0 until the first layout, so any drawing before then clips to an empty area.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        // This flag switches later draws to plain TextView drawing in this colour.
        this.textColorSet = true;
        invalidate();
    }
}
