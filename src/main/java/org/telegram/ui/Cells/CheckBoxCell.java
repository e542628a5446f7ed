package org.telegram.ui.Cells;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

/**
 * A row with a square check box and a label (type 1: the dialog style). A tagged part of the label
 * (a ClickableSpan) is tappable on its own; the rest of the row is left to the row's click listener.
 */
public class CheckBoxCell extends FrameLayout {

    private final Theme.ResourcesProvider resourcesProvider;
    private final TextView textView;
    private final CheckSquare checkBox;
    private boolean needDivider;

    public CheckBoxCell(Context context, int type, Theme.ResourcesProvider resourcesProvider) {
        super(context);
        this.resourcesProvider = resourcesProvider;
        setWillNotDraw(false);

        checkBox = new CheckSquare(context);
        addView(checkBox, LayoutHelper.createFrame(18, 18, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL, 15, 0, 15, 0));

        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(Theme.getColor(type == 1 ? Theme.key_dialogTextBlack : Theme.key_windowBackgroundWhiteBlackText, resourcesProvider));
        textView.setLinkTextColor(Theme.getColor(Theme.key_dialogTextBlue, resourcesProvider));
        textView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        textView.setOnTouchListener(this::onTextTouch);
        addView(textView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL, LocaleController.isRTL ? 0 : 46, 0, LocaleController.isRTL ? 46 : 0, 0));
    }

    public TextView getTextView() {
        return textView;
    }

    public void setText(CharSequence text, String value, boolean checked, boolean divider) {
        textView.setText(text);
        checkBox.setChecked(checked, false);
        needDivider = divider;
        invalidate();
    }

    public void setChecked(boolean checked, boolean animated) {
        checkBox.setChecked(checked, animated);
    }

    public boolean isChecked() {
        return checkBox.checked;
    }

    /** A tap on a ClickableSpan of the label runs that span and nothing else. */
    private boolean onTextTouch(View v, MotionEvent event) {
        if (!(textView.getText() instanceof Spanned) || textView.getLayout() == null) {
            return false;
        }
        int offset = textView.getOffsetForPosition(event.getX(), event.getY());
        ClickableSpan[] spans = ((Spanned) textView.getText()).getSpans(offset, offset, ClickableSpan.class);
        if (spans.length == 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            spans[0].onClick(textView);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            canvas.drawLine(AndroidUtilities.dp(46), getHeight() - 1, getWidth(), getHeight() - 1, Theme.dividerPaint);
        }
    }

    private class CheckSquare extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF rect = new RectF();
        private final Path check = new Path();
        private boolean checked;
        private float progress;
        private ValueAnimator animator;

        CheckSquare(Context context) {
            super(context);
        }

        void setChecked(boolean value, boolean animated) {
            checked = value;
            if (animator != null) {
                animator.cancel();
            }
            if (animated) {
                animator = ValueAnimator.ofFloat(progress, value ? 1f : 0f);
                animator.addUpdateListener(a -> {
                    progress = (float) a.getAnimatedValue();
                    invalidate();
                });
                animator.setDuration(200);
                animator.start();
            } else {
                progress = value ? 1f : 0f;
                invalidate();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float s = AndroidUtilities.dp(2);
            rect.set(s / 2, s / 2, getWidth() - s / 2, getHeight() - s / 2);
            int unchecked = Theme.getColor(Theme.key_windowBackgroundWhiteHintText, resourcesProvider);
            int background = Theme.getColor(Theme.key_featuredStickers_addButton, resourcesProvider);
            paint.setStyle(progress > 0 ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
            paint.setStrokeWidth(s);
            paint.setColor(progress > 0 ? background : unchecked);
            paint.setAlpha(progress > 0 ? (int) (255 * progress) : 255);
            canvas.drawRoundRect(rect, AndroidUtilities.dp(3), AndroidUtilities.dp(3), paint);
            if (progress > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Theme.getColor(Theme.key_featuredStickers_buttonText, resourcesProvider));
                paint.setAlpha((int) (255 * progress));
                check.reset();
                check.moveTo(getWidth() * .22f, getHeight() * .52f);
                check.lineTo(getWidth() * .42f, getHeight() * .72f);
                check.lineTo(getWidth() * .78f, getHeight() * .3f);
                canvas.drawPath(check, paint);
            }
        }
    }

    public View getCheckBoxView() {
        return checkBox;
    }

    /** Lets the label wrap onto more lines (the row grows with it). */
    public void setMultiline(boolean multiline) {
        textView.setSingleLine(!multiline);
        LayoutParams lp = (LayoutParams) textView.getLayoutParams();
        lp.height = multiline ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT;
        if (multiline) {
            textView.setPadding(0, AndroidUtilities.dp(8), 0, AndroidUtilities.dp(8));
        }
        textView.setLayoutParams(lp);
    }
}
