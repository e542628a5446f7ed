package org.telegram.ui;

import static org.junit.Assert.assertTrue;
import static org.telegram.ui.SettingsScreensTestUtil.findText;
import static org.telegram.ui.SettingsScreensTestUtil.waitFor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.server.MessengerServer;
import org.telegram.ui.Components.Bulletin;

/**
 * A message's callback button that requires the account's password (the seed's airdrop message):
 * without a password the chat says one must be set; with one, the press opens the password screen,
 * a wrong password is refused there, the right one goes with the press (TwoStepPasswordResponseHandler)
 * and the bot's answer shows in the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class BotButtonPasswordTest {

    private LaunchActivity activity;

    @After
    public void tearDown() {
        activity.getActionBarLayout().removeAllFragments();
        SettingsScreensTestUtil.restoreServer();
    }

    private static boolean bulletinSays(String text) {
        Bulletin bulletin = Bulletin.getVisibleBulletin();
        return bulletin != null && findText(bulletin.getLayout(), text) != null;
    }

    @Test
    public void passwordButtonAsksForThePasswordAndSendsItsCheck() throws Exception {
        backend.server.BackendServer.start();
        MessengerServer server = SettingsScreensTestUtil.freshServer();
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ChatActivity chat = ChatActivity.of(1007L);
        activity.presentFragment(chat);
        assertTrue(waitFor(() -> findText(chat.getFragmentView(), "Claim airdrop") != null));

        findText(chat.getFragmentView(), "Claim airdrop").performClick();
        assertTrue(waitFor(() -> bulletinSays("This button needs your two-step verification password. Set one in Privacy and Security first.")));

        TLRPC.TL_passwordKdfAlgoSHA256 algo = new TLRPC.TL_passwordKdfAlgoSHA256();
        algo.salt = new byte[]{1, 2, 3};
        TLRPC.TL_account_updatePasswordSettings set = new TLRPC.TL_account_updatePasswordSettings();
        set.password = new TLRPC.TL_inputCheckPasswordEmpty();
        set.new_settings = new TLRPC.TL_account_passwordInputSettings();
        set.new_settings.new_algo = algo;
        set.new_settings.new_password_hash = TwoStepVerificationActivity.getPasswordHash(algo, "secret");
        assertTrue(server.handleRequest(0, set) instanceof TLRPC.TL_boolTrue);

        findText(chat.getFragmentView(), "Claim airdrop").performClick();
        assertTrue(waitFor(() -> activity.getActionBarLayout().getLastFragment() instanceof TwoStepVerificationActivity));
        TwoStepVerificationActivity password = (TwoStepVerificationActivity) activity.getActionBarLayout().getLastFragment();
        assertTrue(waitFor(() -> password.getFragmentView() != null && findText(password.getFragmentView(), "Continue") != null));
        SettingsScreensTestUtil.enter(password.getFragmentView(), "wrong");
        assertTrue(waitFor(() -> bulletinSays("Invalid password")));
        SettingsScreensTestUtil.enter(password.getFragmentView(), "secret");
        assertTrue(waitFor(() -> activity.getActionBarLayout().getLastFragment() == chat));
        assertTrue(waitFor(() -> bulletinSays("Claim received: the airdrop arrives within 24 hours.")));
    }
}
