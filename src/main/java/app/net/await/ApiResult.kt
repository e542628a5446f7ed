package app.net.await

import retrofit2.HttpException

/**
 * The outcome of a backend call awaited with awaitCall: the body of a successful reply, an HTTP
 * error status, or a failure (no connection, no body, a reply that could not be read).
 */
sealed class ApiResult {
    data class Success(val body: Any, val raw: okhttp3.Response) : ApiResult()

    data class HttpError(val error: HttpException, val raw: okhttp3.Response) : ApiResult()

    data class Failure(val error: Throwable) : ApiResult()
}
