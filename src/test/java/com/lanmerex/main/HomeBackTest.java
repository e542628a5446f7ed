package com.lanmerex.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.LaunchActivity;

import java.time.Duration;

/** The home's tabs, and Back on the home: the home's stack answers "handled", the home itself "may close". */
@RunWith(RobolectricTestRunner.class)
public class HomeBackTest {

    /** A plain screen; while keepOnBack is set it handles Back itself (returns false). */
    public static class Screen extends BaseFragment {
        boolean keepOnBack;

        @Override
        public View createView(Context context) {
            fragmentView = new FrameLayout(context);
            return fragmentView;
        }

        @Override
        public boolean onBackPressed(boolean invoked) {
            if (keepOnBack) {
                keepOnBack = false;
                return false;
            }
            return true;
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void backOnTheHomeLeavesTheAppAndBackFromAScreenOverItReturnsHome() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        idle();
        HomeFragment home = (HomeFragment) activity.getLastFragment();
        // the chats tab's page opens a screen: it covers the whole home
        BaseFragment page = home.getNavigationLayout().getLastFragment();
        Screen screen = new Screen();
        page.presentFragment(screen);
        idle();
        assertSame(screen, activity.getLastFragment());

        activity.onBackPressed();
        idle();
        assertSame(home, activity.getLastFragment());
        assertFalse(activity.isFinishing());
        // so does one opened with the two-argument form (the contacts tab's New Group)
        Screen other = new Screen();
        page.presentFragment(other, false);
        idle();
        assertSame(other, activity.getLastFragment());
        activity.onBackPressed();
        idle();
        assertSame(home, activity.getLastFragment());

        activity.onBackPressed();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachTabShowsItsPageAndAReturnBringsTheKeptPageBack() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        idle();
        HomeFragment home = (HomeFragment) activity.getLastFragment();
        BaseFragment chats = home.getNavigationLayout().getLastFragment();
        assertTrue(chats instanceof org.telegram.ui.DialogsActivity);
        home.getBinding().tablayout.getTab(1).select();
        idle();
        assertTrue(home.getNavigationLayout().getLastFragment() instanceof com.lanmerex.contact.LanmerexContactsActivity);
        home.getBinding().tablayout.getTab(2).select();
        idle();
        assertTrue(home.getNavigationLayout().getLastFragment() instanceof com.lanmerex.setting.LanmerexSettingFragment);
        home.getBinding().tablayout.getTab(0).select();
        idle();
        assertSame(chats, home.getNavigationLayout().getLastFragment());
        assertSame(home, activity.getLastFragment());
        activity.getActionBarLayout().removeAllFragments();
    }

    /** setHomeFragmentLastSelectType: the home built next opens on the tab at that index of its row. */
    @Test
    public void theLastSelectTypeIsTheTabTheNextHomeOpensOn() {
        com.lanmerex.common.MainEntranceHelper.setHomeFragmentLastSelectType(2);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        idle();
        HomeFragment home = (HomeFragment) activity.getLastFragment();
        assertTrue(home.getNavigationLayout().getLastFragment() instanceof com.lanmerex.setting.LanmerexSettingFragment);
        activity.getActionBarLayout().removeAllFragments();
    }

    @Test
    public void aTabPageThatHandlesBackKeepsTheAppAndIsNotClosedAfterwards() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        idle();
        HomeFragment home = (HomeFragment) activity.getLastFragment();
        Screen page = new Screen(); // a second tab's page, over the chats page
        page.keepOnBack = true;
        home.presentFragment(page);
        idle();

        activity.onBackPressed(); // the page handles it
        idle();
        assertFalse(activity.isFinishing());

        activity.onBackPressed(); // nothing left to close: the tab page stays and the app is left
        idle();
        assertSame(page, home.getNavigationLayout().getLastFragment());
        assertTrue(activity.isFinishing());
    }
}
