/*
 * Models a network outcome as either a preview result or an error code with an optional HTTP
 * status.
 */
package app.network.result

sealed interface Result {
    data class Success(val content: TelegramWebPreview) : Result

    data class Failure(
        val code: ErrorCode,
        val httpStatus: Int? = null,
    ) : Result
}
