package org.telegram.ui.Stories.recorder;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Outline;
import android.graphics.drawable.GradientDrawable;
import android.text.Layout;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;

/**
 * A hint bubble with a (possibly clickable) text. show() puts it over the activity's content when
 * nobody placed it, shown() tells whether it is up, hide() takes it away; it hides itself after
 * DURATION ms. The joint is where its arrow points, in percent of its width and dp from the edge.
 */
public class HintView2 extends FrameLayout {

    public static final int DIRECTION_TOP = 1;
    public static final long DURATION = 3500;

    private int direction;
    private final TextView textView;
    private final GradientDrawable background = new GradientDrawable();
    private float jointPercent = 0.5f;
    private float jointDp;
    private int maxWidthPx = -1;
    private boolean shown;
    private final Runnable hideRunnable = this::hide;

    public HintView2(Context context, int direction) {
        super(context);
        this.direction = direction;
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setTextColor(0xffffffff);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        int pad = AndroidUtilities.dp(11);
        textView.setPadding(pad, AndroidUtilities.dp(6), pad, AndroidUtilities.dp(7));
        background.setCornerRadius(AndroidUtilities.dp(8));
        textView.setBackground(background);
        addView(textView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                direction == DIRECTION_TOP ? Gravity.TOP | Gravity.CENTER_HORIZONTAL : Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setVisibility(GONE);
    }

    public HintView2 setBgColor(int color) {
        background.setColor(color);
        return this;
    }

    public HintView2 setMultilineText(boolean multiline) {
        textView.setSingleLine(!multiline);
        return this;
    }

    public HintView2 setTextAlign(Layout.Alignment alignment) {
        textView.setGravity(alignment == Layout.Alignment.ALIGN_CENTER ? Gravity.CENTER_HORIZONTAL
                : alignment == Layout.Alignment.ALIGN_OPPOSITE ? Gravity.END : Gravity.START);
        return this;
    }

    /** percent of the width (0..1, or 0..100) and dp offset the arrow points at. */
    public HintView2 setJoint(float percent, float dp) {
        jointPercent = percent > 1 ? percent / 100f : percent;
        jointDp = dp;
        return this;
    }

    public HintView2 setMaxWidthPx(int px) {
        maxWidthPx = px;
        if (px > 0) {
            textView.setMaxWidth(px + textView.getPaddingLeft() + textView.getPaddingRight());
        }
        return this;
    }

    public HintView2 setText(CharSequence text) {
        textView.setText(text);
        return this;
    }

    public TextPaint getTextPaint() {
        return textView.getPaint();
    }

    public CharSequence getText() {
        return textView.getText();
    }

    public boolean shown() {
        return shown;
    }

    public void show() {
        if (getParent() == null) {
            Activity activity = findActivity(getContext());
            if (activity == null) {
                return;
            }
            ViewGroup content = activity.findViewById(android.R.id.content);
            if (content == null) {
                return;
            }
            int left = AndroidUtilities.dp(jointDp);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    direction == DIRECTION_TOP ? Gravity.TOP : Gravity.BOTTOM);
            lp.leftMargin = left;
            content.addView(this, lp);
        }
        shown = true;
        setVisibility(VISIBLE);
        removeCallbacks(hideRunnable);
        if (duration >= 0) postDelayed(hideRunnable, duration);
    }

