package com.lanmerex.video

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.cache.settings.CacheSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.telegram.messenger.MessagesController
import org.telegram.messenger.R
import org.telegram.ui.Components.SlideChooseView
import org.telegram.ui.LaunchActivity
import java.time.Duration

/**
 * The feed settings' play mode: the two rows act as a radio pair, and the chosen mode is stored
 * in the global settings under video_play_model (true: play the video again).
 */
@RunWith(RobolectricTestRunner::class)
class VideoSettingFragmentTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    private fun findText(root: View?, text: String): TextView? {
        if (root is TextView && root.text?.toString() == text) return root
        if (root is ViewGroup) {
            for (i in 0 until root.childCount) {
                findText(root.getChildAt(i), text)?.let { return it }
            }
        }
        return null
    }

    private fun rowOf(view: View): View {
        var v: View = view
        while (!v.hasOnClickListeners() && v.parent is View) v = v.parent as View
        return v
    }

    @Test
    fun playModeRowsStoreTheChosenMode() {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val settings = VideoSettingFragment()
        activity.presentFragment(settings)
        idle()

        rowOf(findText(settings.fragmentView, "Play it again")!!).performClick()
        idle()
        assertTrue(VideoSettingFragment.isPlayModel())
        assertTrue(MessagesController.getGlobalMainSettings().getBoolean("video_play_model", false))

        rowOf(findText(settings.fragmentView, "Go to the next video")!!).performClick()
        idle()
        assertFalse(VideoSettingFragment.isPlayModel())
        assertFalse(MessagesController.getGlobalMainSettings().getBoolean("video_play_model", true))
    }

    /** The cache-size chooser: letting go at its first stop stores "500 MB" (-1), at its last no limit. */
    @Test
    fun cacheSizeChooserStoresTheChosenLimit() {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val settings = VideoSettingFragment()
        activity.presentFragment(settings)
        idle()
        val chooser = settings.fragmentView!!.findViewById<SlideChooseView>(R.id.cacheClearConfigSizeChoose)!!
        chooser.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        chooser.layout(0, 0, 320, chooser.measuredHeight)
        fun release(x: Float) {
            val now = SystemClock.uptimeMillis()
            chooser.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10f, 0))
        }

        release(320f)
        assertEquals(Int.MAX_VALUE, CacheSettings.getCacheSizeLimit())
        release(0f)
        assertEquals(-1, CacheSettings.getCacheSizeLimit())
        activity.actionBarLayout.removeAllFragments()
    }
    /** "Start videos muted": the switch stores the choice ("mute") and the feed's pages (host isMuted) follow it. */
    @Test
    fun startMutedSwitchStoresTheChoiceTheFeedFollows() {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val settings = VideoSettingFragment()
        activity.presentFragment(settings)
        idle()
        val before = VoiceMuteController.instance.isMuted(true)
        for (muted in listOf(!before, before)) {
            rowOf(findText(settings.fragmentView, "Start videos muted")!!).performClick()
            idle()
            assertEquals(muted, MessagesController.getGlobalMainSettings().getBoolean("mute", !muted))
            assertEquals(muted, VoiceMuteController.instance.isMuted())
        }
        activity.actionBarLayout.removeAllFragments()
    }
}
