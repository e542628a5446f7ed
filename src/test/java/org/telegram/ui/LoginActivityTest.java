package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanmerex.guide.GuideActivity;

import backend.server.BackendServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.server.MessengerServer;
import org.telegram.ui.ActionBar.AlertDialog;

/**
 * After Log Out the intro pages come up, and Start Messaging opens the sign-in screen in their place; the seed account's phone and the code the stand-in
 * sent sign it in again and the chat list returns, and the attempt is reported (LoginAnalytics, LoginFlowTracker). A wrong code is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private static final String PHONE = "15550001001";

    /** The code step asks the backend's SMS box (VerifyCodeController), so the app must point at the stand-in first. */
    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    @After
    public void tearDown() {
        SettingsScreensTestUtil.restoreServer();
    }

    private static LoginActivity logOutToLogin(LaunchActivity activity) {
        LogoutActivity logout = new LogoutActivity();
        activity.presentFragment(logout);
        SettingsScreensTestUtil.idle();
        LogoutActivity.onListItemClick(logout, null, 3, 0, 0);
        ((AlertDialog) logout.getVisibleDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(SettingsScreensTestUtil.waitFor(() -> activity.getLastFragment() instanceof GuideActivity));
        GuideActivity intro = (GuideActivity) activity.getLastFragment();
        assertTrue(SettingsScreensTestUtil.waitFor(() -> SettingsScreensTestUtil.findText(intro.getFragmentView(), "Welcome") != null));
        SettingsScreensTestUtil.findText(intro.getFragmentView(), "Start Messaging").performClick();
        assertTrue(SettingsScreensTestUtil.waitFor(() -> activity.getLastFragment() instanceof LoginActivity));
        assertEquals(1, activity.getMainFragmentsCount());
        return (LoginActivity) activity.getLastFragment();
    }

    private static LaunchActivity signedInApp() throws Exception {
        backend.server.BackendServer.start();
        TLRPC.TL_user self = new TLRPC.TL_user();
        self.id = 1001;
        UserConfig.getInstance(0).setCurrentUser(self);
        return Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    @Test
    public void logOutThenSignInWithPhoneAndCodeReturnsToChats() throws Exception {
        MessengerServer server = SettingsScreensTestUtil.freshServer();
        LaunchActivity activity = signedInApp();
        LoginActivity login = logOutToLogin(activity);
        assertFalse(UserConfig.getInstance(0).isClientActivated());

        View view = login.getFragmentView();
        SettingsScreensTestUtil.enter(view, "+1 555 000-1001");
        assertTrue(SettingsScreensTestUtil.waitFor(() -> SettingsScreensTestUtil.findText(view, "Enter code") != null));
        assertNotNull(server.sentCode(PHONE));
        SettingsScreensTestUtil.enter(view, server.sentCode(PHONE));

        assertTrue(SettingsScreensTestUtil.waitFor(() -> activity.getLastFragment() instanceof com.lanmerex.main.HomeFragment));
        assertEquals(1, activity.getMainFragmentsCount());
        assertEquals(1001, UserConfig.getInstance(0).getClientUserId());
        assertEquals("Alex", UserConfig.getInstance(0).getCurrentUser().first_name);

        // The attempt was reported: the code step's result with its type, then the login itself.
        Bundle submit = lastEvent("login_submit_result");
        assertEquals("success", submit.getString("result"));
        assertEquals("inapp", submit.getString("login_code_type"));
        assertEquals("phone", lastEvent("login_success").getString("login_type"));
        assertEquals(64, lastEvent("login_success").getString("tg_uid").length());
        assertEquals("success", lastEvent("login_end").getString("result"));
    }

    private static Bundle lastEvent(String name) {
        Bundle found = null;
        for (FirebaseAnalytics.Event event : FirebaseAnalytics.getInstance(null).getLoggedEvents()) {
            if (name.equals(event.name)) {
                found = event.params;
            }
        }
        assertNotNull(name, found);
        return found;
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        MessengerServer server = SettingsScreensTestUtil.freshServer();
        LaunchActivity activity = signedInApp();
        LoginActivity login = logOutToLogin(activity);
        View view = login.getFragmentView();
        SettingsScreensTestUtil.enter(view, PHONE);
        assertTrue(SettingsScreensTestUtil.waitFor(() -> server.sentCode(PHONE) != null));
        String wrong = server.sentCode(PHONE).equals("00000") ? "11111" : "00000";
        SettingsScreensTestUtil.enter(view, wrong);

        assertTrue(SettingsScreensTestUtil.waitFor(() -> SettingsScreensTestUtil.findText(view, "Invalid code") != null));
        assertTrue(activity.getLastFragment() instanceof LoginActivity);
        assertFalse(UserConfig.getInstance(0).isClientActivated());
    }

    /** A banned number gets the alert, and its Help button opens the backend's unban help page in WebActivity. */
    @Test
    public void bannedNumberOffersTheUnbanHelpPage() throws Exception {
        SettingsScreensTestUtil.freshServer();
        LaunchActivity activity = signedInApp();
        LoginActivity login = logOutToLogin(activity);
        SettingsScreensTestUtil.enter(login.getFragmentView(), "+1 555 000-9999");
        assertTrue(SettingsScreensTestUtil.waitFor(() -> login.getVisibleDialog() instanceof AlertDialog));

        ((AlertDialog) login.getVisibleDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        android.content.Intent started = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(com.lanmerex.TmExtApp.web.WebActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("url"), started.getStringExtra("url").contains("/common/unban_helper"));
        assertFalse(UserConfig.getInstance(0).isClientActivated());
        activity.getActionBarLayout().removeAllFragments();
    }
}
