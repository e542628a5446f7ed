package app.recentplay

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import lanmerex.prefs.LanmerexPrefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.telegram.messenger.MessageObject
import org.telegram.tgnet.TLRPC

/**
 * Play history: a save keeps the position and progress (over 99% counts as finished, which drops
 * it from the unfinished list), a later save updates the same record, the no-history switch stops
 * recording, and a deleted download can take its record along.
 */
@RunWith(RobolectricTestRunner::class)
class RecentPlayManagerTest {

    private fun video(id: Int, documentId: Long): MessageObject {
        val document = TLRPC.TL_document().apply {
            this.id = documentId
            dc_id = 2
            mime_type = "video/mp4"
            file_name = "clip$id.mp4"
            size = 4096
        }
        val message = TLRPC.TL_message().apply {
            this.id = id
            peer_id = TLRPC.TL_peerUser().apply { user_id = 1002 }
            dialog_id = 1002
            date = 1765800000
            message = ""
            media = TLRPC.TL_messageMediaDocument().apply { this.document = document }
        }
        return MessageObject(0, message, false)
    }

    @After
    fun historyOn() {
        LanmerexPrefs.globalPrefs().edit().putBoolean("is_open_no_history", false).commit()
    }

    @Test
    fun playsAreRecordedUpdatedAndFinished() = runBlocking(Dispatchers.IO) {
        val clip = video(41, 990041)
        RecentPlayManager.savePlayRecord(clip, 30_000, 60_000, false)
        val first = RecentPlayManager.topUnfinishedFlow(10, 0).first()
        assertEquals(listOf(990041L), first.recentPlayInfos.map { it.documentId })
        assertTrue(first.isEnd)
        val record = RecentPlayManager.recordFlowByMsgId(41, 1002).first()!!
        assertEquals(30_000L, record.curWatchPosMs)
        assertEquals("clip41.mp4", record.fileName)
        // The stored message comes back with its seek point at the saved progress.
        assertEquals(0.5f, record.messageObject!!.forceSeekTo, 0.001f)

        RecentPlayManager.savePlayRecord(clip, 59_700, 60_000, false)
        val history = RecentPlayManager.topPlayHistoryFlow(10, 0).first().recentPlayInfos
        assertEquals(1, history.size)
        assertTrue(history[0].isPlayFinished)
        assertTrue(RecentPlayManager.topUnfinishedFlow(10, 0).first().recentPlayInfos.isEmpty())

        LanmerexPrefs.globalPrefs().edit().putBoolean("is_open_no_history", true).commit()
        RecentPlayManager.savePlayRecord(video(42, 990042), 1_000, 60_000, false)
        assertNull(RecentPlayManager.recordFlowByMsgId(42, 1002).first())

        RecentPlayManager.removeByDocumentId(990041, true)
        assertTrue(RecentPlayManager.topPlayHistoryFlow(10, 0).first().recentPlayInfos.isEmpty())
    }

    @Test
    fun webPageVideosWithoutADocumentKeepTheirOwnRecords() = runBlocking(Dispatchers.IO) {
        fun page(id: Int, pageId: Long, title: String) = MessageObject(0, TLRPC.TL_message().apply {
            this.id = id
            peer_id = TLRPC.TL_peerUser().apply { user_id = 1002 }
            dialog_id = 1002
            date = 1765800000
            message = ""
            media = TLRPC.TL_messageMediaWebPage().apply {
                webpage = TLRPC.TL_webPage().apply { this.id = pageId; url = "https://example.com/$id"; this.title = title }
            }
        }, false)
        RecentPlayManager.savePlayRecord(page(61, 880061, "Harbour tour"), 10_000, 60_000, false)
        RecentPlayManager.savePlayRecord(page(62, 880062, "City walk"), 20_000, 60_000, false)
        assertEquals("Harbour tour", RecentPlayManager.recordFlowByMsgId(61, 1002).first()!!.fileName)
        assertEquals("City walk", RecentPlayManager.recordFlowByMsgId(62, 1002).first()!!.fileName)
    }
}
