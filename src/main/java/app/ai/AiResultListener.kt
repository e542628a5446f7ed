package app.ai

/**
 * Answer of a background request: success with its result (the caller knows its type), or
 * onError with a message.
 */
interface AiResultListener {
    fun success(result: Any?)

    fun onError(message: String?)
}
