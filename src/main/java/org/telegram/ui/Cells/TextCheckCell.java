package org.telegram.ui.Cells;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.CubicBezierInterpolator;
import org.telegram.ui.Components.LayoutHelper;

/**
 * A 50dp settings row with a title and a switch on the end side. Setting the checked state while
 * the row is on screen slides the switch; otherwise it jumps.
 */
public class TextCheckCell extends FrameLayout {

    private final TextView textView;
    private final SwitchView checkBox;
    private final int padding;
    private final Theme.ResourcesProvider resourcesProvider;
    private TextView valueTextView;
    private boolean needDivider;

    public TextCheckCell(Context context) {
        this(context, 21, null);
    }

    public TextCheckCell(Context context, Theme.ResourcesProvider resourcesProvider) {
        this(context, 21, resourcesProvider);
    }

    public TextCheckCell(Context context, int padding, Theme.ResourcesProvider resourcesProvider) {
        super(context);
        this.padding = padding;
        this.resourcesProvider = resourcesProvider;
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        textView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText, resourcesProvider));
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, LocaleController.isRTL ? 70 : padding, 0, LocaleController.isRTL ? padding : 70, 0));

        checkBox = new SwitchView(context, resourcesProvider);
        addView(checkBox, LayoutHelper.createFrame(37, 40, (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL, 22, 0, 22, 0));
        setClipChildren(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (hasValue()) {
            // title on top, value below: 64dp, or taller when a multiline value needs it
            super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int height = Math.max(AndroidUtilities.dp(64), getMeasuredHeight() + AndroidUtilities.dp(10));
            super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height + (needDivider ? 1 : 0), MeasureSpec.EXACTLY));
            return;
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(50) + (needDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }

    private boolean hasValue() {
        return valueTextView != null && valueTextView.getVisibility() == VISIBLE;
    }

    /** Puts the title back into the middle of the row (no value line). */
    private void hideValue() {
        if (valueTextView != null && valueTextView.getVisibility() != GONE) {
            valueTextView.setVisibility(GONE);
            textView.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, LocaleController.isRTL ? 70 : padding, 0, LocaleController.isRTL ? padding : 70, 0));
        }
    }

    /**
     * The title with a gray value line under it, and the switch; checkBoxIcon is an icon in the
     * switch's knob (0 for none), multiline lets the value wrap instead of being cut.
     */
    public void setTextAndValueAndCheck(CharSequence text, CharSequence value, boolean checked, int checkBoxIcon, boolean multiline, boolean divider) {
        if (valueTextView == null) {
            valueTextView = new TextView(getContext());
            valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            valueTextView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP);
            valueTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText2, resourcesProvider));
            addView(valueTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, LocaleController.isRTL ? 70 : padding, 35, LocaleController.isRTL ? padding : 70, 0));
        }
        valueTextView.setVisibility(VISIBLE);
        valueTextView.setText(value);
        valueTextView.setSingleLine(!multiline);
        if (multiline) {
            valueTextView.setMaxLines(Integer.MAX_VALUE);
            valueTextView.setEllipsize(null);
            valueTextView.setPadding(0, 0, 0, AndroidUtilities.dp(11));
        } else {
            valueTextView.setEllipsize(TextUtils.TruncateAt.END);
            valueTextView.setPadding(0, 0, 0, 0);
        }
        textView.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, LocaleController.isRTL ? 70 : padding, 10, LocaleController.isRTL ? padding : 70, 0));
        textView.setText(text);
        checkBox.setChecked(checked, false);
        checkBox.setIcon(checkBoxIcon);
        needDivider = divider;
        setWillNotDraw(!divider);
        requestLayout();
    }

    public void setTextAndCheck(CharSequence text, boolean checked, boolean divider) {
        hideValue();
        textView.setText(text);
        checkBox.setChecked(checked, false);
        needDivider = divider;
        setWillNotDraw(!divider);
        requestLayout();
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked, isAttachedToWindow());
    }

    public boolean isChecked() {
        return checkBox.checked;
    }

    /** An icon drawn inside the switch's knob; 0 removes it. */
    public void setCheckBoxIcon(int resId) {
        checkBox.setIcon(resId);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            float inset = AndroidUtilities.dp(20);
            canvas.drawLine(LocaleController.isRTL ? 0 : inset, getMeasuredHeight() - 1, getMeasuredWidth() - (LocaleController.isRTL ? inset : 0), getMeasuredHeight() - 1, Theme.dividerPaint);
        }
    }

    /** The switch: a rounded track whose colour and knob position follow an animated progress. */
    private static class SwitchView extends View {

        private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF rect = new RectF();
        private final int trackColor, trackCheckedColor;
        private boolean checked;
        private float progress;
        private ValueAnimator animator;
        private Drawable icon;

        SwitchView(Context context, Theme.ResourcesProvider resourcesProvider) {
            super(context);
            trackColor = Theme.getColor(Theme.key_switchTrack, resourcesProvider);
            trackCheckedColor = Theme.getColor(Theme.key_switchTrackChecked, resourcesProvider);
            knobPaint.setColor(Theme.getColor(Theme.key_windowBackgroundWhite, resourcesProvider));
        }

        void setChecked(boolean value, boolean animated) {
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
            checked = value;
            float target = value ? 1f : 0f;
            if (animated && progress != target) {
                animator = ValueAnimator.ofFloat(progress, target);
                animator.addUpdateListener(a -> {
                    progress = (float) a.getAnimatedValue();
                    invalidate();
                });
                animator.setInterpolator(CubicBezierInterpolator.EASE_OUT_QUINT);
                animator.setDuration(250);
                animator.start();
            } else {
                progress = target;
                invalidate();
            }
        }

        void setIcon(int resId) {
            icon = resId != 0 ? ContextCompat.getDrawable(getContext(), resId).mutate() : null;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float h = AndroidUtilities.dp(14);
            float cy = getHeight() / 2f;
            rect.set(0, cy - h / 2, getWidth(), cy + h / 2);
            trackPaint.setColor(ColorUtils.blendARGB(trackColor, trackCheckedColor, progress));
            canvas.drawRoundRect(rect, h / 2, h / 2, trackPaint);
            float r = AndroidUtilities.dp(10);
            float cx = AndroidUtilities.lerp(r, getWidth() - r, LocaleController.isRTL ? 1f - progress : progress);
            knobPaint.setShadowLayer(AndroidUtilities.dp(1), 0, AndroidUtilities.dp(0.5f), 0x33000000);
            canvas.drawCircle(cx, cy, r, knobPaint);
            if (icon != null) {
                int s = AndroidUtilities.dp(12);
                icon.setColorFilter(new PorterDuffColorFilter(trackPaint.getColor(), PorterDuff.Mode.SRC_IN));
                icon.setBounds((int) (cx - s / 2f), (int) (cy - s / 2f), (int) (cx + s / 2f), (int) (cy + s / 2f));
                icon.draw(canvas);
            }
        }
    }
}
