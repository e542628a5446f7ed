/*
 * successBody as a plain function over an untyped ApiResult (what CallAwait.awaitCall gives), for
 * callers that write `val body: X? = successBody(call)`: the body of a Success as the type the
 * caller expects, or null for an HTTP error or a failure.
 */
package app.net.await

@Suppress("UNCHECKED_CAST")
fun <T> successBody(result: ApiResult): T? = (result as? ApiResult.Success)?.body as T?
