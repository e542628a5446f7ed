package app.transcribe

/** How one transcription ended: the text (and its language when known), or why there is none. */
sealed class TranscribeResult {
    data class Success(val text: String, val language: String?) : TranscribeResult()

    data class Failure(val error: TranscribeError) : TranscribeResult()
}
