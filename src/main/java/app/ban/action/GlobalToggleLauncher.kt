/*
 * Waits for a caching job, then sends the global shield toggle on the network probe dispatcher. On
 * success it clears the pending flag and saves the cache again. The config version captured as
 * timestamp is checked both before and after the network call, so a toggle made in the meantime
 * discards this run's outcome. Failures go to reportSyncError, with an IOException used when no
 * throwable was captured.
 */
package app.ban.action

import app.ids.NetworkProbeManager
import app.ui2.ErrorListener
import com.lanmerex.config.ConfigHelper.ConfigResult
import com.lanmerex.shield.bean.UpdateConfigRequest
import com.lanmerex.tlog.TLog
import java.io.IOException
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class GlobalToggleLauncher(
    private val source: Job,
    private val repository: PlanRepository,
    private val timestamp: Long,
    private val request: UpdateConfigRequest,
    private val flagIdx: ConfigResult,
    private val `object`: ErrorListener,
) {
    suspend fun run() {
        source.join()
        withContext(NetworkProbeManager.getInstance().dispatcher) {
            if (PlanRepository.getConfigVersion(repository) != timestamp) return@withContext
            var failure: Throwable? = null
            // A cancelled caching job counts as a failed sync without calling the server, and it
            // is reported through the substituted IOException.
            val success = if (source.isCancelled) {
                false
            } else {
                PlanRepository.getApi(repository).updateGlobalConfig(
                    request,
                    flagIdx,
                    { failure = it }
                )
            }
            // Checked again because updateGlobalConfig suspends and a newer toggle may have
            // replaced this one.
            if (PlanRepository.getConfigVersion(repository) != timestamp) return@withContext
            if (success) {
                PlanRepository.setGlobalTogglePending(repository, false)
                PlanRepository.saveCache(repository)
                return@withContext
            }
            TLog.e("ShieldPlan", "Global shield toggle pending sync")
            PlanRepository.reportSyncError(
                repository,
                flagIdx,
                failure ?: IOException("Global shield toggle could not be synced"),
                `object`
            )
        }
    }
}
