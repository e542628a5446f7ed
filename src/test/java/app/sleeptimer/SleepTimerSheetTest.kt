package app.sleeptimer

import com.lanmerex.view.SwitchView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.telegram.ui.LaunchActivity
import android.view.View
import android.view.ViewGroup

/** The sleep-timer sheet opens on the running timer's minutes; turning on "finish the current track" and closing it restarts the timer with that choice. */
@RunWith(RobolectricTestRunner::class)
class SleepTimerSheetTest {

    @After
    fun stop() {
        SleepTimer.reset()
    }

    private fun findSwitch(view: View): SwitchView? {
        if (view is SwitchView) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                findSwitch(view.getChildAt(i))?.let { return it }
            }
        }
        return null
    }

    @Test
    fun finishCurrentChoiceIsAppliedOnClose() {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        SleepTimer.start2(30, false)
        var set: Pair<Int, Boolean>? = null
        val sheet = SleepTimerSheet(activity)
        sheet.setListener(object : SleepTimerSheet.TimerListener {
            override fun onTimerSet(minutes: Int, finishCurrent: Boolean) {
                set = minutes to finishCurrent
            }

            override fun onTimerCancelled() {}
        })
        sheet.show()
        ShadowLooper.idleMainLooper()
        val switch = findSwitch(sheet.window!!.decorView)!!
        assertEquals(false, switch.isSwitchChecked)
        switch.performClick()
        assertTrue(switch.isSwitchChecked)

        sheet.dismiss()
        assertEquals(30 to true, set)
        assertEquals(30, SleepTimer.getConfig().minutes)
        assertTrue(SleepTimer.getConfig().finishCurrent)
        assertTrue(SleepTimer.isRunning())
    }
}
