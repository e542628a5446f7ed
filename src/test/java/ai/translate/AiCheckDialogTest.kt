package ai.translate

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
 * Checking an added AI key: a touch asks whether to stop ("Wait" closes the question and keeps the
 * check), and a failed check shows its text and closes the dialog half a second later.
 */
@RunWith(RobolectricTestRunner::class)
class AiCheckDialogTest {

    @Test
    fun waitKeepsTheCheckAndFailureClosesIt() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val dialog = AiCheckDialog(activity)
        dialog.show()
        ShadowLooper.idleMainLooper()
        val text = dialog.findViewById<TextView>(R.id.loading_text)!!
        assertEquals("Checking your AI key…", text.text.toString())

        (dialog.findViewById<View>(R.id.loading_group)!!.parent as View).performClick()
        ShadowLooper.idleMainLooper()
        val ask = ShadowDialog.getLatestDialog()
        assertTrue(ask is StopLoadingDialog && ask.isShowing)
        ask.findViewById<TextView>(R.id.confirm)!!.performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(ask.isShowing)
        assertTrue(dialog.isShowing)

        dialog.setState(AiCheckDialog.STATE_DOWNLOAD_FAIL)
        assertEquals("The AI key could not be verified", text.text.toString())
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        assertFalse(dialog.isShowing)
    }
}
