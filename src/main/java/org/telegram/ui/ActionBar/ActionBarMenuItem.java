package org.telegram.ui.ActionBar;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.Components.EditTextBoldCursor;

import com.lanmerex.compatible.popupwindow.ControlAssist;
import com.lanmerex.compatible.popupwindow.PopupHandle;

import java.util.ArrayList;

/**
 * One item of an ActionBarMenu: an icon or a text; it can hold a sub menu (a popup list of
 * ActionBarMenuSubItem) or be a search item that opens a search field over the bar.
 */
public class ActionBarMenuItem extends FrameLayout {

    /** Told when the search field of a search item opens, closes, changes or is submitted. */
    public static class ActionBarMenuItemSearchListener {

        public void onSearchExpand() {
        }

        public boolean canCollapseSearch() {
            return true;
        }

        public void onSearchCollapse() {
        }

        public void onTextChanged(EditText editText) {
        }

        public void onSearchPressed(EditText editText) {
        }

        /** Whether the clear button shows while only a caption (no text) is in the field. */
        public boolean showClearForCaption() {
            return true;
        }

        /** Whether the clear button shows even with an empty field. */
        public boolean forceShowClear() {
            return false;
        }

        public boolean canClearCaption() {
            return true;
        }

        public void onCaptionCleared() {
        }

        /** Called before the search opens, before canToggleSearch is asked. */
        public void onPreToggleSearch() {
        }

        public boolean canToggleSearch() {
            return true;
        }
    }

    protected ActionBarMenu parentMenu;
    protected ImageView iconView;
    protected TextView textView;
    private int iconColor;
    private EditTextBoldCursor searchField;
    private boolean isSearchField;
    private boolean searchFieldOpen;
    private CharSequence searchFieldHint;
    ActionBarMenuItemSearchListener listener;
    private ActionBarPopupWindow.ActionBarPopupWindowLayout popupLayout;
    private PopupHandle popupWindow;
    private final ArrayList<View> hiddenBySearch = new ArrayList<>();

    public ActionBarMenuItem(Context context, ActionBarMenu menu, int backgroundColor, int iconColor) {
        this(context, menu, backgroundColor, iconColor, false);
    }

