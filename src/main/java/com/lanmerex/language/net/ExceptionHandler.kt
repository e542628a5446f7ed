/*
 * A coroutine exception handler, registered under the given key, that does nothing with any
 * exception passed to it.
 */
package com.lanmerex.language.net

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class ExceptionHandler(
    key: CoroutineExceptionHandler.Key
) : kotlin.coroutines.AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) = Unit
}
