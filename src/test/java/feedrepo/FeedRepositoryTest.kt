package feedrepo

import app.ui2.ErrorListener
import app.ui2.LifecycleListener
import app.videofilter.VideoFilterStore
import com.lanmerex.TmExApp.adapter.AdapterCallback
import com.lanmerex.TmExApp.adapter.FeedAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import app.cache.settings.ChannelSelectCaches
import app.db.migration.TimelineDatabaseHolder
import com.lanmerex.life.ServerBus
import com.lanmerex.config.data.UserDataSetting
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.telegram.messenger.MessageObject
import org.telegram.messenger.MessagesController
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.ConnectionsManager
import org.telegram.tgnet.server.MessengerServer
import videogroup.GroupStore

/** The video feed's pages: videos of the selected groups from the messenger stand-in, newest first, filtered. */
@RunWith(RobolectricTestRunner::class)
class FeedRepositoryTest {

    private fun await(done: () -> Boolean) {
        val end = System.nanoTime() + 5_000_000_000L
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

    /** The group picker's choice as GroupSelectManager saves it (null: none saved). */
    private fun saveGroups(json: String?) {
        ServerBus.getInstance().holders.remove(ChannelSelectCaches.channelKey(UserConfig.selectedAccount))
        Executors.newSingleThreadExecutor().submit {
            val dao = TimelineDatabaseHolder.getDefaultDatabase().userLocalConfigDao()
            if (json == null) dao.deleteValue(GroupStore.KEY_SELECT_GROUP)
            else dao.insertUserSetting(UserDataSetting(GroupStore.KEY_SELECT_GROUP, json))
        }.get()
    }

    private fun loadFeed(repository: FeedRepository, nextPage: Boolean = false): MutableList<Throwable> {
        val errors = ArrayList<Throwable>()
        var ended = false
        repository.load(object : LifecycleListener {
            override fun onStart() {}
            override fun onEnd() { ended = true }
        }, ErrorListener { errors.add(it) }, nextPage)
        await { ended }
        return errors
    }

    @Test
    fun listsTheSelectedGroupsVideosNewestFirstAndFollowsTheFilter() {
        saveGroups("""{"list":[{"id":3001,"is_select":true},{"id":3002,"is_select":false}]}""")
        val repository = FeedRepository(CoroutineScope(Dispatchers.Main))
        val adapter = FeedAdapter(object : AdapterCallback {})
        repository.attachAdapter(adapter)

        assertTrue(loadFeed(repository).isEmpty())
        assertEquals(2, adapter.itemCount)
        // Only the channel's two video posts, not its text posts nor the unselected group's file.
        assertEquals("Harbour webcam at sunrise", (adapter.getData(0) as MessageObject).messageOwner.message)
        assertEquals("Morning headlines in one minute", (adapter.getData(1) as MessageObject).messageOwner.message)
        assertTrue(repository.isLastPage())
        assertTrue(!repository.isGroupEmpty())

        // Videos over 30 minutes only: the seeded clips have no such duration.
        VideoFilterStore.getInstance().resetFilter(4)
        try {
            loadFeed(repository)
            assertEquals(0, adapter.itemCount)
            assertTrue(repository.isNoMoreData())
        } finally {
            VideoFilterStore.getInstance().resetFilter(0)
        }
    }

    @Test
    fun noSelectedGroupGivesAnEmptyFeed() {
        saveGroups(null)
        val repository = FeedRepository(CoroutineScope(Dispatchers.Main))
        repository.attachAdapter(FeedAdapter(object : AdapterCallback {}))
        loadFeed(repository)
        assertTrue(repository.isGroupEmpty())
        assertEquals(0, repository.size())
    }
}
