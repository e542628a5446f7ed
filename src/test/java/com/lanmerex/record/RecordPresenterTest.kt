package com.lanmerex.record

import backend.server.BackendServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.telegram.messenger.MessageObject
import org.telegram.messenger.NotificationCenter
import org.telegram.tgnet.TLRPC
import java.io.File

/**
 * Voice to text refuses, before any upload, a sheet without a recording and a recording longer than
 * 60 seconds.
 */
@RunWith(RobolectricTestRunner::class)
class RecordPresenterTest {
    private val view = object : IRecordView {
        override val quickShortcut = ""
        override val quickShortcutId = 0
        override val threadMessage: MessageObject? = null
        override fun setRecordVideoTime(text: String) {}
        override fun showRecordWave(waveform: ByteArray) {}
        override fun updateVoicePlayProgress(progress: Float) {}
        override fun updateRecordTime(s: String) {}
        override fun finishPlayVoice() {}
    }

    @Test
    fun voiceToTextRefusesNoRecordingAndOverSixtySeconds() = runBlocking {
        val presenter = RecordPresenter(view)
        val none = presenter.voice2Text()
        assertEquals(Voice2TextErrorMsg.NO_VOICE_FILE, none.errorMsg)

        val document = TLRPC.TL_document().apply {
            mime_type = "audio/ogg"
            attributes.add(TLRPC.TL_documentAttributeAudio().apply { voice = true; duration = 61.0; waveform = byteArrayOf(1, 2) })
        }
        presenter.didReceivedNotification(NotificationCenter.audioDidSent, 0, 0, document, "/nonexistent/voice.ogg")
        val long = presenter.voice2Text()
        assertFalse(long.success)
        assertEquals(Voice2TextErrorMsg.DURATION_TOO_LONG, long.errorMsg)
    }

    /**
     * Voice to text uploads the recording through OssUploader (storage config, the server-signed PUT
     * into the audio bucket) and hands its object key to speech recognition.
     */
    @Test
    fun recordingIsUploadedSignedAndTranscribed() = runBlocking {
        val server = BackendServer.start()
        com.lanmerex.TmExApp.netconfig.SignedInAccount.logIn()
        val bytes = "OggS voice ${System.nanoTime()}".toByteArray()
        val recording = File.createTempFile("voice", ".ogg").apply { writeBytes(bytes); deleteOnExit() }
        val document = TLRPC.TL_document().apply {
            mime_type = "audio/ogg"
            attributes.add(TLRPC.TL_documentAttributeAudio().apply { voice = true; duration = 3.0; waveform = byteArrayOf(1) })
        }
        val presenter = RecordPresenter(view)
        presenter.didReceivedNotification(NotificationCenter.audioDidSent, 0, 0, document, recording.absolutePath)

        val result = presenter.voice2Text()

        assertTrue(result.success)
        val stored = server.uploadDir().walk().single { it.isFile && it.readBytes().contentEquals(bytes) }
        assertTrue(stored.relativeTo(server.uploadDir()).path.startsWith("audio/"))
        assertEquals("Voice message " + stored.name, result.resultText)
    }
}
