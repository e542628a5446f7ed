package org.telegram.ui.ActionBar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import org.telegram.messenger.AndroidUtilities;

import app.ui.LayoutMargin;
import com.lanmerex.compatible.popupwindow.ItemFactory;

/**
 * The row of items on the right of an action bar (or the items of its action mode). A click on an
 * item goes to the bar's ActionBarMenuOnItemClick with the item's id.
 */
public class ActionBarMenu extends LinearLayout {

    protected ActionBar parentActionBar;
    protected boolean isActionMode;

    public ActionBarMenu(Context context, ActionBar layer) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        parentActionBar = layer;
    }

    public ActionBar getParentActionBar() {
        return parentActionBar;
    }

    private int itemsColor() {
        return parentActionBar.getItemsColor(isActionMode);
    }

    private int itemsBackgroundColor() {
        return parentActionBar.getItemsBackgroundColor(isActionMode);
    }

    public ActionBarMenuItem addItem(int id, Drawable drawable) {
        return addItem(id, 0, null, drawable, AndroidUtilities.dp(48), null);
    }

    public ActionBarMenuItem addItem(int id, int icon) {
        return addItem(id, icon, null, null, AndroidUtilities.dp(48), null);
    }

    public ActionBarMenuItem addItem(int id, CharSequence text) {
        return addItem(id, 0, text, null, 0, null);
    }

    public ActionBarMenuItem addItemWithWidth(int id, int icon, int width) {
        return addItem(id, icon, null, null, width, null);
    }

    public ActionBarMenuItem addItemWithWidthAndMargin(int id, int icon, int width, LayoutMargin margin) {
        return addItem(id, icon, null, null, width, margin);
    }

    public ActionBarMenuItem addItemWithWidthAndMargin(int id, Drawable drawable, int width, LayoutMargin margin) {
        return addItem(id, 0, null, drawable, width, margin);
    }

    public ActionBarMenuItem addItemWithMargin(int id, CharSequence text, LayoutMargin margin) {
        return addItem(id, 0, text, null, 0, margin);
    }

    /**
     * Adds an item showing an icon (resource or drawable) or a text; width 0 wraps the content.
     */
    public ActionBarMenuItem addItem(int id, int icon, CharSequence text, Drawable drawable, int width, LayoutMargin margin) {
        ActionBarMenuItem menuItem = (itemFactory != null ? itemFactory : DEFAULT_ITEM_FACTORY).create(id, getContext(), this, itemsBackgroundColor(), itemsColor(), text != null, parentActionBar.getResourcesProvider());
        menuItem.setTag(id);
        if (text != null) {
            menuItem.textView.setText(text);
        } else if (drawable != null) {
            menuItem.setIcon(drawable);
        } else if (icon != 0) {
            menuItem.setIcon(icon);
        }
        LayoutParams layoutParams = new LayoutParams(width != 0 ? width : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        if (margin != null) {
            layoutParams.setMargins(margin.left, margin.top, margin.right, margin.bottom);
        }
        addView(menuItem, layoutParams);
        menuItem.setOnClickListener(view -> {
            ActionBarMenuItem item = (ActionBarMenuItem) view;
            if (item.hasSubMenu()) {
                if (parentActionBar.actionBarMenuOnItemClick == null || parentActionBar.actionBarMenuOnItemClick.canOpenMenu()) {
                    item.toggleSubMenu();
                }
            } else if (item.isSearchField()) {
                parentActionBar.onSearchFieldVisibilityChanged(item.toggleSearch(true));
            } else {
                onItemClick((Integer) view.getTag());
            }
        });
        return menuItem;
    }

    public void onItemClick(int id) {
        if (parentActionBar.actionBarMenuOnItemClick != null) {
            parentActionBar.actionBarMenuOnItemClick.onItemClick(id);
        }
    }

    public ActionBarMenuItem getItem(int id) {
        View view = findViewWithTag(id);
        return view instanceof ActionBarMenuItem ? (ActionBarMenuItem) view : null;
    }

    public void removeItem(int id) {
        View view = findViewWithTag(id);
        if (view != null) {
            removeView(view);
        }
    }

    public void clearItems() {
        removeAllViews();
    }

    public void hideAllPopupMenus() {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof ActionBarMenuItem) {
                ((ActionBarMenuItem) view).closeSubMenu();
            }
        }
    }

    /** Opens the sub menu of the first item that has one (the hardware menu key). */
    public void onMenuButtonPressed() {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view.getVisibility() == VISIBLE && view instanceof ActionBarMenuItem && ((ActionBarMenuItem) view).hasSubMenu()) {
                ((ActionBarMenuItem) view).toggleSubMenu();
                break;
            }
        }
    }

    public void updateItemsColors() {
        updateItemsColor();
    }

    void updateItemsColor() {
        int color = itemsColor();
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof ActionBarMenuItem) {
                ((ActionBarMenuItem) view).setIconColor(color);
            }
        }
    }

    void updateItemsBackgroundColor() {
        int color = itemsBackgroundColor();
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof ActionBarMenuItem) {
                view.setBackground(Theme.createSelectorDrawable(color));
            }
        }
    }

    void redrawPopup() {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof ActionBarMenuItem) {
                ((ActionBarMenuItem) view).redrawPopup();
            }
        }
    }

    public void closeSearchField(boolean closeKeyboard) {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof ActionBarMenuItem) {
                ActionBarMenuItem item = (ActionBarMenuItem) view;
                if (item.isSearchField() && item.isSearchFieldOpen()) {
                    if (item.listener == null || item.listener.canCollapseSearch()) {
                        parentActionBar.onSearchFieldVisibilityChanged(item.toggleSearch(closeKeyboard));
                    }
                    break;
                }
            }
        }
    }

    public void openSearchField(boolean toggle, boolean showKeyboard, String text, boolean animated) {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof ActionBarMenuItem) {
                ActionBarMenuItem item = (ActionBarMenuItem) view;
                if (item.isSearchField()) {
                    if (toggle && !item.isSearchFieldOpen()) {
                        parentActionBar.onSearchFieldVisibilityChanged(item.toggleSearch(showKeyboard));
                    }
                    item.setSearchFieldText(text);
                    item.getSearchField().setSelection(text.length());
                    break;
                }
            }
        }
    }

    void openSearchField(boolean toggle, String text, boolean animated) {
        openSearchField(toggle, true, text, animated);
    }

    /** Makes a plain item; used for every id unless a screen set its own factory. */
    public static final ItemFactory DEFAULT_ITEM_FACTORY = (id, context, menu, backgroundColor, iconColor, text, resourcesProvider) ->
            new ActionBarMenuItem(context, menu, backgroundColor, iconColor, text, resourcesProvider);

    private ItemFactory itemFactory;

    /** Sets the factory that makes the items added from now on (null: DEFAULT_ITEM_FACTORY). */
    public void setDefaultItemFactory(ItemFactory factory) {
        itemFactory = factory;
    }

    /** Whether this (action mode) bar shows the screen through a frosted, slightly translucent background; off makes it opaque. */
    private boolean drawBlur = true;

    public boolean getDrawBlur() {
        return drawBlur;
    }

    public void setDrawBlur(boolean drawBlur) {
        this.drawBlur = drawBlur;
        if (getBackground() != null) {
            getBackground().setAlpha(drawBlur ? 0xF0 : 0xFF);
        }
        invalidate();
    }

    /** An icon item of the given width whose content description (spoken, and shown on long press) is text. */
    public ActionBarMenuItem addItemWithWidth(int id, int icon, int width, CharSequence contentDescription) {
        ActionBarMenuItem item = addItemWithWidth(id, icon, width);
        item.setContentDescription(contentDescription);
        return item;
    }

    /**
     * A Search item (id 0) whose field hands each change of its text to onSearch, and null once the
     * field closes.
     */
    public ActionBarMenuItem addSearchItem(org.telegram.messenger.Utilities.Callback<String> onSearch) {
        ActionBarMenuItem item = addItem(0, org.telegram.messenger.R.drawable.ic_tu_search2).setIsSearchField(true)
                .setActionBarMenuItemSearchListener(new ActionBarMenuItem.ActionBarMenuItemSearchListener() {
                    @Override
                    public void onSearchCollapse() {
                        onSearch.run(null);
                    }

                    @Override
                    public void onTextChanged(android.widget.EditText editText) {
                        onSearch.run(editText.getText().toString());
                    }
                });
        String search = org.telegram.messenger.LocaleController.getString(org.telegram.messenger.R.string.Search);
        item.setSearchFieldHint(search);
        item.getIconView().setContentDescription(search);
        return item;
    }
}
