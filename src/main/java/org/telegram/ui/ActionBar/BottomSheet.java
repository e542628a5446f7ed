package org.telegram.ui.ActionBar;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;

/**
 * A dialog that sits at the bottom of the screen with rounded top corners: an optional title and a
 * custom view. Subclasses fill containerView themselves or hand a view to setCustomView.
 */
public class BottomSheet extends Dialog {

    protected final Theme.ResourcesProvider resourcesProvider;
    protected ViewGroup containerView;
    protected int backgroundPaddingLeft;
    protected int backgroundPaddingTop;
    protected boolean focusable;
    private final LinearLayout sheetLayout;
    private View customView;
    private TextView titleView;
    private CharSequence title;
    private boolean bigTitle;
    private int backgroundColor;
    protected int navBarColor;

    public BottomSheet(Context context, boolean needFocus) {
        this(context, needFocus, null);
    }

    public BottomSheet(Context context, boolean needFocus, Theme.ResourcesProvider resourcesProvider) {
        super(context);
        this.resourcesProvider = resourcesProvider;
        focusable = needFocus;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        backgroundColor = getThemedColor(Theme.key_dialogBackground);
        navBarColor = backgroundColor;
        sheetLayout = new LinearLayout(context);
        sheetLayout.setOrientation(LinearLayout.VERTICAL);
        containerView = sheetLayout;
        applyBackground();
        setCanceledOnTouchOutside(true);
    }

    protected int getThemedColor(int key) {
        return Theme.getColor(key, resourcesProvider);
    }

    private void applyBackground() {
        if (containerView != null) {
            containerView.setBackground(shadowDrawable = Theme.createRoundRectDrawable(AndroidUtilities.dp(12), 0, backgroundColor));
        }
    }

    public ViewGroup getContainerView() {
        return containerView;
    }

    public void setCustomView(View view) {
        customView = view;
    }

