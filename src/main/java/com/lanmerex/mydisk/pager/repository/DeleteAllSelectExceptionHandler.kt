/*
 * Swallows any uncaught exception from the coroutine it is installed in, so failures reach only
 * completion callbacks instead of the default handler.
 */
package com.lanmerex.mydisk.pager.repository

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class DeleteAllSelectExceptionHandler: CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        //no output
    }

    override val key: CoroutineContext.Key<*>
        get() = CoroutineExceptionHandler.Key
}
