package org.telegram.ui.ActionBar;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.R;
import org.telegram.messenger.Utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * The floating text-selection toolbar: a popup over the window view that shows the visible items
 * of a menu as a row of buttons beside the selection's rectangle (above it, or below when there is
 * no room above). A tap on an enabled item goes to the listener of setOnMenuItemClickListener; a
 * tap on a disabled (locked) item runs the premium-lock action. The quote item (MENU_ID_QUOTE) is
 * left out while the quote-visibility check answers false.
 */
public class FloatingToolbar {

    /** Colours of a toolbar shown over a dialog (the sheets' text views); other styles take the menu colours. */
    public static final int STYLE_DIALOG = 1;
    public static final int MENU_ID_QUOTE = R.id.menu_quote;

    private final Context context;
    private final View windowView;
    private final int style;
    private final Theme.ResourcesProvider resourcesProvider;
    private final PopupWindow popup;
    private final LinearLayout content;
    private final Rect contentRect = new Rect();
    private Menu menu;
    private MenuItem.OnMenuItemClickListener menuItemClickListener;
    private Runnable premiumLockClick;
    private Utilities.Callback0Return<Boolean> quoteShowVisible;
    private boolean dismissed;
    private boolean hidden;

    public FloatingToolbar(Context context, View windowView, int style, Theme.ResourcesProvider resourcesProvider) {
        this.context = context;
        this.windowView = windowView;
        this.style = style;
        this.resourcesProvider = resourcesProvider;
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(6), getColor(style == STYLE_DIALOG ? Theme.key_dialogBackground : Theme.key_actionBarDefaultSubmenuBackground)));
        popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setClippingEnabled(false);
    }

    private int getColor(int key) {
        return Theme.getColor(key, resourcesProvider);
    }

    public FloatingToolbar setMenu(Menu menu) {
        this.menu = menu;
        return this;
    }

    public FloatingToolbar setOnMenuItemClickListener(MenuItem.OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
        return this;
    }

    /** The selection's rectangle in screen coordinates. */
    public FloatingToolbar setContentRect(Rect rect) {
        contentRect.set(rect);
        return this;
    }

    public void setOnPremiumLockClick(Runnable action) {
        this.premiumLockClick = action;
    }

    public void setQuoteShowVisible(Utilities.Callback0Return<Boolean> check) {
        this.quoteShowVisible = check;
    }

    /** The menu's items this toolbar shows, in menu order. */
    public List<MenuItem> getShownItems() {
        List<MenuItem> items = new ArrayList<>();
        if (menu == null) {
            return items;
        }
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            if (item.getItemId() == MENU_ID_QUOTE && quoteShowVisible != null && !Boolean.TRUE.equals(quoteShowVisible.run())) {
                continue;
            }
            items.add(item);
        }
        return items;
    }

    private void layoutItems() {
        content.removeAllViews();
        int textColor = getColor(style == STYLE_DIALOG ? Theme.key_dialogTextBlack : Theme.key_actionBarDefaultSubmenuItem);
        for (MenuItem item : getShownItems()) {
            TextView button = new TextView(context);
            button.setText(item.getTitle());
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            button.setTextColor(textColor);
            button.setGravity(Gravity.CENTER);
            button.setPadding(AndroidUtilities.dp(12), 0, AndroidUtilities.dp(12), 0);
            button.setAlpha(item.isEnabled() ? 1f : 0.5f);
            button.setOnClickListener(v -> {
                if (!item.isEnabled()) {
                    if (premiumLockClick != null) {
                        premiumLockClick.run();
                    }
                } else if (menuItemClickListener != null) {
                    menuItemClickListener.onMenuItemClick(item);
                }
            });
            content.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AndroidUtilities.dp(44)));
        }
    }

    /** Shows the toolbar (or moves it) beside the content rectangle; nothing shows without items or a window. */
    public FloatingToolbar show() {
        if (dismissed) {
            return this;
        }
        hidden = false;
        layoutItems();
        if (content.getChildCount() == 0 || windowView == null || windowView.getWindowToken() == null) {
            popup.dismiss();
            return this;
        }
        content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        int[] window = new int[2];
        windowView.getLocationOnScreen(window);
        int margin = AndroidUtilities.dp(8);
        int x = Math.max(window[0], Math.min(contentRect.centerX() - width / 2, window[0] + windowView.getWidth() - width));
        int y = contentRect.top - height - margin;
        if (y < window[1]) {
            y = contentRect.bottom + margin;
        }
        if (popup.isShowing()) {
            popup.update(x, y, width, height);
        } else {
            popup.showAtLocation(windowView, Gravity.NO_GRAVITY, x, y);
        }
        return this;
    }

    /** Rebuilds the items and the place of a shown toolbar. */
    public void updateLayout() {
        if (popup.isShowing()) {
            show();
        }
    }

    public void hide() {
        hidden = true;
        popup.dismiss();
    }

    public void dismiss() {
        dismissed = true;
        popup.dismiss();
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public boolean isHidden() {
        return hidden;
    }
}
