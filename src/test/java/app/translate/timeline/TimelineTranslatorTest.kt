package app.translate.timeline

import app.db.migration.ChannelRepository
import app.db.migration.TimelineDatabaseHolder
import app.explore.viewmodel.LoadListener
import app.tabs.ForwardMessageObject
import com.lanmerex.channel.ChannelSettingData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.telegram.messenger.MessagesController
import org.telegram.messenger.MessagesStorage
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.ConnectionsManager
import org.telegram.tgnet.server.MessengerServer
import java.util.concurrent.Executors

/**
 * The timeline's page: with "Daily news" (channel 3001) subscribed in channels_setting, a load puts
 * that channel's posts from the messenger stand-in into translationQueue, newest first, and the page
 * counts as a posts page (0), not one of the empty-timeline pages.
 */
@RunWith(RobolectricTestRunner::class)
class TimelineTranslatorTest {

    @Test
    fun loadShowsSubscribedChannelPosts() {
        ConnectionsManager.setRequestHandler(MessengerServer(MessengerServer.AccountSeed.load()))
        val account = UserConfig.selectedAccount
        val controller = MessagesController.getInstance(account)
        controller.loadDialogs(0, 0, 50, false)
        val storage = MessagesStorage.getInstance(account)
        waitUntil {
            val cursor = storage.database.queryFinalized("SELECT m.uid FROM chats as m INNER JOIN dialogs as r ON r.did = -m.uid WHERE m.uid = 3001")
            val stored = cursor.next()
            cursor.dispose()
            stored
        }
        Executors.newSingleThreadExecutor().submit {
            TimelineDatabaseHolder.getDefaultDatabase().clearAllTables()
            ChannelRepository.saveChannel(ChannelSettingData(3001L, true, 5L))
        }.get()

        val translator = TimelineTranslator(storage, controller, ConnectionsManager.getInstance(account))
        var ended = false
        translator.setCallback(object : LoadListener {
            override fun onStart() {}
            override fun onError(e: Throwable?) { ended = e == null }
        })
        translator.startLoad()
        assertTrue(translator.isLoading)
        waitUntil { !translator.isLoading }

        val posts = translator.translationQueue.filterIsInstance<ForwardMessageObject>()
        assertTrue("no posts in ${translator.translationQueue}", posts.isNotEmpty())
        assertTrue(posts.all { it.dialogId == -3001L })
        assertEquals(posts.map { it.messageOwner.date }.sortedDescending(), posts.map { it.messageOwner.date })
        assertEquals(0, translator.currentPage)
        assertFalse(translator.failed)
        assertTrue(ended)
    }

    private fun waitUntil(condition: () -> Boolean) {
        val end = System.nanoTime() + 10_000_000_000L
        while (!condition()) {
            assertTrue("timed out", System.nanoTime() < end)
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
    }
}
