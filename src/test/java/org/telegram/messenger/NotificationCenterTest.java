package org.telegram.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationCenterTest {

    private static class Recorder implements NotificationCenter.NotificationCenterDelegate {
        final List<String> got = new ArrayList<>();

        @Override
        public void didReceivedNotification(int id, int account, Object... args) {
            got.add(id + "@" + account + ":" + (args.length > 0 ? args[0] : ""));
        }
    }

    @Test
    public void observerAddedOrRemovedDuringBroadcastTakesEffectAfterIt() {
        NotificationCenter center = new NotificationCenter(0);
        int id = NotificationCenter.dialogsNeedReload;
        Recorder late = new Recorder();
        Recorder removed = new Recorder();
        List<String> firstGot = new ArrayList<>();
        NotificationCenter.NotificationCenterDelegate first = (i, account, args) -> {
            firstGot.add("" + args[0]);
            center.addObserver(late, id);
            center.removeObserver(removed, id);
        };
        center.addObserver(first, id);
        center.addObserver(removed, id);

        center.postNotificationName(id, "a");
        // removed still sees the event in progress; late only sees the next one.
        assertEquals(1, removed.got.size());
        assertTrue(late.got.isEmpty());

        center.postNotificationName(id, "b");
        assertEquals(1, removed.got.size());
        assertEquals(List.of(id + "@0:b"), late.got);
        assertEquals(List.of("a", "b"), firstGot);
    }

    @Test
    public void accountAndGlobalInstancesAreSeparate() {
        Recorder account0 = new Recorder();
        Recorder account1 = new Recorder();
        Recorder global = new Recorder();
        int id = NotificationCenter.appConfigUpdate;
        NotificationCenter.getInstance(0).addObserver(account0, id);
        NotificationCenter.getInstance(1).addObserver(account1, id);
        NotificationCenter.getGlobalInstance().addObserver(global, id);
        try {
            NotificationCenter.getInstance(1).postNotificationName(id, 1);
            assertTrue(account0.got.isEmpty());
            assertEquals(List.of(id + "@1:1"), account1.got);
            assertTrue(global.got.isEmpty());

            NotificationCenter.getGlobalInstance().postNotificationName(id, 2);
            assertEquals(List.of(id + "@-1:2"), global.got);
            assertEquals(1, account1.got.size());
        } finally {
            NotificationCenter.getInstance(0).removeObserver(account0, id);
            NotificationCenter.getInstance(1).removeObserver(account1, id);
            NotificationCenter.getGlobalInstance().removeObserver(global, id);
        }
    }

    @Test
    public void postFromAnotherThreadIsDeliveredOnTheMainThread() throws Exception {
        NotificationCenter center = new NotificationCenter(0);
        List<Thread> threads = new ArrayList<>();
        center.addObserver((id, account, args) -> threads.add(Thread.currentThread()), NotificationCenter.dialogsNeedReload);
        Thread poster = new Thread(() -> center.postNotificationName(NotificationCenter.dialogsNeedReload));
        poster.start();
        poster.join();
        assertTrue(threads.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(Looper.getMainLooper().getThread()), threads);
    }

    @Test
    public void eventsWaitForAnimationsUnlessAllowed() {
        NotificationCenter center = new NotificationCenter(0);
        Recorder recorder = new Recorder();
        int held = NotificationCenter.messagesDidLoad;
        int allowed = NotificationCenter.updateInterfaces;
        center.addObserver(recorder, held);
        center.addObserver(recorder, allowed);
        List<String> idle = new ArrayList<>();

        int lock = center.setAnimationInProgress(-1, new int[]{allowed}, false);
        center.postNotificationName(held, 1);
        center.postNotificationName(allowed, 2);
        center.doOnIdle(() -> idle.add("idle"));
        assertEquals(List.of(allowed + "@0:2"), recorder.got);
        assertTrue(idle.isEmpty());

        center.onAnimationFinish(lock);
        assertEquals(List.of(allowed + "@0:2", held + "@0:1"), recorder.got);
        assertEquals(List.of("idle"), idle);
        assertFalse(center.isAnimationInProgress());
    }

    @Test
    public void eventIdsAreDistinct() {
        assertTrue(NotificationCenter.didSetNewTheme != NotificationCenter.appConfigUpdate);
        assertTrue(NotificationCenter.archiveDialogFilter != NotificationCenter.updateInterfaces);
    }
}
