package app.transcribe

/** Why a voice message got no transcription. */
enum class TranscribeError {
    /** The recording is neither on disk nor could it be downloaded. */
    FILE_UNAVAILABLE,

    /** The message has no document or no sender to tie the request to. */
    INVALID_MESSAGE,

    /** The recording could not be uploaded for the recognizer. */
    UPLOAD_FAILED,

    /** The recognizer answered nothing usable. */
    INVALID_RESPONSE,

    /** The request to the recognizer failed. */
    API_FAILED,
}
