package app.music.sync

import android.os.Looper
import backend.server.BackendServer
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import com.lanmerex.config.UserConfig
import com.lanmerex.music.MusicFileResult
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

/**
 * The playlist job through MusicManager against the backend stand-in: a created playlist is kept
 * in the account's config and gets a provider, a track added through the provider is on the
 * server, and removed playlists leave the config.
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
}
