package org.telegram.messenger;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.server.MessengerServer;

import java.util.ArrayList;

/** ensureMessagesLoaded tells its callback once the page came, and onError for an unknown chat. */
@RunWith(RobolectricTestRunner.class)
public class EnsureMessagesLoadedTest {

    @Before
    public void freshServer() {
        ConnectionsManager.setRequestHandler(new MessengerServer(MessengerServer.AccountSeed.load()));
    }

    @Test
    public void loadedForAKnownChatErrorForAnUnknownOne() throws Exception {
        ArrayList<String> outcomes = new ArrayList<>();
        MessagesController controller = MessagesController.getInstance(1);
        MessagesController.MessagesLoadedCallback callback = new MessagesController.MessagesLoadedCallback() {
            @Override
            public void onMessagesLoaded(boolean fromCache) {
                outcomes.add("loaded");
            }

            @Override
            public void onError() {
                outcomes.add("error");
            }
        };
        controller.ensureMessagesLoaded(1002, 0, callback);
        controller.ensureMessagesLoaded(-9999, 0, callback);
        long end = System.nanoTime() + 5_000_000_000L;
        while (outcomes.size() < 2 && System.nanoTime() < end) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        Thread.sleep(50);
        ShadowLooper.idleMainLooper();
        assertEquals(2, outcomes.size());
        assertEquals(1, java.util.Collections.frequency(outcomes, "loaded"));
        assertEquals(1, java.util.Collections.frequency(outcomes, "error"));
    }
}
