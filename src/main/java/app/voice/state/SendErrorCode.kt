package app.voice.state

import org.telegram.messenger.LocaleController
import org.telegram.messenger.R

/** Why a recording could not be turned into text; message() is what the record dialog shows. */
enum class SendErrorCode(private val stringRes: Int) {
    NO_VOICE_FILE(R.string.VoiceToTextNoRecording),
    DURATION_TOO_LONG(R.string.VoiceToTextTooLong),
    NETWORK_ERROR(R.string.network_error);

    fun message(): String = LocaleController.getString(stringRes)
}
