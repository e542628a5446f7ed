package app.bot

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * The protected-content save confirmation: its text names the sender, the "don't ask again" box
 * starts checked and flips on a tap of its row, and the buttons report the box and the cancel.
 */
@RunWith(RobolectricTestRunner::class)
class NoForwardsDownloadDialogTest {

    @Test
    fun confirmReportsTheBoxAndCancelIsPassedOn() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val answers = ArrayList<String>()
        val dialog = object : NoForwardsDownloadDialog(activity) {
            override fun onCancel() {
                answers.add("cancel")
            }

            override fun onConfirm(checked: Boolean) {
                answers.add("confirm $checked")
            }
        }
        dialog.setTips("News Channel")
        dialog.show()
        ShadowLooper.idleMainLooper()
        assertEquals(
            "News Channel protected this content from saving. Save it through the download bot?",
            dialog.binding.dialogContent.text.toString()
        )
        dialog.setTips(null)
        assertEquals("This content is protected from saving. Save it through the download bot?", dialog.binding.dialogContent.text.toString())

        dialog.binding.dialogBtnConfirm.performClick()
        dialog.binding.dialogCheckContainer.performClick()
        dialog.binding.dialogBtnConfirm.performClick()
        dialog.binding.dialogBtnCancel.performClick()
        assertEquals(listOf("confirm true", "confirm false", "cancel"), answers)
    }
}
