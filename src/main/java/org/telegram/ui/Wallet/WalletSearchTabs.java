/*
 * A header strip that swaps a row of tabs for a single-line search field through one animated
 * morph. The round button calls setOpen, which runs a single ValueAnimator over progress. Each
 * frame fades and narrows the tabs, slides and fades the field in from the right, reports progress
 * to onProgress and redraws. onDraw then paints the button background growing into a pill and a
 * magnifier that turns into a cross. Every edit goes straight to onQuery, and onOpen hears each
 * open or close before its animation starts. A detach snaps every view to its end state, so a
 * detach in mid-animation leaves nothing half-faded.
 */
package org.telegram.ui.Wallet;

import static org.telegram.messenger.AndroidUtilities.dp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.Utilities;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.ThemeBind;
import org.telegram.ui.Components.CubicBezierInterpolator;
import org.telegram.ui.Components.EditTextBoldCursor;
import org.telegram.ui.Components.LayoutHelper;

class WalletSearchTabs extends FrameLayout {

    private final Utilities.Callback<Boolean> onOpen;
    private final View tabs;
    private final View button;
    private final EditTextBoldCursor field;
    private final Theme.ResourcesProvider resourcesProvider;

    public WalletSearchTabs(
        Context context,
        View tabs,
        Theme.ResourcesProvider resourcesProvider,
        Utilities.Callback<Boolean> onOpen,
        Utilities.Callback<String> onQuery,
        Utilities.Callback<Float> onProgress
    ) {
        super(context);

        this.tabs = tabs;
        this.resourcesProvider = resourcesProvider;
        this.onOpen = onOpen;
        this.onProgress = onProgress;

        // onDraw is overridden to paint the button icon, and a FrameLayout skips onDraw unless it
        // opts in.
        setWillNotDraw(false);

        addView(tabs, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 40, Gravity.TOP | Gravity.LEFT));

