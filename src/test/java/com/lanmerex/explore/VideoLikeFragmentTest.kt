package com.lanmerex.explore

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.explore.callback.LikeApi
import backend.server.BackendServer
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import com.lanmerex.TmExtApp.network.NexusHttpEngine
import com.lanmerex.explore.feed.LikeVideoRequest
import com.lanmerex.mydisk.FileInfo
import com.lanmerex.explore.bean.CancelLikesParamsRequest
import com.lanmerex.explore.bean.VideoParamsRequest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.telegram.messenger.R
import org.telegram.ui.LaunchActivity

/**
 * The liked-videos screen lists the account's likes from /message/get_likes, newest first; a long
 * press selects a row and the delete action cancels that like on the backend and drops the row.
 */
@RunWith(RobolectricTestRunner::class)
class VideoLikeFragmentTest {

    private fun like(api: LikeApi, msgId: Int, name: String) {
        val file = FileInfo("", msgId, 3001L, 0L, name, null, "", name, "", null, null, 0, 1765800000L)
        assertTrue(api.likeVideo(LikeVideoRequest(file)).execute().isSuccessful)
    }

    private fun shown(list: RecyclerView): List<String> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 2000)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.video_name)!!.text.toString() }
    }

    private fun await(done: () -> Boolean) {
        val end = System.nanoTime() + 10_000_000_000L
        while (!done()) {
            assertTrue("timed out", System.nanoTime() < end)
            Thread.sleep(10)
            ShadowLooper.idleMainLooper()
        }
    }

    @Test
    fun likesAreListedAndCancelled() {
        BackendServer.start()
        SignedInAccount.logIn()
        val api = NexusHttpEngine.createSyncAPI(LikeApi::class.java)
        like(api, 71, "first.mp4")
        like(api, 72, "second.mp4")

        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val screen = VideoLikeFragment()
        activity.presentFragment(screen)
        val list: RecyclerView = screen.recyclerView!!
        await { list.adapter!!.itemCount == 2 }
        assertEquals(listOf("second.mp4", "first.mp4"), shown(list))

        list.getChildAt(0).performLongClick()
        assertTrue(screen.actionBar.isActionModeShowed)
        screen.actionBar.actionBarMenuOnItemClick.onItemClick(1)
        await { list.adapter!!.itemCount == 1 }
        assertEquals(listOf("first.mp4"), shown(list))
        val left = NexusHttpEngine.createSyncAPI(LikedVideosViewModel.LikesApi::class.java)
        val rest = runBlocking { left.fetchVideos(VideoParamsRequest(null, 15))!!.files!! }
        assertEquals(listOf("first.mp4"), rest.map { it.filename })
        // the backend stand-in lives on for the other tests: leave no likes behind
        runBlocking { left.cancelLikes(CancelLikesParamsRequest(rest.map { it.fid!! })) }
    }
}
