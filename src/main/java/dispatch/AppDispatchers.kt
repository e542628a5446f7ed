package dispatch

import java.util.concurrent.Executor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object AppDispatchers {
    private val scope = CoroutineScope(SupervisorJob())

    // Runs commands on the IO dispatcher
    val defaultExecutor = Executor {command ->
        if (command == null) return@Executor
        executeDelayed(command, 0L)
    }

    // Runs commands on the default dispatcher
    val scopedExecutor = Executor {command ->
        if (command == null) return@Executor
        scope.launch(Dispatchers.Default) {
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
        scope.launch(Dispatchers.IO) {
            if (millis > 0) {
                delay(millis)
            }
            command.run()
        }
    }

    /** The main thread's dispatcher; its `immediate` runs a block at once when already there. */
    val main: kotlinx.coroutines.MainCoroutineDispatcher
        get() = kotlinx.coroutines.Dispatchers.Main
}