        field = new EditTextBoldCursor(context);
        field.setSingleLine(true);
        field.setTextSize(15);
        ThemeBind.textColor(field, Theme.key_windowBackgroundWhiteBlackText, resourcesProvider);
        ThemeBind.hintTextColor(field, Theme.key_windowBackgroundWhiteHintText, resourcesProvider);
        ThemeBind.cursorColor(field, Theme.key_windowBackgroundWhiteBlackText, resourcesProvider);
        field.setHint(LocaleController.getString(R.string.WalletSearchGifts));
        field.setBackground(null);
        field.setPadding(0, 0, 0, 0);
        field.setGravity(Gravity.CENTER_VERTICAL);
        field.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // The field starts hidden and disabled, so it takes no focus or input until setOpen(true)
        // enables it.
        field.setVisibility(INVISIBLE);
        field.setEnabled(false);
        // The search key only hides the keyboard, since the query was already delivered per
        // keystroke; returning true consumes the action.
        field.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                AndroidUtilities.hideKeyboard(field);
                return true;
            }
            return false;
        });
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This fires on every change, including setText("") in setOpen(false), so closing
                // reports an empty query.
                onQuery.run(s.toString());
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });

        // The 40dp left and 44dp right margins leave room for the in-field magnifier and the round
        // button.
        addView(field, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 40, Gravity.TOP, 40, 0, 44, 0));

        // The view itself carries only the selector ripple and the click target; its icon is
        // painted by drawButton on this layout's canvas in the same top-right 40dp square.
        button = new View(context);
        button.setContentDescription(LocaleController.getString(R.string.Search));
        ThemeBind.selectorBackground(button,
                Theme.createSelectorDrawable(Theme.getColor(Theme.key_listSelector, resourcesProvider), 1), null,
                ThemeBind.of(Theme.key_listSelector), resourcesProvider);
        button.setOnClickListener(v -> {
            setOpen(!open);
        });
        addView(button, LayoutHelper.createFrame(40, 40, Gravity.TOP | Gravity.RIGHT));
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    /**
     * This is combined with progress through max in onDraw, so the icon disappears only when both
     * are 0.
     */
    private float buttonVisibility = 1f;

    private void drawButton(Canvas canvas) {
        float pad = dp(40);
        float cx = getWidth() - pad / 2f;
        float cy = pad / 2f;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Theme.getColor(Theme.key_windowBackgroundWhite, resourcesProvider));
        // The left edge moves from width-40dp at progress 0, which gives a 40dp circle, to 0 at
        // progress 1, which gives a full-width pill; the fixed 20dp radius keeps the ends round.
        rect.set((getWidth() - pad) * (1f - progress), 0, getWidth(), pad);
        canvas.drawRoundRect(rect, pad / 2, pad / 2, paint);

        paint.setColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText, resourcesProvider));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1.9f));
        paint.setStrokeCap(Paint.Cap.ROUND);

        // t stays 0 until progress .08 and is 1 after .85; for example, progress .5 gives
        // (.5-.08)/.77≈.545, which smooths to about .57.
        final float t = smooth(.08f, .85f, progress);
        // The magnifier lens shrinks to nothing and is skipped once its radius falls under .3px.
        float s = dp(6) * (1f - t);
        if (s > .3f) {
            canvas.drawCircle(cx - dp(1.5f) * (1f - t), cy - dp(1.5f) * (1f - t), s, paint);
        }
        // The handle runs from 2.6..6.5dp at t=0 to -5..+5dp at t=1, so it becomes one stroke of
        // the cross.
        float handlePad = dp(2.6f) * (1f - t) - dp(5) * t;
        float handlePad2 = dp(6.5f) * (1f - t) + dp(5) * t;
        canvas.drawLine(cx + handlePad, cy + handlePad, cx + handlePad2, cy + handlePad2, paint);
        // The second stroke of the cross grows from zero to a 5dp half-length.
        s = dp(5) * t;
        if (s > .3f) {
            canvas.drawLine(cx + s, cy - s, cx - s, cy + s, paint);
        }

        // search icon inside the field

        paint.setAlpha(Math.round(255 * smooth(0.3f, 0.9f, progress)));

        // This icon uses the same offset as the field's translationX, so it rides in with the
        // field and ends 22dp from the left.
        cx = dp(22) + (1f - progress) * Math.max(0, getWidth() - dp(80));
        cy = pad / 2f;
        canvas.drawCircle(cx - dp(1), cy - dp(1), dp(5), paint);
        canvas.drawLine(cx + dp(3), cy + dp(3), cx + dp(7), cy + dp(7), paint);

        paint.setAlpha(255);
    }

    /**
     * Smoothstep: the input is rescaled so from maps to 0 and to maps to 1, clamped, then shaped
     * by 3f²-2f³. It needs to > from. For example, smooth(.3, .9, .6) rescales to .5 and returns
     * .5.
     */
    private static float smooth(float from, float to, float f) {
        f = Math.max(0, Math.min(1, (f - from) / (to - from)));
        f = f * f * (3 - 2 * f);
        return f;
    }

    public void dismissKeyboard() {
        if (!open)
            return;
        // This stops the end-of-animation handler from raising the keyboard again if it is
        // dismissed while the open animation is still running.
        keyboardDismissed = true;
        AndroidUtilities.hideKeyboard(field);
        field.clearFocus();
    }

    private boolean open, keyboardDismissed;
    private float progress;
    private final Utilities.Callback<Float> onProgress;
    private ValueAnimator animator;
    public boolean isOpen() {
        return open;
    }
    public void setOpen(boolean open) {
        // Repeated calls are no-ops, so onOpen never fires twice for the same state.
        if (this.open == open) return;
        this.open = open;
        keyboardDismissed = false;

        // animator is nulled before cancel because cancel delivers onAnimationEnd at once, and the
        // identity check there must fail so the old run's end state is not applied.
        if (animator != null) {
            ValueAnimator a = animator;
            animator = null;
            a.cancel();
        }

        field.setEnabled(open);
        // The field stays visible in both directions so it can be seen fading in or out; the end
        // listener hides it after a close.
        field.setVisibility(VISIBLE);
        button.setContentDescription(LocaleController.getString(open ? R.string.Close : R.string.Search));

        if (!open) {
            AndroidUtilities.hideKeyboard(field);
            field.clearFocus();
            field.setText("");
        }

        onOpen.run(open);

        // Starting from the current progress lets a reversal in mid-animation continue smoothly
        // instead of jumping.
        animator = ValueAnimator.ofFloat(progress, open ? 1f : 0f);
        animator.setDuration(open ? 380 : 300);
        animator.setInterpolator(CubicBezierInterpolator.EASE_OUT_QUINT);
        tabs.setVisibility(VISIBLE);
        animator.addUpdateListener(anm -> {
            progress = (float) anm.getAnimatedValue();
            onProgress.run(progress);

            final float s = smooth(.05f, .45f, progress);
            tabs.setAlpha(1f - s);
            // The tabs narrow to 94% width when fully open.
            tabs.setScaleX(1f - .06f * progress);

            final float f = smooth(.3f, .9f, progress);
            field.setAlpha(f);
            // The field starts shifted right by width-80dp and slides to 0.
            field.setTranslationX((1f - progress) * Math.max(0, getWidth() - dp(80)));

            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the animator that is still current applies the end state.
                if (animator == animation) {
                    animator = null;
                    tabs.setVisibility(open ? View.INVISIBLE : View.VISIBLE);
                    field.setVisibility(open ? View.VISIBLE : View.INVISIBLE);
                    // Focus and the keyboard come only after an open finishes and only if
                    // dismissKeyboard was not called during it.
                    if (open && !keyboardDismissed) {
                        field.requestFocus();
                        AndroidUtilities.showKeyboard(field);
                    }
                }
            }
        });
        animator.start();
    }

    @Override
    public void onDetachedFromWindow() {
        if (animator != null) {
            ValueAnimator a = animator;
            animator = null;
            a.cancel();
        }

        // With no animation left, every view jumps to its final values; translationX is 0 in both
        // states because a closed field is invisible.
        progress = open ? 1f : 0f;
        onProgress.run(progress);
        tabs.setAlpha(open ? 0f : 1f);
        tabs.setScaleX(open ? .94f : 1f);
        tabs.setVisibility(open ? INVISIBLE : VISIBLE);
        field.setAlpha(open ? 1f : 0f);
        field.setTranslationX(0);
        field.setVisibility(open ? VISIBLE : INVISIBLE);

        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // An open search keeps its close icon even when buttonVisibility is 0.
        float v = Math.max(buttonVisibility, progress);
        if (v <= 0) return;

        if (v < 1f) {
            // A partially visible button is drawn into a layer at alpha v and scaled from 80% to
            // 100% around its center; for example, v=.5 gives alpha 128 and scale .9.
            canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), Math.round(255 * v));
            float s = 0.8f + 0.2f * v;
            float pad = dp(40);
            canvas.scale(s, s, getWidth() - pad / 2f, pad / 2f);
        }

        drawButton(canvas);

        if (v < 1f) {
            canvas.restore();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        textPaint.setTextSize(dp(14));
        textPaint.setTypeface(AndroidUtilities.bold());
        // The tabs width is both labels measured in bold 14dp plus 62dp, capped at the available
        // width minus the 48dp kept for the button.
        int w = 0;
        w += dp(62);
        w += (int) Math.ceil(textPaint.measureText(LocaleController.getString(R.string.WalletTransactions)));
        w += (int) Math.ceil(textPaint.measureText(LocaleController.getString(R.string.WalletCollectibles)));
        int maxW = MeasureSpec.getSize(widthMeasureSpec);
        w = Math.min(w, Math.max(0, maxW - dp(48)));
        final FrameLayout.LayoutParams lp = ((FrameLayout.LayoutParams) tabs.getLayoutParams());
        lp.width = w;
        // The tabs are centered when that keeps them clear of the button, otherwise pushed left;
        // for example, with maxW=400 and w=200, min(100, 152) gives 100, which centers them.
        lp.leftMargin = Math.max(0, Math.min((maxW - w) / 2, maxW - dp(48) - w));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setButtonVisibility(float v) {
        if (buttonVisibility == v) return;
        buttonVisibility = v;
        // GONE at 0 makes the button unclickable, while drawing still follows max(v, progress).
        button.setVisibility(v > 0 ? VISIBLE : GONE);
        invalidate();
    }
}
