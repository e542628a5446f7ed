package com.lanmerex.record

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.telegram.messenger.MessageObject
import org.telegram.messenger.NotificationCenter
import org.telegram.tgnet.TLRPC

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
}
