/*
 * Holds a speech-to-text outcome: the text, a success flag and an optional error code.
 */
package app.voice.state

data class Voice2TextResult(
    val resultText: String,
    val success: Boolean,
    val errorMsg: SendErrorCode?,
)
