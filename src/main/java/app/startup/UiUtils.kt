/*
 * Posts Runnables on ApplicationLoader's application handler, turning a zero delay into a plain
 * post, and holds one shared single-thread executor.
 */
package app.startup

import androidx.media3.common.util.Util

import java.util.concurrent.ExecutorService

import org.telegram.messenger.ApplicationLoader

object UiUtils {
    fun getExecutor(): ExecutorService {
        return executor
    }

    fun postDelayed(r: Runnable?, delay: Long) {
        // A null handler or a null Runnable silently drops the call.
        if (ApplicationLoader.applicationHandler != null && r != null) {
            if (delay == 0L) {
                ApplicationLoader.applicationHandler.post(r)
            } else {
                ApplicationLoader.applicationHandler.postDelayed(r, delay)
            }
        }
    }

    fun post(r: Runnable?) {
        postDelayed(r, 0)
    }

    private val executor =
        Util.newSingleThreadExecutor("UiUtilsThread")
}