    public void hide() {
        shown = false;
        removeCallbacks(hideRunnable);
        setVisibility(GONE);
        if (onHiddenListener != null) onHiddenListener.run();
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * The width that splits text into two lines of near equal length: it breaks at the space
     * closest to the middle and answers the wider half (the full width when there is no space).
     */
    public static int cutInFancyHalf(CharSequence text, TextPaint paint) {
        if (text == null) {
            return 0;
        }
        String s = text.toString();
        int mid = s.length() / 2;
        int best = -1;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == ' ' && (best < 0 || Math.abs(i - mid) < Math.abs(best - mid))) {
                best = i;
            }
        }
        if (best < 0) {
            return (int) Math.ceil(paint.measureText(s));
        }
        float first = paint.measureText(s, 0, best);
        float second = paint.measureText(s, best + 1, s.length());
        return (int) Math.ceil(Math.max(first, second));
    }

    /** The bubble stands above the point its arrow shows (the arrow points down). */
    public static final int DIRECTION_BOTTOM = 3;

    private long duration = DURATION;
    private float jointPx;
    private boolean useJointPx;
    private boolean cornerEffect = true;
    private Runnable onHiddenListener;
    private final android.graphics.Paint arrowPaint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
    private final android.graphics.Path arrowPath = new android.graphics.Path();

    {
        setWillNotDraw(false);
    }

    /** DIRECTION_TOP: the bubble at the top, arrow up; DIRECTION_BOTTOM: at the bottom, arrow down. */
    public HintView2 setDirection(int direction) {
        this.direction = direction;
        LayoutParams lp = (LayoutParams) textView.getLayoutParams();
        lp.gravity = (direction == DIRECTION_TOP ? Gravity.TOP : Gravity.BOTTOM) | Gravity.LEFT;
        textView.setLayoutParams(lp);
        return this;
    }

    /** The arrow's place: percent (0..1) of the width inside the padding plus px pixels. */
    public HintView2 setJointPx(float percent, float px) {
        jointPercent = percent;
        jointPx = px;
        useJointPx = true;
        requestLayout();
        return this;
    }

    public HintView2 setRounding(float dp) {
        background.setCornerRadius(AndroidUtilities.dp(dp));
        return this;
    }

    /** Whether the arrow's tip is rounded off too. */
    public HintView2 setRoundingWithCornerEffect(boolean cornerEffect) {
        this.cornerEffect = cornerEffect;
        invalidate();
        return this;
    }

    /** A drop shadow under the bubble, shown through the view's elevation in the given colour. */
    public HintView2 setShadow(float radius, float dx, float dy, int color) {
        textView.setElevation(radius / 2f);
        textView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                background.getOutline(outline);
                if (android.os.Build.VERSION.SDK_INT >= 22) {
                    outline.offset((int) dx, (int) dy);
                }
            }
        });
        if (android.os.Build.VERSION.SDK_INT >= 28) {
            textView.setOutlineAmbientShadowColor(color);
            textView.setOutlineSpotShadowColor(color);
        }
        return this;
    }

    /** The text's padding inside the bubble, in dp. */
    public HintView2 setInnerPadding(float left, float top, float right, float bottom) {
        textView.setPadding(AndroidUtilities.dp(left), AndroidUtilities.dp(top), AndroidUtilities.dp(right), AndroidUtilities.dp(bottom));
        return this;
    }

    /** A closable hint goes away when tapped. */
    public HintView2 setCloseButton(boolean closable) {
        textView.setOnClickListener(closable ? v -> hide() : null);
        return this;
    }

    /** How long a shown hint stays, in ms; negative: until hide(). */
    public HintView2 setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public HintView2 setOnHiddenListener(Runnable listener) {
        onHiddenListener = listener;
        return this;
    }

    private float jointX() {
        return getPaddingLeft() + jointPercent * (getWidth() - getPaddingLeft() - getPaddingRight()) + jointPx;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!useJointPx) return;
        // the bubble centred over the joint, kept inside the padding
        int w = textView.getMeasuredWidth();
        float x = Math.max(getPaddingLeft(), Math.min(getWidth() - getPaddingRight() - w, jointX() - w / 2f));
        textView.layout((int) x, textView.getTop(), (int) x + w, textView.getBottom());
    }

    @Override
    protected void dispatchDraw(android.graphics.Canvas canvas) {
        if (useJointPx && background.getColor() != null) {
            int size = AndroidUtilities.dp(6);
            float x = Math.max(textView.getLeft() + size * 2, Math.min(textView.getRight() - size * 2, jointX()));
            boolean down = direction != DIRECTION_TOP;
            float base = down ? textView.getBottom() - 1 : textView.getTop() + 1;
            arrowPath.rewind();
            arrowPath.moveTo(x - size, base);
            arrowPath.lineTo(x, base + (down ? size : -size));
            arrowPath.lineTo(x + size, base);
            arrowPath.close();
            arrowPaint.setColor(background.getColor().getDefaultColor());
            arrowPaint.setPathEffect(cornerEffect ? new android.graphics.CornerPathEffect(AndroidUtilities.dp(2)) : null);
            canvas.drawPath(arrowPath, arrowPaint);
        }
        super.dispatchDraw(canvas);
    }
}