    public void setTitle(CharSequence value, boolean big) {
        title = value;
        bigTitle = big;
        if (titleView != null) {
            titleView.setText(value);
            titleView.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void setTitle(CharSequence value) {
        setTitle(value, false);
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
        applyBackground();
    }

    /** The colour of the navigation bar while the sheet is shown. */
    public void fixNavigationBar(int color) {
        navBarColor = color;
        Window window = getWindow();
        if (window != null) {
            window.setNavigationBarColor(color);
        }
    }

    /** Whether a swipe down may close the sheet. */
    public boolean canDismissWithSwipe() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (containerView == sheetLayout && sheetLayout.getParent() == null) {
            if (title != null) {
                titleView = new TextView(getContext());
                titleView.setText(title);
                titleView.setSingleLine(true);
                titleView.setEllipsize(TextUtils.TruncateAt.END);
                titleView.setTextColor(getThemedColor(bigTitle ? Theme.key_dialogTextBlack : Theme.key_dialogTextGray3));
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, bigTitle ? 20 : 16);
                if (bigTitle) {
                    titleView.setTypeface(Typeface.DEFAULT_BOLD);
                }
                titleView.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
                titleView.setPadding(AndroidUtilities.dp(bigTitle ? 22 : 16), 0, AndroidUtilities.dp(16), 0);
                sheetLayout.addView(titleView, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(bigTitle ? 58 : 48)));
            }
            if (customView != null) {
                if (customView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) customView.getParent()).removeView(customView);
                }
                sheetLayout.addView(customView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        if (containerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) containerView.getParent()).removeView(containerView);
        }
        FrameLayout root = new FrameLayout(getContext());
        root.setOnClickListener(v -> {
            if (canDismissWithTouchOutside) {
                dismiss();
            }
        });
        if (!useBackgroundTopPadding || !applyTopPadding || !applyBottomPadding) {
            containerView.setPadding(containerView.getPaddingLeft(), useBackgroundTopPadding && applyTopPadding ? containerView.getPaddingTop() : 0,
                containerView.getPaddingRight(), applyBottomPadding ? containerView.getPaddingBottom() : 0);
        }
        containerView.setClickable(true);
        root.addView(containerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        topBulletinContainer = new FrameLayout(getContext());
        root.addView(topBulletinContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.BOTTOM);
            window.setNavigationBarColor(behindKeyboardColorKey >= 0 ? getThemedColor(behindKeyboardColorKey) : navBarColor);
            if (occupyNavigationBar) {
                androidx.core.view.WindowCompat.setDecorFitsSystemWindows(window, false);
            }
            if (focusable) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            }
        }
    }

    /** Builds a BottomSheet with a custom view. */
    public static class Builder {

        private final BottomSheet bottomSheet;

        public Builder(Context context) {
            this(context, false);
        }

        public Builder(Context context, boolean needFocus) {
            this(context, needFocus, null);
        }

        public Builder(Context context, boolean needFocus, Theme.ResourcesProvider resourcesProvider) {
            bottomSheet = new BottomSheet(context, needFocus, resourcesProvider);
        }

        /** A sheet on the given background colour. */
        public Builder(Context context, boolean needFocus, Theme.ResourcesProvider resourcesProvider, int backgroundColor) {
            this(context, needFocus, resourcesProvider);
            bottomSheet.setBackgroundColor(backgroundColor);
        }

        public Builder setCustomView(View view) {
            bottomSheet.setCustomView(view);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            return setTitle(title, false);
        }

        public Builder setTitle(CharSequence title, boolean big) {
            bottomSheet.setTitle(title, big);
            return this;
        }

        public BottomSheet create() {
            return bottomSheet;
        }

        public BottomSheet show() {
            bottomSheet.show();
            return bottomSheet;
        }
    }

    /** Dims the screen behind the sheet: alpha 0 (none) to 255 (black). */
    public void setDimBehindAlpha(int alpha) {
        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(Math.max(0, Math.min(255, alpha)) / 255f);
        }
    }

    /**
     * The screen shown inside this sheet (a fragment opened as a sheet, like the QR scanner): its
     * opener forwards pause, resume and activity results to it while the sheet is open.
     */
    public BaseFragment relateFragment;

    @Override
    public void dismiss() {
        if (delegate != null && !delegate.canDismiss()) {
            return;
        }
        dismissInternal();
    }

    /** Closes the sheet; every way of closing it ends here, so subclasses hook their clean-up in. */
    public void dismissInternal() {
        super.dismiss();
    }

    /** Runs onDismiss once the sheet is closed (the opener's clean-up). */
    public void setOnDismissListener(Runnable onDismiss) {
        setOnDismissListener(dialog -> onDismiss.run());
    }

    /** The account the sheet works for (the one selected when it was made). */
    protected int currentAccount = org.telegram.messenger.UserConfig.selectedAccount;

    /**
     * The layer over the sheet where its bulletins show (made with the sheet's window, at its
     * bottom); sheets that draw their own top keep it just above that top.
     */
    public FrameLayout topBulletinContainer;

    /** Whether a swipe from the left edge may go back (close) instead of reaching the content. */
    public boolean canSwipeToBack(android.view.MotionEvent event) {
        return false;
    }

    /** Colours the navigation bar under the sheet while it is shown. */
    public void setOverlayNavBarColor(int color) {
        fixNavigationBar(color);
    }

    /** False: the sheet's content starts at its very top (no background top padding). */
    public boolean useBackgroundTopPadding = true;
    /** The sheet lies under the navigation bar too (edge to edge). */
    public boolean occupyNavigationBar;
    /** The theme colour shown under the sheet where the keyboard and navigation bar are; -1: the sheet's own. */
    protected int behindKeyboardColorKey = -1;
    private boolean applyTopPadding = true;
    private boolean applyBottomPadding = true;
    private boolean canDismissWithTouchOutside = true;
    private BottomSheetDelegate delegate;

    /** Asked before the sheet closes. */
    public static class BottomSheetDelegate {
        public boolean canDismiss() {
            return true;
        }
    }

    public void setDelegate(BottomSheetDelegate delegate) {
        this.delegate = delegate;
    }

    public void setApplyTopPadding(boolean value) {
        applyTopPadding = value;
    }

    public void setApplyBottomPadding(boolean value) {
        applyBottomPadding = value;
    }

    /** Whether a tap outside the sheet closes it. */
    public void setCanDismissWithTouchOutside(boolean value) {
        canDismissWithTouchOutside = value;
        setCanceledOnTouchOutside(value);
    }

    /** Whether the content's nested scrolling reaches the sheet. */
    public void setAllowNestedScroll(boolean value) {
        containerView.setNestedScrollingEnabled(value);
    }

    /** The navigation bar in the sheet's background colour. */
    public void fixNavigationBar() {
        fixNavigationBar(backgroundColor);
    }

    /** Whether the sheet takes the keyboard (a text field in it). */
    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
        Window window = getWindow();
        if (window != null) {
            if (focusable) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            }
        }
    }

    /** Takes the theme's colours again after a theme change. */
    public void onThemeColorsChanged() {
        setBackgroundColor(getThemedColor(Theme.key_dialogBackground));
    }

    /** The sheet's background (its rounded top), as set on the container. */
    protected android.graphics.drawable.Drawable shadowDrawable;

    /**
     * Sheets holding selectable text answer true: their window then takes the input focus a text
     * selection needs (a sheet without needFocus would otherwise keep FLAG_ALT_FOCUSABLE_IM).
     */
    public boolean enableFixCode() {
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        if (enableFixCode() && window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
    }
}
