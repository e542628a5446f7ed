package org.telegram.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.server.MessengerServer;

import java.util.ArrayList;
import java.util.List;

/** Usernames and phone numbers resolve to dialog ids; unknown ones to Long.MAX_VALUE. */
@RunWith(RobolectricTestRunner.class)
public class UserNameResolverTest {

    @Before
    public void freshServer() {
        ConnectionsManager.setRequestHandler(new MessengerServer(MessengerServer.AccountSeed.load()));
    }

    @Test
    public void namesNumbersAndUnknowns() throws Exception {
        UserNameResolver resolver = new UserNameResolver(1);
        List<Long> ids = new ArrayList<>();
        resolver.resolve("@Bea", null, ids::add);
        resolver.resolve("gardeners", null, ids::add);
        resolver.resolve("15550001003", ids::add);
        resolver.resolve("nobody_here", null, ids::add);
        long end = System.nanoTime() + 5_000_000_000L;
        while (ids.size() < 4 && System.nanoTime() < end) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(4, ids.size());
        assertTrue(ids.contains(1002L));
        assertTrue(ids.contains(-3002L));
        assertTrue(ids.contains(1003L));
        assertTrue(ids.contains(Long.MAX_VALUE));
        assertNotNull(MessagesController.getInstance(1).getUser(1003L));
    }
}
