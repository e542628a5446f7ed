package org.telegram.ui.Stories.recorder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

/**
 * A filled action button with a centred bold label. While loading it shows a spinner in place of the
 * label and takes no taps; disabled it is half transparent.
 */
public class ButtonWithCounterView extends FrameLayout {

    private final Theme.ResourcesProvider resourcesProvider;
    private final TextView textView;
    private final Paint spinnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF spinnerRect = new RectF();
    private int color;
    private int radius = AndroidUtilities.dp(8);
    private boolean loading;

    public ButtonWithCounterView(Context context, Theme.ResourcesProvider resourcesProvider) {
        super(context);
        this.resourcesProvider = resourcesProvider;
        setWillNotDraw(false);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setTypeface(AndroidUtilities.bold());
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        textView.setTextColor(Theme.getColor(Theme.key_featuredStickers_buttonText, resourcesProvider));
        addView(textView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
        spinnerPaint.setStyle(Paint.Style.STROKE);
        spinnerPaint.setStrokeCap(Paint.Cap.ROUND);
        spinnerPaint.setStrokeWidth(AndroidUtilities.dp(2));
        setColor(Theme.getColor(Theme.key_featuredStickers_addButton, resourcesProvider));
    }

    /** Fully rounded ends. */
    public ButtonWithCounterView setRound() {
        radius = AndroidUtilities.dp(22);
        setColor(color);
        return this;
    }

    public void setColor(int color) {
        this.color = color;
        Drawable background = Theme.createRoundRectDrawable(radius, color);
        setBackground(background);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        if (this.loading == loading) {
            return;
        }
        this.loading = loading;
        textView.setVisibility(loading ? INVISIBLE : VISIBLE);
        setClickable(!loading);
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : .5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (loading) {
            float r = AndroidUtilities.dp(9);
            float cx = getWidth() / 2f, cy = getHeight() / 2f;
            spinnerRect.set(cx - r, cy - r, cx + r, cy + r);
            spinnerPaint.setColor(textView.getCurrentTextColor());
            float angle = (System.currentTimeMillis() % 1000) * 360f / 1000f;
            canvas.drawArc(spinnerRect, angle, 270, false, spinnerPaint);
            invalidate();
        }
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
        invalidate();
    }

    /** The secondary look: the theme's light button fill with the button-colour text. */
    public ButtonWithCounterView setNeutral() {
        setColor(Theme.multAlpha(Theme.getColor(Theme.key_featuredStickers_addButton, resourcesProvider), .1f));
        setTextColor(Theme.getColor(Theme.key_featuredStickers_addButton, resourcesProvider));
        return this;
    }

    /** Animated: the new text fades in over the old one. */
    public void setText(CharSequence text, boolean animated) {
        if (animated && !android.text.TextUtils.equals(textView.getText(), text) && isAttachedToWindow()) {
            textView.setAlpha(0f);
            textView.animate().alpha(1f).setDuration(200).start();
        }
        setText(text);
    }
}
