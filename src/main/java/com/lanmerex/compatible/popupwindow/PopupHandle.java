package com.lanmerex.compatible.popupwindow;

/**
 * A popup that an action bar item opened for its sub menu: the item asks whether it is still shown
 * and closes it. ActionBarPopupWindow and the skinned popups (SummaryRequester) are such popups.
 */
public interface PopupHandle {
    boolean isShowing();

    void dismiss();
}
