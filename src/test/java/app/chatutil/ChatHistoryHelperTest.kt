package app.chatutil

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.telegram.messenger.MessageObject
import org.telegram.tgnet.TLRPC

/** The text the keyword shield reads from a message: own text, else the media's caption, else the group's only caption. */
@RunWith(RobolectricTestRunner::class)
class ChatHistoryHelperTest {
    private fun message(text: String, caption: String? = null): MessageObject {
        val m = TLRPC.TL_message()
        m.message = text
        if (caption != null) {
            m.media = TLRPC.TL_messageMediaPhoto().also { it.captionLegacy = caption }
        }
        return MessageObject(0, m, false)
    }

    @Test
    fun shareText() {
        assertEquals("buy now", ChatHistoryHelper.getShareText(0, message("buy now"), null, true))
        assertEquals("cheap deals", ChatHistoryHelper.getShareText(0, message("", "cheap deals"), null, true))
        val group = MessageObject.GroupedMessages()
        group.messages += message("", "first")
        group.messages += message("", "second")
        // two captions in one album: no single text to check
        assertNull(ChatHistoryHelper.getShareText(0, message(""), group, true))
        group.messages.removeAt(1)
        assertEquals("first", ChatHistoryHelper.getShareText(0, message(""), group, true))
        assertNull(ChatHistoryHelper.getShareText(0, message("\uD83D\uDE00\uD83D\uDE00"), null, true))
    }
}