    public ActionBarMenuItem(Context context, ActionBarMenu menu, int backgroundColor, int iconColor, boolean text) {
        super(context);
        parentMenu = menu;
        this.iconColor = iconColor;
        if (backgroundColor != 0) {
            setBackground(Theme.createSelectorDrawable(backgroundColor, text ? Theme.RIPPLE_MASK_CIRCLE_TO_BOUND_EDGE : Theme.RIPPLE_MASK_CIRCLE_20DP));
        }
        if (text) {
            textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(AndroidUtilities.dp(4), 0, AndroidUtilities.dp(4), 0);
            textView.setTextColor(iconColor);
            addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        } else {
            iconView = new ImageView(context);
            iconView.setScaleType(ImageView.ScaleType.CENTER);
            addView(iconView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public ImageView getIconView() {
        return iconView;
    }

    public TextView getTextView() {
        return textView;
    }

    public void setIcon(int resId) {
        if (iconView == null) {
            return;
        }
        iconView.setImageResource(resId);
        applyIconColor();
    }

    public void setIcon(Drawable drawable) {
        if (iconView == null) {
            return;
        }
        iconView.setImageDrawable(drawable);
        applyIconColor();
    }

    public void setIconColor(int color) {
        iconColor = color;
        applyIconColor();
        if (textView != null) {
            textView.setTextColor(color);
        }
    }

    private void applyIconColor() {
        if (iconView != null && iconView.getDrawable() != null) {
            iconView.setColorFilter(new PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN));
        }
    }

    public void setText(CharSequence text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    public int getItemId() {
        return getTag() instanceof Integer ? (Integer) getTag() : 0;
    }

    private void createPopupLayout() {
        if (popupLayout != null) {
            return;
        }
        popupLayout = new ActionBarPopupWindow.ActionBarPopupWindowLayout(getContext(), parentMenu != null ? parentMenu.parentActionBar.getResourcesProvider() : null);
        redrawPopup();
    }

    public boolean hasSubMenu() {
        return popupLayout != null && popupLayout.getItemsCount() > 0;
    }

    public ActionBarMenuSubItem addSubItem(int id, int icon, CharSequence text) {
        return addSubItem(id, icon, null, text, true, false);
    }

    public ActionBarMenuSubItem addSubItem(int id, CharSequence text) {
        return addSubItem(id, 0, null, text, true, false);
    }

    /** Adds a row to the sub menu; clicking it closes the menu (when dismiss) and reports the id. */
    public ActionBarMenuSubItem addSubItem(int id, int icon, Drawable iconDrawable, CharSequence text, boolean dismiss, boolean needCheck) {
        createPopupLayout();
        ActionBarMenuSubItem cell = new ActionBarMenuSubItem(getContext(), needCheck, false, false, parentMenu != null ? parentMenu.parentActionBar.getResourcesProvider() : null);
        cell.setTextAndIcon(text, icon, iconDrawable);
        cell.setMinimumWidth(AndroidUtilities.dp(196));
        cell.setTag(id);
        popupLayout.addView(cell);
        cell.setOnClickListener(view -> {
            if (dismiss) {
                closeSubMenu();
            }
            if (parentMenu != null) {
                parentMenu.onItemClick((Integer) view.getTag());
            }
        });
        if (parentMenu != null) {
            cell.setColors(parentMenu.parentActionBar.getPopupItemsColor(false), parentMenu.parentActionBar.getPopupItemsColor(true));
        }
        return cell;
    }

    public void hideSubItem(int id) {
        View view = popupLayout == null ? null : popupLayout.findViewWithTag(id);
        if (view != null) {
            view.setVisibility(GONE);
        }
        checkGone();
    }

    public void showSubItem(int id) {
        View view = popupLayout == null ? null : popupLayout.findViewWithTag(id);
        if (view != null) {
            view.setVisibility(VISIBLE);
        }
        checkGone();
    }

    void redrawPopup() {
        if (popupLayout == null || parentMenu == null) {
            return;
        }
        ActionBar bar = parentMenu.parentActionBar;
        popupLayout.setBackgroundColor(bar.getPopupBackgroundColor());
        for (int i = 0; i < popupLayout.getItemsCount(); i++) {
            View view = popupLayout.getItemAt(i);
            if (view instanceof ActionBarMenuSubItem) {
                ((ActionBarMenuSubItem) view).setColors(bar.getPopupItemsColor(false), bar.getPopupItemsColor(true));
                ((ActionBarMenuSubItem) view).setSelectorColor(bar.getPopupItemsSelectorColor());
            }
        }
    }

    /** Opens the sub menu below the item, or closes it when open. */
    public void toggleSubMenu() {
        if (popupLayout == null) {
            return;
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            closeSubMenu();
            return;
        }
        if (popupLayout.getParent() instanceof ViewGroup) {
            ((ViewGroup) popupLayout.getParent()).removeView(popupLayout);
        }
        ControlAssist assist = createControlAssist();
        if (assist.getPopupWindowItemDrawableRes() != 0) {
            popupLayout.setBackgroundResource(assist.getPopupWindowItemDrawableRes());
        }
        popupWindow = assist.createPopupWindow(popupLayout);
        assist.updateOrShowPopup(popupWindow, true, false, false, this, 0, 0, -getMeasuredHeight(), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public void closeSubMenu() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isSubMenuShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public ActionBarMenuItem setIsSearchField(boolean value) {
        if (value && searchField == null) {
            searchField = new EditTextBoldCursor(getContext());
            searchField.setSingleLine(true);
            searchField.setBackground(null);
            searchField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            searchField.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_SEARCH);
            searchField.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            if (parentMenu != null) {
                searchField.setTextColor(Theme.getColor(Theme.key_actionBarDefaultSearch, parentMenu.parentActionBar.getResourcesProvider()));
                searchField.setHintTextColor(Theme.getColor(Theme.key_actionBarDefaultSearchPlaceholder, parentMenu.parentActionBar.getResourcesProvider()));
            }
            if (searchFieldHint != null) {
                searchField.setHint(searchFieldHint);
            }
            searchField.setVisibility(GONE);
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (listener != null && searchFieldOpen) {
                        listener.onTextChanged(searchField);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            searchField.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    AndroidUtilities.hideKeyboard(searchField);
                    if (listener != null) {
                        listener.onSearchPressed(searchField);
                    }
                }
                return false;
            });
        }
        isSearchField = value;
        return this;
    }

    public boolean isSearchField() {
        return isSearchField;
    }

    public boolean isSearchFieldOpen() {
        return searchFieldOpen;
    }

    public ActionBarMenuItem setActionBarMenuItemSearchListener(ActionBarMenuItemSearchListener value) {
        listener = value;
        return this;
    }

    public void setSearchFieldHint(CharSequence hint) {
        searchFieldHint = hint;
        if (searchField != null) {
            searchField.setHint(hint);
        }
        setContentDescription(hint);
    }

    public EditTextBoldCursor getSearchField() {
        return searchField;
    }

    public void setSearchFieldText(CharSequence text) {
        if (searchField != null) {
            searchField.setText(text);
        }
    }

    public void openSearch(boolean openKeyboard) {
        if (searchField == null || searchFieldOpen || parentMenu == null) {
            return;
        }
        parentMenu.parentActionBar.onSearchFieldVisibilityChanged(toggleSearch(openKeyboard));
    }

    /**
     * Opens the search field over the bar's title area, or closes and clears it. Returns whether it
     * is open afterwards.
     */
    public boolean toggleSearch(boolean openKeyboard) {
        if (searchField == null) {
            return false;
        }
        ActionBar bar = parentMenu.parentActionBar;
        if (searchFieldOpen) {
            if (listener != null && !listener.canCollapseSearch()) {
                return true;
            }
            searchFieldOpen = false;
            searchField.setText("");
            searchField.setVisibility(GONE);
            if (searchField.getParent() instanceof ViewGroup) {
                ((ViewGroup) searchField.getParent()).removeView(searchField);
            }
            if (searchClearButton != null && searchClearButton.getParent() instanceof ViewGroup) {
                ((ViewGroup) searchClearButton.getParent()).removeView(searchClearButton);
            }
            for (View view : hiddenBySearch) {
                view.setVisibility(VISIBLE);
            }
            hiddenBySearch.clear();
            AndroidUtilities.hideKeyboard(searchField);
            if (listener != null) {
                listener.onSearchCollapse();
            }
            return false;
        }
        if (listener != null) {
            listener.onPreToggleSearch();
            if (!listener.canToggleSearch()) {
                return false;
            }
        }
        searchFieldOpen = true;
        for (int i = 0; i < parentMenu.getChildCount(); i++) {
            View view = parentMenu.getChildAt(i);
            if (view.getVisibility() == VISIBLE) {
                hiddenBySearch.add(view);
                view.setVisibility(GONE);
            }
        }
        if (searchField.getParent() instanceof ViewGroup) {
            ((ViewGroup) searchField.getParent()).removeView(searchField);
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, ActionBar.getCurrentActionBarHeight(), Gravity.TOP | Gravity.LEFT);
        lp.leftMargin = AndroidUtilities.dp(72);
        lp.rightMargin = AndroidUtilities.dp(16);
        lp.topMargin = bar.getOccupyStatusBar() ? AndroidUtilities.statusBarHeight : 0;
        bar.addView(searchField, lp);
        if (searchClearButton != null) {
            FrameLayout.LayoutParams clearLp = new FrameLayout.LayoutParams(AndroidUtilities.dp(48), ActionBar.getCurrentActionBarHeight(), Gravity.TOP | Gravity.RIGHT);
            clearLp.topMargin = lp.topMargin;
            bar.addView(searchClearButton, clearLp);
        }
        searchField.setVisibility(VISIBLE);
        searchField.requestFocus();
        if (openKeyboard) {
            AndroidUtilities.showKeyboard(searchField);
        }
        if (listener != null) {
            listener.onSearchExpand();
        }
        return true;
    }

    /** The sub menu's panel, or null while the item has none. */
    public ActionBarPopupWindow.ActionBarPopupWindowLayout getPopupLayout() {
        return popupLayout;
    }

    /** Called after a menu overlay that showed this item's sub menu has closed: the item and the bar holding it redraw. */
    public void onOverlayMenuClosed() {
        invalidate();
        if (getParent() instanceof View) {
            ((View) getParent()).invalidate();
        }
    }

    /** The constructor an ItemFactory calls (ActionBarMenu.DEFAULT_ITEM_FACTORY). */
    public ActionBarMenuItem(Context context, ActionBarMenu menu, int backgroundColor, int iconColor, boolean text, Theme.ResourcesProvider resourcesProvider) {
        this(context, menu, backgroundColor, iconColor, text);
    }

    /**
     * How the sub menu is shown: by default in an ActionBarPopupWindow dropped down over the item.
     * A screen overrides this to use its own popup.
     */
    public ControlAssist createControlAssist() {
        return new ControlAssist() {
            @Override
            public PopupHandle createPopupWindow(View view) {
                ActionBarPopupWindow window = new ActionBarPopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                window.setOutsideTouchable(true);
                window.setFocusable(true);
                return window;
            }

            @Override
            public int getPopupWindowItemDrawableRes() {
                return 0;
            }

            @Override
            public void updateOrShowPopup(PopupHandle popup, boolean show, boolean forceUpdate, boolean atLocation, View parentView,
                                          int flags, int popupX, int popupY, int popupWidth, int popupHeight) {
                if (!(popup instanceof ActionBarPopupWindow)) {
                    return;
                }
                ActionBarPopupWindow window = (ActionBarPopupWindow) popup;
                if (show) {
                    if (atLocation) {
                        window.showAtLocation(parentView, Gravity.TOP | Gravity.LEFT, popupX, popupY);
                    } else {
                        window.showAsDropDown(parentView, popupX, popupY);
                    }
                }
                if (forceUpdate) {
                    window.update(parentView, popupX, popupY, popupWidth, popupHeight);
                }
            }
        };
    }

    private boolean enableGoneCheck;

    /** When enabled, the item hides itself while none of its sub items is visible. */
    public void setEnableGoneCheck(boolean value) {
        enableGoneCheck = value;
        checkGone();
    }

    private void checkGone() {
        if (!enableGoneCheck || popupLayout == null) {
            return;
        }
        boolean anyVisible = false;
        for (int i = 0; i < popupLayout.getItemsCount(); i++) {
            if (popupLayout.getItemAt(i).getVisibility() == VISIBLE) {
                anyVisible = true;
                break;
            }
        }
        setVisibility(anyVisible ? VISIBLE : GONE);
    }

    /** Tints the item's icon (null clears the tint). */
    public void setIconColorFilter(android.graphics.ColorFilter colorFilter) {
        if (iconView != null) {
            iconView.setColorFilter(colorFilter);
        }
    }

    /** With fit on, every sub item row is as wide as the widest one (the menu's width). */
    public void setFitSubItems(boolean fit) {
        if (popupLayout == null) {
            return;
        }
        for (int i = 0; i < popupLayout.getItemsCount(); i++) {
            View item = popupLayout.getItemAt(i);
            android.view.ViewGroup.LayoutParams params = item.getLayoutParams();
            if (params != null) {
                params.width = fit ? android.view.ViewGroup.LayoutParams.MATCH_PARENT : android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
                item.setLayoutParams(params);
            }
        }
    }

    /** Shows one view (e.g. a single item) as the sub menu in place of the items; a second call closes it. */
    public void toggleSubMenu(View topView, View fallbackView) {
        if (popupWindow != null && popupWindow.isShowing()) {
            closeSubMenu();
            return;
        }
        ActionBarPopupWindow.ActionBarPopupWindowLayout saved = popupLayout;
        popupLayout = new ActionBarPopupWindow.ActionBarPopupWindowLayout(getContext(), parentMenu != null ? parentMenu.parentActionBar.getResourcesProvider() : null);
        View shown = topView != null ? topView : fallbackView;
        if (shown != null) {
            if (shown.getParent() instanceof ViewGroup) {
                ((ViewGroup) shown.getParent()).removeView(shown);
            }
            popupLayout.addView(shown);
        }
        toggleSubMenu();
        popupLayout = saved;
    }

    private android.widget.ImageView searchClearButton;

    /**
     * The button that empties the search field, made on first use; while the field is open it sits
     * at the bar's right end, over the field.
     */
    public android.widget.ImageView getSearchClearButton() {
        if (searchClearButton == null) {
            searchClearButton = new android.widget.ImageView(getContext());
            searchClearButton.setImageResource(org.telegram.messenger.R.drawable.ic_close_white);
            searchClearButton.setScaleType(android.widget.ImageView.ScaleType.CENTER);
            searchClearButton.setOnClickListener(v -> setSearchFieldText(""));
            if (searchField != null && searchField.getParent() instanceof FrameLayout) {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(AndroidUtilities.dp(48), ActionBar.getCurrentActionBarHeight(), Gravity.TOP | Gravity.RIGHT);
                lp.topMargin = ((FrameLayout.LayoutParams) searchField.getLayoutParams()).topMargin;
                ((FrameLayout) searchField.getParent()).addView(searchClearButton, lp);
            }
        }
        return searchClearButton;
    }
}
