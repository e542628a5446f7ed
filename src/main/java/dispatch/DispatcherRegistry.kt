/*
 * Gives code without a scope of its own the dispatcher its background jobs run on
 * (DispatcherRegistry.instance.provider().dispatcher(), e.g. TextStyleCapture's capture jobs).
 */
package dispatch

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class DispatcherRegistry private constructor() {

    fun provider(): Provider = Provider

    object Provider {
        /** The shared pool for background work (Dispatchers.Default). */
        fun dispatcher(): CoroutineDispatcher = Dispatchers.Default
    }

    companion object {
        val instance = DispatcherRegistry()
    }
}
