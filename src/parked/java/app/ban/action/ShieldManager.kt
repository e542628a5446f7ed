/*
 * Holds small helper classes that each capture their arguments and run the work later through a
 * suspend invoke. Most pass a captured list, plan or config result to a callback. Others run a
 * callback inside the config's coroutine context, route errors through an optional config result,
 * delete the cache file once a job finishes, and fetch a merged plan before calling back on a
 * dispatcher.
 */
package app.ban.action

import android.util.AtomicFile
import app.ids.NetworkProbeManager
import app.ui2.ErrorListener
import com.lanmerex.config.ConfigHelper
import com.lanmerex.shield.bean.AdFilterConfigResult
import com.lanmerex.shield.bean.EntitySt
import com.lanmerex.shield.bean.ShieldPlan
import com.lanmerex.widget.NoResultCallbackException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import org.json.JSONObject

class ShieldManager private constructor() {

    class ListCallbackLambda<T>(private val callback: ((List<T?>) -> Unit)?, private val list: List<T?>) {
        /**
         * A null callback makes this a no-op, and the list is passed as captured.
         */
        suspend fun invoke(): Unit {
            callback?.invoke(list)
        }
    }

    class LocalIdComparator : Comparator<ShieldPlan> {
        override fun compare(p0: ShieldPlan, p1: ShieldPlan): Int {
            // Sorts ascending by localId: for localIds 3 and 1 the result is positive, so the plan
            // with 1 comes first.
            return compareValues(p0.localId, p1.localId)
        }
    }

    class PlanNotifyLambda(private val callback: (ShieldPlan) -> Unit, private val plan: ShieldPlan) {
        suspend fun invoke(): Unit {
            callback.invoke(plan)
        }
    }

    class ConfigQueryLambda(private val configResult: ConfigHelper.ConfigResult, private val callback: suspend CoroutineScope.() -> Unit) {
        // The callback runs with the caller's scope, inside the config's coroutine context.
        suspend fun invoke(scope: CoroutineScope): Unit {
            withContext(ConfigHelper.getCoroutineContext(configResult)) {
                callback.invoke(scope)
            }
        }
    }

    class ErrorCallbackWrapper(
            private val runnable: Runnable?,
            private val configResult: ConfigHelper.ConfigResult?,
            private val listener: ErrorListener?
    ) : ErrorListener {

        override fun onError(error: Throwable) {
            // The runnable always runs first, before the error reaches any listener.
            runnable?.run()

            if (configResult == null) {
                listener?.onError(error)
            } else {
                // With a config result, the error goes to handleError with a lambda that forwards
                // it to the listener.
                configResult.handleError(error) { notifyError(listener, error) }
            }
        }

        companion object {
            fun notifyError(listener: ErrorListener?, throwable: Throwable) {
                listener?.onError(throwable)
            }
        }
    }

    class DeleteCacheFileLambda(private val job: Job?, private val shieldManager: ShieldManager) {
        suspend fun invoke(): Unit {
            // Waiting on the job means the file is not deleted while that job still runs; a null
            // job deletes at once.
            job?.join()
            val file = getCacheFile(shieldManager)
            // A null file means there is nothing to delete.
            if (file != null) {
                AtomicFile(file).delete()
            }
        }
    }

    class FetchPlanLambda(
            private val maskWords: List<String>,
            private val entity: EntitySt,
            private val shieldManager: ShieldManager,
            private val callback: ((ShieldPlan) -> Unit)?
    ) {
        suspend fun invoke(): Unit {
            val jsonObj = JSONObject()
            jsonObj.put("maskwords", maskWords)
            jsonObj.put("entityInfo", entity)

            val result = shieldManager.getApiService() as ShieldApi?
            val plan = result?.mergeRule(jsonObj)?.shieldPlan ?: throw NoResultCallbackException()

            // The callback runs on the dispatcher from the network probe's current state, not on
            // the caller's context.
            withContext(NetworkProbeManager.getInstance().getStateAlias().getDispatcher(), {
                callback?.invoke(plan)
            })
        }
    }

    class ShieldConfigLambda(
            private val callback: (AdFilterConfigResult) -> Unit,
            private val result: AdFilterConfigResult
    ) {
        suspend fun invoke(): Unit {
            // The result reaches the callback exactly as it was captured.
            callback.invoke(result)
        }
    }
}
