/*
 * Implements ErrorListener with a handler that discards every error.
 */
package com.lanmerex.music.view

import app.ui2.ErrorListener

class PlaylistChangeListener : ErrorListener {
    override fun onError(error: Throwable) {
        // errors are ignored
    }
}
