/*
 * Builds the main-thread dispatchers from one async Handler, whose messages are not held by sync
 * barriers; mainImmediate runs inline when already on the main thread.
 */
package app.dispatch

import android.os.Looper
import androidx.core.os.HandlerCompat
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

internal object MainDispatcher {
    private val mainHandler = HandlerCompat.createAsync(Looper.getMainLooper()).asCoroutineDispatcher("TuMain")

    val main: CoroutineDispatcher = mainHandler
    val mainImmediate: CoroutineDispatcher = mainHandler.immediate
}
