/*
 * Contract the recording presenter uses to read quick-reply and thread context and to push timer,
 * waveform and playback updates.
 */
package com.lanmerex.record

import org.telegram.messenger.MessageObject

interface IRecordView {
    val quickShortcut: String

    val quickShortcutId: Int

    val threadMessage: MessageObject?

    fun setRecordVideoTime(text: String)

    fun showRecordWave(waveform: ByteArray)

    fun updateVoicePlayProgress(progress: Float)

    fun updateRecordTime(s: String)

    fun finishPlayVoice()

}
