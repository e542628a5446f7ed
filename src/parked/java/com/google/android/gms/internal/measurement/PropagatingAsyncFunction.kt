/*
 * Wraps an AsyncFunction. Before apply calls the delegate, it passes the stored trace and the
 * result of o0oo0OoO.OooO0Oo to o0oo0OoO.OooO0OO. Afterwards it calls OooO0OO again with the value
 * that the first call returned. This happens whether the delegate returns, returns null or throws.
 */
package com.google.android.gms.internal.measurement

import com.google.common.util.concurrent.AsyncFunction
import com.google.common.util.concurrent.ListenableFuture

// Runs the delegate with the captured trace attached to the current thread.
class PropagatingAsyncFunction<I, O>(private val trace: o0ooO0o?, private val delegate: AsyncFunction<I, O>) : AsyncFunction<I, O>
{
    @Throws(Exception::class)
    override fun apply(input: I): ListenableFuture<O> {
        // The trace must be non-null. A null trace throws NullPointerException here, before
        // OooO0OO is called, so there is nothing to restore.
        val trace = this.trace!!
        val oldTrace = o0oo0OoO.OooO0Oo()
        val previous = o0oo0OoO.OooO0OO(oldTrace, trace)
        try {
            // The null check sits inside try, so the IllegalStateException also reaches the catch
            // handler and the finally step.
            val output: ListenableFuture<O> = delegate.apply(input)
                ?: throw IllegalStateException(
                    "AsyncFunction should return a ListenableFuture instead of null."
                )
            return output
        } catch (t: Throwable) {
            o0oo0OO0.OooO00o(t)
            throw t
        } finally {
            // This runs on every exit path and hands back the value that OooO0OO returned before
            // the delegate ran.
            o0oo0OoO.OooO0OO(oldTrace, previous)
        }
    }

    override fun toString(): String {
        return "propagating=[$delegate]"
    }
}
