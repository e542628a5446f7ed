/*
 * Builds the propagating wrappers. Each method calls o0oo0OoO.OooO0O0(false) on the calling thread
 * at the moment the wrapper is built. It stores the result inside the wrapper, which uses it later
 * when it runs, possibly on another thread.
 */
package com.google.android.gms.internal.measurement

import com.google.common.util.concurrent.AsyncCallable
import com.google.common.util.concurrent.AsyncFunction
import java.util.HashMap
import java.util.Random
import kotlin.jvm.internal.OooOooO_2

object TracePropagation {
    private val randomClassId: Int = Math.abs(Random().nextInt())
    private val apiCalls: MutableMap<String?, Any?> = HashMap<String?, Any?>()

    /**
     * Returns a runnable that runs on the captured trace.
     */
    @JvmStatic
    fun propagateRunnable(runnable: Runnable): Runnable {
        // The trace is taken now, not when the runnable runs, so later changes on this thread
        // don't alter what the wrapper carries.
        val trace = o0oo0OoO.OooO0O0(false)
        val traceRef = OooOooO_2()
        return PropagatingRunnable(traceRef, trace, runnable)
    }

    /** Same as [.propagateRunnable], but for an AsyncCallable.  */
    @JvmStatic
    fun <V> propagateCallable(asyncCallable: AsyncCallable<V>): AsyncCallable<V> {
        val trace = o0oo0OoO.OooO0O0(false)
        // The trace is captured the same way, then handed with the callable to o0ooOO0o.
        return o0ooOO0o(trace, asyncCallable)
    }

    /**
     * Same as [.propagateRunnable], but for an AsyncFunction.
     */
    @JvmStatic
    fun <I, O> propagateAsyncFunction(asyncFunction: AsyncFunction<I, O>): AsyncFunction<I, O> {
        val trace = o0oo0OoO.OooO0O0(false)
        return PropagatingAsyncFunction(trace, asyncFunction)
    }
}
