package app.feed.recommend

import app.cache.settings.ChannelSelectCaches
import app.disk.api.messagesStorage
import app.explore.callback.MessageSearcher
import app.feed.data.FeedVideoRepository
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import com.lanmerex.explore.bean.ChatSelect
import com.lanmerex.explore.bean.MessageHole
import com.lanmerex.feed.FeedVideoHold
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import lanmerex.prefs.LanmerexPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.telegram.messenger.MediaDataController
import org.telegram.messenger.MessagesController
import org.telegram.messenger.UserConfig

/**
 * The video feed's sync from the user's groups: a media search stores the videos and the synced
 * range, the hole syncer finds the selected channels' open gaps and moves the range up to the
 * newest cached video, and the recommended channels' usernames resolve to cached channel ids.
 */
@RunWith(RobolectricTestRunner::class)
class FeedVideoSyncTest {

    private fun await(done: () -> Boolean) {
        val end = System.nanoTime() + 10_000_000_000L
        while (!done()) {
            assertTrue("timed out", System.nanoTime() < end)
            Thread.sleep(10)
            ShadowLooper.idleMainLooper()
        }
    }

    private fun <T> run(block: suspend () -> T): T {
        val job = CoroutineScope(Dispatchers.IO).async { block() }
        await { job.isCompleted }
        @Suppress("OPT_IN_USAGE")
        return job.getCompleted()
    }

    private val controller get() = MessagesController.getInstance(UserConfig.selectedAccount)

    @Before
    fun freshServer() {
        SignedInAccount.logIn()
        // The channel becomes known (with its access hash) the way a t.me link makes it known.
        controller.loadDialogs(0, 0, 50, false)
        controller.userNameResolver.resolve("dailynews", null) {}
        await { controller.getChat(3001L) != null }
    }

    private fun mediaRows(uid: Long): Int {
        val cursor = messagesStorage.getDatabase().queryFinalized("SELECT COUNT(*) FROM media_v4 WHERE uid = $uid")
        val n = if (cursor.next()) cursor.intValue(0) else 0
        cursor.dispose()
        return n
    }

    @Test
    fun searchStoresVideosAndTheHoleSyncerFollowsTheOpenGaps() {
        val repository = FeedVideoRepository()
        // "Daily news" (-3001) has four posts, two of them videos (ids 2 and 3).
        run { MessageSearcher().loadVideoMessage(-3001L, 50, 0, 0, MediaDataController.MEDIA_PHOTOVIDEO) }
        assertEquals(2, run { repository.countVideosByChannels(listOf(3001L)) })
        assertEquals(FeedVideoHold(-3001L, 3, 2), run { repository.getVideoHold(-3001L) })
        await { mediaRows(-3001L) == 2 }
        // A stored video the feed shows is marked watched.
        val shown = run { repository.videoDao.queryVideoItem(3001L, 2) }!!.messageObject!!
        run { repository.ensureVideoData(shown) }
        assertTrue(run { repository.videoDao.queryVideoItem(3001L, 2) }!!.isWatched)

        val cache = ChannelSelectCaches.getChannelCache(UserConfig.selectedAccount)
        await { !cache.hasUpdateJob }
        cache.adapter.setData(mutableListOf(ChatSelect(3001L, controller.getChat(3001L), select = true)))
        cache.rebuildSelectedMap()
        val db = messagesStorage.getDatabase()
        db.executeFast("REPLACE INTO media_holes_v2 VALUES(-3001, 0, 7, 7)").stepThis().dispose()
        db.executeFast("REPLACE INTO media_holes_v2 VALUES(-3002, 0, 0, 5)").stepThis().dispose()

        val syncer = VideoHoleSyncer()
        // The closed hole (start == end) and the unselected channel's hole don't count.
        val holes = run { syncer.loadHoles() }
        assertEquals(listOf(MessageHole(-3001L, 0, 2)), holes)

        run { syncer.syncHole(holes[0]) }
        assertEquals(FeedVideoHold(-3001L, 3, 3), run { repository.getVideoHold(-3001L) })
        assertEquals(2, run { repository.countVideosByChannels(listOf(3001L)) })
    }

    @Test
    fun recommendedChannelUsernamesResolveToCachedChannelIds() {
        val loader = RecommendVideoLoader()
        assertEquals(-3001L, run { loader.loadChannelId("dailynews") })
        assertEquals(-3001L, LanmerexPrefs.videoPrefs().getLong("dailynews", 0))
        // A user's name is no channel: 0 and nothing cached.
        assertEquals(0L, run { loader.resolveUserId("bea") })
        assertEquals(0L, LanmerexPrefs.videoPrefs().getLong("bea", 0))
    }
}
