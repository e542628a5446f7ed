package org.telegram.ui.ActionBar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.telegram.messenger.AndroidUtilities;

/**
 * The bar at the top of a fragment: back button, title and subtitle, a menu of items on the right,
 * and an action mode bar that can cover it.
 */
public class ActionBar extends FrameLayout {

    /** Told when the back button (id -1) or a menu item is clicked. */
    public static class ActionBarMenuOnItemClick {

        public void onItemClick(int id) {
        }

        public boolean canOpenMenu() {
            return true;
        }

        public void onSearchFieldVisibilityChanged(boolean visible) {
        }

        /** A long press on the back button (id -1). */
        public void onLongClick(int id) {
        }
    }

    public BaseFragment parentFragment;
    /** For an adaptive background: 1 while the followed list is at its top, 0 once it is scrolled. */
    public float progressToTop = 1f;
    public ActionBarMenuOnItemClick actionBarMenuOnItemClick;

    private final Theme.ResourcesProvider resourcesProvider;
    private ImageView backButtonImageView;
    private Drawable backButtonDrawable;
    private SimpleTextView titleTextView;
    private SimpleTextView subtitleTextView;
    private ActionBarMenu menu;
    private ActionBarMenu actionMode;
    private String actionModeTag;
    private boolean actionModeVisible;
    private boolean addToContainer = true;
    private boolean castShadows = true;
    private boolean occupyStatusBar;
    private boolean allowOverlayTitle;
    private boolean isSearchFieldVisible;
    private boolean independentBackColor;
    private int extraHeight;
    private int itemsColor;
    private int itemsActionModeColor;
    private int itemsBackgroundColor;
    private int itemsActionModeBackgroundColor;
    private int actionModeColor;
    private int popupItemsColor;
    private int popupIconsColor;
    private int popupBackgroundColor;
    private int popupItemsSelectorColor;
    private int backColor;
    private int backActionModeColor;
    private CharSequence title;
    private View adaptiveView;
    private boolean adaptiveOnTop = true;
    private ValueAnimator adaptiveAnimator;

    public ActionBar(Context context) {
        this(context, null);
    }

    public ActionBar(Context context, Theme.ResourcesProvider resourcesProvider) {
        super(context);
        this.resourcesProvider = resourcesProvider;
        itemsColor = Theme.getColor(Theme.key_actionBarDefaultIcon, resourcesProvider);
        itemsActionModeColor = Theme.getColor(Theme.key_actionBarActionModeDefaultIcon, resourcesProvider);
        itemsBackgroundColor = Theme.getColor(Theme.key_actionBarDefaultSelector, resourcesProvider);
        itemsActionModeBackgroundColor = Theme.getColor(Theme.key_actionBarActionModeDefaultSelector, resourcesProvider);
        actionModeColor = Theme.getColor(Theme.key_windowBackgroundWhite, resourcesProvider);
        popupItemsColor = Theme.getColor(Theme.key_actionBarDefaultSubmenuItem, resourcesProvider);
        popupIconsColor = Theme.getColor(Theme.key_actionBarDefaultSubmenuItemIcon, resourcesProvider);
        popupBackgroundColor = Theme.getColor(Theme.key_actionBarDefaultSubmenuBackground, resourcesProvider);
        popupItemsSelectorColor = Theme.getColor(Theme.key_listSelector, resourcesProvider);
        backColor = itemsColor;
        backActionModeColor = itemsActionModeColor;
        setCastShadows(true);
    }

    /** The bar's height without status bar and extra height: 56dp, 48dp in landscape on phones. */
    public static int getCurrentActionBarHeight() {
        if (AndroidUtilities.displaySize.x > AndroidUtilities.displaySize.y && AndroidUtilities.displaySize.y > 0 && AndroidUtilities.displaySize.y < AndroidUtilities.dp(600)) {
            return AndroidUtilities.dp(48);
        }
        return AndroidUtilities.dp(56);
    }

