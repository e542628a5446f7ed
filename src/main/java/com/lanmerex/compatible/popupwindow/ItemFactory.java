package com.lanmerex.compatible.popupwindow;

import android.content.Context;

import org.telegram.ui.ActionBar.ActionBarMenu;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ActionBar.Theme;

/**
 * Makes the item view for each id an ActionBarMenu adds, so a screen can give single items its own
 * popup handling (ActionBarMenu.setDefaultItemFactory). backgroundColor and iconColor are the
 * bar's item colors; text is true for an item that shows a text instead of an icon.
 */
public interface ItemFactory {
    ActionBarMenuItem create(int id, Context context, ActionBarMenu menu, int backgroundColor, int iconColor,
                             boolean text, Theme.ResourcesProvider resourcesProvider);
}
