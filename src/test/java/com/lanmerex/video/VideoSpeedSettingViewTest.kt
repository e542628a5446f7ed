package com.lanmerex.video

import android.app.Activity
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.telegram.messenger.MessagesController
import org.telegram.messenger.R

/**
 * The feed's speed choice: a tapped speed is stored (video_speed) and marked, the player is told
 * the new multiplier once, and tapping the chosen speed again does not tell it again.
 */
@RunWith(RobolectricTestRunner::class)
class VideoSpeedSettingViewTest {

    @Test
    fun chosenSpeedIsStoredMarkedAndReportedOnce() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = VideoSpeedSettingView(activity, null)
        val speeds = ArrayList<Float>()
        view.onPlaybackSpeedChanged = { speeds.add(it) }
        val normal = view.findViewById<TextView>(R.id.videoSpeedOp2)!!
        val double = view.findViewById<TextView>(R.id.videoSpeedOp4)!!
        assertTrue(normal.isSelected)

        double.performClick()
        double.performClick()
        assertEquals(listOf(2.0f), speeds)
        assertEquals(3, MessagesController.getGlobalMainSettings().getInt("video_speed", 1))
        assertEquals(2.0f, VideoSpeedSettingView.getSpeedMultiplier())
        assertTrue(double.isSelected)
        assertFalse(normal.isSelected)
    }
}
