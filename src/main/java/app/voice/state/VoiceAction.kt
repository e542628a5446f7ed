package app.voice.state

/** What the user does on the voice record dialog. */
class VoiceAction {
    /**
     * The dialog's targets under the finger (the bottom voice key, the cancel icon, voice-to-text,
     * the lock) and the recorder's own steps (kept, paused, transcription finished).
     */
    enum class VoiceActionType {
        BOTTOM_VOICE_SELECTED,
        VOICE_CANCEL_SELECTED,
        VOICE_TO_TEXT_SELECTED,
        LOCK_VOICE_SELECTED,
        LOCK_VOICE_KEEP,
        RECORD_PAUSE,
        VOICE2TEXT_FINISH,
    }
}
