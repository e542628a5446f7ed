package dispatch

import android.os.Looper
import androidx.core.os.HandlerCompat
import o0Oo0O00.OooO0Oo_2
import o0Oo0O00.OooO0OO_2
import o0ooO0O0.Oooo000_2

/**
 * Main thread dispatchers
 */
object MainDispatchers {
    /**
     * Built with HandlerCompat.createAsync, so posted messages are asynchronous and are not held
     * back by main-looper sync barriers.
     */
    private val mainHandler: OooO0OO_2 =
        OooO0Oo_2.OooO0O0(HandlerCompat.createAsync(Looper.getMainLooper()), "TuMain")

    val main: Oooo000_2 = mainHandler
    /**
     * Derived from the same handler, so both dispatchers target the main looper.
     */
    val mainImmediate: Oooo000_2 = mainHandler.OooOO0o()
}
