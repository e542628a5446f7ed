package org.telegram.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.ui.ActionBar.Theme;

/**
 * A 50dp action row: an optional icon on the start side, a title, and an optional value on the
 * end side. Long values give way to the title unless told otherwise.
 */
public class TextCell extends FrameLayout {

    private final TextView textView;
    private final TextView valueTextView;
    private final ImageView imageView;
    private final int leftPadding;
    private boolean needDivider;
    private boolean prioritizeTitleOverValue = true;
    private boolean drawLoading;
    private int loadingLeftMargin;
    private float loadingAlpha;
    private android.animation.ValueAnimator loadingAnimator;
    private final android.graphics.Paint loadingPaint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
    private final android.graphics.RectF loadingRect = new android.graphics.RectF();

    public TextCell(Context context) {
        this(context, 23, false, null);
    }

    public TextCell(Context context, Theme.ResourcesProvider resourcesProvider) {
        this(context, 23, false, resourcesProvider);
    }

    /**
     * @param left start padding in dp
     * @param dialog whether the row sits in a dialog (dialog colours)
     */
    public TextCell(Context context, int left, boolean dialog) {
        this(context, left, dialog, null);
    }

    public TextCell(Context context, int left, boolean dialog, Theme.ResourcesProvider resourcesProvider) {
        super(context);
        this.leftPadding = left;
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        textView.setTextColor(Theme.getColor(dialog ? Theme.key_dialogTextBlack : Theme.key_windowBackgroundWhiteBlackText, resourcesProvider));
        addView(textView);

        valueTextView = new TextView(context);
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        valueTextView.setSingleLine(true);
        valueTextView.setEllipsize(TextUtils.TruncateAt.END);
        valueTextView.setGravity((LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL);
        valueTextView.setTextColor(Theme.getColor(dialog ? Theme.key_dialogTextBlue : Theme.key_windowBackgroundWhiteValueText, resourcesProvider));
        addView(valueTextView);

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setColorFilter(new PorterDuffColorFilter(Theme.getColor(dialog ? Theme.key_dialogTextGray3 : Theme.key_windowBackgroundWhiteGrayIcon, resourcesProvider), PorterDuff.Mode.SRC_IN));
        imageView.setVisibility(GONE);
        addView(imageView);
        setFocusable(true);
        loadingPaint.setColor(Theme.getColor(dialog ? Theme.key_dialogTextGray3 : Theme.key_windowBackgroundWhiteGrayIcon, resourcesProvider));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = AndroidUtilities.dp(50);
        int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        int textStart = imageView.getVisibility() == VISIBLE ? AndroidUtilities.dp(71) : AndroidUtilities.dp(leftPadding);
        int available = width - textStart - AndroidUtilities.dp(23);
        imageView.measure(MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(50), MeasureSpec.AT_MOST), exactHeight);
        if (prioritizeTitleOverValue) {
            textView.measure(MeasureSpec.makeMeasureSpec(available, MeasureSpec.AT_MOST), exactHeight);
            int left = available - textView.getMeasuredWidth() - AndroidUtilities.dp(8);
            valueTextView.measure(MeasureSpec.makeMeasureSpec(Math.max(0, left), MeasureSpec.AT_MOST), exactHeight);
        } else {
            valueTextView.measure(MeasureSpec.makeMeasureSpec(available / 2, MeasureSpec.AT_MOST), exactHeight);
            int left = available - (valueTextView.length() > 0 ? valueTextView.getMeasuredWidth() + AndroidUtilities.dp(8) : 0);
            textView.measure(MeasureSpec.makeMeasureSpec(Math.max(0, left), MeasureSpec.AT_MOST), exactHeight);
        }
        setMeasuredDimension(width, height + (needDivider ? 1 : 0));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = AndroidUtilities.dp(50);
        int textStart = imageView.getVisibility() == VISIBLE ? AndroidUtilities.dp(71) : AndroidUtilities.dp(leftPadding);
        int end = AndroidUtilities.dp(23);
        if (LocaleController.isRTL) {
            textView.layout(width - textStart - textView.getMeasuredWidth(), 0, width - textStart, height);
            valueTextView.layout(end, 0, end + valueTextView.getMeasuredWidth(), height);
            int iw = imageView.getMeasuredWidth();
            int ix = width - AndroidUtilities.dp(21) - iw;
            imageView.layout(ix, 0, ix + iw, height);
        } else {
            textView.layout(textStart, 0, textStart + textView.getMeasuredWidth(), height);
            valueTextView.layout(width - end - valueTextView.getMeasuredWidth(), 0, width - end, height);
            int iw = imageView.getMeasuredWidth();
            int ix = AndroidUtilities.dp(21);
            imageView.layout(ix, 0, ix + iw, height);
        }
    }

