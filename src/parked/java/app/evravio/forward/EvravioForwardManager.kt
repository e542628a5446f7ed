/*
 * Adapts the suspend-based repository to a callback-style EvravioForwardApi. Each lookup is
 * launched on a MainScope, the repository runs the query on the IO dispatcher, and the callback
 * then runs back on the main thread.
 */
package app.evravio.forward

import com.lanmerex.evravio.forward.EvravioDownloadForwardTask
import com.lanmerex.evravio.forward.EvravioDownloadForwardTaskItem
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class EvravioForwardManager(
    private val repository: EvravioDownloadForwardRepository = EvravioDownloadForwardRepository()
) {
    /**
     * Coroutines launched here use the main dispatcher, so callbacks always reach the caller on
     * the main thread.
     */
    private val scope = MainScope()

    private val orderComparator = Comparator<EvravioDownloadForwardTaskItem> { o1, o2 ->
        compareValues(o1.messageOrder, o2.messageOrder)
    }
    private val api = object  : EvravioForwardApi{


        override fun loadTaskBundle(taskKey: String, callback: (EvravioDownloadForwardTask?) -> Unit) {
            scope.launch {
                // Hands only the task of the loaded bundle to the caller, or null when none exists
                callback(repository.loadTaskBundle(taskKey)?.task)
            }
        }
    }

    /**
     * Returns the same api instance on every call, backed by this manager's scope and repository.
     */
    fun getApi():EvravioForwardApi{
        return api
    }
}
