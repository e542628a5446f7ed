package com.lanmerex.explore.fragment
import backend.server.BackendServer

import app.cache.settings.ChannelSelectCaches
import app.db.migration.TimelineDatabaseHolder
import com.lanmerex.life.ServerBus
import com.lanmerex.TmExApp.adapter.MultiTypeAdapter
import com.lanmerex.common.MainEntranceHelper
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import com.lanmerex.TmExtApp.network.NexusHttpEngine
import com.lanmerex.explore.LikedVideosViewModel
import com.lanmerex.explore.bean.CancelLikesParamsRequest
import com.lanmerex.explore.bean.VideoParamsRequest
import com.lanmerex.explore.feed.FeedPlayerView
import com.lanmerex.explore.feed.FeedOrientationView
import com.lanmerex.player.VideoSize
import com.lanmerex.video.player.FeedVideoManager
import android.content.pm.ActivityInfo
import lanmerex.prefs.LanmerexPrefs
import com.lanmerex.config.data.UserDataSetting
import com.lanmerex.video.VideoFloatLayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.telegram.messenger.MessageObject
import org.telegram.messenger.MessagesController
import org.telegram.messenger.R
import kotlinx.coroutines.runBlocking
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.ConnectionsManager
import org.telegram.tgnet.server.MessengerServer
import org.telegram.tgnet.TLRPC
import org.telegram.ui.DialogsActivity
import org.telegram.ui.LaunchActivity
import videogroup.GroupStore
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import evravio.EvravioAccount
import msgkey.MessageKeys

/**
 * The video feed (IMainEntrance.newVideoFragment): with "Daily news" chosen in the group picker's
 * saved choice, the feed pages in that channel's video posts from the messenger stand-in, newest
 * first; once the free day's videos are used up (the store answers unpaid) the feed loads nothing.
 * Played to their ends, the feed's videos are what uses the free day up; a page's heart likes its video on the backend;
 * a page's long press offers saving the video to the gallery and sharing its file; its forward button sends it to a picked chat.
 */
@RunWith(RobolectricTestRunner::class)
class VideoFragmentTest {

    private fun await(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.nanoTime() + timeoutMs * 1_000_000L
        while (!done() && System.nanoTime() < end) {
            Thread.sleep(10)
            ShadowLooper.idleMainLooper()
        }
        return done()
    }

    private val opened = ArrayList<LaunchActivity>()
    private lateinit var server: MessengerServer

    private fun openFeed(channelId: Long = 3001): VideoFragment {
        BackendServer.start()
        server = MessengerServer(MessengerServer.AccountSeed.load())
        ConnectionsManager.setRequestHandler(server)
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        opened.add(activity)
        val controller = MessagesController.getInstance(UserConfig.selectedAccount)
        controller.loadDialogs(0, 0, 50, false)
        assertTrue(await { controller.getChat(3001L) != null && !controller.loadingDialogs && activity.lastFragment != null })
        // the saved choice counts while no picker of this account is loaded
        ServerBus.getInstance().holders.remove(ChannelSelectCaches.channelKey(UserConfig.selectedAccount))
        Executors.newSingleThreadExecutor().submit {
            TimelineDatabaseHolder.getDefaultDatabase().userLocalConfigDao().insertUserSetting(
                UserDataSetting(GroupStore.KEY_SELECT_GROUP, """{"list":[{"id":$channelId,"is_select":true}]}"""))
        }.get()
        val feed = MainEntranceHelper.newVideoFragment() as VideoFragment
        activity.presentFragment(feed)
        return feed
    }

    private fun shown(feed: VideoFragment): List<String> {
        val adapter = feed.recyclerView?.adapter as? MultiTypeAdapter ?: return emptyList()
        return (0 until adapter.itemCount).mapNotNull { (adapter.getData(it) as? MessageObject)?.messageOwner?.message }
    }

    @Test
    fun showsTheChosenGroupsVideosUntilTheFreeDayRunsOut() {
        MessagesController.getGlobalMainSettings().edit().clear().commit()
        try {
            val feed = openFeed()
            assertTrue(await { shown(feed).size == 2 })
            assertEquals(listOf("Harbour webcam at sunrise", "Morning headlines in one minute"), shown(feed))

            val layer = VideoFloatLayer(RuntimeEnvironment.getApplication())
            repeat(VideoFloatLayer.FREE_VIDEOS_PER_DAY) { layer.onPlayFinished() }
            assertTrue(VideoFloatLayer.isBlocked())
            val blocked = openFeed()
            await(2_000) { shown(blocked).isNotEmpty() }
            assertEquals(emptyList<String>(), shown(blocked))
        } finally {
            // closed screens stop hearing the account's notifications (a later test's log-out)
            opened.forEach { it.actionBarLayout.removeAllFragments() }
            MessagesController.getGlobalMainSettings().edit().clear().commit()
        }
    }

