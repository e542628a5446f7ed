package dispatch

import o0ooO0O0.Oooo000_2
import o0ooO0O0.OoooOOO_2

/**
 * The main and mainImmediate defaults come from MainDispatchers, so every instance shares one
 * main-thread handler.
 */
data class DispatcherSet(
    val io: Oooo000_2 = OoooOOO_2.OooO0O0(),
    val default: Oooo000_2 = OoooOOO_2.OooO00o(),
    val main: Oooo000_2 = MainDispatchers.main,
    val mainImmediate: Oooo000_2 = MainDispatchers.mainImmediate
) {
    /**
     * Overridden so the printed label reads "TuDispatchers" instead of the class name.
     */
    override fun toString(): String =
        "TuDispatchers(io=$io, default=$default, main=$main, mainImmediate=$mainImmediate)"
}
