package nortavan

import android.view.View
import app.recent.RecentDialogManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.telegram.messenger.R
import org.telegram.ui.LaunchActivity

/** The recent chats' period dialog stores the picked period (7, 14 or 30 days) for the recent chats folder. */
@RunWith(RobolectricTestRunner::class)
class PeriodSelectDialogTest {

    @Test
    fun confirmedPeriodIsStored() {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        RecentDialogManager.setTimeLimit(7)
        val presenter = NortaVanPresenter()
        presenter.loadSettings()
        val dialog = PeriodSelectDialog(activity, presenter)
        dialog.show()
        ShadowLooper.idleMainLooper()
        dialog.findViewById<View>(R.id.in_fourteen_days)!!.performClick()
        dialog.findViewById<View>(R.id.confirm)!!.performClick()
        assertEquals(14, RecentDialogManager.getTimeLimitDays())

        // An odd stored value opens on the nearest choice and confirming writes that choice.
        RecentDialogManager.setTimeLimit(20)
        presenter.loadSettings()
        val again = PeriodSelectDialog(activity, presenter)
        again.show()
        again.findViewById<View>(R.id.confirm)!!.performClick()
        assertEquals(30, RecentDialogManager.getTimeLimitDays())
    }
}
