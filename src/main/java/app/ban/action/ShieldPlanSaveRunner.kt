/*
 * Pairs an action with a plan; run() passes the plan to the action.
 */
package app.ban.action

import com.lanmerex.shield.bean.ShieldPlan

class ShieldPlanSaveRunner(
    private val action: (ShieldPlan) -> Unit,
    private val plan: ShieldPlan,
) {
    suspend fun run() = action(plan)
}
