package app.transcribe

import org.telegram.messenger.MessageObject

/** What a transcription request says about its voice message. */
object VoiceMessageInfo {

    /**
     * The id of the voice message's sender (a user, or a chat posting as itself), which the
     * recognizer ties the request to; null when the message names no sender.
     */
    @JvmStatic
    fun resolveId(message: MessageObject): Long? {
        val id = message.fromChatId
        return if (id != 0L) id else null
    }
}
