/*
 * Accepts load errors from the feed and ignores them.
 */
package com.lanmerex.video

import app.ui2.ErrorListener as LoadErrorListener

class ErrorListener : LoadErrorListener {
    override fun onError(error: Throwable) {
    }
}
