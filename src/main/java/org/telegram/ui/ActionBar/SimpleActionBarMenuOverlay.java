/*
 * Shows an ActionBarPopupWindowLayout as a menu that grows out of a button or pill on a host bar,
 * drawn inside this full-size FrameLayout rather than in a separate popup window. open() strips
 * the popup's own background and padding, adds the popup as a child, binds a glass drawable kept
 * per host and starts a time-based animation. Each dispatchDraw steps that animation and
 * interpolates a rounded shape between the source rect and the laid-out content rect. It then
 * paints the dim and the glass, and draws the fading source view and the content clipped to that
 * shape. close() plays the morph in reverse; finish() resets all state, restores the popup's look,
 * notifies the host and item, and runs the one-shot onClosed callback.
 */
package org.telegram.ui.ActionBar;

import static org.telegram.messenger.AndroidUtilities.dp;
import static org.telegram.messenger.AndroidUtilities.dpf2;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;

import java.util.ArrayList;
import java.util.WeakHashMap;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.AnimationNotificationsLocker;
import org.telegram.messenger.Utilities;
import org.telegram.ui.ActionBar.ActionBarPopupWindow.ActionBarPopupWindowLayout;
import org.telegram.ui.Components.ItemOptions;
import org.telegram.ui.Components.PopupSwipeBackLayout;
import org.telegram.ui.Components.blur3.drawable.BlurredBackgroundDrawable;
import org.telegram.ui.Components.blur3.drawable.color.BlurredBackgroundColorProvider;
import org.telegram.ui.Components.blur3.drawable.color.BlurredBackgroundProvider;
import org.telegram.ui.Components.chat.ViewPositionWatcher;

public class SimpleActionBarMenuOverlay extends FrameLayout {

    /**
     * The popup layout currently hosted as a child; when open() gets a different layout, the old
     * one is removed from this view.
     */
    private ActionBarPopupWindowLayout content;
    /**
     * Host of the current menu. It is null whenever the overlay is finished, and dispatchDraw
     * draws nothing in that case.
     */
    private MenuOverlayHost bar;
    /**
     * Null when the menu was opened for the host as a whole; isShown(MenuOverlayHost) relies on
     * that.
     */
    private ActionBarMenuItem item;
    /**
     * True from open() until close(). animating can stay true after this turns false, while the
     * collapse plays.
     */
    private boolean opened;
    /**
     * Every swipe-back layout that already has a progress listener, weakly keyed so a discarded
     * layout is not kept alive.
     */
    private final WeakHashMap<PopupSwipeBackLayout, Boolean> swipeBacksListened = new WeakHashMap<>();
    /**
     * Run at most once: finish() clears the field before running it, so a callback that registers
     * a new one keeps it.
     */
    private Runnable onClosed;

    // ---- animation state -----------------------------------------------
    private float animFrom; // progress the current animation starts from
    /**
     * The open spring can briefly push these slightly above 1.
     */
    private float menuW, menuH; // morph progress per axis (1 = content rect)
    private boolean animating;
    /**
     * 0 means the clock starts at the next animationTime() call, so every animation begins its
     * first frame at t = 0.
     */
    private long animStart;
    private boolean pillBelow; // the source pill is below the menu
    private boolean startFromPill; // start rect is the pill's glass rect
    /**
     * Signed squash factor: the shape's width grows by wobble / 2 while its height shrinks by
     * wobble.
     */
    private float wobble;
    // last animation step, to calculate the vertical velocity
    private float lastMenuH, lastStepTime;

