package app.ui2

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.telegram.messenger.R

/**
 * The chat-list title input as the Customize screen sets it up: at most 12 units kept, the count
 * shown against the limit, no confirming an empty title, and the confirmed text handed over.
 */
@RunWith(RobolectricTestRunner::class)
class InputDialogTest {

    @Test
    fun keepsTwelveUnitsAndConfirmsOnlyText() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var confirmed: String? = null
        val dialog = InputDialog(activity)
        dialog.setMaxLength(12)
        dialog.setValidator(EmojiTextNormalizer)
        dialog.setAllowEmpty(false)
        dialog.setListener(object : InputDialog.InputListener {
            override fun onConfirm(dialog: InputDialog, input: String) {
                confirmed = input
            }

            override fun onDismissed(dialog: InputDialog) = Unit
        })
        dialog.show()
        val input = dialog.findViewById<EditText>(R.id.input_text)!!
        val count = dialog.findViewById<TextView>(R.id.input_count)!!
        val confirm = dialog.findViewById<TextView>(R.id.button_confirm)!!

        input.setText("Weekend plans!")
        assertEquals("Weekend plan", input.text.toString())
        assertEquals("12/12", count.text.toString())

        input.setText("")
        assertFalse(confirm.isEnabled)
        confirm.performClick()
        assertNull(confirmed)

        input.setText("Team")
        assertEquals("4/12", count.text.toString())
        confirm.performClick()
        assertEquals("Team", confirmed)
    }
}
