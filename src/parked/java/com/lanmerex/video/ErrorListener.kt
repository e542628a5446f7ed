/*
 * Accepts load errors from the feed and ignores them.
 */
package com.lanmerex.video

import base.LoadErrorListener

class ErrorListener : LoadErrorListener {
    override fun onError(error: Throwable) {
    }
}