    public Theme.ResourcesProvider getResourcesProvider() {
        return resourcesProvider;
    }

    private void createBackButtonImage() {
        if (backButtonImageView != null) {
            return;
        }
        backButtonImageView = new ImageView(getContext());
        backButtonImageView.setScaleType(ImageView.ScaleType.CENTER);
        backButtonImageView.setBackground(Theme.createSelectorDrawable(itemsBackgroundColor));
        backButtonImageView.setPadding(AndroidUtilities.dp(1), 0, 0, 0);
        addView(backButtonImageView, new LayoutParams(AndroidUtilities.dp(54), getCurrentActionBarHeight(), Gravity.LEFT | Gravity.TOP));
        backButtonImageView.setOnClickListener(v -> {
            if (isSearchFieldVisible) {
                closeSearchField();
                return;
            }
            if (actionModeVisible) {
                hideActionMode();
            }
            if (actionBarMenuOnItemClick != null) {
                actionBarMenuOnItemClick.onItemClick(-1);
            }
        });
        backButtonImageView.setOnLongClickListener(v -> {
            if (actionBarMenuOnItemClick != null) {
                actionBarMenuOnItemClick.onLongClick(-1);
                return true;
            }
            return false;
        });
    }

    public void setBackButtonImage(int resource) {
        createBackButtonImage();
        backButtonImageView.setVisibility(resource == 0 ? GONE : VISIBLE);
        backButtonImageView.setImageResource(resource);
        backButtonDrawable = backButtonImageView.getDrawable();
        applyBackColor();
        requestLayout();
    }

    public void setBackButtonDrawable(Drawable drawable) {
        createBackButtonImage();
        backButtonImageView.setVisibility(drawable == null ? GONE : VISIBLE);
        backButtonImageView.setImageDrawable(drawable);
        backButtonDrawable = drawable;
        applyBackColor();
        requestLayout();
    }

    public ImageView getBackButton() {
        return backButtonImageView;
    }

    public Drawable getBackButtonDrawable() {
        return backButtonDrawable;
    }

    /** Colours the back button apart from the other items (in action mode when isActionMode). */
    public void setBackDrawableColor(int color, boolean isActionMode) {
        independentBackColor = true;
        if (isActionMode) {
            backActionModeColor = color;
        } else {
            backColor = color;
        }
        applyBackColor();
    }

    /** When set, setItemsColor leaves the back button's colour alone. */
    public void setIndependentBackColor(boolean value) {
        independentBackColor = value;
    }

    private void applyBackColor() {
        if (backButtonDrawable == null || !backDrawableFilterEnabled && !(backButtonDrawable instanceof BackDrawable)) {
            return;
        }
        int color = actionModeVisible ? backActionModeColor : backColor;
        if (backButtonDrawable instanceof BackDrawable) {
            ((BackDrawable) backButtonDrawable).setColor(color);
        } else {
            backButtonDrawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        }
    }

