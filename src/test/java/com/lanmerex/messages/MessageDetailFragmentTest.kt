package com.lanmerex.messages

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.telegram.messenger.MessageObject
import org.telegram.messenger.MessagesController
import org.telegram.tgnet.TLRPC
import org.telegram.ui.LaunchActivity
import ui.row.StatRowView

/**
 * Message details: one row per fact the message has, in order (text, id, sender with name and
 * username, date, file size with the picture's size, data center), and a tap copies a row's value.
 */
@RunWith(RobolectricTestRunner::class)
class MessageDetailFragmentTest {

    private fun rows(view: View, out: MutableList<StatRowView> = ArrayList()): List<StatRowView> {
        if (view is StatRowView) out.add(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) rows(view.getChildAt(i), out)
        return out
    }

    @Test
    fun rowsFollowTheMessageAndATapCopiesTheValue() {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val user = TLRPC.TL_user().apply { id = 501; first_name = "Ann"; last_name = "Lee"; username = "annlee" }
        MessagesController.getInstance(0).putUser(user, false)
        val message = TLRPC.TL_message().apply {
            id = 7
            message = "hello there"
            from_id = TLRPC.TL_peerUser().apply { user_id = 501 }
            peer_id = TLRPC.TL_peerUser().apply { user_id = 501 }
            date = 1_700_000_000
            media = TLRPC.TL_messageMediaDocument()
            media.document = object : TLRPC.Document() {}
            media.document.mime_type = "image/png"
            media.document.size = 2048
            media.document.dc_id = 2
            media.document.attributes.add(TLRPC.TL_documentAttributeImageSize().apply { w = 640; h = 480 })
        }
        val fragment = MessageDetailFragment()
        fragment.setMessageObject(MessageObject(0, message, false))
        activity.presentFragment(fragment)
        ShadowLooper.idleMainLooper()

        val rows = rows(fragment.fragmentView)
        assertEquals(
            listOf("Message", "Message ID", "From", "Date", "File size", "Data center"),
            rows.map { it.titleView.text.toString() }.filter { it != "File path" }
        )
        val byTitle = rows.associateBy { it.titleView.text.toString() }
        assertEquals("Ann Lee\n@annlee\n501", byTitle["From"]!!.valueView.text.toString())
        assertEquals("DC2 Amsterdam", byTitle["Data center"]!!.valueView.text.toString())
        assertEquals("W:640 H:480", byTitle["File size"]!!.valueView.text.toString().lines().last())

        byTitle["Message ID"]!!.performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("7", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }
}
