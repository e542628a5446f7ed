/*
 * Removes and fetches shield rules through shieldApi, then passes the results to caller callbacks
 * on the NetworkProbeManager dispatcher. When loading, the fetch runs inside a context built from
 * a ConfigResult, and filterRulesResult runs on the result. The result then goes on only if the
 * caller's suspend filter accepts it. A missing api or a null response becomes a
 * NoResultCallbackException instead of a null result. Caching waits for an optional job and then
 * writes the rules as JSON through AtomicFile.
 */
package app.ban.action

import android.util.AtomicFile
import app.ids.NetworkProbeManager
import app.json.JsonHelper
import com.lanmerex.config.ConfigHelper
import com.lanmerex.shield.bean.PlanResult
import com.lanmerex.shield.bean.RulesResult
import com.lanmerex.tlog.TLog
import com.lanmerex.widget.NoResultCallbackException
import java.io.IOException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import org.json.JSONObject

class ShieldManager {

    @Throws(NoResultCallbackException::class)
    private suspend fun removeRulesAndNotify(idxList: List<*>, batchAction: (PlanResult) -> Unit) {
        val params = JSONObject().apply { put("idxList", idxList) }
        // A null shieldApi and a null response both throw here, as does a null plan list on the
        // next line.
        val result = shieldApi?.removeRules(params) ?: throw NoResultCallbackException()
        val shieldPlan = result.shieldPlanList ?: throw NoResultCallbackException()
        // Plans are delivered on the probe dispatcher rather than on the caller's context.
        withContext(NetworkProbeManager.instance.dispatcher) {
            deliverShieldPlans(batchAction, shieldPlan)
        }
    }

    @Throws(NoResultCallbackException::class)
    private suspend fun loadRules(
        fromId: Long, limit: Int, config: ConfigHelper.ConfigResult,
        filter: suspend (RulesResult) -> Boolean,
        onLoad: (RulesResult, Boolean) -> Unit
    ) {
        val params = JSONObject().apply {
            put("fromId", fromId)
            put("limit", limit)
        }

        // Only the fetch runs under the config-derived context.
        val rule = withContext(ConfigHelper.createContext(config)) {
            fetchRules(params)
        }

        rule.filterRulesResult()


        withContext(NetworkProbeManager.instance.dispatcher) {
            applyRules(filter, rule, onLoad)
        }
    }

    private suspend fun applyRules(
        filter: suspend (RulesResult) -> Boolean,
        result: RulesResult,
        onApply: (RulesResult, Boolean) -> Unit
    ) {
        // A rejected result is dropped without any callback. An accepted one is flagged false,
        // while notifyCallback passes true.
        if (filter(result)) {
            onApply(result, false)
        }
    }

    @Throws(NoResultCallbackException::class)
    private suspend fun fetchRules(params: JSONObject): RulesResult {
        val api = shieldApi ?: throw NoResultCallbackException()
        return api.getRules(params) ?: throw NoResultCallbackException()
    }

    private suspend fun notifyCallback(
        callback: (RulesResult, Boolean) -> Unit,
        result: Ref.ObjectRef<RulesResult>
    ) = callback(result.element, true)

    @Throws(IOException::class)
    private suspend fun writeRuleCache(job: Job?, rule: RulesResult) {
        // Wait for a pending job before touching the cache file
        job?.join()

        // A missing cache location fails before any file is opened.
        val file = getCacheFile() ?: throw IOException("Rule cache directory unavailable")
        val atomicFile = AtomicFile(file)
        val content = JsonHelper.toJsonString(rule).toByteArray()

        val stream = atomicFile.startWrite()
        try {
            stream.write(content)
            atomicFile.finishWrite(stream)
        } catch (error: Exception) {
            atomicFile.failWrite(stream)
            TLog.e("ShieldPlan", "Rule cache write failed: ${error.javaClass.simpleName}")
            throw error
        }
    }

    private fun deliverPlan(batchAction: (PlanResult) -> Unit, plan: PlanResult) = batchAction(plan)

    private fun <T> invokeCallback(callback: () -> T) = callback()
}
