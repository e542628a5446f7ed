package app.transcribe

/** One voice message: the account that holds it, its dialog and its id. */
data class TranscribeKey(val account: Int, val dialogId: Long, val messageId: Int)
