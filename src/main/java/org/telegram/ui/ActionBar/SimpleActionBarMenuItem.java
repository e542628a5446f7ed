/*
 * An item of a SimpleActionBarMenu: an icon (which may be a Lottie animation) or a text. It can
 * be hidden with an animation (the menu keeps it in place until it has faded out) and opens its
 * sub menu in the bar's menu overlay when the bar has one, else in a popup window.
 */
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.ViewGroup;

import org.telegram.ui.Components.RLottieImageView;

public class SimpleActionBarMenuItem extends ActionBarMenuItem {

    private final SimpleActionBarMenu menu;
    /** The icon view (null for a text item). */
    public final RLottieImageView iconView;
    private boolean itemShown = true;

    public SimpleActionBarMenuItem(Context context, SimpleActionBarMenu menu, int backgroundColor, int iconColor, boolean text, Theme.ResourcesProvider resourcesProvider) {
        super(context, null, backgroundColor, iconColor, text);
        this.menu = menu;
        if (!text) {
            // the plain icon view of the base item is swapped for one that can play Lottie icons
            removeView(super.iconView);
            RLottieImageView view = new RLottieImageView(context);
            view.setColorFilter(new PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN));
            super.iconView = view;
            addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            iconView = view;
        } else {
            iconView = null;
        }
    }

    /** False once the item is being hidden (or is hidden). */
    public boolean isItemShown() {
        return itemShown;
    }

    /** Shows or hides the item; the menu animates the change. */
    public void setItemShown(boolean shown) {
        if (itemShown == shown) return;
        itemShown = shown;
        if (shown) {
            setVisibility(VISIBLE);
        }
        menu.onItemShownChanged(shown);
    }

    /** Called by the menu once the hide animation is over: the item leaves the layout. */
    public void onHideFinished() {
        if (!itemShown) {
            setVisibility(GONE);
        }
    }

    public ActionBarMenuItemSearchListener getSearchListener() {
        return listener;
    }

    @Override
    public void toggleSubMenu() {
        SimpleActionBarMenuOverlay overlay = menu.parentBar.getMenuOverlay();
        ActionBarPopupWindow.ActionBarPopupWindowLayout layout = getPopupLayout();
        if (overlay == null || layout == null) {
            super.toggleSubMenu();
        } else if (overlay.isShown(this)) {
            overlay.close(true);
        } else {
            overlay.open(menu.parentBar, this, layout);
        }
    }

    @Override
    public void closeSubMenu() {
        SimpleActionBarMenuOverlay overlay = menu.parentBar.getMenuOverlay();
        if (overlay != null && overlay.isShown(this)) {
            overlay.close(true);
        }
        super.closeSubMenu();
    }
}
