package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.server.MessengerServer;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.Components.UItem;

/** Terminating another session removes it on the server and from the count; this device stays. */
@RunWith(RobolectricTestRunner.class)
public class SessionsActivityTest {

    @After
    public void tearDown() {
        SettingsScreensTestUtil.restoreServer();
    }

    @Test
    public void terminatesOneOtherSessionThenAllOthers() {
        MessengerServer server = SettingsScreensTestUtil.freshServer();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        SessionsActivity screen = new SessionsActivity(0);
        activity.presentFragment(screen);
        assertTrue(SettingsScreensTestUtil.waitFor(() -> screen.sessionsCount == 3));

        UItem pixel = find(screen, "Pixel 7");
        screen.onClick(pixel, null, 0, 0, 0);
        ((AlertDialog) screen.getVisibleDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(SettingsScreensTestUtil.waitFor(() -> screen.sessionsCount == 2));
        assertEquals(2, ((TLRPC.TL_account_authorizations) server.handleRequest(0, new TLRPC.TL_account_getAuthorizations())).authorizations.size());

        screen.onClick(find(screen, "Terminate All Other Sessions"), null, 0, 0, 0);
        ((AlertDialog) screen.getVisibleDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(SettingsScreensTestUtil.waitFor(() -> screen.sessionsCount == 1));
        TLRPC.TL_account_authorizations left = (TLRPC.TL_account_authorizations) server.handleRequest(0, new TLRPC.TL_account_getAuthorizations());
        assertTrue(left.authorizations.get(0).current);
    }

    private static UItem find(SessionsActivity screen, String text) {
        for (int i = 0; i < screen.listView.adapter.getItemCount(); i++) {
            UItem item = screen.listView.adapter.getItem(i);
            if (item.text != null && item.text.toString().startsWith(text)) {
                return item;
            }
        }
        throw new AssertionError("no row " + text);
    }
}
