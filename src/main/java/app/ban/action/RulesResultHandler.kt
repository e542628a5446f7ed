/*
 * Applies fetched rules only when this is not a refresh, the rules version still equals timestamp
 * and no rules job is active. It always returns the result of processRules.
 */
package app.ban.action

import com.lanmerex.shield.bean.RulesResult

class RulesResultHandler(
    private val refresh: Boolean,
    private val repository: PlanRepository,
    private val timestamp: Long,
) {
    suspend operator fun invoke(result: RulesResult): Any? {
        if (!refresh && PlanRepository.getRulesVersion(repository) == timestamp) {
            val job = PlanRepository.getRulesJob(repository)
            if (job == null || !job.isActive) {
                PlanRepository.applyRules(repository, result)
            }
        }
        return PlanRepository.processRules(repository, result)
    }
}
