package org.telegram.ui;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import app.ui2.AnchorPopupView;
import app.ui2.SkinPopupWindow;

import com.lanmerex.compatible.popupwindow.ControlAssist;
import com.lanmerex.compatible.popupwindow.PopupHandle;

import org.telegram.messenger.AndroidUtilities;

/**
 * How the chat list bar's item DialogsPopupMenuItem shows its sub menu: in a skinned popup over the whole
 * window (no outside touch, clipping or animation), anchored below the item.
 */
class DialogsPopupMenuAssist implements ControlAssist {
    final DialogsPopupMenuItem item;

    DialogsPopupMenuAssist(DialogsPopupMenuItem item) {
        this.item = item;
    }

    @Override
    public PopupHandle createPopupWindow(View view) {
        SkinPopupWindow window = new SkinPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setOutsideTouchable(false);
        window.setClippingEnabled(false);
        window.setAnimationEnabled(false);
        return window;
    }

    @Override
    public int getPopupWindowItemDrawableRes() {
        return 0;
    }

    @Override
    public void updateOrShowPopup(PopupHandle popupWindow, boolean show, boolean forceUpdate, boolean atLocation,
                                  View parentView, int flags, int popupX, int popupY, int popupWidth, int popupHeight) {
        if (!(popupWindow instanceof SkinPopupWindow)) {
            return;
        }
        SkinPopupWindow window = (SkinPopupWindow) popupWindow;
        if (show) {
            window.showAtAnchor(item, new AnchorPopupView.AnchorParams(0, AndroidUtilities.dp(10), AndroidUtilities.dp(8), 0, true, 0), Gravity.NO_GRAVITY);
        }
        if (forceUpdate) {
            window.update();
        }
    }
}
