package com.lanmerex.compatible.popupwindow;

import android.view.View;

/**
 * How an ActionBarMenuItem shows its sub menu: which popup wraps the menu panel and how that popup
 * is placed (ActionBarMenuItem.createControlAssist).
 */
public interface ControlAssist {
    /** Wraps the sub menu panel (view) in a popup. */
    PopupHandle createPopupWindow(View view);

    /** Background resource of the sub menu panel; 0 keeps the panel's own background. */
    int getPopupWindowItemDrawableRes();

    /**
     * Shows the popup (show) at popupX/popupY in parentView's window (atLocation) or as a drop-down
     * below parentView, and moves or resizes an open one (forceUpdate).
     */
    void updateOrShowPopup(PopupHandle popupWindow, boolean show, boolean forceUpdate, boolean atLocation,
                           View parentView, int flags, int popupX, int popupY, int popupWidth, int popupHeight);
}
