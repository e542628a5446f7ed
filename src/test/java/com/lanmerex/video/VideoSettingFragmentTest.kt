package com.lanmerex.video

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.telegram.messenger.MessagesController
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
}
