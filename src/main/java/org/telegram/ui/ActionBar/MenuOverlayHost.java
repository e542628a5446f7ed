/*
 * A view that opens menus in a SimpleActionBarMenuOverlay: it tells the overlay where a menu
 * starts (an item's circle or the menu pill), which glass and colours to use, and is told when a
 * menu opens and closes over it.
 */
package org.telegram.ui.ActionBar;

import android.graphics.RectF;
import android.view.View;

import androidx.annotation.Nullable;

import org.telegram.ui.Components.blur3.drawable.BlurredBackgroundDrawable;
import org.telegram.ui.Components.blur3.drawable.color.BlurredBackgroundColorProvider;

public interface MenuOverlayHost {

    /** A glass drawable for the menu panel, drawn in parentView; null draws a plain panel. */
    @Nullable
    BlurredBackgroundDrawable createMenuGlass(View parentView);

    int getButtonsGlassBackgroundColor();

    @Nullable
    BlurredBackgroundColorProvider getButtonsGlassColorProvider();

    @Nullable
    BlurredBackgroundColorProvider getMenuGlassColorProvider();

    /** The view whose coordinates getMenuItemGlassRect fills in; by default the host itself. */
    default View getMenuHostView() {
        return (View) this;
    }

    /** Fills out with the rect the menu grows from; true when that is the pill's glass rect. */
    boolean getMenuItemGlassRect(ActionBarMenuItem item, RectF out);

    @Nullable
    Theme.ResourcesProvider getMenuResourcesProvider();

    /** How far above the source rect the menu may start, in pixels; none by default. */
    default int getMenuRise() {
        return 0;
    }

    View getMenuView();

    @Nullable
    SimpleActionBarMenuOverlay getOpenMenuOverlay();

    boolean hasMenuGlassStroke();

    /** True when the source pill sits below the menu (the menu opens upwards); menus open downwards by default. */
    default boolean isMenuFromPillBelow() {
        return false;
    }

    void setMenuGlassFrostedProgress(float progress);

    void setMenuOverlay(@Nullable SimpleActionBarMenuOverlay overlay, @Nullable ActionBarMenuItem item);
}
