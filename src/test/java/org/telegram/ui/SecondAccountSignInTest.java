package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanmerex.main.HomeFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;

/**
 * Add Account signs a second account in (LoginActivity for a free slot): the stand-in gives the
 * phone of its second seed's user a server of its own, and the app switches to that account; its
 * log-out switches back to the first.
 */
@RunWith(RobolectricTestRunner.class)
public class SecondAccountSignInTest {

    private LaunchActivity activity;

    @After
    public void tearDown() {
        if (activity != null) {
            activity.getActionBarLayout().removeAllFragments();
        }
        UserConfig.selectedAccount = 0;
        SettingsScreensTestUtil.restoreServer();
    }

    @Test
    public void addAccountSignsInTheSecondUserAndSwitchesToIt() throws Exception {
        SettingsScreensTestUtil.freshServer();
        backend.server.BackendServer.start();
        TLRPC.TL_user self = new TLRPC.TL_user();
        self.id = 1001;
        UserConfig.getInstance(0).setCurrentUser(self);
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();

        LoginActivity login = new LoginActivity(1);
        activity.presentFragment(login);
        SettingsScreensTestUtil.idle();
        SettingsScreensTestUtil.enter(login.getFragmentView(), "+1 555 000-2001");
        assertTrue(SettingsScreensTestUtil.waitFor(() -> SettingsScreensTestUtil.findText(login.getFragmentView(), "Enter code") != null));
        SettingsScreensTestUtil.enter(login.getFragmentView(), "33333");

        assertTrue(SettingsScreensTestUtil.waitFor(() -> UserConfig.selectedAccount == 1 && activity.getLastFragment() instanceof HomeFragment));
        assertEquals(1101, UserConfig.getInstance(1).getClientUserId());
        assertEquals(1001, UserConfig.getInstance(0).getClientUserId());
        // the second account's own server: its contacts are the second seed's
        assertTrue(SettingsScreensTestUtil.waitFor(() -> MessagesController.getInstance(1).getUser(1001L) != null
                && MessagesController.getInstance(1).getUser(1002L) == null));

        // logging the second account out brings back the first one, not the intro
        MessagesController.getInstance(1).performLogout(1);
        assertTrue(SettingsScreensTestUtil.waitFor(() -> UserConfig.selectedAccount == 0 && activity.getLastFragment() instanceof HomeFragment));
        assertFalse(UserConfig.getInstance(1).isClientActivated());
    }
}
