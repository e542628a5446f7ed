package dispatch

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * The main and mainImmediate defaults come from MainDispatchers, so every instance shares one
 * main-thread handler.
 */
data class DispatcherSet(
    val io: CoroutineDispatcher = Dispatchers.IO,
    val default: CoroutineDispatcher = Dispatchers.Default,
    val main: CoroutineDispatcher = MainDispatchers.main,
    val mainImmediate: CoroutineDispatcher = MainDispatchers.mainImmediate
) {
    /**
     * Overridden so the printed label reads "TuDispatchers" instead of the class name.
     */
    override fun toString(): String =
        "TuDispatchers(io=$io, default=$default, main=$main, mainImmediate=$mainImmediate)"

    /**
     * The dispatcher that results are handed back on: main. Callers read it as a property or
     * call getDispatcher().
     */
    val dispatcher: CoroutineDispatcher
        @JvmName("dispatcherOf") get() = main

    fun getDispatcher(): CoroutineDispatcher = main

    /** The context that view scopes run in (ViewScopes): the main thread, where views are touched. */
    fun getContext(): kotlin.coroutines.CoroutineContext = main

    /** Where a launch's start callback runs (CoroutineHost): the main thread, before the block itself. */
    fun startContext(): kotlin.coroutines.CoroutineContext = mainImmediate

    /** Where a playback report session's coroutine runs (VideoPlaybackReporter): off the main thread. */
    fun sessionDispatcher(): CoroutineDispatcher = default

    /** Where finished reports are handed to the event store (VideoPlaybackReporter): the IO pool. */
    fun reportDispatcher(): CoroutineDispatcher = io

    /** The worker dispatcher for CPU-bound work (message classification): default. */
    fun getConfig(): CoroutineDispatcher = default

    /** Where a list's loaded state is published (GroupSelectManager): the main thread. */
    fun mainDispatcher(): CoroutineDispatcher = main

    /** Where work off the main thread runs (the search services screen's projections): default. */
    val background: CoroutineDispatcher
        get() = default

    companion object {
        /** The app's dispatchers, as the search services screen asks for them. */
        @JvmStatic
        fun provider(): DispatcherSet = DispatcherSet()
    }

    /** Where the message shield classifies (AccountSession's MessageShieldService): the worker pool. */
    val stateStore: CoroutineDispatcher
        get() = default
}