    @Test
    fun playingTheChosenGroupsClipsToTheirEndsUsesUpTheFreeDay() {
        MessagesController.getGlobalMainSettings().edit().clear().commit()
        try {
            // the group "Short clips" holds as many one-second videos as a free day allows; the group
            // picker's Confirm also turns on the feed's paging near the end of a page
            LanmerexPrefs.videoPrefs().edit().putBoolean("is_start_up_show", true).commit()
            val feed = openFeed(3010)
            // thirty clips play in real time, about fifty seconds here; a slower machine gets more
            val end = System.nanoTime() + 150_000_000_000L
            while (!VideoFloatLayer.isBlocked() && System.nanoTime() < end) {
                Thread.sleep(10)
                ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
            }
            assertEquals(VideoFloatLayer.FREE_VIDEOS_PER_DAY, shown(feed).size)
            assertEquals(VideoFloatLayer.FREE_VIDEOS_PER_DAY, VideoFloatLayer.finishedToday())
        } finally {
            opened.forEach { it.actionBarLayout.removeAllFragments() }
            MessagesController.getGlobalMainSettings().edit().clear().commit()
        }
    }

    @Test
    fun theLikeButtonLikesThePageVideoOnTheBackend() {
        MessagesController.getGlobalMainSettings().edit().clear().commit()
        SignedInAccount.logIn()
        val likes = NexusHttpEngine.createSyncAPI(LikedVideosViewModel.LikesApi::class.java)
        try {
            val feed = openFeed()
            assertTrue(await { shown(feed).size == 2 && feed.recyclerView?.findViewHolderForAdapterPosition(0) != null })
            val page = feed.recyclerView!!.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<FeedPlayerView>(R.id.videoPlayer)
            page!!.likeBtn.performClick()
            var liked = emptyList<String?>()
            await { liked = runBlocking { likes.fetchVideos(VideoParamsRequest(null, 15))?.files.orEmpty().map { it.filename } }; liked.isNotEmpty() }
            assertEquals(listOf("Harbour sunrise.mp4"), liked)
            // a second tap takes the like back: the backend's list is empty again
            val message = page.messageObject!!
            assertTrue(await { page.feedVideoPresenter.isLiked(message) })
            page.likeBtn.performClick()
            assertTrue(await { !page.feedVideoPresenter.isLiked(message) })
            assertEquals(emptyList<String?>(), runBlocking { likes.fetchVideos(VideoParamsRequest(null, 15))?.files.orEmpty().map { it.filename } })
        } finally {
            opened.forEach { it.actionBarLayout.removeAllFragments() }
            MessagesController.getGlobalMainSettings().edit().clear().commit()
            // the backend stand-in lives on for the other tests: leave no likes behind
            val left = runBlocking { likes.fetchVideos(VideoParamsRequest(null, 15))?.files.orEmpty().mapNotNull { it.fid } }
            runBlocking { likes.cancelLikes(CancelLikesParamsRequest(left)) }
        }
    }

