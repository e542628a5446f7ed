package org.telegram.tgnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telegram.tgnet.server.MessengerServer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** A request cancelled (directly or through its screen's guid) before its answer never reaches its delegate. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionsManagerTest {

    @After
    public void restoreServer() {
        ConnectionsManager.setRequestHandler(MessengerServer.getInstance());
    }

    @Test
    public void cancelledRequestsAreNotAnswered() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch served = new CountDownLatch(3);
        ConnectionsManager.setRequestHandler((account, request) -> {
            try {
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            served.countDown();
            return new TLRPC.TL_messages_affectedMessages();
        });
        ConnectionsManager cm = ConnectionsManager.getInstance(1);
        AtomicInteger answered = new AtomicInteger();
        CountDownLatch kept = new CountDownLatch(1);
        int guid = ConnectionsManager.generateClassGuid();

        int first = cm.sendRequest(new TLRPC.TL_messages_deleteMessages(), (r, e) -> answered.incrementAndGet());
        int second = cm.sendRequest(new TLRPC.TL_messages_deleteMessages(), (r, e) -> answered.incrementAndGet());
        cm.sendRequest(new TLRPC.TL_messages_deleteMessages(), (r, e) -> kept.countDown());
        cm.cancelRequest(first, true);
        cm.bindRequestToGuid(second, guid);
        cm.cancelRequestsForGuid(guid);
        release.countDown();

        assertTrue(kept.await(5, TimeUnit.SECONDS));
        served.await(1, TimeUnit.SECONDS);
        assertEquals(0, answered.get());
    }
}
