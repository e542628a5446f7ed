/*
 * Draws the bar's done action as a check icon or a text label that cross-fades and scales into a
 * circular progress spinner, and in ACCENT style also fills a rounded pill whose color follows an
 * active state. Two boolean animators, one for active and one for loading, produce float factors.
 * Every factor step arrives in onFactorChanged, which redraws the view and, for the active
 * animator, tells the parent bar so it can update the layout that depends on this button's
 * visibility. Style and shape are read once from shared settings in the constructor and stay fixed
 * for the view's lifetime. A click reaches the parent bar only while the button is active and not
 * loading.
 */
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import animator.FactorAnimationHelper;
import animator.DownloadManager;
import animator.FactorAnimator;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.R;
import org.telegram.ui.Components.CircularProgressDrawable;
import org.telegram.ui.Components.CubicBezierInterpolator;
import org.telegram.utils.settings.SharedSettings;

public class SimpleActionBarDoneButton extends View implements FactorAnimator.FactorChangeListener {
    private static final int ANIMATOR_ACTIVE = 0;
    private static final int ANIMATOR_LOADING = 1;
    private final int id;
    private final Shape shape;
    private final Style style;

    private final SimpleActionBar parentBar;
    private int accentColor;
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private int glassContentColor;
    private CharSequence text;
    private float textWidth;
    private int contentColor;
    private int inactiveColor;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final DownloadManager activeAnimator;
    private final DownloadManager loadingAnimator;
    private final Drawable checkDrawable;
    private final CircularProgressDrawable progressDrawable;

    public SimpleActionBarDoneButton(Context context, SimpleActionBar parentBar, int id, CharSequence name) {
        super(context);
        // The ANIMATOR_ACTIVE and ANIMATOR_LOADING ids let onFactorChanged tell the two animators
        // apart, because both report to this view.
        this.activeAnimator = new DownloadManager(ANIMATOR_ACTIVE, this, CubicBezierInterpolator.EASE_OUT_QUINT, 380, true);
        this.loadingAnimator = new DownloadManager(ANIMATOR_LOADING, this, CubicBezierInterpolator.EASE_OUT_QUINT, 250);
        this.parentBar = parentBar;
        this.id = id;
        this.style = SharedSettings.headerDoneButtonStyle.get();
        this.shape = SharedSettings.headerDoneButtonShape.get();
        this.text = name;
        // The drawable is mutated so that the color filter and alpha set on it later do not change
        // other users of the same resource.
        this.checkDrawable = ContextCompat.getDrawable(context, R.drawable.ic_ab_done).mutate();
        this.progressDrawable = new CircularProgressDrawable(AndroidUtilities.dp(18), AndroidUtilities.dp(2), 0xffffffff);
        // With this callback the spinner's invalidation requests reach this view, and
        // verifyDrawable accepts them.
        this.progressDrawable.setCallback(this);
        textPaint.setTypeface(AndroidUtilities.bold());
        textPaint.setTextSize(AndroidUtilities.dp(15));
        // The text paint's typeface and size must be set before updateTextWidth measures the text,
        // otherwise the first width would be wrong.
        updateColors();
        updateTextWidth();
        setContentDescription(name);
        setOnClickListener(v -> onClick());
    }

    /**
     * A click during loading is ignored. An inactive ACCENT button shakes as feedback, and an
     * inactive GLASS button does nothing.
     */
    private void onClick() {
        if (loadingAnimator.getValue())
            return;
        if (activeAnimator.getValue()) {
            parentBar.onItemClick(id);
        } else if (style == Style.ACCENT) {
            AndroidUtilities.shakeViewSpring(this, 4f);
        }
    }

    private void updateTextWidth() {
        textWidth = text != null ? textPaint.measureText(text, 0, text.length()) : 0f;
    }

    public boolean drawsGlass() {
        return style == Style.GLASS;
    }

    public int getButtonId() {
        return id;
    }

    public int getButtonWidth() {
        // Icon shape or empty text gives a 46dp square. Otherwise the width is the text width
        // rounded up plus 16dp on each side, and never less than 46dp. At density 1, text 60.3px
        // wide gives 61 + 32 = 93.
        return shape == Shape.ICON || TextUtils.isEmpty(text) ? AndroidUtilities.dp(46) : Math.max(AndroidUtilities.dp(46), (int) Math.ceil(textWidth) + AndroidUtilities.dp(32));
    }

    public Shape getShape() {
        return shape;
    }

    public Style getStyle() {
        return style;
    }

    public float getTargetVisibleFactor() {
        // An ACCENT button counts as always visible. A GLASS button's target follows the active
        // flag, while getVisibleFactor returns the animated value as it moves toward that target.
        return style == Style.ACCENT || activeAnimator.getValue() ? 1f : 0f;
    }

    public float getVisibleFactor() {
        return style == Style.ACCENT ? 1f : activeAnimator.getFloatValue();
    }

    public boolean isActive() {
        return activeAnimator.getValue();
    }

