package org.telegram.ui.Components;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;

/**
 * A short message card that slides in at the bottom (or top) of a container, stays for its
 * duration and slides out. Only one bulletin is visible at a time: showing a new one hides the
 * previous one.
 */
public class Bulletin {

    public static final int DURATION_SHORT = 1500;
    public static final int DURATION_LONG = 2750;

    /** Lets a screen keep bulletins clear of its own bars; every hook has a default. */
    public interface Delegate {
        default boolean allowSwipeDismiss() {
            return BulletinDelegateHelper.allowSwipeDismiss(this);
        }

        default boolean allowLayoutTransition() {
            return BulletinDelegateHelper.allowLayoutTransition(this);
        }

        default boolean shouldHideOnTouch(int value) {
            return BulletinDelegateHelper.shouldHideOnTouch(this, value);
        }

        default int getOffset(int value) {
            return BulletinDelegateHelper.getOffset(this, value);
        }

        default int getTopOffset() {
            return BulletinDelegateHelper.getTopOffset(this);
        }

        default int getBottomOffset() {
            return BulletinDelegateHelper.getBottomOffset(this);
        }

        default int getDuration(int value) {
            return BulletinDelegateHelper.getDuration(this, value);
        }

        default void onTranslation(float progress) {
            BulletinDelegateHelper.onTranslation(this, progress);
        }

        default void onShow(Bulletin bulletin) {
            BulletinDelegateHelper.onShow(this, bulletin);
        }

        default void onHide(Bulletin bulletin) {
            BulletinDelegateHelper.onHide(this, bulletin);
        }
    }

    private static Bulletin visibleBulletin;

    public static Bulletin getVisibleBulletin() {
        return visibleBulletin;
    }

    public static Bulletin make(FrameLayout containerLayout, Layout contentLayout, int duration) {
        return new Bulletin(containerLayout, contentLayout, duration);
    }

    public static Bulletin make(BaseFragment fragment, Layout contentLayout, int duration) {
        return new Bulletin(containerOf(fragment), contentLayout, duration);
    }

    /** The frame a fragment's bulletins show in: its own view (not a scroll view, which holds one child), or else its activity's content frame. */
    static FrameLayout containerOf(BaseFragment fragment) {
        View view = fragment.getFragmentView();
        if (view instanceof FrameLayout && !(view instanceof android.widget.ScrollView)) {
            return (FrameLayout) view;
        }
        Activity activity = fragment.getParentActivity();
        return activity != null ? activity.findViewById(android.R.id.content) : null;
    }

    private final FrameLayout containerLayout;
    private final Layout layout;
    private int duration;
    private boolean showing;
    private boolean top;
    private final Runnable hideRunnable = () -> hide(true, 0);

    private Bulletin(FrameLayout containerLayout, Layout layout, int duration) {
        this.containerLayout = containerLayout;
        this.layout = layout;
        this.duration = duration;
    }

    public Layout getLayout() {
        return layout;
    }

    public boolean isShowing() {
        return showing;
    }

    public Bulletin setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    /**
     * Whether a bottom sheet closing over this bulletin takes it down too. Here a bulletin lives in
     * the container it was made for and never in a sheet's window, so there is nothing to tie.
     */
    public Bulletin hideAfterBottomSheet(boolean hide) {
        return this;
    }

    public Bulletin show() {
        return show(false);
    }

    /** @param top slide in from the top edge instead of the bottom */
    public Bulletin show(boolean top) {
        if (showing || containerLayout == null) {
            return this;
        }
        if (visibleBulletin != null) {
            visibleBulletin.hide(false, 0);
        }
        this.top = top;
        showing = true;
        visibleBulletin = this;
        AndroidUtilities.removeFromParent(layout);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                top ? Gravity.TOP : Gravity.BOTTOM);
        params.leftMargin = params.rightMargin = params.topMargin = params.bottomMargin = AndroidUtilities.dp(8);
        containerLayout.addView(layout, params);
        float offset = AndroidUtilities.dp(80);
        layout.setTranslationY(top ? -offset : offset);
        layout.setAlpha(0f);
        layout.animate().translationY(0).alpha(1f).setDuration(250).setInterpolator(CubicBezierInterpolator.EASE_OUT_QUINT).start();
        if (duration >= 0) {
            AndroidUtilities.runOnUIThread(hideRunnable, duration);
        }
        return this;
    }

    public void hide() {
        hide(true, 0);
    }

    public void hide(boolean animated, long duration) {
        if (!showing) {
            return;
        }
        showing = false;
        if (visibleBulletin == this) {
            visibleBulletin = null;
        }
        AndroidUtilities.cancelRunOnUIThread(hideRunnable);
        layout.animate().cancel();
        if (animated) {
            float offset = AndroidUtilities.dp(80);
            layout.animate().translationY(top ? -offset : offset).alpha(0f).setDuration(duration > 0 ? duration : 200)
                    .withEndAction(() -> AndroidUtilities.removeFromParent(layout)).start();
        } else {
            AndroidUtilities.removeFromParent(layout);
        }
    }

    /** The card a bulletin shows: a rounded dark rectangle holding its content. */
    public static class Layout extends FrameLayout {

        /** Hooks into the card's life; every hook has a default. */
        public interface Callback {
            default void onShow(Layout layout, Bulletin bulletin) {
                BulletinLayoutCallbackHelper.onShow(this, layout, bulletin);
            }

            default void onLayoutShown(Layout layout) {
                BulletinLayoutCallbackHelper.onLayoutShown(this, layout);
            }

            default void onLayoutAttached(Layout layout) {
                BulletinLayoutCallbackHelper.onLayoutAttached(this, layout);
            }

            default void onLayoutDetached(Layout layout) {
                BulletinLayoutCallbackHelper.onLayoutDetached(this, layout);
            }

            default void onLayoutMeasured(Layout layout) {
                BulletinLayoutCallbackHelper.onLayoutMeasured(this, layout);
            }

            default void onLayoutLaidOut(Layout layout) {
                BulletinLayoutCallbackHelper.onLayoutLaidOut(this, layout);
            }

            default void onLayoutTouch(Layout layout) {
                BulletinLayoutCallbackHelper.onLayoutTouch(this, layout);
            }

            default void onLayoutDraw(Layout layout) {
                BulletinLayoutCallbackHelper.onLayoutDraw(this, layout);
            }
        }

        protected final Theme.ResourcesProvider resourcesProvider;

        public Layout(Context context, Theme.ResourcesProvider resourcesProvider) {
            super(context);
            this.resourcesProvider = resourcesProvider;
            GradientDrawable background = new GradientDrawable();
            background.setColor(Theme.getColor(Theme.key_undo_background, resourcesProvider));
            background.setCornerRadius(AndroidUtilities.dp(10));
            setBackground(background);
            setMinimumHeight(AndroidUtilities.dp(48));
        }
    }

    /** A card with one text, up to a few lines, in the bulletin text colour. */
    public static class TextLayout extends Layout {

        public final TextView textView;

        /** @param textColor the text colour, or -1 for the bulletin text colour */
        public TextLayout(Context context, Theme.ResourcesProvider resourcesProvider, int textColor) {
            super(context, resourcesProvider);
            textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            textView.setMaxLines(3);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setTextColor(textColor != -1 ? textColor : 0xffffffff);
            textView.setLinkTextColor(Theme.getColor(Theme.key_undo_cancelColor, resourcesProvider));
            addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 16, 12, 16, 12));
        }
    }
}