    @Test
    fun aPagesLongPressSavesTheVideoToTheGalleryAndSharesItsFile() {
        MessagesController.getGlobalMainSettings().edit().clear().commit()
        try {
            val feed = openFeed()
            assertTrue(await { shown(feed).size == 2 && feed.recyclerView?.findViewHolderForAdapterPosition(0) != null })
            val activity = opened.last()
            fun options(): View {
                // the page's player takes its long press once the page is set up; a played clip may have moved the feed on
                // (it can end and move on again while the wait runs: each look scrolls back)
                assertTrue(await(15_000) { feed.recyclerView!!.scrollToPosition(0); feed.recyclerView!!.findViewHolderForAdapterPosition(0) != null })
                val player = feed.recyclerView!!.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<FeedPlayerView>(R.id.videoPlayer)!!
                val before = ShadowDialog.getLatestDialog()
                assertTrue(await { player.performLongClick(); ShadowDialog.getLatestDialog().let { it != null && it !== before && it.isShowing } })
                return ShadowDialog.getLatestDialog().window!!.decorView
            }
            fun click(view: View, text: String) {
                var row = findText(view, text)
                while (row != null && !row.hasOnClickListeners()) row = row.parent as? View
                row!!.performClick()
            }
            // the bulletin hides itself 1.5 s (looper clock) after it shows, which background work can pass
            // between two looks: its showing in the feed's frame is caught as it is added
            var saved = false
            (feed.fragmentView as ViewGroup).setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
                override fun onChildViewAdded(parent: View?, child: View?) { saved = saved || findText(child, "Video saved to the gallery.") != null }
                override fun onChildViewRemoved(parent: View?, child: View?) {}
            })
            click(options(), "Save to gallery")
            assertTrue(await(15_000) { saved })
            click(options(), "Share file")
            assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).nextStartedActivityForResult?.intent?.action)
        } finally {
            opened.forEach { it.actionBarLayout.removeAllFragments() }
            MessagesController.getGlobalMainSettings().edit().clear().commit()
        }
    }

    /** The page's forward button opens the chat picker; picking Saved Messages sends the video there. */
    @Test
    fun aPagesForwardButtonSendsTheVideoToThePickedChat() {
        MessagesController.getGlobalMainSettings().edit().clear().commit()
        SignedInAccount.logIn()
        try {
            val feed = openFeed()
            assertTrue(await { shown(feed).size == 2 && feed.recyclerView?.findViewHolderForAdapterPosition(0) != null })
            val activity = opened.last()
            val self = UserConfig.getInstance(UserConfig.selectedAccount).clientUserId
            fun saved() = (server.handleRequest(0, TLRPC.TL_messages_getHistory().apply {
                peer = MessagesController.getInstance(UserConfig.selectedAccount).getInputPeer(self); limit = 50
            }) as TLRPC.messages_Messages).messages
            val before = saved().size
            feed.recyclerView!!.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<FeedPlayerView>(R.id.videoPlayer)!!.forwardBtn.performClick()
            val picker = activity.lastFragment as DialogsActivity
            picker.didSelectDialog(self)
            assertTrue(await { saved().size == before + 1 })
            assertEquals("Harbour webcam at sunrise", saved()[0].message)
            assertTrue(saved()[0].media != null && saved()[0].fwd_from != null)
        } finally {
            opened.forEach { it.actionBarLayout.removeAllFragments() }
            MessagesController.getGlobalMainSettings().edit().clear().commit()
        }
    }

    /**
     * A landscape video's "Full screen" button plays it in a window of its own turned to landscape; the
     * window's back button hands the player back to the page and restores the screen's orientation.
     */
    @Test
    fun aLandscapeVideosFullScreenButtonTurnsThePlayerToLandscapeAndBack() {
        MessagesController.getGlobalMainSettings().edit().clear().commit()
        try {
            val feed = openFeed()
            assertTrue(await { shown(feed).size == 2 && feed.recyclerView?.findViewHolderForAdapterPosition(0) != null })
            val activity = opened.last()
            FeedVideoManager.getCurrentAccountInstance().pause()
            val page = feed.recyclerView!!.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<FeedPlayerView>(R.id.videoPlayer)!!
            val player = page.findViewById<View>(R.id.aspectLayout)!!
            val before = activity.requestedOrientation
            // the controller's answer to a 1280x720 video's first drawn frame (the host's player draws none)
            page.changeHorizonPlayBtnVisible(true, VideoSize(1280, 720))
            val button = page.findViewById<View>(R.id.horizontal_btn)!!
            assertEquals(View.VISIBLE, button.visibility)
            button.performClick()
            assertTrue(await { FeedOrientationView.activeInstance?.get()?.isAttachedToWindow == true })
            val window = FeedOrientationView.activeInstance!!.get()!!
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
            assertTrue(generateSequence(player.parent as View?) { it.parent as? View }.any { it === window })
            window.findViewById<View>(R.id.bt_back)!!.performClick()
            assertEquals(before, activity.requestedOrientation)
            assertTrue(await { !window.isAttachedToWindow } && FeedOrientationView.activeInstance == null)
            assertTrue(generateSequence(player.parent as View?) { it.parent as? View }.any { it === page })
            assertEquals(View.VISIBLE, button.visibility)
        } finally {
            opened.forEach { it.actionBarLayout.removeAllFragments() }
            MessagesController.getGlobalMainSettings().edit().clear().commit()
        }
    }

    /** The page's cloud-drive button saves its video to the account's drive list; the saved button then takes no more taps. */
    @Test
    fun aPagesCloudDriveButtonSavesTheVideo() {
        MessagesController.getGlobalMainSettings().edit().clear().commit()
        try {
            val feed = openFeed()
            assertTrue(await { shown(feed).size == 2 && feed.recyclerView?.findViewHolderForAdapterPosition(0) != null })
            val page = feed.recyclerView!!.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<FeedPlayerView>(R.id.videoPlayer)!!
            val message = page.messageObject!!
            val drive = EvravioAccount.getInstance(message.currentAccount).messageManager()
            assertTrue(page.evravioBtn.isEnabled)
            page.evravioBtn.performClick()
            assertTrue(drive.isSaved(MessageKeys.of(message)))
            assertTrue(page.evravioBtn.isSelected)
            assertEquals("1 added to the cloud drive", ShadowToast.getTextOfLatestToast())
        } finally {
            opened.forEach { it.actionBarLayout.removeAllFragments() }
            MessagesController.getGlobalMainSettings().edit().clear().commit()
        }
    }

    private fun findText(view: View?, text: String): View? {
        if (view == null || view.visibility != View.VISIBLE) return null
        if (view is TextView && view.text?.toString() == text) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findText(view.getChildAt(i), text)?.let { return it }
        return null
    }
}
