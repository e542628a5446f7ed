package app.translate3

import android.app.Activity
import android.view.View
import android.widget.TextView
import app.ui.StopLoadingDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.telegram.messenger.R
import java.util.concurrent.TimeUnit

/**
 * The progress shown while a message is translated before sending: a touch asks whether to stop,
 * "Stop" reaches the cancel listener, and a failure shows its text and closes the dialog after
 * its delay.
 */
@RunWith(RobolectricTestRunner::class)
class PretranslateLoadingDialogTest {

    @Test
    fun touchAsksToStopAndFailureClosesAfterTheDelay() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val dialog = PretranslateLoadingDialog(activity)
        var cancelled = 0
        dialog.setCancelListener(object : PretranslateLoadingDialog.CancelListener {
            override fun onCancelled() {
                cancelled++
            }
        })
        dialog.setState(PretranslateLoadingDialog.STATE_LOADING)
        dialog.show()
        ShadowLooper.idleMainLooper()
        val text = dialog.findViewById<TextView>(R.id.loading_text)!!
        assertEquals("AI is translating…", text.text.toString())

        (dialog.findViewById<View>(R.id.loading_group)!!.parent as View).performClick()
        ShadowLooper.idleMainLooper()
        val ask = ShadowDialog.getLatestDialog()
        assertTrue(ask is StopLoadingDialog && ask.isShowing)
        ask.findViewById<TextView>(R.id.cancel)!!.performClick()
        assertEquals(1, cancelled)
        assertTrue(dialog.isShowing)

        dialog.setDelayMillis(500)
        dialog.setState(PretranslateLoadingDialog.STATE_FAIL)
        assertEquals("Translation failed", text.text.toString())
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS)
        assertTrue(dialog.isShowing)
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun loadingAfterTheEndAnimationShowsOneIcon() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val dialog = PretranslateLoadingDialog(activity)
        dialog.show()
        ShadowLooper.idleMainLooper()
        dialog.setState(PretranslateLoadingDialog.STATE_LOADING)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.loading_icon)!!.visibility)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.loading_end_icon)!!.visibility)
    }
}
