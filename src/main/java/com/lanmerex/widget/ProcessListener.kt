package com.lanmerex.widget

/**
 * Told when a background request starts and when it has ended (after success or failure).
 */
interface ProcessListener {
    fun onStart()

    fun onEnd()
}
