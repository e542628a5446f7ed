/*
 * Runnable counterpart of PropagatingAsyncFunction: run passes the stored trace to
 * o0oo0OoO.OooO0OO, runs the wrapped runnable, and in finally calls OooO0OO again with its earlier
 * return value.
 */
package com.google.android.gms.internal.measurement

import kotlin.jvm.internal.OooOooO_2

class PropagatingRunnable(
    private val traceRef: OooOooO_2,
    private val trace: o0ooO0o?,
    private val runnable: Runnable
) : Runnable {
    override fun run() {
        android.support.v4.media.OooO00o_2.OooO00o(traceRef.o000000)
        // A null trace fails this cast before anything is changed.
        val trace = this.trace as o0ooO0o

        val oldTrace = o0oo0OoO.OooO0Oo()
        val previous = o0oo0OoO.OooO0OO(oldTrace, trace)
        try {
            runnable.run()
        } catch (t: Throwable) {
            // The throwable is handed to o0oo0OO0.OooO00o and then rethrown unchanged, so the
            // caller still sees the failure.
            o0oo0OO0.OooO00o(t)
            throw t
        } finally {
            o0oo0OoO.OooO0OO(oldTrace, previous)
        }
    }

    override fun toString(): String {
        return "propagating=[$runnable]"
    }
}
