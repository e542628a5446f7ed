/*
 * Groups four dispatchers so callers can pass substitutes; defaults are the standard IO and
 * Default pools and MainDispatcher's two.
 */
package app.dispatch

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

data class TuDispatchers(
    val io: CoroutineDispatcher = Dispatchers.IO,
    val default: CoroutineDispatcher = Dispatchers.Default,
    val main: CoroutineDispatcher = MainDispatcher.main,
    val mainImmediate: CoroutineDispatcher = MainDispatcher.mainImmediate,
)
