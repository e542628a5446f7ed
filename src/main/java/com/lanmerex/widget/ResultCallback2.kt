package com.lanmerex.widget

/**
 * A one-shot request's callback: onStart before the work, then onResult with the value (or the
 * error), then onEnd, always in that order.
 */
interface ResultCallback2 {
    fun onStart()

    fun onResult(result: Any?, error: Throwable?)

    fun onEnd()
}
