package com.lanmerex.TmExApp.ui.security;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.R;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.server.MessengerServer;
import org.telegram.ui.LaunchActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The check lists the account's risky rules and "fix" rewrites them on the server. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyDetectionActivityTest {

    private static TLRPC.PrivacyRule serverRule(TLRPC.InputPrivacyKey key) throws InterruptedException {
        TLRPC.TL_account_getPrivacy req = new TLRPC.TL_account_getPrivacy();
        req.key = key;
        Object[] answer = new Object[1];
        CountDownLatch latch = new CountDownLatch(1);
        ConnectionsManager.getInstance(0).sendRequest(req, (response, error) -> {
            answer[0] = response;
            latch.countDown();
        });
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        return ((TLRPC.TL_account_privacyRules) answer[0]).rules.get(0);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    @Test
    public void riskyPhoneNumberIsListedAndFixedOnTheServer() throws Exception {
        // The account's seed shows the phone number to contacts: risky, the check wants nobody.
        ConnectionsManager.setRequestHandler(new MessengerServer(MessengerServer.AccountSeed.load()));
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ContactsController contacts = ContactsController.getInstance(0);
        contacts.loadPrivacySettings();
        waitFor(() -> contacts.getPrivacyRules(ContactsController.PRIVACY_RULES_TYPE_INVITE) != null
                && contacts.getPrivacyRules(ContactsController.PRIVACY_RULES_TYPE_ADDED_BY_PHONE) != null);

        PrivacyDetectionActivity screen = new PrivacyDetectionActivity(new Bundle());
        activity.presentFragment(screen);
        for (int i = 0; i < 200; i++) ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View root = screen.getFragmentView();
        assertTrue(shows(root, "Phone number"));
        assertTrue(shows(root, "Your phone number is visible to your contacts"));

        root.findViewById(R.id.ll_fix).performClick();
        waitFor(() -> {
            try {
                return serverRule(new TLRPC.TL_inputPrivacyKeyPhoneNumber()) instanceof TLRPC.TL_privacyValueDisallowAll;
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        assertTrue(serverRule(new TLRPC.TL_inputPrivacyKeyAddedByPhone()) instanceof TLRPC.TL_privacyValueAllowContacts);
        waitFor(() -> root.findViewById(R.id.ll_return).isShown());
        assertTrue(shows(root, "only contacts can find you by your phone number"));
        // Forwards (everybody) and invites (everybody) are risky too, below the rows the screen shows: rewritten as well.
        assertTrue(serverRule(new TLRPC.TL_inputPrivacyKeyForwards()) instanceof TLRPC.TL_privacyValueDisallowAll);
        assertTrue(serverRule(new TLRPC.TL_inputPrivacyKeyChatInvite()) instanceof TLRPC.TL_privacyValueDisallowAll);
        // Calls were already limited to contacts: not risky, so not rewritten.
        assertTrue(serverRule(new TLRPC.TL_inputPrivacyKeyPhoneCall()) instanceof TLRPC.TL_privacyValueAllowContacts);
    }

    @Test
    public void riskyRowTheUserUncheckedIsNotFixed() throws Exception {
        ConnectionsManager.setRequestHandler(new MessengerServer(MessengerServer.AccountSeed.load()));
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ContactsController contacts = ContactsController.getInstance(0);
        contacts.loadPrivacySettings();
        waitFor(() -> contacts.getPrivacyRules(ContactsController.PRIVACY_RULES_TYPE_INVITE) != null
                && contacts.getPrivacyRules(ContactsController.PRIVACY_RULES_TYPE_ADDED_BY_PHONE) != null);
        PrivacyDetectionActivity screen = new PrivacyDetectionActivity(new Bundle());
        activity.presentFragment(screen);
        for (int i = 0; i < 200; i++) ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View root = screen.getFragmentView();
        androidx.recyclerview.widget.RecyclerView list = root.findViewById(R.id.recycler_view);
        // the user unchecks the risky rows on screen: phone number and find me (both set the phone number rule)
        for (int i = 0; i < list.getChildCount(); i++) {
            list.getChildAt(i).findViewById(R.id.risk_select_box).performClick();
        }
        // the rows are bound again (as on a scroll): the user's choice stays
        list.getAdapter().notifyDataSetChanged();
        for (int i = 0; i < 5; i++) ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        root.findViewById(R.id.ll_fix).performClick();
        waitFor(() -> root.findViewById(R.id.ll_return).isShown());
        assertTrue(serverRule(new TLRPC.TL_inputPrivacyKeyForwards()) instanceof TLRPC.TL_privacyValueDisallowAll);
        assertTrue(serverRule(new TLRPC.TL_inputPrivacyKeyPhoneNumber()) instanceof TLRPC.TL_privacyValueAllowContacts);
    }
}
