/*
 * Wraps one async Handler on the main Looper as coroutine dispatchers: main posts each block to
 * the queue, while mainImmediate runs it at once when already on the main thread.
 */
package dispatch

import android.os.Looper
import androidx.core.os.HandlerCompat
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

/**
 * Main thread dispatchers
 */
object MainDispatchers {
    private val mainHandler: HandlerDispatcher =
        HandlerCompat.createAsync(Looper.getMainLooper()).asCoroutineDispatcher("TuMain")

    val main: CoroutineDispatcher = mainHandler
    val mainImmediate: CoroutineDispatcher = mainHandler.immediate
}
