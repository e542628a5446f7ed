/*
 * The body of a Success cast to the type the caller names, or null for every other ApiResult
 * (and for a body of another type).
 */
@file:JvmName("TypedSuccessBody")
package app.net.await

inline fun <reified T> ApiResult.successBody(): T? = (this as? ApiResult.Success)?.body as? T
