package org.telegram.ui.ActionBar;

import android.content.Context;
import android.graphics.Rect;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.appcompat.view.menu.MenuBuilder;

import java.util.Arrays;

/**
 * The floating action mode of a text selection, shown by a FloatingToolbar instead of the
 * platform's: the callback fills and prepares its menu, a tapped item goes back to the callback,
 * and the toolbar follows the content rectangle the callback gives (onGetContentRect) as the
 * originating view moves in its window (updateViewLocationInWindow). finish ends the mode once.
 */
public class FloatingActionMode extends ActionMode {

    private final Context context;
    private final ActionMode.Callback2 callback;
    private final MenuBuilder menu;
    private final View originatingView;
    private final FloatingToolbar floatingToolbar;
    private final Rect contentRect = new Rect();
    private final Rect contentRectOnScreen = new Rect();
    private final int[] viewPositionOnScreen = new int[2];
    private final int[] previousViewPositionOnScreen = new int[2];
    private CharSequence title;
    private CharSequence subtitle;
    private View customView;
    private boolean finished;
    private final Runnable hideOff = () -> {
        if (!finished) {
            repositionToolbar();
        }
    };

    public FloatingActionMode(Context context, ActionMode.Callback2 callback, View originatingView, FloatingToolbar floatingToolbar) {
        this.context = context;
        this.callback = callback;
        this.originatingView = originatingView;
        this.floatingToolbar = floatingToolbar;
        setType(ActionMode.TYPE_FLOATING);
        menu = new MenuBuilder(context).setDefaultShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.setCallback(new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(@NonNull MenuBuilder builder, @NonNull MenuItem item) {
                return callback.onActionItemClicked(FloatingActionMode.this, item);
            }

            @Override
            public void onMenuModeChange(@NonNull MenuBuilder builder) {
            }
        });
        floatingToolbar.setMenu(menu);
        floatingToolbar.setOnMenuItemClickListener(item -> menu.performItemAction(item, 0));
        originatingView.getLocationOnScreen(viewPositionOnScreen);
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
    }

    @Override
    public void setTitle(int resId) {
        setTitle(context.getString(resId));
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        this.subtitle = subtitle;
    }

    @Override
    public void setSubtitle(int resId) {
        setSubtitle(context.getString(resId));
    }

    @Override
    public void setCustomView(View view) {
        this.customView = view;
    }

    /** Prepares the menu again and places the toolbar at the callback's content rectangle. */
    @Override
    public void invalidate() {
        if (finished) {
            return;
        }
        callback.onPrepareActionMode(this, menu);
        invalidateContentRect();
    }

    @Override
    public void invalidateContentRect() {
        if (finished) {
            return;
        }
        callback.onGetContentRect(this, originatingView, contentRect);
        repositionToolbar();
    }

    /** Moves the toolbar when the originating view has moved on screen since it was placed. */
    public void updateViewLocationInWindow() {
        if (finished) {
            return;
        }
        System.arraycopy(viewPositionOnScreen, 0, previousViewPositionOnScreen, 0, 2);
        originatingView.getLocationOnScreen(viewPositionOnScreen);
        if (!Arrays.equals(viewPositionOnScreen, previousViewPositionOnScreen)) {
            repositionToolbar();
        }
    }

    private void repositionToolbar() {
        contentRectOnScreen.set(contentRect);
        contentRectOnScreen.offset(viewPositionOnScreen[0], viewPositionOnScreen[1]);
        floatingToolbar.setContentRect(contentRectOnScreen);
        floatingToolbar.show();
    }

    @Override
    public void hide(long duration) {
        if (!finished) {
            originatingView.removeCallbacks(hideOff);
            if (duration == ActionMode.DEFAULT_HIDE_DURATION) {
                duration = ViewConfiguration.getDefaultActionModeHideDuration();
            }
            if (duration <= 0) {
                hideOff.run();
            } else {
                floatingToolbar.hide();
                originatingView.postDelayed(hideOff, duration);
            }
        }
    }

    @Override
    public void finish() {
        if (finished) {
            return;
        }
        finished = true;
        originatingView.removeCallbacks(hideOff);
        callback.onDestroyActionMode(this);
        floatingToolbar.dismiss();
    }

    @Override
    public Menu getMenu() {
        return menu;
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    @Override
    public CharSequence getSubtitle() {
        return subtitle;
    }

    @Override
    public View getCustomView() {
        return customView;
    }

    @Override
    public MenuInflater getMenuInflater() {
        return new MenuInflater(context);
    }
}