    // ---- liquid glass ---------------------------------------------------
    private BlurredBackgroundDrawable glass;
    /**
     * The host whose drawable is in glass; open() compares it with the new host to decide whether
     * to swap drawables.
     */
    private MenuOverlayHost glassBar; // bar glass is currently bound to
    /**
     * 1 gives pure menu glass colors and 0 gives the bar's button glass colors; dispatchDraw sets
     * it from the overall progress when the menu starts from a pill.
     */
    private float glassColorsFactor = 1f;
    // blends the bar's button glass colors into the menu glass colors by glassColorsFactor
    private final BlurredBackgroundColorProvider glassColors = new BlurredBackgroundColorProvider() {
        private @Nullable BlurredBackgroundColorProvider base() {
            return bar != null ? bar.getMenuGlassColorProvider() : null;
        }

        // Returns null when the factor is 1, so the getters below skip their blend step and give
        // the plain menu colors.
        private @Nullable BlurredBackgroundColorProvider buttons() {
            return glassColorsFactor < 1 && bar != null ? bar.getButtonsGlassColorProvider() : null;
        }

        // Returns a when glassColorsFactor is 0 and b when it is 1.
        private int blend(int a, int b) {
            return ColorUtils.blendARGB(a, b, glassColorsFactor);
        }

        @Override
        public int getBackgroundColor() {
            BlurredBackgroundColorProvider provider = base();
            int color = provider != null ? provider.getBackgroundColor() : 0;
            if (glassColorsFactor < 1 && bar != null)
                color = ColorUtils.blendARGB(bar.getButtonsGlassBackgroundColor(), color, glassColorsFactor);
            return color;
        }

        @Override
        public int getShadowColor() {
            BlurredBackgroundColorProvider provider = base(), b = buttons();
            int color = provider != null ? provider.getShadowColor() : 0;
            if (b != null) color = blend(b.getShadowColor(), color);
            return color;
        }

        @Override
        public int getStrokeColorTop() {
            BlurredBackgroundColorProvider provider = base();
            // Without a menu glass stroke the menu side is 0, so the stroke fades between the
            // button stroke and nothing.
            int color = provider != null && bar.hasMenuGlassStroke() ? provider.getStrokeColorTop() : 0;
            BlurredBackgroundColorProvider b = buttons();
            if (b != null) color = blend(b.getStrokeColorTop(), color);
            return color;
        }

        @Override
        public int getStrokeColorBottom() {
            BlurredBackgroundColorProvider provider = base();
            int color = provider != null && bar.hasMenuGlassStroke() ? provider.getStrokeColorBottom() : 0;
            BlurredBackgroundColorProvider b = buttons();
            if (b != null) color = blend(b.getStrokeColorBottom(), color);
            return color;
        }

        @Override
        public float getShadowDyOverride() {
            BlurredBackgroundColorProvider provider = base(), b = buttons();
            // -1 means no override. If either side has none, the value is not interpolated and
            // instead switches at factor 0.5; for example buttons 4 and menu -1 gives 4 below 0.5
            // and -1 from 0.5 on.
            float dy = provider != null ? provider.getShadowDyOverride() : -1f;
            // With no buttons provider, buttonsDy equals dy, so the result is dy in every branch.
            float buttonsDy = b != null ? b.getShadowDyOverride() : dy;
            if (buttonsDy >= 0 && dy >= 0) {
                return AndroidUtilities.lerp(buttonsDy, dy, glassColorsFactor);
            }
            return glassColorsFactor < 0.5f ? buttonsDy : dy;
        }

        @Override
        public float getShadowRadiusOverride() {
            BlurredBackgroundColorProvider provider = base(), b = buttons();
            float radius = provider != null ? provider.getShadowRadiusOverride() : -1f;
            float buttonsRadius = b != null ? b.getShadowRadiusOverride() : radius;
            if (buttonsRadius >= 0 && radius >= 0) {
                return AndroidUtilities.lerp(buttonsRadius, radius, glassColorsFactor);
            }
            return glassColorsFactor < 0.5f ? buttonsRadius : radius;
        }

        @Override
        public float getOutlineWidth() {
            BlurredBackgroundColorProvider provider = base(), b = buttons();
            float width = provider != null ? provider.getOutlineWidth() : 0;
            if (b != null) width = AndroidUtilities.lerp(b.getOutlineWidth(), width, glassColorsFactor);
            return width;
        }

        @Override
        public int getOutlineColor() {
            BlurredBackgroundColorProvider provider = base();
            int color = provider != null ? provider.getOutlineColor() : 0;
            BlurredBackgroundColorProvider b = buttons();
            if (b != null)
                color = blend(b.getOutlineColor(), color);
            return color;
        }

        @Override
        public int getOutlineShadowColor() {
            BlurredBackgroundColorProvider provider = base();
            int color = provider != null ? provider.getOutlineShadowColor() : 0;
            BlurredBackgroundColorProvider b = buttons();
            if (b != null)
                color = blend(b.getOutlineShadowColor(), color);
            return color;
        }
    };
    /**
     * One drawable per host, weakly keyed so that a discarded host does not keep its drawable
     * alive; a later open on the same host reuses it.
     */
    private final WeakHashMap<MenuOverlayHost, BlurredBackgroundDrawable> glasses = new WeakHashMap<>();
    /**
     * Used only when the host creates no glass drawable.
     */
    private final Paint fallbackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Black; dispatchDraw sets its alpha to at most 26 of 255, scaled by progress.
     */
    private final Paint dimPaint = new Paint();
    /**
     * Locked and unlocked only through setAnimating, which ignores repeated values, so each lock
     * gets exactly one unlock.
     */
    private final AnimationNotificationsLocker notificationsLocker = new AnimationNotificationsLocker();

    // rects in this view's local space
    private final RectF startRect = new RectF(); // menu button rect on the bar
    private final RectF endRect = new RectF(); // content rect
    /**
     * The interpolated shape of the current frame; bulgedRect is the same shape with its top
     * raised by the velocity bulge.
     */
    private final RectF shapeRect = new RectF();
    private final RectF tmpRect = new RectF();
    private final RectF bulgedRect = new RectF();
    /**
     * Corner radii for Path.addRoundRect as x/y pairs in the order top-left, top-right,
     * bottom-right, bottom-left, so the first four values are the top corners.
     */
    private final float[] shapeRadii = new float[8];
    private final Path clipPath = new Path();

