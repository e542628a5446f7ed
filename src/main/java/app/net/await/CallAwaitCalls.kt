/*
 * The awaitCall extension as an object member, for callers that write CallAwait.awaitCall(call).
 */
package app.net.await

import retrofit2.Call

object CallAwait {
    suspend fun <T> awaitCall(call: Call<T>): ApiResult = call.awaitCall()
}
