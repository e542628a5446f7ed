package org.telegram.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.server.MessengerServer;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Forum topics of the seeded "Gardeners" forum (3002) as TopicsController pages, finds and creates them. */
@RunWith(RobolectricTestRunner.class)
public class TopicsControllerTest {

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.nanoTime() + 5_000_000_000L;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Before
    public void freshServer() {
        ConnectionsManager.setRequestHandler(new MessengerServer(MessengerServer.AccountSeed.load()));
    }

    @Test
    public void topicsPageInUntilTheEndThenACreatedTopicComesFirst() throws Exception {
        TopicsController controller = new TopicsController(1);
        controller.loadTopics(3002, true, 3);
        await(() -> controller.getTopics(3002) != null && !controller.isLoading(3002));
        // Three of the four seeded topics, and the server has one more.
        assertEquals(3, controller.getTopics(3002).size());
        assertFalse(controller.endIsReached(3002));

        controller.loadTopics(3002);
        await(() -> controller.getTopics(3002).size() == 4 && !controller.isLoading(3002));
        assertTrue(controller.endIsReached(3002));
        assertEquals("General", controller.findTopic(3002, 1).title);
        assertNull(controller.findTopic(3002, 999));

        AtomicReference<TLRPC.TL_forumTopic> created = new AtomicReference<>();
        controller.createTopic(3002, "Seeds", 0x6FB9F0, 0, created::set);
        await(() -> created.get() != null);
        TLRPC.TL_forumTopic topic = created.get();
        assertEquals("Seeds", topic.title);
        assertEquals(topic, controller.getTopics(3002).get(0));
        assertNotNull(controller.findTopic(3002, topic.id));

        // The server now lists it too, as the newest activity.
        AtomicReference<ArrayList<TLRPC.TL_forumTopic>> found = new AtomicReference<>();
        controller.searchTopics(3002, "see", found::set);
        await(() -> found.get() != null);
        assertEquals(1, found.get().size());
        assertEquals(topic.id, found.get().get(0).id);
    }
}
