package app.music.sync

import android.os.Looper
import backend.server.BackendServer
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import com.lanmerex.config.UserConfig
import com.lanmerex.music.MusicFileResult
import com.lanmerex.music.dao.MusicInfo
import com.lanmerex.mydisk.FileInfo
import com.lanmerex.mydisk.FolderInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/**
 * The playlist job through MusicManager against the backend stand-in: a created playlist is kept
 * in the account's config and gets a provider, a track added through the provider is on the
 * server, and removed playlists leave the config. A playlist synced at a changed version
 * replaces only its own cached music.
 */
@RunWith(RobolectricTestRunner::class)
class MusicPlaylistJobTest {

    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(done())
    }

    @Test
    fun playlistIsCreatedFilledAndRemoved() {
        BackendServer.start()
        SignedInAccount.logIn()
        val account = org.telegram.messenger.UserConfig.selectedAccount
        val manager = MusicManager.getInstance(account)

        var created: FolderInfo? = null
        manager.addPlayList("Road trip", { created = it as FolderInfo? })
        waitFor { created != null }
        val fid = created!!.fid!!
        assertTrue(UserConfig.getInstance(account).getMusicSt2()!!.musicList!!.any { it.fid == fid })
        val provider = manager.getProvider(fid)
        assertNotNull(provider)

        var added: MusicFileResult? = null
        val track = FileInfo("", 7, 100L, 0L, "Song", null, "", "song.mp3", "", "Band", null, 4, null)
        provider!!.addMusics(listOf(track), { added = it })
        waitFor { added != null }
        assertEquals("song.mp3", added!!.files!!.single().filename)

        var removedDone = false
        manager.removePlayLists(listOf(fid), object : app.ui2.LifecycleListener {
            override fun onStart() {}
            override fun onEnd() { removedDone = true }
        })
        waitFor { removedDone }
        assertTrue(UserConfig.getInstance(account).getMusicSt2()?.musicList.orEmpty().none { it.fid == fid })
        assertNull(manager.getProvider(fid))
    }

    @Test
    fun versionChangeOfOnePlaylistKeepsOtherPlaylistsMusic() {
        BackendServer.start()
        SignedInAccount.logIn()
        val repository = MusicRepository(org.telegram.messenger.UserConfig.selectedAccount)
        // Room refuses queries on the main thread, as the program runs them off it.
        val db = Executors.newSingleThreadExecutor()
        db.submit { repository.musicStore.insertAllMusic(listOf(
            MusicInfo("other", "t", 1, 100L, 0L, "Tune", null, null, null, "t.mp3", null, 4, 1L, 0, 1L))) }.get()
        var error: Throwable? = null
        val track = FileInfo("m1", 7, 100L, 0L, "Song", null, "", "song.mp3", "", "Band", null, 4, null)
        val job = repository.loadCoverAndPages("p0", "old", false, listOf(track), {}, {}, null,
            object : app.ui2.ErrorListener { override fun onError(throwable: Throwable) { error = throwable } })
        waitFor { job.isCompleted }
        assertNull(error)
        assertEquals(listOf("t"), db.submit(Callable { repository.musicStore.getFolderAllMusic("other")!!.map { it.fid } }).get())
    }
}
