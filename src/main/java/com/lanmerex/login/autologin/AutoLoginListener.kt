package com.lanmerex.login.autologin

/**
 * Gets the code on the main thread, at most once per polling run.
 */
interface AutoLoginListener {
    fun onGetCodeSuccess(code: String)
}
