package org.telegram.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

/**
 * A 50dp settings row: a title on the start side and an optional value on the end side, with an
 * optional divider under the title.
 */
public class TextSettingsCell extends FrameLayout {

    private final TextView textView;
    private final TextView valueTextView;
    private boolean needDivider;
    private final int padding;

    public TextSettingsCell(Context context) {
        this(context, 21, null);
    }

    public TextSettingsCell(Context context, Theme.ResourcesProvider resourcesProvider) {
        this(context, 21, resourcesProvider);
    }

    public TextSettingsCell(Context context, int padding, Theme.ResourcesProvider resourcesProvider) {
        super(context);
        this.padding = padding;
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        textView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText, resourcesProvider));
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, padding, 0, padding, 0));

        valueTextView = new TextView(context);
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        valueTextView.setSingleLine(true);
        valueTextView.setEllipsize(TextUtils.TruncateAt.END);
        valueTextView.setGravity((LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL);
        valueTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteValueText, resourcesProvider));
        addView(valueTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.TOP, padding, 0, padding, 0));
        setWillNotDraw(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = AndroidUtilities.dp(50) + (needDivider ? 1 : 0);
        int available = width - getPaddingLeft() - getPaddingRight() - AndroidUtilities.dp(padding * 2);
        valueTextView.measure(MeasureSpec.makeMeasureSpec(available / 2, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        int valueWidth = valueTextView.getVisibility() == VISIBLE && valueTextView.length() > 0 ? valueTextView.getMeasuredWidth() + AndroidUtilities.dp(8) : 0;
        textView.measure(MeasureSpec.makeMeasureSpec(Math.max(0, available - valueWidth), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        if (loadingView != null) {
            measureChildWithMargins(loadingView, widthMeasureSpec, 0, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY), 0);
        }
        setMeasuredDimension(width, height);
    }

    public void setText(CharSequence text, boolean divider) {
        textView.setText(text);
        valueTextView.setVisibility(GONE);
        setDivider(divider);
    }

    public void setTextAndValue(CharSequence text, CharSequence value, boolean divider) {
        setTextAndValue(text, value, false, divider);
    }

    /** @param animated whether the new value fades in */
    public void setTextAndValue(CharSequence text, CharSequence value, boolean animated, boolean divider) {
        textView.setText(text);
        valueTextView.setText(value);
        valueTextView.setVisibility(value != null ? VISIBLE : GONE);
        if (animated && value != null) {
            valueTextView.setAlpha(0f);
            valueTextView.animate().alpha(1f).setDuration(180).start();
        }
        setDivider(divider);
        requestLayout();
    }

    private void setDivider(boolean divider) {
        needDivider = divider;
        setWillNotDraw(!divider);
        invalidate();
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public TextView getTextView() {
        return textView;
    }

    public TextView getValueTextView() {
        return valueTextView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            float inset = AndroidUtilities.dp(padding);
            canvas.drawLine(LocaleController.isRTL ? 0 : inset, getMeasuredHeight() - 1, getMeasuredWidth() - (LocaleController.isRTL ? inset : 0), getMeasuredHeight() - 1, Theme.dividerPaint);
        }
    }

    private android.view.View loadingView;

    /**
     * Shows a grey loading bar (30 + leftMargin dp wide) in place of the value while the value is
     * not known yet; animated fades between the bar and the value.
     */
    public void setDrawLoading(boolean drawLoading, int leftMargin, boolean animated) {
        if (loadingView == null) {
            if (!drawLoading) {
                return;
            }
            loadingView = new android.view.View(getContext());
            android.graphics.drawable.GradientDrawable bar = new android.graphics.drawable.GradientDrawable();
            bar.setCornerRadius(AndroidUtilities.dp(4));
            bar.setColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayIcon));
            loadingView.setBackground(bar);
            addView(loadingView, LayoutHelper.createFrame(30 + leftMargin, 8, (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL, padding, 0, padding, 0));
        }
        float target = drawLoading ? 1f : 0f;
        loadingView.animate().cancel();
        valueTextView.animate().cancel();
        if (animated && isAttachedToWindow()) {
            loadingView.animate().alpha(target * 0.5f).setDuration(200).start();
            valueTextView.animate().alpha(1f - target).setDuration(200).start();
        } else {
            loadingView.setAlpha(target * 0.5f);
            valueTextView.setAlpha(1f - target);
        }
    }
}
