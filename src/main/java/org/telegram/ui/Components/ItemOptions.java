/*
 * Popup option menus: rows with icons, gaps, nested pages (swipeback), shown next to a view;
 * and helpers for them.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.ActionBarMenuSubItem;
import org.telegram.ui.ActionBar.ActionBarPopupWindow;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;

public class ItemOptions {

    /** Colours every gap (the thick separator between groups of options) in the menu layout. */
    public static void setGapBackgroundColor(ViewGroup layout, int color) {
        if (layout == null) return;
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof ActionBarPopupWindow.GapView) {
                ((ActionBarPopupWindow.GapView) child).setColor(color);
            } else if (child instanceof ViewGroup) {
                setGapBackgroundColor((ViewGroup) child, color);
            }
        }
    }

    /** A view that options menus lift over their dim (the scrim) while they are open. */
    public interface ScrimView {
        /** The part of the view that is lifted, in its own coordinates. */
        default void getScrimBounds(android.graphics.RectF dst) {
            ScrimViewHelper.getScrimBounds(this, dst);
        }

        /** Draws the lifted view; openT is how far the menu has opened (0..1). */
        default void drawScrimView(android.graphics.Canvas canvas, float openT) {
            ScrimViewHelper.drawScrimView(this, canvas, openT);
        }

        /** Draws the view as the scrim, alpha being how far the menu has opened (0..1). */
        default void drawScrim(android.graphics.Canvas canvas, float alpha) {
            drawScrimView(canvas, alpha);
        }
    }

    // ---- an options menu: rows, gaps and nested pages in a popup next to a view ----

    private final Context context;
    private final Theme.ResourcesProvider resourcesProvider;
    private final View scrimView;
    private final ActionBarPopupWindow.ActionBarPopupWindowLayout layout;
    /** The page this one is nested in (made by makeSwipeback), or null for the menu itself. */
    private ItemOptions parent;
    private PopupSwipeBackLayout swipeBack;
    private ActionBarPopupWindow window;
    private ActionBarMenuSubItem last;
    private int translateX, translateY;
    private int dimAlpha = 0x33;
    private int gravity = Gravity.LEFT;
    private Runnable onDismiss;

    private ItemOptions(Context context, Theme.ResourcesProvider resourcesProvider, View scrimView) {
        this.context = context;
        this.resourcesProvider = resourcesProvider;
        this.scrimView = scrimView;
        layout = new ActionBarPopupWindow.ActionBarPopupWindowLayout(context, resourcesProvider);
    }

    /** A menu shown under scrimView on the fragment's screen; nested pages come from makeSwipeback. */
    public static ItemOptions makeOptions(BaseFragment fragment, View scrimView, boolean swipeback) {
        return new ItemOptions(scrimView.getContext(), fragment.getResourceProvider(), scrimView);
    }

    /** A menu shown under scrimView, which lies in container (a sheet's content). */
    public static ItemOptions makeOptions(ViewGroup container, Theme.ResourcesProvider resourcesProvider, View scrimView) {
        return new ItemOptions(container.getContext(), resourcesProvider, scrimView);
    }

    /** A row; its action runs on tap (rows that should close the menu call dismiss themselves). */
    public ItemOptions add(int iconResId, CharSequence text, Runnable onClick) {
        ActionBarMenuSubItem item = new ActionBarMenuSubItem(context, false, false, false, resourcesProvider);
        item.setTextAndIcon(text, iconResId);
        item.setMinimumWidth(AndroidUtilities.dp(196));
        item.setOnClickListener(v -> {
            if (onClick != null) {
                onClick.run();
            }
        });
        layout.addView(item, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));
        last = item;
        return this;
    }

    public ItemOptions addIf(boolean condition, int iconResId, CharSequence text, Runnable onClick) {
        return condition ? add(iconResId, text, onClick) : this;
    }

    public ItemOptions addGap() {
        layout.addView(new ActionBarPopupWindow.GapView(context, resourcesProvider), LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 8));
        return this;
    }

    public ItemOptions addView(View view, ViewGroup.LayoutParams params) {
        layout.addView(view, params);
        return this;
    }

    /** The row added last. */
    public ActionBarMenuSubItem getLast() {
        return last;
    }

    /** A nested page of this menu, shown in its place by openSwipeback. */
    public ItemOptions makeSwipeback() {
        ItemOptions root = parent != null ? parent : this;
        if (root.swipeBack == null) {
            root.swipeBack = new PopupSwipeBackLayout(context);
            root.swipeBack.stickToRight = (root.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT;
            root.swipeBack.addView(root.layout, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
        }
        ItemOptions page = new ItemOptions(context, resourcesProvider, scrimView);
        page.parent = root;
        page.layout.setVisibility(View.GONE);
        root.swipeBack.addView(page.layout, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
        return page;
    }

    public void openSwipeback(ItemOptions page) {
        ItemOptions root = parent != null ? parent : this;
        if (root.swipeBack != null) {
            root.swipeBack.openForeground(root.swipeBack.indexOfChild(page.layout));
        }
    }

    public void closeSwipeback() {
        ItemOptions root = parent != null ? parent : this;
        if (root.swipeBack != null) {
            root.swipeBack.closeForeground(true);
        }
    }

    /** Moves the menu from its place under the view by x, y pixels. */
    public ItemOptions translate(int x, int y) {
        translateX += x;
        translateY += y;
        return this;
    }

    /** How much the screen behind the menu is dimmed (0..255; 0 leaves it as it is). */
    public ItemOptions setDimAlpha(int alpha) {
        dimAlpha = alpha;
        return this;
    }

    /** Gravity.LEFT lines the menu up with the view's left edge, Gravity.RIGHT with its right edge. */
    public ItemOptions setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public ItemOptions setOnDismiss(Runnable onDismiss) {
        this.onDismiss = onDismiss;
        return this;
    }

    public ItemOptions show() {
        if (parent != null) {
            parent.show();
            return this;
        }
        if (window != null || scrimView == null || scrimView.getWindowToken() == null) {
            return this;
        }
        View content = swipeBack != null ? swipeBack : layout;
        content.measure(View.MeasureSpec.makeMeasureSpec(AndroidUtilities.displaySize.x, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(AndroidUtilities.displaySize.y, View.MeasureSpec.AT_MOST));
        window = new ActionBarPopupWindow(content, LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT);
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        window.setOnDismissListener(() -> {
            window = null;
            if (onDismiss != null) {
                onDismiss.run();
            }
        });
        int[] location = new int[2];
        scrimView.getLocationInWindow(location);
        int x = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT ? location[0] + scrimView.getWidth() - content.getMeasuredWidth() : location[0];
        window.showAtLocation(scrimView, Gravity.LEFT | Gravity.TOP, x + translateX, location[1] + scrimView.getHeight() + translateY);
        window.startAnimation();
        if (dimAlpha > 0) {
            window.dimBehind();
            View root = window.getContentView().getRootView();
            if (root.getLayoutParams() instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams p = (WindowManager.LayoutParams) root.getLayoutParams();
                p.dimAmount = dimAlpha / 255f;
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(root, p);
            }
        }
        return this;
    }

    public void dismiss() {
        if (parent != null) {
            parent.dismiss();
        } else if (window != null) {
            window.dismiss(true);
        }
    }
}