    public void setText(CharSequence text, boolean divider) {
        textView.setText(text);
        valueTextView.setText(null);
        imageView.setVisibility(GONE);
        setDivider(divider);
    }

    public void setTextAndValue(CharSequence text, CharSequence value, boolean divider) {
        textView.setText(text);
        valueTextView.setText(value);
        imageView.setVisibility(GONE);
        setDivider(divider);
    }

    /** @param animated whether a changed value fades in */
    public void setTextAndValueAndIcon(CharSequence text, CharSequence value, boolean animated, int resId, boolean divider) {
        textView.setText(text);
        boolean changed = !TextUtils.equals(valueTextView.getText(), value);
        valueTextView.setText(value);
        if (animated && changed && isAttachedToWindow()) {
            valueTextView.setAlpha(0f);
            valueTextView.animate().alpha(1f).setDuration(180).start();
        }
        if (resId != 0) {
            imageView.setImageResource(resId);
            imageView.setVisibility(VISIBLE);
        } else {
            imageView.setVisibility(GONE);
        }
        setDivider(divider);
    }

    /** When false, a long value keeps up to half the row and the title is cut instead. */
    public void setPrioritizeTitleOverValue(boolean value) {
        if (prioritizeTitleOverValue != value) {
            prioritizeTitleOverValue = value;
            requestLayout();
        }
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    private void setDivider(boolean divider) {
        needDivider = divider;
        setWillNotDraw(!divider && loadingAlpha == 0);
        requestLayout();
        invalidate();
    }

    /**
     * Shows a pulsing loading bar in place of the value while the value is not known yet; the bar
     * starts leftMargin dp after the title. animated fades between the bar and the value.
     */
    public void setDrawLoading(boolean drawLoading, int leftMargin, boolean animated) {
        this.loadingLeftMargin = leftMargin;
        if (this.drawLoading == drawLoading) {
            invalidate();
            return;
        }
        this.drawLoading = drawLoading;
        if (loadingAnimator != null) {
            loadingAnimator.cancel();
            loadingAnimator = null;
        }
        final float target = drawLoading ? 1f : 0f;
        if (animated && isAttachedToWindow()) {
            loadingAnimator = android.animation.ValueAnimator.ofFloat(loadingAlpha, target);
            loadingAnimator.addUpdateListener(a -> {
                loadingAlpha = (float) a.getAnimatedValue();
                valueTextView.setAlpha(1f - loadingAlpha);
                invalidate();
            });
            loadingAnimator.setDuration(200);
            loadingAnimator.start();
        } else {
            loadingAlpha = target;
            valueTextView.setAlpha(1f - target);
        }
        setWillNotDraw(false);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (loadingAlpha > 0) {
            // the bar pulses between 30% and 60% alpha while it is shown
            float pulse = 0.45f + 0.15f * (float) Math.sin(android.os.SystemClock.uptimeMillis() / 300.0);
            float left = textView.getRight() + AndroidUtilities.dp(loadingLeftMargin);
            float right = getMeasuredWidth() - AndroidUtilities.dp(23);
            if (LocaleController.isRTL) {
                right = textView.getLeft() - AndroidUtilities.dp(loadingLeftMargin);
                left = AndroidUtilities.dp(23);
            }
            if (right > left) {
                float cy = AndroidUtilities.dp(25);
                loadingRect.set(Math.max(left, right - AndroidUtilities.dp(60)), cy - AndroidUtilities.dp(4), right, cy + AndroidUtilities.dp(4));
                int alpha = loadingPaint.getAlpha();
                loadingPaint.setAlpha((int) (255 * pulse * loadingAlpha));
                canvas.drawRoundRect(loadingRect, AndroidUtilities.dp(4), AndroidUtilities.dp(4), loadingPaint);
                loadingPaint.setAlpha(alpha);
            }
            if (drawLoading) {
                invalidate();
            }
        }
        if (needDivider) {
            float inset = imageView.getVisibility() == VISIBLE ? AndroidUtilities.dp(71) : AndroidUtilities.dp(leftPadding);
            canvas.drawLine(LocaleController.isRTL ? 0 : inset, getMeasuredHeight() - 1, getMeasuredWidth() - (LocaleController.isRTL ? inset : 0), getMeasuredHeight() - 1, Theme.dividerPaint);
        }
    }
}