    /**
     * In dp; the corner radius of the fully open menu.
     */
    private final static float MENU_RADIUS = 22f;

    /**
     * The overlay starts GONE and becomes visible only in open(). Children are not clipped to
     * their bounds, because dispatchDraw moves and scales the content on the canvas itself.
     */
    public SimpleActionBarMenuOverlay(Context context) {
        super(context);

        setWillNotDraw(false);
        setClipChildren(false);
        setVisibility(GONE);
        dimPaint.setColor(Color.BLACK);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Reacts only to the release of a non-repeated Menu or Back key, so a held key closes the
        // menu once. The event is consumed so it goes no further.
        if (opened && event.getAction() == KeyEvent.ACTION_UP && event.getRepeatCount() == 0 && (event.getKeyCode() == KeyEvent.KEYCODE_MENU || event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            close(true);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public void open(MenuOverlayHost bar, ActionBarPopupWindowLayout content) {
        open(bar, null, content);
    }

    public void setOnClosed(Runnable onClosed) {
        this.onClosed = onClosed;
    }

    /**
     * Only true for a menu opened for the host itself, not for one of its items. It stays true
     * during the closing animation.
     */
    public boolean isShown(MenuOverlayHost bar) {
        return this.bar == bar && item == null && (opened || animating);
    }

    /**
     * Stays true while the collapse is still animating.
     */
    public boolean isShown(ActionBarMenuItem item) {
        return this.item == item && (opened || animating);
    }

    public void open(MenuOverlayHost bar, @Nullable ActionBarMenuItem item, ActionBarPopupWindowLayout content) {
        // Reopening the same host and item while open does nothing. Reopening during the collapse
        // passes this check and restarts the animation from the current size, because
        // startAnimation takes the larger axis progress.
        if (opened && this.bar == bar && this.item == item) return;

        // Switching to another host or item finishes the previous menu at once, running its
        // onClosed, with no close animation.
        if (this.bar != null && (this.bar != bar || this.item != item)) {
            finish();
        }
        this.bar = bar;
        this.item = item;
        // Read once per open; layout, measuring and drawing all branch on it.
        pillBelow = bar.isMenuFromPillBelow();

        if (this.content != content) {
            if (this.content != null) {
                // The old content is only detached here; its popup look is put back later by
                // restorePopupLook in finish().
                AndroidUtilities.removeFromParent(this.content);
            }
            this.content = content;
        }
        // Runs on every open, even with the same content, so theme colors, scroll position and
        // swipe-back page are reset each time.
        prepareContent(content);
        if (content.getParent() != this) {
            AndroidUtilities.removeFromParent(content);
            addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        // Before a new host's cached or newly created drawable takes over, the previous drawable
        // gets empty bounds and no reserved area.
        if (glass == null || glassBar != bar) {
            if (glass != null) {
                glass.clearReservedBounds();
                glass.setBounds(0, 0, 0, 0);
            }
            glass = glasses.get(bar);
            if (glass == null) {
                glass = bar.createMenuGlass(this);
                if (glass != null) {
                    glass.setColorProvider(glassColors);
                    glasses.put(bar, glass);
                }
            }
            glassBar = bar;
        }

        ViewParent parent = getParent();
        if (parent instanceof ViewGroup)
            ((ViewGroup) parent).bringChildToFront(this);

        setVisibility(VISIBLE);
        opened = true;
        // dispatchTouchEvent compares against this for its 300 ms quick-tap window.
        openedAt = SystemClock.uptimeMillis();
        startAnimation();

        bar.setMenuOverlay(this, item);
        // Computed now so that startFromPill is known before deciding whether to hide the item
        // icon.
        computeStartRect();
        // the overlay draws the icon itself while the menu is shown
        if (!startFromPill && item != null) {
            item.getIconView().setAlpha(0f);
        }

        // A visible focused EditText keeps focus so typing is not interrupted. Otherwise this view
        // takes focus so that dispatchKeyEvent can see Back and Menu.
        View focus = getRootView() != null ? getRootView().findFocus() : null;
        if (focus instanceof EditText && focus.isShown()) return;

        setFocusableInTouchMode(true);
        requestFocus();
    }

    /**
     * Closing while open and laid out starts the reverse animation. Calling it again during that
     * collapse, or closing when detached or not yet laid out, goes straight to finish().
     */
    public void close(boolean animated) {
        if (!opened && !animating) return;
        if (opened) {
            opened = false;
            if (animated && isAttachedToWindow() && isLaidOut()) {
                startAnimation();
                return;
            }
        }
        finish();
    }

    /**
     * Snapshot of a layout's background, background drawable, color and padding, so the popup look
     * removed for the overlay can be put back.
     */
    public static final class PopupState {
        final ActionBarPopupWindowLayout layout;
        final Drawable background;
        final Drawable backgroundDrawable;
        final int backgroundColor;
        final int paddingLeft, paddingTop, paddingRight, paddingBottom;

        public PopupState(ActionBarPopupWindowLayout layout) {
            this.layout = layout;
            background = layout.getBackground();
            backgroundDrawable = layout.getBackgroundDrawable();
            backgroundColor = layout.getBackgroundColor();
            paddingLeft = layout.getPaddingLeft();
            paddingTop = layout.getPaddingTop();
            paddingRight = layout.getPaddingRight();
            paddingBottom = layout.getPaddingBottom();
        }

        public void restore() {
            layout.setBackground(background);
            layout.setBackgroundDrawable(backgroundDrawable);
            if (backgroundDrawable != null)
                layout.setBackgroundColor(backgroundColor);
            layout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }

    private final ArrayList<PopupState> popupStates = new ArrayList<>();

    /**
     * Takes a snapshot only the first time a layout is seen, so a repeated call during the same
     * menu does not capture the already stripped look.
     */
    private void takeOffPopupLook(ActionBarPopupWindowLayout content, int paddingTopBottom) {
        boolean found = false;
        for (int i = 0; i < popupStates.size(); ++i) {
            if (popupStates.get(i).layout == content) {
                found = true;
                break;
            }
        }
        if (!found) {
            popupStates.add(new PopupState(content));
        }

        // The glass or fallback shape supplies the background. The layout loses its own background
        // and horizontal padding, and keeps only the given vertical padding.
        content.setBackground(null);
        content.setBackgroundDrawable(null);
        content.setPadding(0, paddingTopBottom, 0, paddingTopBottom);
    }

    private void restorePopupLook() {
        for (int i = 0; i < popupStates.size(); ++i) {
            popupStates.get(i).restore();
        }
        // Cleared so the next open takes fresh snapshots.
        popupStates.clear();
        if (content != null && content.getSwipeBack() != null) {
            content.getSwipeBack().setForegroundOnGlass(false);
        }
    }

    // ---- content -----------------------------------------------------------

    private void prepareContent(ActionBarPopupWindowLayout content) {
        // The main content keeps 5dp of vertical padding; the nested layouts below get none.
        takeOffPopupLook(content, dp(5));
        content.setTranslationX(0);
        content.setTranslationY(0);
        content.setAlpha(1f);
        ThemeBind.updateTree(content, false);
        // The gap color is the submenu item color at 6% alpha.
        ItemOptions.setGapBackgroundColor(content, Theme.multAlpha(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem, bar.getMenuResourcesProvider()), 0.06f));
        content.updateRadialSelectors();

        PopupSwipeBackLayout swipeBack = content.getSwipeBack();
        if (swipeBack != null) {
            // Shows the first page again without animation, so a reopened menu never starts on a
            // nested page.
            swipeBack.closeForeground(false);
            swipeBack.setForegroundOnGlass(true);
            if (swipeBacksListened.put(swipeBack, Boolean.TRUE) == null) {
                // Any swipe-back movement redraws the overlay, because the glass shape is drawn
                // here and not by the content.
                swipeBack.addOnSwipeBackProgressListener((layout, tx, progress) -> invalidate());
            }
            // Every ActionBarPopupWindowLayout among the swipe-back children after the first gets
            // the same stripped look and theme, with no padding.
            for (int i = 1; i < swipeBack.getChildCount(); ++i) {
                if (swipeBack.getChildAt(i) instanceof ActionBarPopupWindowLayout) {
                    ActionBarPopupWindowLayout layout = (ActionBarPopupWindowLayout) swipeBack.getChildAt(i);
                    takeOffPopupLook(layout, 0);
                    ThemeBind.updateTree(layout, false);
                    ItemOptions.setGapBackgroundColor(layout, Theme.multAlpha(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem, bar.getMenuResourcesProvider()), 0.06f));
                }
            }
        }
        content.scrollToTop();
    }

    // ---- geometry ----------------------------------------------------------

    private final float[] offset = new float[2];
    private final RectF offsetRect = new RectF();

    private void computeOffset(View from) {
        // When the mapping fails, the offset falls back to 0,0, so the view is treated as sitting
        // at this view's origin.
        if (ViewPositionWatcher.computeRectInParent(from, this, offsetRect)) {
            offset[0] = offsetRect.left;
            offset[1] = offsetRect.top;
        } else {
            offset[0] = offset[1] = 0f;
        }
    }

    /**
     * Uses only the mapped top-left corner plus the view's own size, so any scale in the mapping
     * is not applied to width and height.
     */
    private void computeViewRect(View view, RectF out) {
        computeOffset(view);
        final float L = offset[0];
        final float T = offset[1];
        out.set(L, T, L + view.getWidth(), T + view.getHeight());
    }

    /**
     * Menu button rect mapped into this view
     */
    private void computeStartRect() {
        if (bar == null) return;
        // getMenuItemGlassRect fills startRect in host-view coordinates and reports whether it is
        // a pill glass rect; the offset then moves it into this view's space.
        startFromPill = bar.getMenuItemGlassRect(item, startRect);
        computeOffset(bar.getMenuHostView());
        startRect.offset(offset[0], offset[1]);
    }

    /** Content rect, scaled by the content's back scale */
    private void computeContentRect(RectF out) {
        final float w = content.getMeasuredWidth() * content.getBackScaleX();
        final float h = content.getMeasuredHeight() * content.getBackScaleY();
        PopupSwipeBackLayout swipeBack = content.getSwipeBack();
        // Anchored right or left depending on swipe-back gravity. For example, a 200x300 content
        // with back scale 0.5 and right edge at 400 gives the rect 300..400 horizontally.
        if (swipeBack != null && (swipeBack.stickToRight || content.swipeBackGravityRight)) {
            out.set(content.getRight() - w, content.getTop(), content.getRight(), content.getTop() + h);
        } else {
            out.set(content.getLeft(), content.getTop(), content.getLeft() + w, content.getTop() + h);
        }
    }

    private int getContentTop() {
        int t = (int) startRect.top;
        // Lifts the content by the host's rise but not above 0 unless the start is already above
        // 0. With rise 40: top 100 gives 60, top 20 gives 0, and top -20 stays -20.
        return Math.max(Math.min(t, 0), t - bar.getMenuRise());
    }

    // ---- animation ---------------------------------------------------------

    private float animationTime() {
        // Seconds since the first call after startAnimation, divided by the system animator
        // duration scale. For example, 0.35 s elapsed at scale 0.5 gives 0.7. A scale of 0 or less
        // returns 10, which is past every threshold, so the animation ends on the next step.
        final long timeNow = AnimationUtils.currentAnimationTimeMillis();
        if (animStart == 0) {
            animStart = timeNow;
        }

        float scale = getAnimatorDurationScale();
        if (scale <= 0)
            return 10;

        final float elapsed = (timeNow - animStart) / 1000f;
        return elapsed / scale;
    }

    private void startAnimation() {
        // Both axes restart from the larger progress, so reversing halfway continues from the
        // current size rather than jumping to 0 or 1.
        animFrom = Math.max(menuW, menuH);
        lastMenuH = menuH;
        // A lastStepTime of 0 tells stepAnimation to reset the velocity on its first step.
        lastStepTime = 0;
        animStart = 0;
        setAnimating(true);
        invalidate();
    }

    private long openedAt;
    private boolean trackingOutside;

    private void setAnimating(boolean animating) {
        if (this.animating == animating) return;
        this.animating = animating;
        if (animating) {
            notificationsLocker.lock();
        } else {
            notificationsLocker.unlock();
        }
    }

    /**
     * The order matters. The glass reservation and state are cleared and the view is hidden, then
     * the popup look is restored. The host and item are notified only after the fields are nulled,
     * so isShown returns false inside those callbacks, and onClosed runs last.
     */
    private void finish() {
        if (glass != null) {
            glass.clearReservedBounds();
        }
        setAnimating(false);
        opened = false;
        wobble = 0;
        menuW = menuH = 0f;
        clearFocus();
        setVisibility(GONE);
        restorePopupLook();
        ActionBarMenuItem item = this.item;
        MenuOverlayHost bar = this.bar;

        this.item = null;
        this.bar = null;
        if (bar != null) {
            bar.setMenuOverlay(null, null);
        }
        if (item != null) {
            item.getIconView().setAlpha(1f);
            item.onOverlayMenuClosed();
        }
        if (onClosed != null) {
            Runnable r = onClosed;
            onClosed = null;
            r.run();
        }
    }

    /**
     * Smoothstep of t between a and b, clamped to 0..1. For example smooth(0, 0.2, 0.1) gives t =
     * 0.5 and 0.25 × 2 = 0.5.
     */
    private static float smooth(float a, float b, float t) {
        t = Utilities.clamp01((t - a) / (b - a));
        return t * t * (3f - 2f * t);
    }

    /** Damped spring step response, rising from 0 towards 1 */
    private static double springStep(double t, double zeta, double period) {
        if (t <= 0) return 0;
        double w = 2.0 * Math.PI / period;
        double wd = w * Math.sqrt(1.0 - zeta * zeta);
        double e = Math.exp(-zeta * w * t);
        return 1.0 - e * (Math.cos(wd * t) + (zeta / Math.sqrt(1.0 - zeta * zeta)) * Math.sin(wd * t));
    }

    /** Advance menuW/menuH and the pill wobble by one frame */
    private void stepAnimation() {
        if (!animating) return;
        final float t = animationTime();
        final float m = animFrom;
        if (opened) {
            wobble = 0f;
            // width and height spring towards 1, the animation ends after 0.7s
            menuW = t > 0.7f ? 1f : m + (1f - m) * (float) springStep(t, 0.78, 0.30);
            // Height lags width by 0.02 s and uses a slightly slower spring, so the menu widens a
            // bit before it grows tall.
            menuH = t > 0.7f ? 1f : m + (1f - m) * (float) springStep(t - 0.02, 0.80, 0.34);
            if (t > 0.7f) setAnimating(false);
        } else {
            // collapse: width over 0.17s, height over 0.2s, then a short wobble when started from a pill
            final float h = smooth(0f, 0.2f, t);
            final float w = smooth(0f, 0.17f, t);
            // Both axes shrink from m. With m = 1 at t = 0.1: smooth(0, 0.2, 0.1) = 0.5 gives
            // menuH 0.5, and smooth(0, 0.17, 0.1) ≈ 0.631 gives menuW ≈ 0.369.
            menuW = m * (1f - w);
            menuH = m * (1f - h);
            final float te = t - 0.2f;
            // Runs once the shape is back at the start rect. Its amplitude is 7% of m, it decays
            // with a 0.11 s time constant, and it oscillates with a 0.17 s period.
            wobble = (te > 0 && startFromPill) ? m * 0.07f * (float) Math.exp(-te / 0.11f) * (float) Math.sin(2 * Math.PI * te / 0.17f) : 0f;
            // The collapse ends at t = 0.2, or at 0.65 with the pill wobble. finish is posted
            // rather than called during draw, and the posted check skips it if open() ran in
            // between.
            if (startFromPill ? te > 0.45f : te >= 0f) {
                wobble = 0f;
                post(() -> {
                    if (!opened && animating) finish();
                });
            }
        }
        // track vertical velocity, used for the top bulge
        float dt = lastStepTime == 0 ? 0 : t - lastStepTime;
        if (dt > 0.001f) menuHVel = (menuH - lastMenuH) / dt;
        else if (lastStepTime == 0) menuHVel = 0;
        lastMenuH = menuH;
        lastStepTime = Math.max(t, 0.0001f);
    }

    private float menuHVel;

    // ---- drawing -----------------------------------------------------------

    @Override
    public void dispatchDraw(@NonNull Canvas canvas) {
        MenuOverlayHost bar = this.bar;
        ActionBarMenuItem item = this.item;
        ActionBarPopupWindowLayout content = this.content;
        if (bar == null || content == null) return;
        stepAnimation();
        // stepping may have finished or reopened the menu
        if (this.bar != bar || this.item != item || this.content != content) return;

        // Recomputed every frame so the shape follows the source and the content if either one
        // moves.
        computeStartRect();
        computeContentRect(endRect);

        // Overall progress clamped to 0..1, used for every fade.
        final float lifeF = Utilities.clamp01(Math.max(menuW, menuH));
        // shape = lerp(start rect, content rect, menuW/menuH)
        shapeRect.set(AndroidUtilities.lerp(startRect.left, endRect.left, menuW), AndroidUtilities.lerp(startRect.top, endRect.top, menuH), AndroidUtilities.lerp(startRect.right, endRect.right, menuW), AndroidUtilities.lerp(startRect.bottom, endRect.bottom, menuH));
        // squash and stretch the shape by the wobble
        if (wobble != 0f) {
            float cx = shapeRect.centerX(), cy = shapeRect.centerY();
            float hw = shapeRect.width() / 2f * (1f + wobble * 0.5f), hh = shapeRect.height() / 2f * (1f - wobble);
            shapeRect.set(cx - hw, cy - hh, cx + hw, cy + hh);
        }
        // The corner radius goes from half the start height to MENU_RADIUS as menuH goes from 0 to
        // 1, but never past half the shorter side. For example, a 40dp-tall start at menuH 0.5
        // gives lerp(20, 22, 0.5) = 21dp.
        final float shape = Math.min(Math.min(shapeRect.height(), shapeRect.width()) / 2f, AndroidUtilities.lerp(startRect.height() / 2f, dp(MENU_RADIUS), Utilities.clamp01(menuH)));
        // with the pill below, the top edge bulges upward with the vertical speed
        float upward = pillBelow ? dp(5) * 0.75f * Utilities.clamp01(menuHVel / 9f) : 0f;
        float topRadius = shape + upward;
        shapeRadii[0] = shapeRadii[1] = shapeRadii[2] = shapeRadii[3] = topRadius;
        shapeRadii[4] = shapeRadii[5] = shapeRadii[6] = shapeRadii[7] = shape;
        // the bulge extends only the top edge
        bulgedRect.set(shapeRect.left, shapeRect.top - upward, shapeRect.right, shapeRect.bottom);

        // dim + glass, fading in over the start of the expand
        dimPaint.setAlpha((int) (26f * lifeF));
        canvas.drawRect(0, 0, getWidth(), getHeight(), dimPaint);
        final int reflection = dp(6); // extra margin around the glass bounds
        // Starting from a pill, the glass shows fully at once, since it continues the pill's
        // glass. Starting from an icon, it fades in over the first quarter of progress.
        final float glassAlpha = startFromPill ? 1f : Utilities.clamp01(lifeF / 0.25f);
        if (glass != null) {
            // Starting from a pill, the colors follow progress from the button glass to the menu
            // glass, and the host gets the same value.
            glassColorsFactor = startFromPill ? Utilities.clamp01(lifeF) : 1f;
            bar.setMenuGlassFrostedProgress(glassColorsFactor);
            glass.updateColors();
            // interpolate the stroke width from the start pill's to the menu's
            glass.setStrokeWidth(
                    AndroidUtilities.lerp(strokeWidth(bar.getButtonsGlassColorProvider(), true), strokeWidth(glassColors, true), glassColorsFactor),
                    AndroidUtilities.lerp(strokeWidth(bar.getButtonsGlassColorProvider(), false), strokeWidth(glassColors, false), glassColorsFactor)
            );
            if (upward > 0f) {
                glass.setRadius(topRadius, topRadius, shape, shape, false);
            } else {
                glass.setRadius(shape);
            }
            glass.setBounds(Math.round(bulgedRect.left) - reflection, Math.round(bulgedRect.top) - reflection,
                    Math.round(bulgedRect.right) + reflection, Math.round(bulgedRect.bottom) + reflection);
            // Reserves the whole area the shape can cover, around both content and source, for the
            // glass.
            reserveGlass();
            glass.setAlpha((int) (255 * glassAlpha));
            glass.draw(canvas);
        } else {
            // Without glass, a plain rounded shape in the submenu background color stands in, with
            // the same alpha.
            fallbackPaint.setColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuBackground, bar.getMenuResourcesProvider()));
            fallbackPaint.setAlpha((int) (fallbackPaint.getAlpha() * glassAlpha));
            clipPath.rewind();
            clipPath.addRoundRect(bulgedRect, shapeRadii, Path.Direction.CW);
            canvas.drawPath(clipPath, fallbackPaint);
        }

        canvas.save(); // destination content revealed through the shape
        clipPath.rewind();
        clipPath.addRoundRect(bulgedRect, shapeRadii, Path.Direction.CW);
        canvas.clipPath(clipPath);

        // The source view fades out by progress 0.3 while opening. While closing it comes back
        // once progress falls below 0.7.
        float sourceA = 1f - Utilities.clamp01(lifeF / (opened ? 0.3f : 0.7f));
        // The item's icon was set to alpha 0 by open(), so only this copy drawn through the shape
        // is visible.
        View sourceView = startFromPill ? bar.getMenuView() : item.getIconView();
        if (sourceA > 0.004f && sourceView != null) {
            computeViewRect(sourceView, tmpRect);
            // Shrinks to 85% by progress 0.3, and follows the same squash as the shape.
            float pulse = 1f - 0.15f * Utilities.clamp01(lifeF / 0.3f);
            saveFaded(canvas, tmpRect.left, tmpRect.top, tmpRect.right, tmpRect.bottom, sourceA);
            // the source view shrinks and squashes along with the shape
            canvas.scale(pulse * (1f + wobble * 0.5f), pulse * (1f - wobble), tmpRect.centerX(), tmpRect.centerY());
            // The view draws in its own coordinates, so the canvas is moved to the view's mapped
            // position first.
            canvas.translate(tmpRect.left, tmpRect.top);
            sourceView.draw(canvas);
            canvas.restore();
        }

        float contentA;
        // Separate fade windows for each mode. For example, opening with the pill below at
        // progress 0.375 gives smooth(0.15, 0.6, 0.375) = 0.5.
        if (pillBelow) contentA = opened ? smooth(0.15f, 0.6f, lifeF) : smooth(0.6f, 1f, lifeF);
        else contentA = opened ? smooth(0.25f, 0.75f, lifeF) : smooth(0.5f, 0.95f, lifeF);
        if (contentA > 0.004f && pillBelow) {
            // pill below: content stays unscaled and follows the revealed shape
            float contentTx = shapeRect.centerX() - endRect.centerX(); // follows the shape's center
            float contentTy = shapeRect.top - endRect.top; // follows the shape's top
            // snap to whole pixels once the motion is slow
            if (Math.abs(menuHVel) < 0.6f) {
                contentTx = Math.round(contentTx);
                contentTy = Math.round(contentTy);
            }
            saveFaded(canvas, bulgedRect.left, bulgedRect.top, bulgedRect.right, bulgedRect.bottom, contentA);
            canvas.translate(contentTx, contentTy);
            super.dispatchDraw(canvas);
            canvas.restore();
        } else if (contentA > 0.004f) {
            // A uniform scale by the width ratio, at least 0.3. The pivot is the content's
            // top-right, so the content's right edge and top track the shape. For example, a 100px
            // shape over 250px content gives 0.4.
            float sx = Math.max(0.3f, shapeRect.width() / Math.max(1f, endRect.width()));
            saveFaded(canvas, shapeRect.left, shapeRect.top, shapeRect.right, shapeRect.bottom, contentA);
            canvas.translate(shapeRect.right - endRect.right, shapeRect.top - endRect.top);
            canvas.scale(sx, sx, endRect.right, endRect.top);
            super.dispatchDraw(canvas);
            canvas.restore();
        }
        canvas.restore();

        // Keeps frames coming while animating; each frame advances the animation in stepAnimation.
        if (animating) invalidate();
    }

    /**
     * glassColors itself is replaced by the host's menu provider, because only a
     * BlurredBackgroundProvider exposes stroke widths. Any other provider gets 1dp on top and
     * 2/3dp on the bottom.
     */
    private float strokeWidth(@Nullable BlurredBackgroundColorProvider provider, boolean top) {
        if (provider == glassColors) provider = bar != null ? bar.getMenuGlassColorProvider() : null;
        if (provider instanceof BlurredBackgroundProvider) {
            BlurredBackgroundProvider bgP = (BlurredBackgroundProvider) provider;
            return top ? bgP.getStrokeWidthTop() : bgP.getStrokeWidthBottom();
        }
        return dpf2(top ? 1 : (2 / 3f));
    }

    private void reserveGlass() {
        tmpRect.set(content.getLeft(), content.getTop(), content.getRight(), content.getBottom());
        tmpRect.union(startRect);
        // Union of the content bounds and the start rect, padded by 4dp plus 4% of its longer
        // side. For example, a 300x500 union is padded by 4dp + 20px.
        float pad = dp(4) + Math.max(tmpRect.width(), tmpRect.height()) * 0.04f;
        glass.setReservedBounds((int) Math.floor(tmpRect.left - pad), (int) Math.floor(tmpRect.top - pad),
                (int) Math.ceil(tmpRect.right + pad), (int) Math.ceil(tmpRect.bottom + pad));
    }

    /**
     * At full alpha a plain save avoids an offscreen layer; otherwise the layer covers only the
     * given bounds. The caller must match either one with canvas.restore().
     */
    private static void saveFaded(Canvas canvas, float l, float t, float r, float b, float a) {
        if (a >= 1f) canvas.save();
        else canvas.saveLayerAlpha(l, t, r, b, (int) (a * 255));
    }

    // ---- touch -------------------------------------------------------------

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Once closed, including during the collapse, touches pass through to the views below.
        if (!opened)
            return false;

        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            ViewParent parent = getParent();
            // Keeps the parent from taking over the gesture once the menu has it.
            if (parent != null)
                parent.requestDisallowInterceptTouchEvent(true);
            // a quick tap on the source button or any tap outside the content closes the menu
            boolean dismiss = SystemClock.uptimeMillis() - openedAt < 300 && startRect.contains(ev.getX(), ev.getY());
            // Within 300 ms of opening, a tap on the source rect closes even though it may overlap
            // the content.
            trackingOutside = dismiss || !endRect.contains(ev.getX(), ev.getY());
            if (trackingOutside) {
                close(true);
                return true;
            }
        }
        // The rest of a closing gesture is swallowed. Touches inside the content go to it, and
        // this view consumes them either way, so nothing below receives them.
        if (trackingOutside) return true;
        super.dispatchTouchEvent(ev);
        return true;
    }

    // ---- misc ----------------------------------------------------------------

    private float getAnimatorDurationScale() {
        // From API 33 ValueAnimator reports the scale directly. Before that it is read from the
        // global setting, and 1 is used if reading fails.
        if (Build.VERSION.SDK_INT >= 33) {
            return ValueAnimator.getDurationScale();
        }
        try {
            return Settings.Global.getFloat(getContext().getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1f);
        } catch (Exception e) {
        }
        return 1f;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching during a menu finishes it without animation, so the host, item, callback and
        // popup look are still restored.
        if (!opened && !animating) return;
        finish();
    }

    public boolean isOpened() {
        return opened;
    }

    @Nullable
    public ActionBarMenuItem getItem() {
        return item;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Does nothing until open() has made the content this view's child.
        if (content == null || content.getParent() != this) return;
        computeStartRect();
        int cw = content.getMeasuredWidth();
        int ch = content.getMeasuredHeight();
        if (pillBelow) {
            // centered horizontally on the source pill, bottom aligned to the pill's bottom
            int x = (int) Math.max(dp(8), Math.min(getWidth() - dp(8) - cw, startRect.centerX() - cw / 2f));
            int bottom = (int) startRect.bottom;
            content.layout(x, bottom - ch, x + cw, bottom);
        } else {
            int right = (int) startRect.right;
            int top = getContentTop();
            // The right edge aligns with the source's right edge, and the left edge stays at least
            // 8dp in.
            int left = Math.max(dp(8), right - cw);
            content.layout(left, top, left + cw, top + ch);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the full size it is given. The content gets at most that width minus 16dp, and at
        // least 48dp of height: with the pill below, the space above the pill less the status bar
        // and 16dp; otherwise the space below the content top less 16dp and the navigation bar.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(w, h);
        if (content == null || content.getParent() != this) return;
        computeStartRect();
        int contentH = pillBelow ? (int) (startRect.bottom - AndroidUtilities.statusBarHeight - dp(16)) : h - getContentTop() - dp(16) - AndroidUtilities.navigationBarHeight;
        content.measure(
                MeasureSpec.makeMeasureSpec(w - dp(16), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(Math.max(dp(48), contentH), MeasureSpec.AT_MOST)
        );
    }
}
