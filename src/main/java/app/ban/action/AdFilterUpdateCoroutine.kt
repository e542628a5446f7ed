/*
 * Pushes the pending ad-filter request to the server in a loop: save the cache, wait for it,
 * upload, then compare the response with the request. A pass returns in four cases: the config
 * version moved away from timestamp, nothing is pending, caching was cancelled, or the server
 * disagreed. When the pending request is replaced by a new object during a pass, the loop starts
 * over so the newest request is cached first.
 */
package app.ban.action

import com.lanmerex.tlog.TLog

class AdFilterUpdateCoroutine(
    private val repository: PlanRepository,
    private val timestamp: Long,
) {
    suspend fun run() {
        // Starts over whenever the pending request is replaced during the sync.
        while (true) {
            if (PlanRepository.getConfigVersion(repository) != timestamp) return
            val request = PlanRepository.getPendingAdFilter(repository) ?: return
            // saveCache returns a job, and the upload waits for it so the request is stored before
            // it is sent.
            val source = PlanRepository.saveCache(repository)
            source.join()
            if (source.isCancelled) {
                TLog.e("ShieldPlan", "Ad filter update could not be cached")
                return
            }
            if (PlanRepository.getPendingAdFilter(repository) !== request) continue
            val result = PlanRepository.getApi(repository).updateAdFilter(timestamp, request)
            if (PlanRepository.getConfigVersion(repository) != timestamp) return
            if (PlanRepository.getPendingAdFilter(repository) !== request) continue
            // Null request fields mean "not specified" and are skipped, but the result must always
            // carry enabled. For example, with enabled=true and both peer lists null, only enabled
            // is compared.
            if (result?.enabled != null &&
                (request.enabled == null || result.enabled == request.enabled) &&
                (request.excludedPeers == null || PlanRepository.peersMatch(
                    repository,
                    request.excludedPeers,
                    PlanRepository.normalizePeers(repository, result.excludedPeers)
                )) &&
                (request.includedPeers == null || PlanRepository.peersMatch(
                    repository,
                    request.includedPeers,
                    PlanRepository.normalizePeers(repository, result.includedPeers)
                ))
            ) {
                PlanRepository.setPendingAdFilter(repository, null)
                PlanRepository.saveCache(repository)
                // After clearing, the next pass returns at the null check unless a new request
                // arrived in the meantime.
                continue
            }
            TLog.e("ShieldPlan", "Ad filter update pending sync")
            return
        }
    }
}
