package org.telegram.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_account;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A push token goes to the server once per logged-in account, naming the device's other users; no token sends nothing. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    @Test
    public void tokenIsRegisteredForEachLoggedInAccount() throws Exception {
        ConnectionsManager.RequestHandler previous = ConnectionsManager.getRequestHandler();
        List<Object[]> sent = Collections.synchronizedList(new ArrayList<>());
        ConnectionsManager.setRequestHandler((account, request) -> {
            if (request instanceof TL_account.registerDevice) {
                sent.add(new Object[]{account, request});
            }
            return new TLRPC.TL_boolTrue();
        });
        // Slots 7 and 8 log in here; other tests may have logged in others, which count too.
        UserConfig.getInstance(7).loadConfig();
        UserConfig.getInstance(8).loadConfig();
        UserConfig.getInstance(7).clientUserId = 42;
        UserConfig.getInstance(8).clientUserId = 43;
        List<Integer> loggedIn = new ArrayList<>();
        for (int a = 0; a < UserConfig.MAX_ACCOUNT_COUNT; a++) {
            if (UserConfig.getInstance(a).isClientActivated()) {
                loggedIn.add(a);
            }
        }
        try {
            PushListenerController.sendRegistrationToServer(PushListenerController.PUSH_TYPE_FIREBASE, "token-1");
            long end = System.nanoTime() + 5_000_000_000L;
            while (sent.size() < loggedIn.size() && System.nanoTime() < end) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
            Thread.sleep(100);
            assertEquals(loggedIn.size(), sent.size());
            for (Object[] s : sent) {
                int account = (int) s[0];
                TL_account.registerDevice req = (TL_account.registerDevice) s[1];
                assertTrue(loggedIn.contains(account));
                assertEquals("token-1", req.token);
                assertEquals(PushListenerController.PUSH_TYPE_FIREBASE, req.token_type);
                if (account == 7) {
                    assertTrue(req.other_uids.contains(43L) && !req.other_uids.contains(42L));
                }
                assertEquals(loggedIn.size() - 1, req.other_uids.size());
            }

            // No token: the kept one is dropped and nothing more is sent.
            PushListenerController.sendRegistrationToServer(PushListenerController.PUSH_TYPE_FIREBASE, null);
            Thread.sleep(200);
            assertEquals(loggedIn.size(), sent.size());
            assertTrue(!ApplicationLoader.applicationContext.getSharedPreferences("userconfing", Context.MODE_PRIVATE).contains("pushString2"));
        } finally {
            UserConfig.getInstance(7).clearConfig();
            UserConfig.getInstance(8).clearConfig();
            ConnectionsManager.setRequestHandler(previous);
        }
    }
}