    private void createTitleTextView() {
        if (titleTextView != null) {
            return;
        }
        titleTextView = new SimpleTextView(getContext());
        titleTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        titleTextView.setTextColor(Theme.getColor(Theme.key_actionBarDefaultTitle, resourcesProvider));
        titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
        titleTextView.setTextSize(18);
        addView(titleTextView, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP));
    }

    public void setTitle(CharSequence value) {
        if (value != null) {
            createTitleTextView();
        }
        title = value;
        if (titleTextView != null) {
            titleTextView.setText(value);
            titleTextView.setVisibility(value != null && !isSearchFieldVisible ? VISIBLE : INVISIBLE);
        }
    }

    public String getTitle() {
        return title == null ? null : title.toString();
    }

    public SimpleTextView getTitleTextView() {
        return titleTextView;
    }

    public void setTitleColor(int color) {
        createTitleTextView();
        titleTextView.setTextColor(color);
    }

    public void setSubtitle(CharSequence value) {
        if (value != null && subtitleTextView == null) {
            subtitleTextView = new SimpleTextView(getContext());
            subtitleTextView.setTextColor(Theme.getColor(Theme.key_actionBarDefaultTitle, resourcesProvider));
            subtitleTextView.setTextSize(14);
            addView(subtitleTextView, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP));
        }
        if (subtitleTextView != null) {
            subtitleTextView.setVisibility(value != null && !isSearchFieldVisible ? VISIBLE : GONE);
            subtitleTextView.setText(value);
        }
    }

    public SimpleTextView getSubtitleTextView() {
        return subtitleTextView;
    }

    public ActionBarMenu createMenu() {
        if (menu != null) {
            return menu;
        }
        menu = new ActionBarMenu(getContext(), this);
        addView(menu, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        return menu;
    }

    public ActionBarMenu getMenu() {
        return menu;
    }

    public void setActionBarMenuOnItemClick(ActionBarMenuOnItemClick listener) {
        actionBarMenuOnItemClick = listener;
    }

    public ActionBarMenuOnItemClick getActionBarMenuOnItemClick() {
        return actionBarMenuOnItemClick;
    }

    public ActionBarMenu createActionMode() {
        return createActionMode(true, null);
    }

    /** The action mode bar (made once per tag); it covers the bar while shown. */
    public ActionBarMenu createActionMode(boolean needTop, String tag) {
        if (actionMode != null && (tag == null ? actionModeTag == null : tag.equals(actionModeTag))) {
            return actionMode;
        }
        if (actionMode != null) {
            removeView(actionMode);
        }
        actionModeTag = tag;
        actionMode = new ActionBarMenu(getContext(), this);
        actionMode.isActionMode = true;
        actionMode.setBackgroundColor(actionModeColor);
        actionMode.setVisibility(INVISIBLE);
        actionMode.setClickable(true);
        addView(actionMode, indexOfChild(backButtonImageView), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return actionMode;
    }

    public ActionBarMenu getActionMode() {
        return actionMode;
    }

    public boolean actionModeIsExist() {
        return actionMode != null;
    }

    public void setActionModeOverrideColor(int color) {
        actionModeColor = color;
        if (actionMode != null) {
            actionMode.setBackgroundColor(color);
        }
    }

    public void showActionMode() {
        if (actionMode == null || actionModeVisible) {
            return;
        }
        actionModeVisible = true;
        actionMode.setVisibility(VISIBLE);
        if (titleTextView != null) {
            titleTextView.setVisibility(INVISIBLE);
        }
        if (menu != null) {
            menu.setVisibility(INVISIBLE);
        }
        if (backButtonImageView != null && backButtonDrawable instanceof BackDrawable) {
            ((BackDrawable) backButtonDrawable).setRotation(1, true);
        }
        applyBackColor();
    }

    public void hideActionMode() {
        if (actionMode == null || !actionModeVisible) {
            return;
        }
        actionModeVisible = false;
        actionMode.setVisibility(INVISIBLE);
        if (titleTextView != null && title != null && !isSearchFieldVisible) {
            titleTextView.setVisibility(VISIBLE);
        }
        if (menu != null) {
            menu.setVisibility(VISIBLE);
        }
        if (backButtonDrawable instanceof BackDrawable) {
            ((BackDrawable) backButtonDrawable).setRotation(0, true);
        }
        applyBackColor();
    }

    public boolean isActionModeShowed() {
        return actionMode != null && actionModeVisible;
    }

    /** Called by a search item when its field opens or closes: the title hides while it is open. */
    void onSearchFieldVisibilityChanged(boolean visible) {
        isSearchFieldVisible = visible;
        if (titleTextView != null) {
            titleTextView.setVisibility(visible || title == null ? INVISIBLE : VISIBLE);
        }
        if (subtitleTextView != null && subtitleTextView.getText() != null) {
            subtitleTextView.setVisibility(visible ? GONE : VISIBLE);
        }
        if (backButtonDrawable instanceof BackDrawable) {
            ((BackDrawable) backButtonDrawable).setRotation(visible ? 1 : 0, true);
        }
        if (actionBarMenuOnItemClick != null) {
            actionBarMenuOnItemClick.onSearchFieldVisibilityChanged(visible);
        }
    }

    public boolean isSearchFieldVisible() {
        return isSearchFieldVisible;
    }

    public void closeSearchField() {
        closeSearchField(true);
    }

    public void closeSearchField(boolean closeKeyboard) {
        if (!isSearchFieldVisible || menu == null) {
            return;
        }
        menu.closeSearchField(closeKeyboard);
    }

    public void openSearchField(String text, boolean animated) {
        if (menu != null && text != null) {
            menu.openSearchField(!isSearchFieldVisible, text, animated);
        }
    }

    public void setItemsColor(int color, boolean isActionMode) {
        if (isActionMode) {
            itemsActionModeColor = color;
            if (!independentBackColor) {
                backActionModeColor = color;
            }
            if (actionMode != null) {
                actionMode.updateItemsColor();
            }
        } else {
            itemsColor = color;
            if (!independentBackColor) {
                backColor = color;
            }
            if (menu != null) {
                menu.updateItemsColor();
            }
        }
        applyBackColor();
    }

    public int getItemsColor(boolean isActionMode) {
        return isActionMode ? itemsActionModeColor : itemsColor;
    }

    public void setItemsBackgroundColor(int color, boolean isActionMode) {
        if (isActionMode) {
            itemsActionModeBackgroundColor = color;
            if (actionMode != null) {
                actionMode.updateItemsBackgroundColor();
            }
        } else {
            itemsBackgroundColor = color;
            if (backButtonImageView != null) {
                backButtonImageView.setBackground(Theme.createSelectorDrawable(color));
            }
            if (menu != null) {
                menu.updateItemsBackgroundColor();
            }
        }
    }

    public int getItemsBackgroundColor(boolean isActionMode) {
        return isActionMode ? itemsActionModeBackgroundColor : itemsBackgroundColor;
    }

    public void setPopupItemsColor(int color, boolean icon, boolean isActionMode) {
        if (icon) {
            popupIconsColor = color;
        } else {
            popupItemsColor = color;
        }
        ActionBarMenu target = isActionMode ? actionMode : menu;
        if (target != null) {
            target.redrawPopup();
        }
    }

    public int getPopupItemsColor(boolean icon) {
        return icon ? popupIconsColor : popupItemsColor;
    }

    public void setPopupBackgroundColor(int color, boolean isActionMode) {
        popupBackgroundColor = color;
        ActionBarMenu target = isActionMode ? actionMode : menu;
        if (target != null) {
            target.redrawPopup();
        }
    }

    public int getPopupBackgroundColor() {
        return popupBackgroundColor;
    }

    public void setPopupItemsSelectorColor(int color, boolean isActionMode) {
        popupItemsSelectorColor = color;
        ActionBarMenu target = isActionMode ? actionMode : menu;
        if (target != null) {
            target.redrawPopup();
        }
    }

    public int getPopupItemsSelectorColor() {
        return popupItemsSelectorColor;
    }

    /** Whether the layout puts this bar above the fragment's view; false when the fragment places it. */
    public void setAddToContainer(boolean value) {
        addToContainer = value;
    }

    public boolean shouldAddToContainer() {
        return addToContainer;
    }

    /** A shadow below the bar. */
    public void setCastShadows(boolean value) {
        castShadows = value;
        setElevation(value ? AndroidUtilities.dp(2) : 0);
    }

    public boolean getCastShadows() {
        return castShadows;
    }

    /** Lets the title run under the menu items when they leave no room. */
    public void setAllowOverlayTitle(boolean value) {
        allowOverlayTitle = value;
        requestLayout();
    }

    public void setOccupyStatusBar(boolean value) {
        occupyStatusBar = value;
        requestLayout();
    }

    public boolean getOccupyStatusBar() {
        return occupyStatusBar;
    }

    /** Height added below the bar's row (for views a fragment puts there). */
    public void setExtraHeight(int value) {
        extraHeight = value;
        requestLayout();
    }

    public int getExtraHeight() {
        return extraHeight;
    }

    public void onPause() {
        if (menu != null) {
            menu.hideAllPopupMenus();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (backButtonImageView != null) {
            backButtonImageView.setEnabled(enabled);
        }
        if (menu != null) {
            menu.setEnabled(enabled);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int barHeight = getCurrentActionBarHeight();
        int top = occupyStatusBar ? AndroidUtilities.statusBarHeight : 0;
        int height = barHeight + top + extraHeight;
        int barSpec = MeasureSpec.makeMeasureSpec(barHeight, MeasureSpec.EXACTLY);

        int left = AndroidUtilities.dp(16);
        if (backButtonImageView != null && backButtonImageView.getVisibility() != GONE) {
            backButtonImageView.measure(MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(54), MeasureSpec.EXACTLY), barSpec);
            left = AndroidUtilities.dp(72);
        }
        if (titleLeftProvider != null) {
            left = titleLeftProvider.getAsInt();
        }
        int menuWidth = 0;
        if (menu != null && menu.getVisibility() != GONE) {
            menu.measure(MeasureSpec.makeMeasureSpec(width - left, MeasureSpec.AT_MOST), barSpec);
            menuWidth = menu.getMeasuredWidth();
        }
        if (actionMode != null) {
            actionMode.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        int titleWidth = Math.max(0, width - left - (allowOverlayTitle ? 0 : menuWidth) - AndroidUtilities.dp(16));
        boolean hasSubtitle = subtitleTextView != null && subtitleTextView.getVisibility() != GONE;
        int titleHeightSpec = MeasureSpec.makeMeasureSpec(hasSubtitle ? barHeight / 2 : barHeight, MeasureSpec.EXACTLY);
        if (titleTextView != null) {
            titleTextView.measure(MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.AT_MOST), titleHeightSpec);
        }
        if (hasSubtitle) {
            subtitleTextView.measure(MeasureSpec.makeMeasureSpec(titleWidth, MeasureSpec.AT_MOST), titleHeightSpec);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == backButtonImageView || child == titleTextView || child == subtitleTextView || child == menu || child == actionMode || child.getVisibility() == GONE) {
                continue;
            }
            // An open search field ends where the menu's items still shown begin, so they stay reachable.
            measureChildWithMargins(child, widthMeasureSpec, isSearchFieldVisible && child instanceof android.widget.EditText ? menuWidth : 0, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY), 0);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int top = occupyStatusBar ? AndroidUtilities.statusBarHeight : 0;
        int barHeight = getCurrentActionBarHeight();
        int left = AndroidUtilities.dp(16);
        if (backButtonImageView != null && backButtonImageView.getVisibility() != GONE) {
            backButtonImageView.layout(0, top, backButtonImageView.getMeasuredWidth(), top + barHeight);
            left = AndroidUtilities.dp(72);
        }
        if (titleLeftProvider != null) {
            left = titleLeftProvider.getAsInt();
        }
        if (menu != null && menu.getVisibility() != GONE) {
            menu.layout(width - menu.getMeasuredWidth(), top, width, top + barHeight);
        }
        boolean hasSubtitle = subtitleTextView != null && subtitleTextView.getVisibility() != GONE;
        if (titleTextView != null) {
            int titleTop = top + (hasSubtitle ? 0 : (barHeight - titleTextView.getMeasuredHeight()) / 2);
            int titleLeft = centerTitleAndGlass ? Math.max(left, (width - titleTextView.getMeasuredWidth()) / 2) : left;
            titleTextView.layout(titleLeft, titleTop, titleLeft + titleTextView.getMeasuredWidth(), titleTop + titleTextView.getMeasuredHeight());
        }
        if (hasSubtitle) {
            int subTop = top + barHeight / 2;
            subtitleTextView.layout(left, subTop, left + subtitleTextView.getMeasuredWidth(), subTop + subtitleTextView.getMeasuredHeight());
        }
        if (actionMode != null) {
            actionMode.layout(0, 0, actionMode.getMeasuredWidth(), actionMode.getMeasuredHeight());
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == backButtonImageView || child == titleTextView || child == subtitleTextView || child == menu || child == actionMode || child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int childLeft = lp.leftMargin;
            if ((lp.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
                childLeft = width - child.getMeasuredWidth() - lp.rightMargin;
            } else if ((lp.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
                childLeft = (width - child.getMeasuredWidth()) / 2 + lp.leftMargin - lp.rightMargin;
            }
            int childTop = lp.topMargin;
            if ((lp.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
                childTop = (b - t) - child.getMeasuredHeight() - lp.bottomMargin;
            } else if ((lp.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL) {
                childTop = top + (barHeight - child.getMeasuredHeight()) / 2 + lp.topMargin - lp.bottomMargin;
            }
            child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
        }
    }

    /**
     * Makes the bar follow the scroll of the view: at its top the bar takes the list's background
     * colour and casts no shadow; once scrolled it turns white with a shadow.
     */
    public void setAdaptiveBackground(View view) {
        adaptiveView = view;
        if (view == null) {
            return;
        }
        view.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> adaptive_checkOnTop(true));
        adaptiveOnTop = !view.canScrollVertically(-1);
        progressToTop = adaptiveOnTop ? 1f : 0f;
        adaptive_updateColor();
    }

    private void adaptive_checkOnTop(boolean animated) {
        if (adaptiveView == null) {
            return;
        }
        boolean onTop = !adaptiveView.canScrollVertically(-1);
        if (onTop == adaptiveOnTop) {
            return;
        }
        adaptiveOnTop = onTop;
        if (adaptiveAnimator != null) {
            adaptiveAnimator.cancel();
            adaptiveAnimator = null;
        }
        if (!animated) {
            progressToTop = onTop ? 1f : 0f;
            adaptive_updateColor();
            return;
        }
        adaptiveAnimator = ValueAnimator.ofFloat(progressToTop, onTop ? 1f : 0f);
        adaptiveAnimator.addUpdateListener(animation -> {
            progressToTop = (float) animation.getAnimatedValue();
            adaptive_updateColor();
        });
        adaptiveAnimator.addListener(new ActionBar10(this, onTop));
        adaptiveAnimator.setDuration(220);
        adaptiveAnimator.start();
    }

    /** Sets the adaptive background colour and shadow for the current progressToTop. */
    public void adaptive_updateColor() {
        int scrolled = Theme.getColor(Theme.key_windowBackgroundWhite, resourcesProvider);
        int top = Theme.getColor(Theme.key_windowBackgroundGray, resourcesProvider);
        setBackgroundColor(Theme.blendOver(scrolled, Theme.multAlpha(top, progressToTop)));
        setElevation(castShadows ? AndroidUtilities.dp(2) * (1f - progressToTop) : 0);
    }

    /** Text shown in place of the title (the connection state), null to show the title again. */
    private String titleOverlayText;

    /**
     * Shows the string titleId (or title itself when titleId is 0) in place of the title; a tap on
     * it runs action. A null title brings the real title back.
     */
    public void setTitleOverlayText(String title, int titleId, Runnable action) {
        titleOverlayText = title;
        if (title != null) {
            createTitleTextView();
            titleTextView.setText(titleId != 0 ? org.telegram.messenger.LocaleController.getString(titleId) : title);
            titleTextView.setVisibility(isSearchFieldVisible ? INVISIBLE : VISIBLE);
        } else if (titleTextView != null) {
            titleTextView.setText(this.title);
            titleTextView.setVisibility(this.title != null && !isSearchFieldVisible ? VISIBLE : INVISIBLE);
        }
        if (titleTextView != null) {
            if (title != null && action != null) {
                titleTextView.setOnClickListener(v -> action.run());
            } else {
                titleTextView.setOnClickListener(null);
                titleTextView.setClickable(false);
            }
        }
    }

    public String getTitleOverlayText() {
        return titleOverlayText;
    }

    /** The bar's background color (0 while its background is not a plain color). */
    public int getBackgroundColor() {
        android.graphics.drawable.Drawable background = getBackground();
        return background instanceof android.graphics.drawable.ColorDrawable ? ((android.graphics.drawable.ColorDrawable) background).getColor() : 0;
    }

    /** The same as setTitle(CharSequence); with getTitle it makes title a property in Kotlin. */
    public void setTitle(String value) {
        setTitle((CharSequence) value);
    }

    /**
     * The view that shows the title (null until a title was set); screens that draw their own
     * title fade it out through its alpha.
     */
    public View getTitlesContainer() {
        return titleTextView;
    }

    private java.util.function.IntSupplier titleLeftProvider;
    private boolean useContainerForTitles;
    private boolean glassMode;

    /** Asked on every measure and layout for the title's left edge in px (null: after the back button). */
    public void setTitleLeftProvider(java.util.function.IntSupplier provider) {
        titleLeftProvider = provider;
        requestLayout();
    }

    /** The title and subtitle are laid out as one block (getTitlesContainer) that screens may move or fade. */
    public void setUseContainerForTitles() {
        useContainerForTitles = true;
    }

    public boolean isUseContainerForTitles() {
        return useContainerForTitles;
    }

    /** Whether the bar draws the translucent (glass) look over the content scrolled under it. */
    public boolean isGlassMode() {
        return glassMode;
    }

    public void setGlassMode(boolean value) {
        glassMode = value;
        invalidate();
    }

    /** Whether the action mode made for tag (createActionMode(needTop, tag)) exists. */
    public boolean actionModeIsExist(String tag) {
        return actionMode != null && (tag == null ? actionModeTag == null : tag.equals(actionModeTag));
    }

    /** False keeps the back button's own colours: applyBackColor then lays no tint over it. */
    private boolean backDrawableFilterEnabled = true;

    /** Whether the back button is tinted with the items' colour (an icon with its own colours says no). */
    public void setEnableBackDrawableFilter(boolean enabled) {
        backDrawableFilterEnabled = enabled;
        if (!enabled && backButtonDrawable != null && !(backButtonDrawable instanceof BackDrawable)) {
            backButtonDrawable.clearColorFilter();
        }
        applyBackColor();
    }

    /** The second title view that a title change animates in; this bar swaps its one title in place, so there is none. */
    public SimpleTextView getTitleTextView2() {
        return null;
    }

    /** Set when the bar sits on a glass screen that draws no glass of its own behind the centred title. */
    public boolean doNotDrawCenterGlass;
    private boolean centerTitleAndGlass;

    /** Centres the title (its glass pill centred with it). */
    public void setCenterTitleAndGlass(boolean center) {
        centerTitleAndGlass = center;
        requestLayout();
        if (titleTextView != null) {
            titleTextView.setGravity((center ? Gravity.CENTER_HORIZONTAL : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        }
    }

    /** The bar's background becomes glass from viewFactory, tinted with colorProvider's colours. */
    public void setupGlass(org.telegram.ui.Components.blur3.BlurredBackgroundDrawableViewFactory viewFactory, org.telegram.ui.Components.blur3.drawable.color.BlurredBackgroundColorProvider colorProvider) {
        setBackground(viewFactory.create(this, colorProvider));
    }
}