    public boolean isLoading() {
        return loadingAnimator.getValue();
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        if (style == Style.ACCENT) {
            // The fill goes from inactiveColor to accentColor as the active factor goes from 0 to
            // 1. A corner radius of h / 2 makes the ends fully round.
            fillPaint.setColor(ColorUtils.blendARGB(inactiveColor, accentColor, activeAnimator.getFloatValue()));
            rect.set(0, 0, w, h);
            canvas.drawRoundRect(rect, h / 2f, h / 2f, fillPaint);
        }
        float loadingFactor = loadingAnimator.getFloatValue();
        // As the loading factor rises, the content shrinks from 1 to 0.6 and fades out while the
        // spinner grows from 0.6 to 1 and fades in. Between 0 and 1 both layers are drawn.
        if (loadingFactor < 1f) {
            float scale = AndroidUtilities.lerp(1f, 0.6f, loadingFactor);
            canvas.save();
            canvas.scale(scale, scale, w / 2f, h / 2f);
            float alpha = 1f - loadingFactor;
            int a = (int) (255 * alpha);
            if (shape == Shape.ICON || TextUtils.isEmpty(text)) {
                int width = checkDrawable.getIntrinsicWidth(), height = checkDrawable.getIntrinsicHeight();
                checkDrawable.setBounds((int) ((w - width) / 2f), (int) ((h - height) / 2f), (int) ((w + width) / 2f), (int) ((h + height) / 2f));
                checkDrawable.setAlpha(a);
                checkDrawable.draw(canvas);
            } else {
                // The paint's current alpha comes from the content color, so it is multiplied by
                // the fade instead of being replaced, and it is restored after drawing.
                int textPaintAlpha = textPaint.getAlpha();
                textPaint.setAlpha((int) (alpha * textPaintAlpha));
                // This centers the text vertically because ascent is negative. For h = 46, ascent
                // = -14 and descent = 4, the baseline is (46 - 4 + 14) / 2 = 28.
                float y = (h - textPaint.descent() - textPaint.ascent()) / 2f;
                canvas.drawText(text, 0, text.length(), (w - textWidth) / 2f, y, textPaint);
                textPaint.setAlpha(textPaintAlpha);
            }
            canvas.restore();
        }
        if (loadingFactor > 0f) {
            float scale = AndroidUtilities.lerp(0.6f, 1f, loadingFactor);
            canvas.save();
            canvas.scale(scale, scale, w / 2f, h / 2f);
            progressDrawable.setBounds(0, 0, (int) w, (int) h);
            progressDrawable.setAlpha((int) (255 * loadingFactor));
            progressDrawable.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void onFactorChangeFinished(int id, float finalFactor, FactorAnimator animator) {
        FactorAnimationHelper.onFactorChangeFinished(this, id, finalFactor, animator);
    }

    @Override
    public void onFactorChanged(int id, float factor, float fraction, FactorAnimator animator) {
        // Only the active animator changes what the parent bar lays out around this button, so
        // only that one notifies the bar.
        if (id == ANIMATOR_ACTIVE) {
            parentBar.onDoneButtonFactorChanged();
        }
        invalidate();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getButtonWidth(), AndroidUtilities.dp(46));
    }

    public void setActive(boolean active, boolean animated) {
        // The value is applied when it changes, or when a non-animated call has to cut short an
        // animation already running. Animation also requires the bar to allow it.
        if (activeAnimator.getValue() != active || (!animated && activeAnimator.isAnimating())) {
            activeAnimator.setValue(active, animated && parentBar.isAnimationsAllowed());
            // The new factor is pushed straight away so the parent bar sees the new state even
            // when no animation frames will follow.
            onFactorChanged(ANIMATOR_ACTIVE, activeAnimator.getFloatValue(), 0, null);
            parentBar.requestLayout();
        }
    }

    public void setLoading(boolean loading, boolean animated) {
        // Loading never changes the button's size, so a redraw is enough and no layout is
        // requested.
        loadingAnimator.setValue(loading, animated && parentBar.isAnimationsAllowed());
        invalidate();
    }

    public void setText(CharSequence text) {
        if (TextUtils.equals(this.text, text)) return;
        this.text = text;
        setContentDescription(text);
        updateTextWidth();
        // The button's width depends on the text, so both this view and the parent bar need a new
        // layout.
        requestLayout();
        parentBar.requestLayout();
    }

    public void setTextSizePx(float textSizePx) {
        textPaint.setTextSize(textSizePx);
        updateTextWidth();
        requestLayout();
        invalidate();
    }

    @Override
    public void setTranslationX(float translationX) {
        super.setTranslationX(translationX);
        // The parent bar is redrawn so that anything it draws for this button follows the new
        // horizontal offset.
        parentBar.invalidate();
    }

    public void updateColors() {
        final Theme.ResourcesProvider resourcesProvider = parentBar.resourcesProvider;
        accentColor = Theme.getColor(Theme.key_featuredStickers_addButton, resourcesProvider);
        // The inactive fill is halfway between the gray window background and the accent color.
        inactiveColor = ColorUtils.blendARGB(Theme.getColor(Theme.key_windowBackgroundGray, resourcesProvider), accentColor, 0.5f);
        contentColor = Theme.getColor(Theme.key_featuredStickers_buttonText, resourcesProvider);
        glassContentColor = parentBar.getItemsColor(false);
        // ACCENT content uses the button-text color on the filled pill. GLASS content uses the
        // bar's item color.
        int color = style == Style.ACCENT ? contentColor : glassContentColor;
        checkDrawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        progressDrawable.setColor(color);
        textPaint.setColor(color);
        // A 23dp selector radius is half the 46dp button height, so the ripple matches the pill's
        // round ends.
        setBackground(Theme.createRadSelectorDrawable(
            style == Style.ACCENT ? Theme.multAlpha(contentColor, 0.2f) : parentBar.getItemsBackgroundColor(false),
            AndroidUtilities.dp(23), AndroidUtilities.dp(23)
        ));
        invalidate();
    }

    @Override
    public boolean verifyDrawable(@NonNull Drawable who) {
        // The spinner is not the background, so it must be accepted here for its callback
        // invalidations to take effect.
        return who == progressDrawable || super.verifyDrawable(who);
    }

    public enum Style {
        GLASS, ACCENT
    }

    public enum Shape {
        ICON, TEXT
    }
}
