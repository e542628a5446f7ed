/*
 * successBody as an extension of the typed result, for callers that write awaitCall(call).successBody():
 * the body as its Call declared it, or null for an HTTP error or a failure.
 */
package app.net.await

@Suppress("UNCHECKED_CAST")
fun <T> TypedApiResult<T>.successBody(): T? = result.successBody() as T?
