/*
 * Runs Runnables on one app-wide coroutine scope whose SupervisorJob keeps one failing task from
 * cancelling the rest. scopeExecutor forwards to postDelayed with no delay on IO, and
 * coroutineExecutor launches on Default. postDelayedSerial uses a one-task view of IO, so its
 * commands never overlap.
 */
package app.dispatch

import java.util.concurrent.Executor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object AppDispatchers {

    @JvmStatic
    val scope = CoroutineScope(SupervisorJob())

    val scopeExecutor : Executor = object : Executor {
        override fun execute(command: Runnable?) {
            // Null commands are dropped quietly instead of being launched.
            if (command == null) {
                return
            }
            postDelayed(command)
        }
    }
    val coroutineExecutor : Executor = object : Executor {
        override fun execute(command: Runnable?) {
            if (command == null) {
                return
            }
            scope.launch(Dispatchers.Default) {
                command.run()
            }
        }
    }

    // IO dispatcher limited to one task at a time, so commands run in order
    @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
    private val serialDispatcher = Dispatchers.IO.limitedParallelism(1)

    @JvmStatic
    fun postDelayed(
        command: Runnable,
        timeInMillis: Long = 0L,
    ) {
        scope.launch(Dispatchers.IO) {
            // A zero or negative delay skips suspension, and the command runs as soon as IO
            // schedules it.
            if (timeInMillis > 0L) {
                delay(timeInMillis)
            }
            command.run()
        }
    }

    @JvmStatic
    fun postDelayedSerial(
        command: Runnable,
        timeInMillis: Long = 0L,
    ) {
        scope.launch(serialDispatcher) {
            // While a task is suspended in delay it frees the single slot, so a later task with a
            // shorter delay can run first.
            if (timeInMillis > 0L) {
                delay(timeInMillis)
            }
            command.run()
        }
    }
}
