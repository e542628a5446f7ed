package com.lanmerex.music.dao

import app.db.migration.TimelineDatabaseHolder
import app.music.sync.BatchedMusicInfoDao
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.Executors

/**
 * The playlists' cache that MusicRepository syncs into: a folder's rows come back newest sort
 * first with their stored message joined in, the marker row ("-") keeps the server's list version
 * in its link, and folder ids past the 100-id chunk size are all deleted.
 */
@RunWith(RobolectricTestRunner::class)
class MusicCacheTest {

    private fun track(folder: String, fid: String, msgId: Int, sortIdx: Long) =
        MusicInfo(folder, fid, msgId, 100L, 0L, fid, null, "Band", null, "$fid.mp3", null, 4, 1L, 0, sortIdx)

    @Test
    fun rowsJoinTheirMessagesAndTheMarkerKeepsTheVersion() {
        val db = TimelineDatabaseHolder.getDatabaseForUser(5151L)
        // Room refuses queries on the main thread, as the program runs them off it.
        Executors.newSingleThreadExecutor().submit {
            val dao = BatchedMusicInfoDao(db.musicDao())
            dao.insertAllMusic(listOf(
                track("p1", "a", 5, 1L), track("p1", "b", 6, 2L), track("p2", "c", 7, 1L),
                MusicInfo("p1", "-", 0, 0L, 0L, null, null, null, null, null, "v7", 0, -1L, 0, 0L),
            ))
            dao.insertAllMessage(listOf(Message(100L, 5, "DATA-a", "1005")))

            val rows = dao.getFolderAllMusic("p1")!!
            assertEquals(listOf("b", "a", "-"), rows.map { it.fid })
            assertEquals("DATA-a", rows[1].message)
            assertNull(rows[0].message)
            assertEquals("v7", dao.getMusicLink("p1", "-"))

            dao.deleteAllMusicInFolder(List(150) { "x$it" } + "p2")
            assertEquals(listOf("p1"), dao.getAllFolderIds())
            dao.deleteByFidsUnderParentFid("p1", listOf("a"))
            assertEquals(listOf("b", "-"), dao.getFolderAllMusicLight("p1")!!.map { it.fid })
        }.get()
    }
}
