package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.server.MessengerServer;
import org.telegram.ui.ActionBar.AlertDialog;

/** Log Out, once confirmed, forgets the account here and ends this device's session on the server. */
@RunWith(RobolectricTestRunner.class)
public class LogoutActivityTest {

    @After
    public void tearDown() {
        SettingsScreensTestUtil.restoreServer();
    }

    private static boolean hasCurrentSession(MessengerServer server) {
        for (TLRPC.TL_authorization a : ((TLRPC.TL_account_authorizations) server.handleRequest(0, new TLRPC.TL_account_getAuthorizations())).authorizations) {
            if (a.current) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void confirmedLogOutClearsAccountAndEndsSession() throws Exception {
        backend.server.BackendServer.start();
        MessengerServer server = SettingsScreensTestUtil.freshServer();
        UserConfig config = UserConfig.getInstance(0);
        TLRPC.TL_user self = new TLRPC.TL_user();
        self.id = 1001;
        config.setCurrentUser(self);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        LogoutActivity screen = new LogoutActivity();
        activity.presentFragment(screen);
        SettingsScreensTestUtil.idle();

        LogoutActivity.onListItemClick(screen, null, 3, 0, 0); // Log Out
        AlertDialog dialog = (AlertDialog) screen.getVisibleDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(1001, config.getClientUserId());

        LogoutActivity.onListItemClick(screen, null, 3, 0, 0);
        ((AlertDialog) screen.getVisibleDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(0, config.getClientUserId());
        assertNull(config.getCurrentUser());
        assertFalse(config.isClientActivated());
        assertTrue(SettingsScreensTestUtil.waitFor(() -> !hasCurrentSession(server)));
    }
}
