package com.lanmerex.widget

/**
 * Told when a load starts and when it has ended (whether it succeeded or failed; failures go to an
 * ErrorListener of their own).
 */
interface LoadingListener {
    fun onStart()

    fun onEnd()
}
