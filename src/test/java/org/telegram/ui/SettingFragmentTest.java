package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import com.lanmerex.TmExApp.netconfig.SignedInAccount;
import com.lanmerex.TmExApp.ui.permission.PermissionActivity;
import com.lanmerex.about.AboutLanmerexFragment;
import com.lanmerex.setting.SettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.ui.ActionBar.Theme;

import backend.server.BackendServer;

/** The older settings page: the user card, Invite Friends asking for the contacts permission first, About. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    /** The settings row (TextIconCell) whose title is text. */
    private static View row(View root, String text) {
        View view = DrawerTest.withText(root, text);
        while (!(view instanceof com.lanmerex.view.TextIconCell)) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void cardShowsTheUserAndRowsOpenTheirScreens() throws Exception {
        BackendServer.start();
        SignedInAccount.INSTANCE.logIn();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // the own user as the stored account has it (the stand-in's seed)
        org.telegram.tgnet.TLRPC.TL_user self = new org.telegram.tgnet.TLRPC.TL_user();
        self.id = 1001L;
        self.self = true;
        self.first_name = "Alex";
        self.last_name = "Morgan";
        self.username = "alexmorgan";
        org.telegram.messenger.MessagesController.getInstance(org.telegram.messenger.UserConfig.selectedAccount).putUser(self, false);
        Bundle args = new Bundle();
        args.putLong("user_id", 1001L);
        SettingFragment settings = new SettingFragment(args);
        activity.presentFragment(settings);
        View root = settings.getFragmentView();
        assertTrue(SettingsScreensTestUtil.waitFor(() -> DrawerTest.withText(root, "Alex Morgan") != null));
        assertTrue(DrawerTest.withText(root, "@alexmorgan") != null);

        // without the contacts permission the invite row asks for it first
        row(root, "Invite Friends").performClick();
        assertTrue(SettingsScreensTestUtil.waitFor(() -> activity.getLastFragment() instanceof PermissionActivity));
        activity.getLastFragment().finishFragment();
        SettingsScreensTestUtil.idle();

        row(root, "About us").performClick();
        assertTrue(SettingsScreensTestUtil.waitFor(() -> activity.getLastFragment() instanceof AboutLanmerexFragment));
        // the screens leave the account's and the global notification centres (they outlive this test)
        activity.getActionBarLayout().removeAllFragments();
    }

    @Test
    public void theBarIsTheThemesWhite() throws Exception {
        BackendServer.start();
        SignedInAccount.INSTANCE.logIn();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        SettingFragment settings = new SettingFragment(new Bundle());
        activity.presentFragment(settings);
        assertEquals(Theme.getColor(Theme.key_windowBackgroundWhite), settings.getActionBar().getBackgroundColor());
        activity.getActionBarLayout().removeAllFragments();
    }
}
