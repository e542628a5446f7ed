package org.telegram.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.tgnet.TLRPC;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** UserRequestDelegate's answer: the answered users reach MessagesController before onFinish runs; an error goes only to the error delegate. */
@RunWith(RobolectricTestRunner.class)
public class UserResponseTest {

    @Test
    public void answeredUsersAreKeptBeforeOnFinishAndErrorsSkipIt() {
        MessagesController controller = MessagesController.getInstance(3);
        TLRPC.TL_updates updates = new TLRPC.TL_updates();
        TLRPC.TL_user user = new TLRPC.TL_user();
        user.id = 777001;
        user.first_name = "Ann";
        updates.users.add(user);
        AtomicReference<TLRPC.User> seenAtFinish = new AtomicReference<>();
        AtomicInteger errors = new AtomicInteger();
        new UserRequestDelegate(controller, false, null, 5, null, () -> seenAtFinish.set(controller.getUser(777001L)), user, false,
                err -> errors.incrementAndGet() > 0, null, null, false, null).run(updates, null);
        ShadowLooper.idleMainLooper();
        assertSame(user, seenAtFinish.get());
        assertEquals(0, errors.get());

        AtomicInteger finished = new AtomicInteger();
        new UserRequestDelegate(controller, false, null, 5, null, finished::incrementAndGet, null, false,
                err -> errors.incrementAndGet() > 0, null, null, false, null).run(null, new TLRPC.TL_error());
        ShadowLooper.idleMainLooper();
        assertEquals(1, errors.get());
        assertEquals(0, finished.get());
    }
}
