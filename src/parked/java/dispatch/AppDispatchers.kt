package dispatch

import java.util.concurrent.Executor
import o0ooO0O0.OooO
import o0ooO0O0.Oooo0O0_2
import o0ooO0O0.OoooO0O_2
import o0ooO0O0.OoooOOO_2
import o0ooO0O0.o00000oo_2

object AppDispatchers {
    private val scope = Oooo0O0_2.OooO00o(o00000oo_2.OooO0O0())

    // Runs commands on the IO dispatcher
    val defaultExecutor = Executor {command ->
        if (command == null) return@Executor
        executeDelayed(command, 0L)
    }

    // Runs commands on the default dispatcher
    val scopedExecutor = Executor {command ->
        if (command == null) return@Executor
        OooO.OooO0Oo(scope, OoooOOO_2.OooO00o()){
            command.run()
        }
    }

    @JvmStatic
    fun execute2(command: Runnable) {
        executeDelayed(command, 0L)
    }

    /**
     * The wait happens inside the launched block, so the caller is never blocked. Zero or negative
     * millis runs the command without waiting.
     */
    @JvmStatic
    fun executeDelayed(command: Runnable, millis: Long = 0L) {
        OooO.OooO0Oo(scope, OoooOOO_2.OooO0O0()){
            if (millis > 0) {
                OoooO0O_2.OooO00o(millis)
            }
            command.run()
        }
    }
}
