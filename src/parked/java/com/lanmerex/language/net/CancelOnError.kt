/*
 * Cancels the wrapped ApiCall whenever invoked with any error, ignoring the error itself.
 */
package com.lanmerex.language.net

import http.ApiCall

internal class CancelOnError(private val call: ApiCall) : (Throwable) -> Unit {
    fun handleError(throwable: Throwable) {
        call.cancel()
    }

    override fun invoke(error: Throwable) = handleError(error)
}
