package app.flow

import app.db.migration.ChannelRepository
import app.db.migration.TimelineDatabaseHolder
import app.flow.FlowManager.isChannelSelected
import com.lanmerex.channel.ChannelSettingData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
 * The channel flow's selection over the timeline tables: FlowManager reads the account's broadcast
 * channels from the messenger's SQLite tables (the megagroup and the basic group don't count),
 * merges them with channels_setting (a stored row that is no channel any more is dropped), and
 * "select all" holds only while every channel is subscribed.
 */
@RunWith(RobolectricTestRunner::class)
class FlowManagerChannelSelectionTest {

    @Test
    fun selectionFollowsSubscribedChannels() {
        ConnectionsManager.setRequestHandler(MessengerServer(MessengerServer.AccountSeed.load()))
        val account = UserConfig.selectedAccount
        val controller = MessagesController.getInstance(account)
        controller.loadDialogs(0, 0, 50, false)
        val storage = MessagesStorage.getInstance(account)
        // The dialogs are written to SQLite on the storage queue; the channel row must be there first.
        waitUntil {
            val cursor = storage.database.queryFinalized("SELECT m.uid FROM chats as m INNER JOIN dialogs as r ON r.did = -m.uid WHERE m.uid = 3001")
            val stored = cursor.next()
            cursor.dispose()
            stored
        }
        val io = Executors.newSingleThreadExecutor()
        val settings = MessagesController.getMainSettings(account)
        settings.edit().remove("select_all_channel").commit()
        io.submit {
            TimelineDatabaseHolder.getDefaultDatabase().clearAllTables()
            ChannelRepository.saveChannel(ChannelSettingData(3001L, false, 5L))
            ChannelRepository.saveChannel(ChannelSettingData(9999L, true, 6L))
            FlowManager.loadChannelSelection()
        }.get()

        // "Daily news" (3001) is the only broadcast channel and it is not subscribed.
        waitUntil { settings.contains("select_all_channel") }
        assertFalse(settings.getBoolean("select_all_channel", true))
        assertFalse(3001L.isChannelSelected())
        io.submit {
            assertNull(TimelineDatabaseHolder.getDefaultDatabase().channelDao().getChannelSettings(9999L))
            assertEquals(listOf(3001L), ChannelRepository.getAllChannels().map { it.channelId })
            ChannelRepository.setSubscribed(3001L, true)
        }.get()

        waitUntil { settings.getBoolean("select_all_channel", false) }
        assertTrue(3001L.isChannelSelected())
        // Room refuses queries on the main thread, as the program runs them off it.
        assertEquals(listOf(3001L), io.submit<List<Long>> { ChannelRepository.getSubscribedChannelIds() }.get())
    }

    private fun waitUntil(condition: () -> Boolean) {
        val end = System.nanoTime() + 5_000_000_000L
        while (!condition()) {
            assertTrue("timed out", System.nanoTime() < end)
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
    }
}
