package org.telegram.ui.ActionBar;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import org.telegram.messenger.AndroidUtilities;

/**
 * A popup window for menus: its content is usually an ActionBarPopupWindowLayout, a rounded panel
 * holding a vertical list of rows.
 */
public class ActionBarPopupWindow extends PopupWindow {

    /** The panel of a popup menu: rows added to it go into a scrollable vertical list. */
    public static class ActionBarPopupWindowLayout extends FrameLayout {

        private final LinearLayout linearLayout;
        private final Theme.ResourcesProvider resourcesProvider;
        private int backgroundColor;

        public ActionBarPopupWindowLayout(Context context) {
            this(context, null);
        }

        public ActionBarPopupWindowLayout(Context context, Theme.ResourcesProvider resourcesProvider) {
            super(context);
            this.resourcesProvider = resourcesProvider;
            ScrollView scrollView = new ScrollView(context);
            scrollView.setVerticalScrollBarEnabled(false);
            linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            scrollView.addView(linearLayout, new ScrollView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            super.addView(scrollView, -1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            setPadding(0, AndroidUtilities.dp(6), 0, AndroidUtilities.dp(6));
            setBackgroundColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuBackground, resourcesProvider));
            setElevation(AndroidUtilities.dp(4));
        }

        public Theme.ResourcesProvider getResourcesProvider() {
            return resourcesProvider;
        }

        @Override
        public void setBackgroundColor(int color) {
            backgroundColor = color;
            setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(6), color));
        }

        public int getBackgroundColor() {
            return backgroundColor;
        }

        @Override
        public void addView(View child) {
            linearLayout.addView(child);
        }

        @Override
        public void addView(View child, android.view.ViewGroup.LayoutParams params) {
            linearLayout.addView(child, params);
        }

        @Override
        public void removeAllViews() {
            linearLayout.removeAllViews();
        }

        public int getItemsCount() {
            return linearLayout.getChildCount();
        }

        public View getItemAt(int index) {
            return linearLayout.getChildAt(index);
        }
    }

    public ActionBarPopupWindow() {
        super();
    }

    public ActionBarPopupWindow(Context context) {
        super(context);
    }

    public ActionBarPopupWindow(View contentView) {
        super(contentView);
    }

    public ActionBarPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
        setBackgroundDrawable(new ColorDrawable(0));
    }
}
