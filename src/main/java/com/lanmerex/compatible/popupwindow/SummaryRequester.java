package com.lanmerex.compatible.popupwindow;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Base of the skinned popups (app.ui2.SkinPopupWindow): a PopupWindow that plays an opening
 * animation each time it is shown (launchStartAnimation, when animationEnabled), can close with or
 * without its closing animation (dismiss(boolean)) and can dim what lies behind it.
 */
public class SummaryRequester extends PopupWindow implements PopupHandle {
    protected boolean animationEnabled = true;

    public SummaryRequester(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    public void setAnimationEnabled(boolean value) {
        animationEnabled = value;
    }

    public boolean isAnimationEnabled() {
        return animationEnabled;
    }

    /** Plays the opening animation; called after the popup has been placed on screen. */
    public void launchStartAnimation() {
    }

    /** Dims the window behind the popup by amount (0..1). */
    public void dimBehind(float amount) {
    }

    public void dismiss(boolean animate) {
        super.dismiss();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        launchStartAnimation();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        launchStartAnimation();
    }
}
