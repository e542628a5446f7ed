package com.lanmerex.music.view

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.music.sync.MusicManager
import backend.server.BackendServer
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import com.lanmerex.mydisk.FileInfo
import com.lanmerex.mydisk.FolderInfo
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.telegram.messenger.R
import org.telegram.messenger.UserConfig
import org.telegram.ui.LaunchActivity

/**
 * One playlist's screen: opening it refreshes the list (ContextRefreshCallback), and the heart of a
 * track puts it into the liked-music playlist and redraws the row as liked (LikeRefreshCallback).
 */
@RunWith(RobolectricTestRunner::class)
class MusicFragmentTest {

    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < deadline) ShadowLooper.idleMainLooper().also { Thread.sleep(20) }
        assertTrue(done())
    }

    private fun heart(list: RecyclerView): ImageView? {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 2000)
        return if (list.childCount > 0) list.getChildAt(0).findViewById(R.id.music_like) else null
    }

    @Test
    fun heartLikesTheTrack() {
        BackendServer.start()
        SignedInAccount.logIn()
        val manager = MusicManager.getInstance(UserConfig.selectedAccount)
        var synced = false
        manager.refresh(object : app.ui2.LifecycleListener {
            override fun onStart() {}
            override fun onEnd() { synced = true }
        })
        waitFor { synced }
        var made: FolderInfo? = null
        manager.addPlayList("Road trip", { made = it as FolderInfo })
        waitFor { made != null }
        val trip = made!!.fid!!
        var added: FileInfo? = null
        val track = FileInfo("", 7, 100L, 0L, "Harbour Lights", null, "", "harbour.mp3", "", "Tidewaters", null, 4, null)
        manager.getProvider(trip)!!.addMusics(listOf(track), { added = it.files!!.single() })
        waitFor { added != null }

        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        try {
            val screen = MusicFragment(Bundle().apply { putString("play_list_id", trip) })
            activity.presentFragment(screen)
            val list = { find(screen.fragmentView!!)!! }
            waitFor { heart(list()) != null }
            assertTrue(!manager.containsFile(added!!.fid))
            heart(list())!!.performClick()
            waitFor { manager.containsFile(added!!.fid) }
            waitFor { shadowOf(heart(list())!!.drawable).createdFromResId == R.drawable.ic_like }
        } finally {
            activity.actionBarLayout.removeAllFragments()
        }
    }

    private fun find(view: View): RecyclerView? {
        if (view is RecyclerView) return view
        if (view is android.view.ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i))?.let { return it }
        return null
    }
}
