package org.telegram.ui.Components;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BackDrawable;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.SimpleActionBar;
import org.telegram.utils.glass.BaseFragmentSimpleGlass;
import org.telegram.utils.glass.GlassEngine;
import org.telegram.ui.ActionBar.Theme;

import java.util.ArrayList;

/**
 * A screen that is an action bar with a title and back button over one list: a subclass gives the
 * title, fills the rows in fillItems, and handles taps and long presses by the rows' UItems.
 * Call listView.adapter.update(...) to refill.
 */
public abstract class UniversalFragment extends BaseFragment {

    public UniversalRecyclerView listView;

    @Override
    public View createView(Context context) {
        if (useSimpleActionBar()) {
            return createViewWithSimpleActionBar(context);
        }
        actionBar.setBackButtonDrawable(new BackDrawable(false));
        actionBar.setTitle(getTitle());
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundGray));
        listView = new UniversalRecyclerView(context, currentAccount, classGuid, false, this::fillItems, this::onClick, this::onLongClick, getResourceProvider());
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        return fragmentView = frameLayout;
    }

    /**
     * The list under a SimpleActionBar (the classic bar is hidden). Edge to edge, the list runs
     * under the bar and only its padding keeps the first row clear of it; otherwise the list
     * starts below the bar.
     */
    private View createViewWithSimpleActionBar(Context context) {
        if (actionBar != null) {
            actionBar.setVisibility(View.GONE);
        }
        simpleActionBar = new SimpleActionBar(context, getResourceProvider());
        simpleActionBar.setBackButtonDrawable(new BackDrawable(false));
        simpleActionBar.setTitle(getTitle());
        simpleActionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundGray));
        listView = new UniversalRecyclerView(context, currentAccount, classGuid, false, this::fillItems, this::onClick, this::onLongClick, getResourceProvider());
        final int barHeight = (simpleActionBar.getOccupyStatusBar() ? AndroidUtilities.statusBarHeight : 0) + ActionBar.getCurrentActionBarHeight();
        if (isSupportEdgeToEdge()) {
            listView.setPadding(0, barHeight, 0, 0);
            listView.setClipToPadding(false);
            frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        } else {
            FrameLayout.LayoutParams lp = LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT);
            lp.topMargin = barHeight;
            frameLayout.addView(listView, lp);
        }
        // rows scrolled under the bar must not show through its title (no glass source draws behind it here)
        simpleActionBar.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundGray));
        // the bar's glass (its buttons' pills) over the list; it adds the bar on top of the list
        new BaseFragmentSimpleGlass(new GlassEngine(), () -> getThemedColor(Theme.key_windowBackgroundGray))
                .setViews(frameLayout, listView, simpleActionBar, getResourceProvider());
        return fragmentView = frameLayout;
    }

    @Override
    public boolean onBackPressed() {
        // an open search or menu on the simple bar closes first
        if (simpleActionBar != null && simpleActionBar.onBackPressed()) {
            return false;
        }
        return super.onBackPressed();
    }

    public abstract CharSequence getTitle();

    public abstract void fillItems(ArrayList<UItem> items, UniversalAdapter adapter);

    public abstract void onClick(UItem item, View view, int position, float x, float y);

    public abstract boolean onLongClick(UItem item, View view, int position, float x, float y);

    /** The system bars' insets around the screen, for screens that pad their list by them. */
    public void onInsets(int left, int top, int right, int bottom) {
    }
}
