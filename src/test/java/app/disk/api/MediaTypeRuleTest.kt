package app.disk.api

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.telegram.messenger.MessageObject
import org.telegram.tgnet.TLRPC

/**
 * My Disk saves only messages whose media kind is known (MyDiskSaver.canSaveToDisk): the first
 * matching check wins, so an "application/mp4" document is a video and not a file, and a plain
 * text message is of no kind.
 */
@RunWith(RobolectricTestRunner::class)
class MediaTypeRuleTest {

    private fun documentMessage(mime: String): MessageObject {
        val message = TLRPC.TL_message()
        message.message = ""
        message.media = TLRPC.TL_messageMediaDocument().apply {
            document = TLRPC.TL_document().apply { mime_type = mime }
        }
        return MessageObject(0, message, false)
    }

    @Test
    fun firstMatchingKindWins() {
        assertEquals(MessageKind.VIDEO, documentMessage("application/mp4").getMediaType())
        assertEquals(MessageKind.FILE, documentMessage("application/pdf").getMediaType())
        assertEquals(MessageKind.IMAGE, documentMessage("image/png").getMediaType())
        val text = TLRPC.TL_message().apply { message = "hello" }
        assertEquals(MessageKind.UNKOWN, MessageObject(0, text, false).getMediaType())
    }
}
