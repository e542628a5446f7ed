/*
 * Suspends a coroutine until a Retrofit call finishes and maps every outcome to an ApiResult.
 * enqueue delivers the outcome through the callback, and cancelling the coroutine cancels the call
 * through bindCancel.
 */
package app.net.await

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

suspend fun <T> Call<T>.awaitCall(): ApiResult =
    suspendCancellableCoroutine { cont ->
        enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                val result: Result<ApiResult> = runCatching {
                    if (response.isSuccessful) {
                        // A successful reply with no body becomes Failure; the labeled return
                        // leaves only the runCatching block.
                        val body = response.body() ?: return@runCatching ApiResult.Failure(NullPointerException("Response body is null"))
                        ApiResult.Success(body, raw = response.raw())
                    } else {
                        ApiResult.HttpError(HttpException(response), raw = response.raw())
                    }
                }

                // If building the result threw, resumeWith rethrows that exception from awaitCall.
                cont.resumeWith(result)
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                // A cancelled continuation has already resumed, so this failure is dropped.
                if (cont.isCancelled) return
                cont.resumeWith(Result.success(ApiResult.Failure(t)))
            }
        })

        bindCancel(cont)
    }

private fun Call<*>.bindCancel(cont: CancellableContinuation<ApiResult>) {
    cont.invokeOnCancellation {
        try {
            cancel()
        } catch (e: Throwable) {
            // errors while cancelling the call are ignored
        }
    }
}
