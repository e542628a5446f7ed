package app.transcribe

/** The step a voice message's transcription is at, in the order they happen. */
enum class TranscribeState {
    PREPARING,
    UPLOADING,
    TRANSCRIBING,
    SUCCESS,

    /** Recognized, but no words were found. */
    EMPTY,
    FAILURE,
}
