package com.lanmerex.slidemenu

import app.recentplay.LoadRecentPlayResult
import app.recentplay.RecentPlayManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.telegram.messenger.MessageObject
import org.telegram.tgnet.TLRPC
import org.telegram.ui.ActionBar.BaseFragment

/**
 * The drawer's last plays: with no history the drawer is told to show its note; otherwise it gets
 * the newest plays, at most the count asked for.
 */
@RunWith(RobolectricTestRunner::class)
class PlayHistoryPresenterTest {

    /** The play-history database outlives a test (its holder is a singleton): start empty. */
    @Before
    fun emptyHistory() = runBlocking(Dispatchers.IO) { RecentPlayManager.clearAllRecords() }

    private var result: LoadRecentPlayResult? = null
    private var noHistory = false

    private val view = object : IPlayHistoryView {
        override fun showPlayHistory(result: LoadRecentPlayResult) { this@PlayHistoryPresenterTest.result = result }
        override fun showNoPlayHistoryView() { noHistory = true }
        override fun getViewScope(): CoroutineScope = CoroutineScope(SupervisorJob())
        override fun getBaseFragment(): BaseFragment? = null
    }

    private fun video(id: Int) = MessageObject(0, TLRPC.TL_message().apply {
        this.id = id
        peer_id = TLRPC.TL_peerUser().apply { user_id = 1002 }
        dialog_id = 1002
        message = ""
        media = TLRPC.TL_messageMediaDocument().apply {
            document = TLRPC.TL_document().apply { this.id = 993000L + id; mime_type = "video/mp4"; file_name = "v$id.mp4" }
        }
    }, false)

    private fun await(done: () -> Boolean) {
        val end = System.nanoTime() + 10_000_000_000L
        while (!done()) {
            assertTrue("timed out", System.nanoTime() < end)
            Thread.sleep(10)
            ShadowLooper.idleMainLooper()
        }
    }

    @Test
    fun drawerGetsTheNewestPlaysOrTheNoHistoryNote() {
        val presenter = PlayHistoryPresenter(view)
        presenter.loadRecentPlayData(10)
        await { noHistory }

        runBlocking(Dispatchers.IO) {
            for (id in 1..12) {
                RecentPlayManager.savePlayRecord(video(id), 1_000, 60_000, false)
                Thread.sleep(3)
            }
        }
        presenter.loadRecentPlayData(10)
        await { result != null }
        assertEquals((12 downTo 3).map { "v$it.mp4" }, result!!.recentPlayInfos.map { it.fileName })
    }
}
