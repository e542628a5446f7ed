package app.transcribe

import android.os.Looper
import backend.server.BackendServer
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import com.lanmerex.TmExtApp.network.NexusHttpEngine
import dispatch.DispatcherSet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.telegram.messenger.MessageObject
import org.telegram.messenger.NotificationCenter
import org.telegram.tgnet.TLRPC
import transcribeapi.TranscribeApi
import java.io.File

/**
 * Voice to text: a sent voice message's recording is uploaded, recognized by the backend and its
 * text put on the message (with the update notification); a recording the recognizer refuses ends
 * as a failure that leaves the message without text.
 */
@RunWith(RobolectricTestRunner::class)
class VoiceTranscriberTest {

    @Before
    fun startBackend() {
        BackendServer.start()
        SignedInAccount.logIn()
    }

    private fun voiceMessage(id: Int, bytes: ByteArray): MessageObject {
        val file = File.createTempFile("voice-$id-", ".ogg").apply { writeBytes(bytes) }
        val message = TLRPC.TL_message()
        message.id = id
        message.peer_id = TLRPC.TL_peerUser().apply { user_id = 77 }
        message.from_id = TLRPC.TL_peerUser().apply { user_id = 77 }
        message.attachPath = file.absolutePath
        message.media = TLRPC.TL_messageMediaDocument()
        message.media.document = object : TLRPC.Document() {}
        message.media.document.mime_type = "audio/ogg"
        message.media.document.attributes.add(TLRPC.TL_documentAttributeAudio().apply { voice = true })
        return MessageObject(0, message, false)
    }

    private fun runUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun recordingBecomesTextAndARefusedOneFails() {
        val transcriber = VoiceTranscriber(DispatcherSet(), NexusHttpEngine.createSyncAPI(TranscribeApi::class.java))
        val updates = ArrayList<MessageObject>()
        val observer = NotificationCenter.NotificationCenterDelegate { _, _, args -> updates.add(args[0] as MessageObject) }
        NotificationCenter.getInstance(0).addObserver(observer, NotificationCenter.voiceTranscriptionUpdate)

        val spoken = voiceMessage(42, byteArrayOf(1, 2, 3))
        assertTrue(VoiceTranscriber.canTranscribe(spoken))
        transcriber.startTranscription(spoken)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(VoiceTranscriber.isPending(spoken))
        runUntil { updates.contains(spoken) }
        assertTrue(spoken.messageOwner.voiceTranscription!!.startsWith("Voice message "))
        assertTrue(spoken.messageOwner.voiceTranscriptionFinal)
        assertFalse(VoiceTranscriber.isPending(spoken))

        val silent = voiceMessage(43, ByteArray(0))
        transcriber.startTranscription(silent)
        runUntil { updates.contains(silent) }
        assertNull(silent.messageOwner.voiceTranscription)
        assertFalse(silent.messageOwner.voiceTranscriptionOpen)
        assertEquals(2, updates.size)
    }
}
