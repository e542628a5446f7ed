package org.telegram.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmerex.slidemenu.SlideMenuView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.ui.ActionBar.DrawerLayoutContainer;

/** The chat list's menu button opens the drawer, Back closes it, and its rows ("Font size and theme", "Download speed") open their screens over the home, closing the drawer. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())
                || root.isShown() && root.getContentDescription() != null && text.contentEquals(root.getContentDescription())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void menuButtonOpensTheDrawerAndARowOpensItsScreen() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        SettingsScreensTestUtil.idle();
        DrawerLayoutContainer container = activity.getActionBarLayout().getDrawerLayoutContainer();
        assertFalse(container.isDrawerOpened());
        // the home's chats tab shows the menu button
        withText(activity.getWindow().getDecorView(), "Open navigation menu").performClick();
        SettingsScreensTestUtil.idle();
        assertTrue(container.isDrawerOpened());
        assertTrue(container.getDrawerLayout() instanceof SlideMenuView);
        // Back closes the drawer and stays in the app
        activity.onBackPressed();
        SettingsScreensTestUtil.idle();
        assertFalse(container.isDrawerOpened());
        assertFalse(activity.isFinishing());
        withText(activity.getWindow().getDecorView(), "Open navigation menu").performClick();
        SettingsScreensTestUtil.idle();

        withText(container.getDrawerLayout(), "Font size and theme").performClick();
        SettingsScreensTestUtil.idle();
        assertTrue(activity.getActionBarLayout().getLastFragment() instanceof ThemeActivity);
        assertFalse(container.isDrawerOpened());

        // a row opening its page over the home (Download speed) covers the home too, not one of its tabs
        activity.getActionBarLayout().getLastFragment().finishFragment(false);
        container.openDrawer(false);
        withText(container.getDrawerLayout(), "Download speed").performClick();
        SettingsScreensTestUtil.idle();
        assertTrue(activity.getActionBarLayout().getLastFragment() instanceof com.lanmerex.premium.BandwidthSettingFragment);
        assertFalse(container.isDrawerOpened());
        activity.getActionBarLayout().removeAllFragments();
    }

    static View ofClass(View root, Class<?> type) {
        if (type.isInstance(root) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = ofClass(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The drawer's Saved Messages and My Disk shortcuts show an icon above their names. */
    @Test
    public void savedMessagesAndMyDiskShortcutsShowAnIcon() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        SettingsScreensTestUtil.idle();
        withText(activity.getWindow().getDecorView(), "Open navigation menu").performClick();
        SettingsScreensTestUtil.idle();
        View drawer = activity.getActionBarLayout().getDrawerLayoutContainer().getDrawerLayout();
        for (String name : new String[]{"Saved Messages", "My Disk"}) {
            ImageView icon = (ImageView) ofClass((View) withText(drawer, name).getParent(), ImageView.class);
            assertTrue(name, icon != null && icon.getDrawable() != null);
        }
        activity.getActionBarLayout().removeAllFragments();
    }

    /** A story opened from the drawer shows in its viewer page; closing the viewer closes the page too. */
    @Test
    public void closingTheDrawersStoryViewerClosesItsPage() {
        com.lanmerex.TmExApp.netconfig.SignedInAccount.INSTANCE.logIn();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        SettingsScreensTestUtil.idle();
        DrawerLayoutContainer container = activity.getActionBarLayout().getDrawerLayoutContainer();
        container.openDrawer(false);
        assertTrue(SettingsScreensTestUtil.waitFor(() -> ofClass(container.getDrawerLayout(), com.lanmerex.story.StoryCellV2.class) != null));
        ofClass(container.getDrawerLayout(), com.lanmerex.story.StoryCellV2.class).performClick();
        assertTrue(SettingsScreensTestUtil.waitFor(() -> activity.getActionBarLayout().getLastFragment() instanceof com.lanmerex.story.StoryViewerFragment));
        SettingsScreensTestUtil.idle();
        android.app.Dialog viewer = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        viewer.dismiss();
        SettingsScreensTestUtil.idle();
        assertFalse(activity.getActionBarLayout().getLastFragment() instanceof com.lanmerex.story.StoryViewerFragment);
        activity.getActionBarLayout().removeAllFragments();
    }
}
