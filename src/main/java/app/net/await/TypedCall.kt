/*
 * awaitCall and successBody as plain functions for callers that write
 * successBody(awaitCall(call)): the result keeps the body type its Call declared, so the body comes
 * back typed (null for an HTTP error or a failure).
 */
package app.net.await

import retrofit2.Call

class TypedApiResult<T>(val result: ApiResult)

suspend fun <T> awaitCall(call: Call<T>): TypedApiResult<T> = TypedApiResult(call.awaitCall())

@Suppress("UNCHECKED_CAST")
fun <T> successBody(result: TypedApiResult<T>): T? = result.result.successBody() as T?
