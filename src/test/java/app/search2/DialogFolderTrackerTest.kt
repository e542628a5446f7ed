package app.search2

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.telegram.messenger.MessagesController
import org.telegram.tgnet.ConnectionsManager
import org.telegram.tgnet.TLRPC
import org.telegram.tgnet.server.MessengerServer
import java.time.Duration

/** A tracked dialog is archived and muted after the delay; one released before the delay stays put. */
@RunWith(RobolectricTestRunner::class)
class DialogFolderTrackerTest {

    private fun await(done: () -> Boolean) {
        val end = System.nanoTime() + 5_000_000_000L
        while (!done()) {
            assertTrue("timed out", System.nanoTime() < end)
            Thread.sleep(10)
            ShadowLooper.idleMainLooper()
        }
    }

    private fun serverDialogIds(server: MessengerServer, folderId: Int): List<Long> {
        val req = TLRPC.TL_messages_getDialogs().apply { folder_id = folderId; limit = 100 }
        return (server.handleRequest(4, req) as TLRPC.messages_Dialogs).dialogs.map { it.id }
    }

    @Test
    fun archivesAndMutesTrackedDialogButNotAReleasedOne() {
        val server = MessengerServer(MessengerServer.AccountSeed.load())
        ConnectionsManager.setRequestHandler(server)
        val controller = MessagesController.getInstance(4)
        controller.loadDialogs(0, 0, 50, false)
        await { controller.getDialog(1002) != null && !controller.loadingDialogs }

        val tracker = DialogFolderTracker(4)
        tracker.acquireToken(1002)
        val released = tracker.acquireToken(1003)!!
        tracker.releaseToken(released)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))

        assertEquals(1, controller.getDialog(1002).folder_id)
        assertTrue(controller.isDialogMuted(1002, 0))
        assertEquals(0, controller.getDialog(1003).folder_id)
        assertFalse(controller.isDialogMuted(1003, 0))
        await { serverDialogIds(server, 1) == listOf(1002L) }
        assertFalse(1002L in serverDialogIds(server, 0))

        // Once cleared, the tracker hands out no more tokens.
        tracker.clearAll()
        assertEquals(null, tracker.acquireToken(1003))
    }
}
