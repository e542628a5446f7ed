package com.lanmerex.video

import android.app.Activity
import android.view.View
import app.cache.settings.CacheSettings
import com.lanmerex.view.LeftCheckBoxRightTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.telegram.messenger.R

/**
 * The video cache's keep-time chooser: a tapped option is stored at once and checked alone, and
 * confirm runs the caller's refresh, which sees the stored option (the settings row shows it).
 */
@RunWith(RobolectricTestRunner::class)
class VideoTimeSetDialogTest {

    @Test
    fun chosenKeepTimeIsStoredAndShown() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertEquals(1, CacheSettings.getCacheTimeOption())
        var shown = ""
        val dialog = VideoTimeSetDialog(activity)
        dialog.setOnConfirm { shown = VideoTimeSetDialog.getLabel(CacheSettings.getCacheTimeOption()) }
        dialog.show()
        ShadowLooper.idleMainLooper()
        val never = dialog.findViewById<LeftCheckBoxRightTextView>(R.id.optino4)!!
        val day = dialog.findViewById<LeftCheckBoxRightTextView>(R.id.optino1)!!
        val week = dialog.findViewById<LeftCheckBoxRightTextView>(R.id.optino2)!!
        assertTrue(day.isChecked())

        week.performClick()
        assertEquals(2, CacheSettings.getCacheTimeOption())
        assertTrue(week.isChecked())
        assertFalse(day.isChecked() || never.isChecked())
        assertEquals(7 * 24 * 3600L, CacheSettings.getKeepMediaSeconds())

        dialog.findViewById<View>(R.id.confirm)!!.performClick()
        assertEquals("1 week", shown)
        assertFalse(dialog.isShowing)
    }
}
