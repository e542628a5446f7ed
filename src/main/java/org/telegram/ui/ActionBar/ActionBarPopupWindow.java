package org.telegram.ui.ActionBar;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import org.telegram.messenger.AndroidUtilities;

/**
 * A popup window for menus: its content is usually an ActionBarPopupWindowLayout, a rounded panel
 * holding a vertical list of rows.
 */
public class ActionBarPopupWindow extends PopupWindow implements com.lanmerex.compatible.popupwindow.PopupHandle {

    /** The panel of a popup menu: rows added to it go into a scrollable vertical list. */
    public static class ActionBarPopupWindowLayout extends FrameLayout {

        private final LinearLayout linearLayout;
        private final Theme.ResourcesProvider resourcesProvider;
        private int backgroundColor;
        /** True when the panel opens upwards from below its anchor; its closing slide then goes down. */
        public boolean shownFromBottom;

        public ActionBarPopupWindowLayout(Context context) {
            this(context, null);
        }

        public ActionBarPopupWindowLayout(Context context, Theme.ResourcesProvider resourcesProvider) {
            super(context);
            this.resourcesProvider = resourcesProvider;
            ScrollView scrollView = new ScrollView(context);
            scrollView.setVerticalScrollBarEnabled(false);
            linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            scrollView.addView(linearLayout, new ScrollView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            super.addView(scrollView, -1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            setPadding(0, AndroidUtilities.dp(6), 0, AndroidUtilities.dp(6));
            setBackgroundColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuBackground, resourcesProvider));
            setElevation(AndroidUtilities.dp(4));
        }

        public Theme.ResourcesProvider getResourcesProvider() {
            return resourcesProvider;
        }

