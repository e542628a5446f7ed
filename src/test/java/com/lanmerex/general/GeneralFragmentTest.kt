package com.lanmerex.general

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lanmerex.setting.LanmerexSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.telegram.ui.LaunchActivity

/** Customize: tapping the "Hide the Contacts tab" row flips the stored setting the home reads. */
@RunWith(RobolectricTestRunner::class)
class GeneralFragmentTest {

    private fun find(view: View, text: String): View? {
        if (view is TextView && view.text?.toString() == text) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), text)?.let { return it }
        return null
    }

    @Test
    fun contactTabSwitchIsStored() {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val screen = GeneralFragment()
        activity.presentFragment(screen)
        ShadowLooper.idleMainLooper()
        val root = screen.fragmentView!!
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 4000)

        val before = LanmerexSettings.instance.isCloseNavigationContactTab
        var row = find(root, "Hide the Contacts tab")
        assertNotNull(row)
        while (row != null && !row.hasOnClickListeners()) row = row.parent as? View
        row!!.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(!before, LanmerexSettings.instance.isCloseNavigationContactTab)
    }
}
