package com.lanmerex.TmExApp.ui.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.DownloadController;
import org.telegram.messenger.MessagesController;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.server.MessengerServer;
import org.telegram.ui.LaunchActivity;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Choosing the strict preset and leaving rewrites the privacy rules the server keeps. */
@RunWith(RobolectricTestRunner.class)
public class FundSecurityFragmentTest {

    private static ArrayList<TLRPC.PrivacyRule> serverRules(TLRPC.InputPrivacyKey key) throws InterruptedException {
        TLRPC.TL_account_getPrivacy req = new TLRPC.TL_account_getPrivacy();
        req.key = key;
        Object[] answer = new Object[1];
        CountDownLatch latch = new CountDownLatch(1);
        ConnectionsManager.getInstance(0).sendRequest(req, (response, error) -> {
            answer[0] = response;
            latch.countDown();
        });
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        return ((TLRPC.TL_account_privacyRules) answer[0]).rules;
    }

    @Test
    public void strictPresetHidesPhoneAndLastSeenOnTheServer() throws Exception {
        ConnectionsManager.setRequestHandler(new MessengerServer(MessengerServer.AccountSeed.load()));
        assertTrue(serverRules(new TLRPC.TL_inputPrivacyKeyStatusTimestamp()).get(0) instanceof TLRPC.TL_privacyValueAllowAll);

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        FundSecurityFragment screen = new FundSecurityFragment(null);
        activity.presentFragment(screen);
        ShadowLooper.idleMainLooper();
        ((android.view.View) screen.getFragmentView().findViewById(org.telegram.messenger.R.id.privacy_block_strict)).performClick();
        activity.onBackPressed();
        // the screen closes itself on Back: the home under it stays and the app is not left
        assertFalse(activity.isFinishing());

        long end = System.currentTimeMillis() + 5000;
        while (ContactsController.getInstance(0).getPrivacyRules(ContactsController.PRIVACY_RULES_TYPE_ADDED_BY_PHONE) == null
                || !(ContactsController.getInstance(0).getPrivacyRules(ContactsController.PRIVACY_RULES_TYPE_ADDED_BY_PHONE).get(0) instanceof TLRPC.TL_privacyValueAllowContacts)
                || DownloadController.getInstance(0).currentWifiPreset != 0) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
        assertEquals(2, MessagesController.getMainSettings(0).getInt("lanmerex_privacy_mode", -1));
        assertTrue(serverRules(new TLRPC.TL_inputPrivacyKeyStatusTimestamp()).get(0) instanceof TLRPC.TL_privacyValueDisallowAll);
        assertTrue(serverRules(new TLRPC.TL_inputPrivacyKeyPhoneNumber()).get(0) instanceof TLRPC.TL_privacyValueDisallowAll);
        assertTrue(serverRules(new TLRPC.TL_inputPrivacyKeyAddedByPhone()).get(0) instanceof TLRPC.TL_privacyValueAllowContacts);
        assertEquals(DownloadController.getInstance(0).lowPreset, DownloadController.getInstance(0).getCurrentMobilePreset());
    }
}
