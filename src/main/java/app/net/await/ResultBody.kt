/*
 * Yields the body of a Success, or null for every other ApiResult.
 */
package app.net.await

fun ApiResult.successBody(): Any? = (this as? ApiResult.Success)?.body
