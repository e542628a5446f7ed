package videofeed

import app.ui2.ErrorListener
import app.ui2.LifecycleListener
import com.lanmerex.TmExApp.adapter.AdapterCallback
import com.lanmerex.TmExApp.adapter.MultiTypeAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.shadows.ShadowLooper
import org.telegram.tgnet.TLRPC
import java.util.concurrent.CountDownLatch
import org.telegram.messenger.MessageObject
import org.telegram.messenger.MessagesController
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.ConnectionsManager
import org.telegram.tgnet.server.MessengerServer

/** The dialog video feed's pages: one chat's videos from the messenger stand-in, paged both ways. */
@RunWith(RobolectricTestRunner::class)
class VideoFeedDataSourceTest {

    private fun await(done: () -> Boolean) {
        val end = System.nanoTime() + 15_000_000_000L
        while (!done()) {
            assertTrue("timed out", System.nanoTime() < end)
            Thread.sleep(10)
            ShadowLooper.idleMainLooper()
        }
    }

    @Before
    fun freshServer() {
        ConnectionsManager.setRequestHandler(MessengerServer(MessengerServer.AccountSeed.load()))
        val controller = MessagesController.getInstance(UserConfig.selectedAccount)
        controller.loadDialogs(0, 0, 50, false)
        await { controller.getChat(3001L) != null && !controller.loadingDialogs }
    }

    private fun load(source: VideoFeedDataSource, next: Boolean, position: Int?): List<Throwable> {
        val errors = ArrayList<Throwable>()
        var ended = false
        source.load(object : LifecycleListener {
            override fun onStart() {}
            override fun onEnd() { ended = true }
        }, ErrorListener { errors.add(it) }, next, position)
        await { ended }
        return errors
    }

    private fun text(adapter: MultiTypeAdapter, i: Int) = (adapter.getData(i) as MessageObject).messageOwner.message

    @Test
    fun firstLoadShowsTheChatsVideosOldestFirstAndStartsAtTheNewest() {
        val source = VideoFeedDataSource(VideoFeedParams(-3001L, -1, null, 0L, false))
        val adapter = MultiTypeAdapter(object : AdapterCallback {})
        source.setAdapter(adapter)
        assertFalse(source.hasData())

        assertTrue(load(source, next = false, position = null).isEmpty())
        // The channel's two video posts only, in chat order; nothing newer exists below them.
        assertEquals(2, adapter.itemCount)
        assertEquals("Morning headlines in one minute", text(adapter, 0))
        assertEquals("Harbour webcam at sunrise", text(adapter, 1))
        assertEquals(1, source.startPosition().index())
        assertTrue(source.isNoMoreData(true))
    }

    @Test
    fun openedOnAVideoLoadsNewerBelowAndKeepsTheShownPageWhenNothingComesAbove() {
        val opening = VideoFeedDataSource(VideoFeedParams(-3001L, -1, null, 0L, false)).run {
            load(this, next = false, position = null)
            getMessage(0)!!
        }
        val source = VideoFeedDataSource(VideoFeedParams(-3001L, 0, listOf(opening), 0L, false))
        val adapter = MultiTypeAdapter(object : AdapterCallback {})
        source.setAdapter(adapter)
        assertTrue(source.hasData())
        assertEquals(0, source.startPosition().index())

        load(source, next = true, position = 0)
        assertEquals(2, adapter.itemCount)
        assertEquals("Harbour webcam at sunrise", text(adapter, 1))
        assertEquals(0, source.startPosition().index())

        // Nothing older: the top side is done and the page shown stays where it was.
        load(source, next = false, position = 1)
        assertEquals(2, adapter.itemCount)
        assertTrue(source.isNoMoreData(false))
        assertEquals(1, source.startPosition().index())
    }
    @Test
    fun aResetDuringALoadDropsThatLoadsPageAndEnd() {
        // The server holds the answers to searches until the gate opens.
        val server = ConnectionsManager.getRequestHandler()
        val gate = CountDownLatch(1)
        ConnectionsManager.setRequestHandler { account, request ->
            if (request is TLRPC.TL_messages_search) gate.await()
            server.handleRequest(account, request)
        }
        val source = VideoFeedDataSource(VideoFeedParams(-3001L, -1, null, 0L, false))
        val adapter = MultiTypeAdapter(object : AdapterCallback {})
        source.setAdapter(adapter)
        var firstEnded = false
        source.load(object : LifecycleListener {
            override fun onStart() {}
            override fun onEnd() { firstEnded = true }
        }, ErrorListener { }, false, null)
        // The load waits for the search; a filter change then starts the feed over.
        ShadowLooper.idleMainLooper()
        source.reset()
        gate.countDown()

        assertTrue(load(source, next = false, position = null).isEmpty())
        val end = System.nanoTime() + 500_000_000L
        while (System.nanoTime() < end) {
            Thread.sleep(10)
            ShadowLooper.idleMainLooper()
        }
        // Only the newer load's page: the two videos once, and the cancelled load never ends.
        assertEquals(2, adapter.itemCount)
        assertFalse(firstEnded)
        assertEquals(VideoFeedDataSource.STATE_IDLE, source.loadState())
    }

    @Test
    fun preloadAsksForTheNearEndAndTheNextPagesFirst() {
        val list = RecyclerView(RuntimeEnvironment.getApplication())
        val adapter = MultiTypeAdapter(object : AdapterCallback {})
        adapter.setData((1..10).toList())
        list.adapter = adapter
        val asked = ArrayList<Boolean>()
        val helper = PreloadHelper(list) { asked.add(it) }
        listOf(-1, 5, 7, 2, 0).forEach(helper::onPageSelected)
        // 7 is two pages from the end (next), 2 and 0 within two of the top (previous); -1 and 5 ask nothing.
        assertEquals(listOf(false, true, true), asked)
    }
}
