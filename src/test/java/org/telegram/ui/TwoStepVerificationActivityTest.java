package org.telegram.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.server.MessengerServer;

/**
 * A password set up on the server must be proven before it can be turned off: a wrong one is
 * refused, the right one opens the menu whose Turn Password Off removes it on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class TwoStepVerificationActivityTest {

    @After
    public void tearDown() {
        SettingsScreensTestUtil.restoreServer();
    }

    private static TLRPC.account_Password serverPassword(MessengerServer server) {
        return (TLRPC.account_Password) server.handleRequest(0, new TLRPC.TL_account_getPassword());
    }

    @Test
    public void setsPasswordThenChecksItAndTurnsItOff() {
        MessengerServer server = SettingsScreensTestUtil.freshServer();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();

        TLRPC.account_Password none = serverPassword(server);
        assertFalse(none.has_password);
        TwoStepVerificationActivity.initPasswordNewAlgo(none);
        TwoStepVerificationSetupActivity setup = new TwoStepVerificationSetupActivity(TwoStepVerificationSetupActivity.TYPE_INTRO, none);
        activity.presentFragment(setup);
        SettingsScreensTestUtil.idle();
        SettingsScreensTestUtil.findText(setup.getFragmentView(), "Set Additional Password").performClick();
        SettingsScreensTestUtil.enter(setup.getFragmentView(), "secret");
        SettingsScreensTestUtil.enter(setup.getFragmentView(), "secret");
        SettingsScreensTestUtil.enter(setup.getFragmentView(), "my hint");
        assertTrue(SettingsScreensTestUtil.waitFor(() -> serverPassword(server).has_password));

        TwoStepVerificationActivity screen = new TwoStepVerificationActivity();
        activity.presentFragment(screen);
        assertTrue(SettingsScreensTestUtil.waitFor(() -> SettingsScreensTestUtil.findText(screen.getFragmentView(), "Continue") != null));
        SettingsScreensTestUtil.enter(screen.getFragmentView(), "wrong");
        assertTrue(SettingsScreensTestUtil.waitFor(() -> SettingsScreensTestUtil.findText(screen.getFragmentView(), "Invalid password") != null));
        SettingsScreensTestUtil.enter(screen.getFragmentView(), "secret");
        assertTrue(SettingsScreensTestUtil.waitFor(() -> SettingsScreensTestUtil.findText(screen.getFragmentView(), "Turn Password Off") != null));
        ((android.view.View) SettingsScreensTestUtil.findText(screen.getFragmentView(), "Turn Password Off").getParent()).performClick(); // the row
        SettingsScreensTestUtil.idle();
        assertNotNull(screen.getVisibleDialog());
        ((org.telegram.ui.ActionBar.AlertDialog) screen.getVisibleDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(SettingsScreensTestUtil.waitFor(() -> !serverPassword(server).has_password));
    }
}
