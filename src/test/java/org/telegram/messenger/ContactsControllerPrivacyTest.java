package org.telegram.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.server.MessengerServer;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** The account's privacy rules as ContactsController loads them from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContactsControllerPrivacyTest {

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.nanoTime() + 5_000_000_000L;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @After
    public void realServer() {
        ConnectionsManager.setRequestHandler(new MessengerServer(MessengerServer.AccountSeed.load()));
    }

    @Test
    public void failedLoadStaysUnknownAndNextLoadFetchesTheServersRules() throws Exception {
        // First a server that refuses every request: nothing becomes known, and observers hear of it.
        AtomicInteger updates = new AtomicInteger();
        NotificationCenter.getInstance(1).addObserver((id, account, args) -> updates.incrementAndGet(), NotificationCenter.privacyRulesUpdated);
        MessengerServer real = new MessengerServer(MessengerServer.AccountSeed.load());
        ConnectionsManager.setRequestHandler(new ConnectionsManager.RequestHandler() {
            @Override
            public TLObject handleRequest(int account, TLObject request) {
                TLRPC.TL_error error = new TLRPC.TL_error();
                error.code = 420;
                error.text = "FLOOD_WAIT_3";
                return error;
            }
        });
        ContactsController controller = ContactsController.getInstance(1);
        controller.loadPrivacySettings();
        await(() -> updates.get() == ContactsController.PRIVACY_RULES_TYPE_COUNT);
        assertTrue(controller.getLoadingPrivacyInfo(ContactsController.PRIVACY_RULES_TYPE_PHONE));
        assertNull(controller.getPrivacyRules(ContactsController.PRIVACY_RULES_TYPE_PHONE));
        assertNull(controller.getGlobalPrivacySettings());

        // The seeded account shows its phone number to contacts only and its last seen to all.
        ConnectionsManager.setRequestHandler(real);
        controller.loadPrivacySettings();
        await(() -> !controller.getLoadingPrivacyInfo(ContactsController.PRIVACY_RULES_TYPE_VOICE_MESSAGES)
                && !controller.getLoadingPrivacyInfo(ContactsController.PRIVACY_RULES_TYPE_PHONE)
                && !controller.getLoadingPrivacyInfo(ContactsController.PRIVACY_RULES_TYPE_LASTSEEN)
                && controller.getGlobalPrivacySettings() != null);
        assertEquals(2, controller.getPrivacyRules(ContactsController.PRIVACY_RULES_TYPE_PHONE).size());
        assertTrue(controller.getPrivacyRules(ContactsController.PRIVACY_RULES_TYPE_PHONE).get(0) instanceof TLRPC.TL_privacyValueAllowContacts);
        assertTrue(controller.getPrivacyRules(ContactsController.PRIVACY_RULES_TYPE_LASTSEEN).get(0) instanceof TLRPC.TL_privacyValueAllowAll);
        assertFalse(controller.getLoadingPrivacyInfo(ContactsController.PRIVACY_RULES_TYPE_CALLS));
    }
}
