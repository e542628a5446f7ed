/*
 * Waits for a caching job, then on the network probe dispatcher uploads one local shield-plan edit
 * and clears its pending mark only when the server's copy matches it. Throughout the run, the plan
 * pending at index is compared by identity with request, so a newer edit for the same slot makes
 * this run stop quietly. When changed is set, plans are refreshed instead of uploaded. An upload
 * failure with a captured throwable runs onFailure and is passed to reportSyncError.
 */
package app.ban.action

import app.ids.NetworkProbeManager
import app.ui2.ErrorListener
import com.lanmerex.config.ConfigHelper.ConfigResult
import com.lanmerex.shield.bean.ShieldPlan
import com.lanmerex.shield.bean.UpdateChangeRequest
import com.lanmerex.shield.bean.UpdateDialogsRequest
import com.lanmerex.shield.bean.UpdateWordRequest
import com.lanmerex.tlog.TLog
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class LocalRuleSyncLauncher(
    private val source: Job,
    private val repository: PlanRepository,
    private val index: Int,
    private val request: ShieldPlan,
    private val changed: Boolean,
    private val entityChanges: UpdateChangeRequest,
    private val wordChanges: UpdateWordRequest,
    private val dialogChanges: UpdateDialogsRequest,
    private val flagIdx: ConfigResult,
    private val onFailure: Runnable?,
    private val `object`: ErrorListener,
) {
    suspend fun run() {
        // A cancelled source after join means the edit never reached the cache.
        source.join()
        withContext(NetworkProbeManager.getInstance().dispatcher) {
            // A newer local edit replaced this one while waiting.
            if (repository.getPendingPlan(index) !== request) return@withContext
            // This check comes after the identity test, so a superseded edit is dropped without
            // logging.
            if (source.isCancelled) {
                TLog.e("ShieldPlan", "Local rule edit could not be cached")
                return@withContext
            }
            if (changed) {
                repository.refreshPlans()
                return@withContext
            }
            var failure: Throwable? = null
            // The first lambda tells uploadRules whether this edit is still the pending one. The
            // last lambda stores any error in failure, so it can be reported after the call
            // returns.
            val plan = PlanRepository.getApi(repository).uploadRules(
                entityChanges,
                wordChanges,
                dialogChanges,
                { repository.getPendingPlan(index) === request },
                { },
                flagIdx,
                { failure = it }
            )
            // The server copy only counts as synced when it matches the local edit.
            if (plan != null &&
                plan.localId == index &&
                plan.id == request.id &&
                plan.removed != true &&
                plan.isLaunchIntValue() == request.isLaunchIntValue() &&
                ShieldPlan.dialogListsEqual(plan.maskWords, request.maskWords) &&
                ShieldPlan.entityStEqual(plan.entitySt, request.entitySt)
            ) {
                // The identity check is repeated because uploadRules suspends. remove returns true
                // only when index was still in the pending set, so a second matching completion
                // for the same slot does not save the cache again.
                if (repository.getPendingPlan(index) === request &&
                    PlanRepository.getPendingPlanIds(repository).remove(index)
                ) {
                    PlanRepository.saveCache(repository)
                }
                return@withContext
            }
            TLog.e("ShieldPlan", "Local rule edit pending sync")
            // A mismatch with no captured error ends after the log line, without onFailure or a
            // report.
            val throwable = failure ?: return@withContext
            if (onFailure != null) onFailure.run()
            PlanRepository.reportSyncError(repository, flagIdx, throwable, `object`)
        }
    }
}