        @Override
        public void setBackgroundColor(int color) {
            backgroundColor = color;
            setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(6), color));
        }

        public int getBackgroundColor() {
            return backgroundColor;
        }

        @Override
        public void addView(View child) {
            linearLayout.addView(child);
        }

        @Override
        public void addView(View child, android.view.ViewGroup.LayoutParams params) {
            linearLayout.addView(child, params);
        }

        @Override
        public void removeAllViews() {
            linearLayout.removeAllViews();
        }

        public int getItemsCount() {
            return linearLayout.getChildCount();
        }

        public View getItemAt(int index) {
            return linearLayout.getChildAt(index);
        }

        /** The layout's pages anchor to the right edge when its swipe-back pages do. */
        public boolean swipeBackGravityRight;
        private android.graphics.drawable.Drawable backgroundDrawable;
        private float backScaleX = 1f, backScaleY = 1f;

        /** The swipe-back pages among the rows (a nested menu), or null. */
        public org.telegram.ui.Components.PopupSwipeBackLayout getSwipeBack() {
            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                if (linearLayout.getChildAt(i) instanceof org.telegram.ui.Components.PopupSwipeBackLayout) {
                    return (org.telegram.ui.Components.PopupSwipeBackLayout) linearLayout.getChildAt(i);
                }
            }
            return null;
        }

        /** A drawable painted behind the rows, over the whole layout, in addition to the background. */
        public android.graphics.drawable.Drawable getBackgroundDrawable() {
            return backgroundDrawable;
        }

        @Override
        public void setBackgroundDrawable(android.graphics.drawable.Drawable drawable) {
            backgroundDrawable = drawable;
            super.setBackgroundDrawable(drawable);
            invalidate();
        }

        @Override
        protected void dispatchDraw(android.graphics.Canvas canvas) {
            if (backgroundDrawable != null && backgroundDrawable != getBackground()) {
                backgroundDrawable.setBounds(0, 0, (int) (getWidth() * backScaleX), (int) (getHeight() * backScaleY));
                backgroundDrawable.draw(canvas);
            }
            super.dispatchDraw(canvas);
        }

        /** How much of the measured width and height the panel's back covers (1 when fully shown). */
        public float getBackScaleX() {
            return backScaleX;
        }

        public float getBackScaleY() {
            return backScaleY;
        }

        /** Rounds the selectors of the first and last visible rows to the panel's corners. */
        public void updateRadialSelectors() {
            int first = -1, last = -1;
            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                if (linearLayout.getChildAt(i).getVisibility() == VISIBLE) {
                    if (first < 0) first = i;
                    last = i;
                }
            }
            final int selector = Theme.getColor(Theme.key_listSelector, resourcesProvider);
            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                View child = linearLayout.getChildAt(i);
                if (child instanceof ActionBarMenuSubItem) {
                    child.setBackground(Theme.createRadSelectorDrawable(selector, i == first ? 6 : 0, i == last ? 6 : 0));
                }
            }
        }

        /** Scrolls the rows back to the first one. */
        public void scrollToTop() {
            if (getChildCount() > 0 && getChildAt(0) instanceof ScrollView) {
                getChildAt(0).scrollTo(0, 0);
            }
        }

        /** A panel on the given background drawable (the app's submenu colour behind it); flags are the panel's swipe-back options, which this panel has none of. */
        public ActionBarPopupWindowLayout(Context context, int backgroundResId, Theme.ResourcesProvider resourcesProvider, int flags) {
            this(context, resourcesProvider);
            if (backgroundResId != 0) {
                android.graphics.drawable.Drawable background = context.getResources().getDrawable(backgroundResId).mutate();
                background.setColorFilter(new android.graphics.PorterDuffColorFilter(Theme.getColor(Theme.key_actionBarDefaultSubmenuBackground, resourcesProvider), android.graphics.PorterDuff.Mode.MULTIPLY));
                setBackground(background);
            }
        }
    }

    public ActionBarPopupWindow() {
        super();
    }

    public ActionBarPopupWindow(Context context) {
        super(context);
    }

    public ActionBarPopupWindow(View contentView) {
        super(contentView);
    }

    public ActionBarPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    /** A thick separator between groups of rows in a popup menu. */
    public static class GapView extends View {

        public GapView(Context context, Theme.ResourcesProvider resourcesProvider) {
            super(context);
            setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray, resourcesProvider));
        }

        public void setColor(int color) {
            setBackgroundColor(color);
        }
    }

    /**
     * The opening animation of a popup menu panel: it fades in and slides 5 dp into place (from
     * below when shownFromBottom). The caller starts the returned set.
     */
    public static android.animation.AnimatorSet startAnimation(ActionBarPopupWindowLayout layout, boolean scale) {
        android.animation.AnimatorSet set = new android.animation.AnimatorSet();
        float from = AndroidUtilities.dp(layout.shownFromBottom ? 5 : -5);
        java.util.ArrayList<android.animation.Animator> animators = new java.util.ArrayList<>();
        animators.add(android.animation.ObjectAnimator.ofFloat(layout, View.ALPHA, 0f, 1f));
        animators.add(android.animation.ObjectAnimator.ofFloat(layout, View.TRANSLATION_Y, from, 0f));
        if (scale) {
            animators.add(android.animation.ObjectAnimator.ofFloat(layout, View.SCALE_Y, 0.9f, 1f));
        }
        set.playTogether(animators);
        set.setDuration(150);
        return set;
    }

    /** Closes the menu; animated, its panel fades out first. */
    public void dismiss(boolean animated) {
        View content = getContentView();
        if (!animated || content == null || !isShowing()) {
            dismiss();
            return;
        }
        content.animate().cancel();
        content.animate().alpha(0f).setDuration(150).withEndAction(() -> {
            if (isShowing()) {
                dismiss();
            }
            content.setAlpha(1f);
        }).start();
    }

    /** Lets the window be placed over the status bar area, as a menu next to the top edge is. */
    public void setLayoutInScreen(boolean value) {
        setIsLaidOutInScreen(value);
    }

    /** Dims what lies behind the shown menu; call after showing it. */
    public void dimBehind() {
        View container = getContentView() == null ? null : getContentView().getRootView();
        if (container == null || !(container.getLayoutParams() instanceof android.view.WindowManager.LayoutParams)) {
            return;
        }
        android.view.WindowManager.LayoutParams params = (android.view.WindowManager.LayoutParams) container.getLayoutParams();
        params.flags |= android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.2f;
        android.view.WindowManager wm = (android.view.WindowManager) container.getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.updateViewLayout(container, params);
    }

    /** Plays the panel's opening animation (see the static startAnimation); call after showing it. */
    public void startAnimation() {
        if (getContentView() instanceof ActionBarPopupWindowLayout) {
            startAnimation((ActionBarPopupWindowLayout) getContentView(), false).start();
        }
    }
}
